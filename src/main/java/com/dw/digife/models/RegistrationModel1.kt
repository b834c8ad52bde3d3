/*
 * Immutable holder for a field_engineer_id integer, a message and an Int response.
 */
package com.dw.digife.models

data class RegistrationModel1(
    val field_engineer_id: Int,
    val message: String,
    val response: Int
)
