/*
 * Immutable holder for a list of OngoingJobData, a message and an Int response.
 */
package com.dw.digife.models

data class OngoingJobModel(
    val data: List<OngoingJobData>,
    val message: String,
    val response: Int
)
