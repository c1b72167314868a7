/*
 * Immutable nullable ID and TEXT pair; data class equality compares both fields.
 */
package com.zalmeto.hrsystem.Model

data class TRReason(
        val ID: String?,
        val TEXT: String?
)
