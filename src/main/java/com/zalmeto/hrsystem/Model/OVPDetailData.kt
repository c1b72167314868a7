/*
 * A read-only row of nullable strings, so even TIME_START, TIME_END and HOURS stay unparsed.
 */
package com.zalmeto.hrsystem.Model

data class OVPDetailData(
    val NIK: String?,
    val NAME: String?,
    val TIME_START: String?,
    val TIME_END: String?,
    val OIL: String?,
    val HOURS: String?
)
