/*
 * Immutable record of one transaction document, holding document, approval, employee, audit and
 * claim-total fields.
 */
package com.zalmeto.hrsystem.Model

/**
 * Dates and amounts are nullable Strings, so callers must null-check and parse them before
 * comparing or summing.
 */
data class BenefitTransaction(
    val RN: String?,
    val DOC_NUM: String?,
    val DOC_DATE: String?,
    val APR: String?,
    val APR_DATE: String?,
    val APR_BY: String?,
    val EMPLOYEE_ID: String?,
    val EMPLOYEE_NAME: String?,
    val PIB_CMP_COMPANY: String?,
    val CREATE_BY: String?,
    val CREATE_DATE: String?,
    val MODIFY_BY: String?,
    val MODIFY_DATE: String?,
    val ITEM_DETAIL: String?,
    val TOTAL_CLAIM: String?

)
