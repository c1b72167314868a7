/*
 * Holds ID, TEXT, Location_Code and Name, all nullable and read-only.
 */
package com.zalmeto.hrsystem.Model

data class TRHotel(val ID:String?,
                    val TEXT:String?,
                    val Location_Code:String?,
                    val Name:String?) {
}
