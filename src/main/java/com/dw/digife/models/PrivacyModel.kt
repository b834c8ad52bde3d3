/*
 * Immutable holder for one content string, a message and an Int response.
 */
package com.dw.digife.models

data class PrivacyModel(
    val content: String,
    val message: String,
    val response: Int
)
