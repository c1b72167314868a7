/*
 * Holds one request record as an immutable bundle of 51 nullable String properties, with no
 * behavior beyond what a Kotlin data class generates.
 */
package com.zalmeto.hrsystem.Model

/**
 * Because it is a data class, equals and hashCode compare all 51 properties, so two records match
 * only if every field, nulls included, is equal; copy changes single fields. Dates and the price
 * are kept as raw strings, so nothing here parses or checks them. Reordering the properties
 * changes the componentN order used by destructuring.
 */
data class TicketingAccomodationTicket(
    val Uniq: String?,
    val req_type: String?,
    val req_date: String?,
    val coy: String?,
    val nik: String?,
    val nama: String?,
    val dept: String?,
    val coypayee: String?,
    val unit: String?,
    val nohp: String?,
    val gol: String?,
    val rpdno: String?,
    val docno: String?,
    val remark: String?,
    val VCode: String?,
    val CCode: String?,
    val HPrice: String?,
    val Date_In: String?,
    val Date_Out: String?,
    val Tanggungan: String?,
    val category: String?,
    val issue_by: String?,
    val issue_date: String?,
    val appr_by: String?,
    val appr_date: String?,
    val appr_remark: String?,
    val confirm_by: String?,
    val confirm_date: String?,
    val xappr: String?,
    val xappr_reason: String?,
    val xapp_attach: String?,
    val create_by: String?,
    val create_date: String?,
    val edit_by: String?,
    val edit_date: String?,
    val req_close: String?,
    val email: String?,
    val noktp: String?,
    val nmktp: String?,
    val nopassport: String?,
    val nmpassport: String?,
    val homebase: String?,
    val loker: String?,
    val processed_by: String?,
    val processed_date: String?,
    val approved: String?,
    val Approver: String?,
    val Head_Approval: String?,
    val Head_Approved_By: String?,
    val Head_Approved_Date: String?,
    val ticketing_url: String?


)
