/*
 * Read-only record of fifteen fields, all strings except activity_date (Long) and added_date
 * (Int); data-class equality and hashing compare every field.
 */
package com.dw.digife.models

data class JobAlertData (
    val ETA  : String,
    val activity_date: Long,
    val added_date : Int,
    val company_logo : String,
    val company_name : String,
    val cost : String,
    val currency_id : String,
    val currency_name : String,
    val currency_symobl  : String,
    val description : String,
    val job_id  : String,
    val location : String,
    val status : String,
    val title : String,
    val working_hours : String
)
