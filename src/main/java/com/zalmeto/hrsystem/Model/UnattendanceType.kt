/*
 * Holds one unattendance type record as five read-only nullable String properties, compared by
 * value.
 */
package com.zalmeto.hrsystem.Model

data class UnattendanceType(
    val TIME_NAME: String?,
    val TIME_CODE: String?,
    val TIME_VAR1: String?,
    val TIME_NUM1: String?,
    val TIME_NUM2: String?
)
