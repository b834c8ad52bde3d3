/*
 * Holds one user's profile, contact and location details as strings, alongside an integer response
 * code and a message.
 */
package com.dw.digife.models

/**
 * Only latitude and longitude are mutable, and they default to "0", so they can be left out when
 * the object is built and set afterwards.
 */
data class UserModel(
    val address1: String,
    val address2: String,
    val city_id: String,
    val city_name: String,
    val country_id: String,
    val country_name: String,
    val portfolio_url: String,
    val email: String,
    val first_name: String,
    val last_name: String,
    val message: String,
    val mobile_number: String,
    val postal_code: String,
    val profile_image: String,
    val response: Int,
    val service_level: String,
    var latitude:String = "0",
    var longitude:String = "0",
    val state_id: String,
    val state_name: String
)
