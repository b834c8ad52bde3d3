/*
 * Holds fixed string keys in a companion object, read as Constants.NAME with no instance needed.
 */
package com.dw.digife.helpers

class Constants {

    companion object {

        const val REGISTRATION_ID = "registration_enginee_id"
        const val SIGNUP_LOCATION = "signup_location"

        /**
         * Entries without const are still fixed strings, but they are read through getters instead
         * of being inlined at compile time.
         */
        val HEADING = "account_heading"
        val PASSWORD = "password_account"
        val PROFILE = "user_profile"

        const val COUNTRY = "country"
        const val STATE = "state"
        const val CITY = "city"

        val CANCELLED = "cancelled"
        val SELECTED = "selected"
        val COMPLETED = "completed"
        val IN_PROCESS = "In-Process"
        val IS_REGISTRATION = "is_registrartion"
        const val SERVICE = "service"

    }

}
