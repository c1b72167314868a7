/*
 * Holds one destination entry of a travel request as a plain value, with every field typed as a
 * nullable String, so values, including those named as dates, times or prices, are kept unparsed
 * and unvalidated.
 */
package com.zalmeto.hrsystem.Model

/**
 * Equality, hashCode, toString and copy come from all listed properties, so instances with
 * identical fields compare equal; callers needing numbers or dates must convert them and handle
 * null themselves.
 */
data class TravelRequestDestination(
    val REQ_CODE: String?,
    val REQ_CMP_COMPANY: String?,
    val SEQ: String?,
    val DURATION: String?,
    val START_DATE: String?,
    val END_DATE: String?,
    val TRV_AGENCY: String?,
    val DESCRIPTION: String?,
    val TRT_TRANSTYPE: String?,
    val TRT_TRANSTYPE_NAME: String?,
    val DES_DEST: String?,
    val DES_DEST_NAME: String?,
    val CREATE_BY: String?,
    val CREATE_DATE: String?,
    val MODIFY_DATE: String?,
    val MODIFY_BY: String?,
    val TRIP_ADV: String?,
    val CUR_TRIP_ADV: String?,
    val LOC_TRIP_ADV: String?,
    val CUR_LOC_TRIP_ADV: String?,
    val MEAL: String?,
    val CUR_MEAL: String?,
    val LOC_MEAL: String?,
    val DEPT_DATE: String?,
    val DEPT_TIME: String?,
    val ARRV_DATE: String?,
    val ARRV_TIME: String?,
    val TCL_TRR_CODE: String?,
    val TCL_TRANSCLASS: String?,
    val TRANS_PRICE: String?,
    val CUR_TRANS_PRICE: String?,
    val TOT_TRANS_PRICE: String?,
    val TCL_TRS_TRT_TRANSTYPE: String?
)
