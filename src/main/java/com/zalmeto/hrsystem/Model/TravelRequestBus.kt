/*
 * Holds one bus travel request as a flat record of nullable strings, and the data class generates
 * equality, copy and toString for it. Nothing here parses values, so dates, times and the price
 * stay as raw text for callers to convert.
 */
package com.zalmeto.hrsystem.Model

/**
 * Every property is fixed after construction except agreed, the only var, which can be reassigned
 * on an existing instance. Any field may be null.
 */
data class TravelRequestBus(
    val uniq: String?,
    val rpdno: String?,
    val docno: String?,
    val departure_date: String?,
    val nik: String?,
    val name: String?,
    val phone_number: String?,
    val coypayee: String?,
    val coypayee_name: String?,
    val remarks: String?,
    val loc_from: String?,
    val loc_to: String?,
    val route_code: String?,
    val route_name: String?,
    val bus_route: String?,
    val bus_route_name: String?,
    val route_from: String?,
    val route_from_name: String?,
    val route_to: String?,
    val route_to_name: String?,
    val route_departure: String?,
    val route_arrival: String?,
    val route_price: String?,
    val route_currency: String?,
    val route_currency_date: String?,
    val create_by: String?,
    val create_date: String?,
    val edit_by: String?,
    val edit_date: String?,
    val item_no: String?,
    val file_name: String?,
    val file_path: String?,
    val file_type: String?,
    val processed_by_admin: String?,
    var agreed: String?,
    val agreed_by: String?,
    val agreed_date: String?,
    val agreed_email_sent: String?,
    val agreed_email_sent_status: String?,
    val seq: String?,
    val chargecode: String?
)
