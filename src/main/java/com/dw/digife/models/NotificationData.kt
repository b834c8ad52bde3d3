/*
 * Read-only record of an integer date with description and title strings.
 */
package com.dw.digife.models

data class NotificationData (
    val date : Int,
    val description : String,
    val title : String)
