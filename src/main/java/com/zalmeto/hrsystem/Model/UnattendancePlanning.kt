/*
 * Holds one unattendance planning record as a plain immutable value, with no logic of its own.
 * Every property, including the dates, times and flag-like fields such as APPROVE, CANCEL and
 * FULL_DAY, is a nullable String. This class does no parsing or validation, so callers must handle
 * null and convert the text values themselves.
 */
package com.zalmeto.hrsystem.Model

/**
 * Being a data class, equals, hashCode, toString, copy and componentN use every constructor
 * property in declaration order. Reordering or inserting parameters therefore shifts destructuring
 * and breaks positional constructor calls.
 */
data class UnattendancePlanning(val RN: String?,

                                val PIB_CMP_COMPANY: String?,
                                val PIB_EMP: String?,
                                val PIB_EMP_NAME: String?,
                                val UNATTEND_TYPE: String?,
                                val UNATTEND_NAME: String?,
                                val UNATTEND_DATE: String?,
                                val TIME_START: String?,
                                val TIME_END: String?,
                                val DOC_NUM: String?,
                                val REASON: String?,
                                val APPROVE: String?,
                                val APPROVE_BY: String?,
                                val APPROVE_DATE: String?,
                                val APPROVE_DESC: String?,
                                val LFAPP: String?,
                                val LFAPP_BY: String?,
                                val LFAPP_DATE: String?,
                                val INSTANCE: String?,
                                val CANCEL: String?,
                                val CANCEL_DATE: String?,
                                val CREATE_BY: String?,
                                val CREATE_DATE: String?,
                                val MODIFY_BY: String?,
                                val MODIFY_DATE: String?,
                                val FULL_DAY: String?,
                                val DTP_DOC_TYPE: String?,
                                val DOC_DATE: String?,
                                val DOC_REF: String?,
                                val CANCEL_BY: String?,
                                val TIME_ENDP: String?,
                                val CANCEL_DOC_NO: String?,
                                val CANCEL_CREATE_BY: String?)
