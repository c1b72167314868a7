/*
 * Immutable holder of five nullable strings, compared by value as a data class.
 */
package com.zalmeto.hrsystem.Model

data class TRBusNumber(val ID: String?, val TEXT:String?, val STATION_FROM:String?,
                        val STATION_TO:String?, val DEPARTURE_TIME:String?) {
}
