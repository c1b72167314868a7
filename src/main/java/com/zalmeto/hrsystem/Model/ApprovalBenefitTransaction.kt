package com.zalmeto.hrsystem.Model

/**
 * Every field is a nullable, mutable String; equality compares all nine.
 * The fields are plain JVM fields, so the approval screens read them as properties and the
 * listeners through the Java-style getters and setters below.
 */
data class ApprovalBenefitTransaction(
    @JvmField var RN:String?,
    @JvmField var DOC_TYPE:String?,
    @JvmField var DOC_DATE:String?,
    @JvmField var DOC_NUM:String?,
    @JvmField var EMPLOYEE_ID:String?,
    @JvmField var EMPLOYEE_NAME:String?,
    @JvmField var USERID:String?,
    @JvmField var STATUS:String?,
    @JvmField var STATUS_DESC:String?

) {
    fun getRN() = RN
    fun getDOC_TYPE() = DOC_TYPE
    fun getDOC_DATE() = DOC_DATE
    fun getDOC_NUM() = DOC_NUM
    fun getEMPLOYEE_ID() = EMPLOYEE_ID
    fun getEMPLOYEE_NAME() = EMPLOYEE_NAME
    fun getSTATUS() = STATUS
    fun setSTATUS(STATUS: String?) { this.STATUS = STATUS }
    fun getSTATUS_DESC() = STATUS_DESC
    fun setSTATUS_DESC(STATUS_DESC: String?) { this.STATUS_DESC = STATUS_DESC }
}
