package com.zalmeto.hrsystem.Model

/**
 * Every field is a nullable, mutable String; equality compares all nine.
 */
data class ApprovalBenefitTransaction(
    var RN:String?,
    var DOC_TYPE:String?,
    var DOC_DATE:String?,
    var DOC_NUM:String?,
    var EMPLOYEE_ID:String?,
    var EMPLOYEE_NAME:String?,
    var USERID:String?,
    var STATUS:String?,
    var STATUS_DESC:String?

)
