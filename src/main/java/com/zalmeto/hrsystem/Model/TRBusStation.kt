/*
 * Mutable pair of nullable strings; reassigning either field changes its equality and hash.
 */
package com.zalmeto.hrsystem.Model

data class TRBusStation(var ID:String?, var TEXT: String?) {
}
