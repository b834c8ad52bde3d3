/*
 * Read-only holder for a list of id strings, a message and an integer response.
 */
package com.dw.digife.models

data class LoginModel (

    val id : List<String>,
    val message : String,
    val response : Int

)
