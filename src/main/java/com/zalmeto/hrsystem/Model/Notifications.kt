/*
 * A read-only notification entry made of nullable strings, with approve and reject labels and
 * texts, and date and time kept as separate strings.
 */
package com.zalmeto.hrsystem.Model

data class Notifications(
    val id : String?,
    val app_id : String?,
    val type : String?,
    val message : String?,
    val action : String?,
    val approve_label : String?,
    val approve_text : String?,
    val reject_label : String?,
    val reject_text : String?,
    val date : String?,
    val time : String?
)
