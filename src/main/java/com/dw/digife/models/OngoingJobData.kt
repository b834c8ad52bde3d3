/*
 * Immutable record of string and numeric fields, with equality, hashing and copy from the data
 * class.
 */
package com.dw.digife.models

/**
 * Most fields are Strings, but activity_date is a Long and added_date an Int.
 */
data class OngoingJobData(
    val ETA: String,
    val activity_date: Long,
    val added_date: Int,
    val company_logo: String,
    val company_name: String,
    val cost: String,
    val currency_id: String,
    val currency_name: String,
    val currency_symobl: String,
    val description: String,
    val job_id: String,
    val location: String,
    val status: String,
    val title: String,
    val working_hours: String
)
