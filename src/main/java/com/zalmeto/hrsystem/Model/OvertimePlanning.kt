/*
 * Carries one overtime planning entry: employee and unit, the overtime date and time span with
 * hours, meal and transport choices, and creation and approval details.
 */
package com.zalmeto.hrsystem.Model

/**
 * All fields, including dates, hours and flags, are nullable Strings, so callers must parse and
 * null-check them.
 */
data class OvertimePlanning (
    val RN: String?,
    val DOC_NUM: String?,
    val DOC_DATE: String?,
    val EMPLOYEE_ID: String?,
    val EMPLOYEE_NAME: String?,
    val CMP_COMPANY: String?,
    val UNIT: String?,
    val UNIT_NAME: String?,
    val ORG_ID: String?,
    val AREA: String?,
    val SUB_AREA: String?,
    val OT_DATE: String?,
    val TIME_START: String?,
    val TIME_END: String?,
    val HOUR: String?,
    val REASON: String?,
    val FULL_DAY: String?,
    val MEAL: String?,
    val MEAL_DESCRIPTION: String?,
    val TRANSPORT: String?,
    val TRANSPORT_DESCRIPTION: String?,
    val CREATE_BY: String?,
    val CREATE_DATE: String?,
    val APPROVED: String?,
    val APPROVED_BY: String?,
    val APPROVED_DATE: String?,
    val APPROVED_DESC: String?
)
