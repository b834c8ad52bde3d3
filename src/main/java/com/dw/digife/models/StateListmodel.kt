/*
 * Immutable holder for state_id and state_name as two separate string lists, a message and a
 * response.
 */
package com.dw.digife.models

data class StateListmodel(
    val message: String,
    val response: Int,
    val state_id: List<String>,
    val state_name: List<String>
)
