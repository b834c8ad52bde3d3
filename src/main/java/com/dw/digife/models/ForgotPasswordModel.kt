/*
 * Read-only holder for just one message string and one integer response value.
 */
package com.dw.digife.models

data class ForgotPasswordModel (

	val message : String,
	val response : Int

)
