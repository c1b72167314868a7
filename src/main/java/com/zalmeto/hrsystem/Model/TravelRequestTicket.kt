/*
 * Holds one ticket record as an immutable value whose properties are all nullable strings.
 */
package com.zalmeto.hrsystem.Model

/**
 * As a data class, equals, hashCode, toString and copy all use every constructor property; dates,
 * times and seq stay unparsed strings, so callers must convert them and handle null themselves.
 */
data class TravelRequestTicket(
    val uniq:String?,
    val coy:String?,
    val nik:String?,
    val TicketName:String?,
    val NoHP:String?,
    val docno: String?,
    val tr_date: String?,
    val vcode: String?,
    val tr_from: String?,
    val tr_from_name: String?,
    val tr_to: String?,
    val tr_to_name: String?,
    val tr_from_time: String?,
    val tr_to_time: String?,
    val tr_flightno: String?,
    val tr_flightno_name: String?,
    val tr_name: String?,
    val coypayee: String?,
    val coypayee_name: String?,
    val create_by: String?,
    val create_date: String?,
    val edit_by: String?,
    val edit_date: String?,
    val seq: String?,
    val remarks: String?,
    val gff_number: String?,
    val krisflyer: String?,
    val chargecode: String?
)
