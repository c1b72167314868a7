/*
 * Read-only ID and TEXT pair; either may be null, so callers must check.
 */
package com.zalmeto.hrsystem.Model

data class TRCurrency(val ID:String?,
                       val TEXT:String?) {
}
