/*
 * Mutable ID and TEXT pair; both fields nullable and reassignable after construction.
 */
package com.zalmeto.hrsystem.Model

data class TRTransType(
    var ID: String?,
    var TEXT: String?
)
