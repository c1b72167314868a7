/*
 * Holds one record as thirty nullable, mutable string properties with no logic, so dates, times,
 * hours and flags stay as text and are not parsed or checked here.
 */
package com.zalmeto.hrsystem.Model

/**
 * Because this is a data class, equals, hashCode, toString and copy use all thirty properties, so
 * changing any var on an instance already stored in a hash-based set or map changes its hash.
 */
data class ApprovalOvertimePlanning (
    var RN: String?,
    var DOC_TYPE: String?,
    var DOC_DATE: String?,
    var DOC_NUM: String?,
    var EMPLOYEE_ID: String?,
    var EMPLOYEE_NAME: String?,
    var USERID: String?,
    var STATUS: String?,
    var STATUS_DESC: String?,
    var CMP_COMPANY: String?,
    var UNIT: String?,
    var UNIT_NAME: String?,
    var ORG_ID: String?,
    var AREA: String?,
    var SUB_AREA: String?,
    var OT_DATE: String?,
    var TIME_START: String?,
    var TIME_END: String?,
    var HOUR: String?,
    var REASON: String?,
    var FULL_DAY: String?,
    var MEAL: String?,
    var MEAL_DESCRIPTION: String?,
    var TRANSPORT: String?,
    var TRANSPORT_DESCRIPTION: String?,
    var CREATE_BY: String?,
    var CREATE_DATE: String?,
    var APPROVED: String?,
    var APPROVED_BY: String?,
    var APPROVED_DATE: String?,
)
