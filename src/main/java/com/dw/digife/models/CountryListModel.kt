/*
 * Read-only holder for id and name string lists, a message and an integer response.
 */
package com.dw.digife.models

data class CountryListModel (

	val countries_id : List<String>,
	val countries_name : List<String>,
	val message : String,
	val response : Int
)
