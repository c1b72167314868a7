/*
 * Mutable ID and TEXT pair; fields can be reassigned after construction.
 */
package com.zalmeto.hrsystem.Model

data class TRStation(
    var ID: String?,
    var TEXT: String?
)
