/*
 * Immutable holder for a list of plain strings, a message and an Int response.
 */
package com.dw.digife.models

data class ServiceLevelModel(
    val data: List<String>,
    val message: String,
    val response: Int
)
