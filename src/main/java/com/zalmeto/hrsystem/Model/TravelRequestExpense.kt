/*
 * Holds one expense row of a travel request as plain text fields, with no behavior beyond what a
 * Kotlin data class generates.
 */
package com.zalmeto.hrsystem.Model

/**
 * Every property is a nullable String, so amounts, rates and dates stay unparsed and any may be
 * null; the generated equals, hashCode and copy cover all fourteen fields.
 */
data class TravelRequestExpense(val REQ_CODE: String?,
                                val REQ_CMP_COMPANY: String?,
                                val SEQ: String?,
                                val DESCRIPTION: String?,
                                val AM: String?,
                                val CURRENCY: String?,
                                val LOCAL_AM: String?,
                                val CREATE_BY: String?,
                                val CREATE_DATE: String?,
                                val MODIFY_DATE: String?,
                                val MODIFY_BY: String?,
                                val RATE: String?,
                                val EXP_DATE: String?,
                                val CATEGORIES: String?)
