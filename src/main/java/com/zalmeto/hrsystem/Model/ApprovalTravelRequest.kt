/*
 * Stores a row as nullable strings that nothing here parses or validates, so amounts and dates
 * keep whatever text they were given. As a data class, its equals, hashCode, toString and copy
 * cover every constructor field. Because all fields are var, changing STATUS or STATUS_DESC on a
 * row already held in a hashed set or map changes its hash. Only those two fields have explicit
 * setters; the others are changed by assigning the field directly.
 */
package com.zalmeto.hrsystem.Model

/**
 * One row of the travel request approval list: the approval fields (RN … STATUS_DESC) followed by
 * the travel request's main row. The fields are plain JVM fields, so the list screen reads them as
 * properties and its row listeners through the Java-style getters and setters below.
 */
data class ApprovalTravelRequest(
    @JvmField var RN: String?,
    @JvmField var DOC_TYPE: String?,
    @JvmField var DOC_DATE: String?,
    @JvmField var DOC_NUM: String?,
    @JvmField var USERID: String?,
    @JvmField var STATUS: String?,
    @JvmField var STATUS_DESC: String?,
    @JvmField var CODE: String?,
    @JvmField var REQ_TYPE: String?,
    @JvmField var REQ_DATE: String?,
    @JvmField var EST_TRIP_ADV: String?,
    @JvmField var EST_TRIP_EXP: String?,
    @JvmField var APV_STATUS: String?,
    @JvmField var MDT_STATUS: String?,
    @JvmField var GRADE: String?,
    @JvmField var GRADE_NAME: String?,
    @JvmField var REQ_STATUS: String?,
    @JvmField var REQ_DESC: String?,
    @JvmField var CMP_COMPANY: String?,
    @JvmField var PIB_CMP_COMPANY: String?,
    @JvmField var EMPLOYEE_ID: String?,
    @JvmField var EMPLOYEE_NAME: String?,
    @JvmField var RSN_RSN_CODE: String?,
    @JvmField var RSN_RSN_CODE_NAME: String?,
    @JvmField var ORU_ORC_ORG_ID: String?,
    @JvmField var ORU_ORC_CMP_COMPANY: String?,
    @JvmField var ORU_UNIT: String?,
    @JvmField var ORU_UNIT_NAME: String?,
    @JvmField var HCL_HTLCLASS: String?,
    @JvmField var REQ_LEVEL: String?,
    @JvmField var REQ_LEVEL_NAME: String?,
    @JvmField var STATUS_DATE: String?,
    @JvmField var TRIP_ADV: String?,
    @JvmField var CUR_TRIP_ADV: String?,
    @JvmField var CUR_EST_TRIP_ADV: String?,
    @JvmField var CUR_EST_TRIP_EXP: String?,
    @JvmField var LOC_TRIP_ADV: String?,
    @JvmField var CUR_LOC_TRIP_ADV: String?,
    @JvmField var CREATE_BY: String?,
    @JvmField var CREATE_DATE: String?,
    @JvmField var MODIFY_DATE: String?,
    @JvmField var MODIFY_BY: String?,
    @JvmField var APR_DATE: String?,
    @JvmField var APR_BY: String?,
    @JvmField var AREA: String?,
    @JvmField var SUB_AREA: String?,
    @JvmField var SUB_AREA_NAME: String?,
    @JvmField var CANCEL: String?,
    @JvmField var CANCEL_DATE: String?,
    @JvmField var CANCEL_BY: String?,
    @JvmField var HOMEBASE: String?,
    @JvmField var LOKER: String?,
    @JvmField var USER_SUB_AREA: String?,
    @JvmField var USER_SUB_AREA_NAME: String?,
    @JvmField var TRAVEL_DATE: String?
) {
    // @JvmField makes Kotlin emit a public field with no generated accessor, so these hand-written
    // getRN-style functions do not clash with a getter of the same JVM signature. Each one returns
    // the current field value, null included.
    fun getRN() = RN
    fun getDOC_TYPE() = DOC_TYPE
    fun getDOC_DATE() = DOC_DATE
    fun getDOC_NUM() = DOC_NUM
    fun getUSERID() = USERID
    fun getSTATUS() = STATUS
    fun getSTATUS_DESC() = STATUS_DESC
    fun getCODE() = CODE
    fun getREQ_TYPE() = REQ_TYPE
    fun getREQ_DATE() = REQ_DATE
    // The advance and expense estimates are strings, so any sum or comparison has to parse them
    // first and handle null or non-numeric text.
    fun getEST_TRIP_ADV() = EST_TRIP_ADV
    fun getEST_TRIP_EXP() = EST_TRIP_EXP
    fun getAPV_STATUS() = APV_STATUS
    fun getMDT_STATUS() = MDT_STATUS
    fun getGRADE() = GRADE
    fun getGRADE_NAME() = GRADE_NAME
    fun getREQ_STATUS() = REQ_STATUS
    fun getREQ_DESC() = REQ_DESC
    fun getCMP_COMPANY() = CMP_COMPANY
    fun getPIB_CMP_COMPANY() = PIB_CMP_COMPANY
    fun getEMPLOYEE_ID() = EMPLOYEE_ID
    fun getEMPLOYEE_NAME() = EMPLOYEE_NAME
    fun getRSN_RSN_CODE() = RSN_RSN_CODE
    fun getRSN_RSN_CODE_NAME() = RSN_RSN_CODE_NAME
    fun getORU_ORC_ORG_ID() = ORU_ORC_ORG_ID
    fun getORU_ORC_CMP_COMPANY() = ORU_ORC_CMP_COMPANY
    fun getORU_UNIT() = ORU_UNIT
    fun getORU_UNIT_NAME() = ORU_UNIT_NAME
    fun getHCL_HTLCLASS() = HCL_HTLCLASS
    fun getREQ_LEVEL() = REQ_LEVEL
    fun getREQ_LEVEL_NAME() = REQ_LEVEL_NAME
    // Dates are strings as well, so sorting rows by them compares text; that matches date order
    // only when every value uses the same fixed-width format.
    fun getSTATUS_DATE() = STATUS_DATE
    fun getTRIP_ADV() = TRIP_ADV
    fun getCUR_TRIP_ADV() = CUR_TRIP_ADV
    fun getCUR_EST_TRIP_ADV() = CUR_EST_TRIP_ADV
    fun getCUR_EST_TRIP_EXP() = CUR_EST_TRIP_EXP
    fun getLOC_TRIP_ADV() = LOC_TRIP_ADV
    fun getCUR_LOC_TRIP_ADV() = CUR_LOC_TRIP_ADV
    fun getCREATE_BY() = CREATE_BY
    fun getCREATE_DATE() = CREATE_DATE
    fun getMODIFY_DATE() = MODIFY_DATE
    fun getMODIFY_BY() = MODIFY_BY
    fun getAPR_DATE() = APR_DATE
    fun getAPR_BY() = APR_BY
    fun getAREA() = AREA
    fun getSUB_AREA() = SUB_AREA
    fun getSUB_AREA_NAME() = SUB_AREA_NAME
    fun getCANCEL() = CANCEL
    fun getCANCEL_DATE() = CANCEL_DATE
    fun getCANCEL_BY() = CANCEL_BY
    fun getHOMEBASE() = HOMEBASE
    fun getLOKER() = LOKER
    fun getUSER_SUB_AREA() = USER_SUB_AREA
    fun getUSER_SUB_AREA_NAME() = USER_SUB_AREA_NAME
    fun getTRAVEL_DATE() = TRAVEL_DATE
    // Replaces the status on this same object, so every holder of the reference, such as a list
    // adapter, sees the new value. It leaves STATUS_DESC alone, and the next setter changes that
    // separately.
    fun setSTATUS(STATUS: String?) { this.STATUS = STATUS }
    // Accepts null like every other field; nothing here keeps this description in step with
    // STATUS, so that is up to the caller.
    fun setSTATUS_DESC(STATUS_DESC: String?) { this.STATUS_DESC = STATUS_DESC }
}
