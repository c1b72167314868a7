/*
 * Mutable nullable ID and TEXT pair, equal to others with matching fields.
 */
package com.zalmeto.hrsystem.Model

data class TRTrainStation(
        var ID: String?,
        var TEXT: String?
)
