/*
 * Holds one unattendance planning transaction history record as twenty-one nullable String
 * properties, so any field may be absent and numbers or dates stay unparsed text.
 */
package com.zalmeto.hrsystem.Model

/**
 * Every property is a var and feeds the generated equals and hashCode, so changing one after
 * insertion into a hash-based set or map can strand the entry.
 */
data class UnattendancePlanningTransactionHistory(
    var RN: String?,
    var RUN_CURRENT: String?,
    var PLAN_CURRENT: String?,
    var PIB_EMP: String?,
    var TRANS_YEAR: String?,
    var TRANS_DATE: String?,
    var TRANS_CODE: String?,
    var TRANS_NOTE: String?,
    var LS_CURRENT: String?,
    var LS_PLUS: String?,
    var LS_MIN: String?,
    var LS_PLAN: String?,
    var CREATE_DATE: String?,
    var CREATE_BY: String?,
    var APR_DATE: String?,
    var DOC_NUMBER:String?,
    var CANCEL_DATE:String?,
    var STATUS:String?,
    var SEQ:String?,
    var TIME_NAME:String?,
    var NEW_SEQ:String?
)
