/*
 * Read-only holder for two string lists, a message and an integer response.
 */
package com.dw.digife.models

data class CityListModel (

    val city_id : List<String>,
	val city_name : List<String>,
    val message : String,
    val response : Int
)
