/*
 * Immutable record of ID, TEXT, two station strings and DEPARTURE_TIME, all nullable.
 */
package com.zalmeto.hrsystem.Model

data class TRTrainNumber(
    val ID: String?,
    val TEXT: String?,
    val STATION_FROM: String?,
    val STATION_TO: String?,
    val DEPARTURE_TIME: String?
)
