/*
 * Holds one unattendance-planning approval entry as eighteen nullable, mutable String fields, with
 * no parsing or validation, so dates, times and statuses stay raw text.
 */
package com.zalmeto.hrsystem.Model

/**
 * As a data class, equals, hashCode and copy cover all eighteen fields, and any null is kept as
 * given.
 */
data class ApprovalUnattendancePlanning (
    var RN              : String?,
    var DOC_TYPE        : String?,
    var DOC_DATE        : String?,
    var DOCUMENT_NO     : String?,
    var EMPLOYEE_ID     : String?,
    var EMPLOYEE_NAME   : String?,
    var USERID          : String?,
    var STATUS          : String?,
    var STATUS_DESC     : String?,
    var FLAG_STATUS     : String?,
    var CDESC           : String?,
    var UNATTEND_TYPE   : String?,
    var UNATTEND_NAME   : String?,
    var UNATTEND_TIMEVAR: String?,
    var TIME_START      : String?,
    var TIME_END        : String?,
    var INSTANCE        : String?,
    var REASON          : String?
)
