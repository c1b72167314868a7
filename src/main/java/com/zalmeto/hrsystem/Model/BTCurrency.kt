/*
 * Pairs a currency code with its description as two nullable, read-only Strings.
 */
package com.zalmeto.hrsystem.Model

data class BTCurrency(
    val CURRENCY: String?,
    val CUR_DESC: String?
)
