/*
 * Holds one ticket record of a travel request as a Kotlin data class whose every property is a
 * nullable String, so dates, times and amounts all stay as text and any of them may be null.
 */
package com.zalmeto.hrsystem.Model

/**
 * Only tr_select is a var, so it alone can change after construction; since the generated equals,
 * hashCode and copy take in every constructor property, including tr_select, changing it changes
 * the object's equality and hash.
 */
data class TravelRequestTicketR (

    val uniq:String?,
    val coy:String?,
    val nik:String?,
    val TicketName:String?,
    val docno:String?,
    val vcode:String?,
    val ccode:String?,
    val tr_date:String?,
    val tr_from:String?,
    val tr_to:String?,
    val tr_from_time:String?,
    val tr_to_time:String?,
    val tr_status:String?,
    val tr_bookno:String?,
    val tr_booklimit:String?,
    val tr_booklimittime:String?,
    val tr_vcode:String?,
    val tr_nopswt:String?,
    val tr_noticket:String?,
    val tr_name:String?,
    val tr_kelas:String?,
    val tr_harga:String?,
    val tr_fare:String?,
    val tr_aptax:String?,
    val tr_iw:String?,
    val tr_ppn:String?,
    val tr_fs:String?,
    val tr_disc:String?,
    val tr_void:String?,
    val tr_invno:String?,
    val tr_ticket:String?,
    val tr_close:String?,
    var tr_select:String?,
    val tr_refund:String?,
    val coypayee:String?,
    val tr_remark:String?,
    val tr_extended:String?,
    val tr_extid:String?,
    val create_by:String?,
    val create_date:String?,
    val edit_by:String?,
    val edit_date:String?,
    val Seq:String?,
    val Agreed_Email_Sent:String?,
    val Agreed_By:String?,
    val Agreed_Date:String?,
    val gff_number:String?,
    val krisflyer:String?

){
}
