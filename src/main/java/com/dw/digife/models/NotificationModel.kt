/*
 * Immutable holder for a list of NotificationData, a message and a String response.
 */
package com.dw.digife.models

data class NotificationModel(
    val data: List<NotificationData>,
    val message: String,
    val response: String
)
