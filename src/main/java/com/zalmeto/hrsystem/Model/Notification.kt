/*
 * Holds one notification record as mutable nullable strings; even IS_READ and the timestamps stay
 * unparsed text, so callers must convert them.
 */
package com.zalmeto.hrsystem.Model

data class Notification(
    var RN : String?,
    var ID : String?,
    var DOC_NUM : String?,
    var DOC_TYPE : String?,
    var USER_ID : String?,
    var EMPLOYEE_ID : String?,
    var EMPLOYEE_NAME : String?,
    var TITLE : String?,
    var MESSAGE : String?,
    var IS_READ : String?,
    var READ_AT : String?,
    var CREATED_AT : String?,
    var DELETED_AT : String?
)
