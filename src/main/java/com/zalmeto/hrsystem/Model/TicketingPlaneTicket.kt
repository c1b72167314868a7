/*
 * Holds one record as a flat set of nullable strings, so every field, including the date- and
 * approval-named ones, stays as text and may be null.
 */
package com.zalmeto.hrsystem.Model

/**
 * As a data class, equals, hashCode, toString and copy use all twenty-four constructor properties;
 * names keep their mixed casing exactly.
 */
data class TicketingPlaneTicket (
    val uniq: String?,
    val category: String?,
    val req_date: String?,
    val nik: String?,
    val nama: String?,
    val rpdno: String?,
    val docno: String?,
    val tr_date: String?,
    val tr_from: String?,
    val tr_to: String?,
    val approved: String?,
    val proceed: String?,
    val appr_by: String?,
    val appr_date: String?,
    val create_by: String?,
    val create_date: String?,
    val edit_by: String?,
    val edit_date: String?,
    val Approver: String?,
    val req_close: String?,
    val Head_Approval: String?,
    val Head_Approved_By: String?,
    val Head_Approved_Date: String?,
    val ticketing_url: String?
    )
