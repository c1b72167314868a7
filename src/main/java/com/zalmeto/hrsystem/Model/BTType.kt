/*
 * Immutable record describing one transaction type; every field, limits and periods included, is a
 * nullable String.
 */
package com.zalmeto.hrsystem.Model

data class BTType(
    val SUB_TXN: String?,
    val TXN_CODE: String?,
    val TXN_DESC: String?,
    val PLAFON_AMOUNT: String?,
    val MAX_TXN: String?,
    val MAX_TYPE: String?,
    val PERIOD: String?,
    val PERIOD_TYPE: String?
)
