/*
 * Immutable pair of nullable strings: an identifier and its text.
 */
package com.zalmeto.hrsystem.Model

data class ListSlip(
    val ID: String?,
    val TEXT: String?
)
