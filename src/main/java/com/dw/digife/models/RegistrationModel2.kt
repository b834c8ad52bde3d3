/*
 * Immutable holder for only a message and an Int response, with no further payload.
 */
package com.dw.digife.models

data class RegistrationModel2(
    val message: String,
    val response: Int
)
