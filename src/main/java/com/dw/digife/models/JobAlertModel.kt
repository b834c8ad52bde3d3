/*
 * Wraps a list of JobAlertData records with a message and an integer response.
 */
package com.dw.digife.models

data class JobAlertModel (

	val data : List<JobAlertData>,
    val message : String,
	val response : Int

)
