/*
 * Immutable data class pairing a nullable ID with nullable TEXT; compared by value.
 */
package com.zalmeto.hrsystem.Model

data class TRLocation(
    val ID: String?,
    val TEXT: String?
)
