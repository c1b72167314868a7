/*
 * Six read-only nullable strings; Rate and Currency are kept as text, so any arithmetic needs
 * parsing first.
 */
package com.zalmeto.hrsystem.Model

data class TRHotelroom(val ID:String?,
                        val TEXT:String?,
                        val Hotel_Code:String?,
                        val Location_Code:String?,
                        val Rate:String?,
                        val Currency:String?) {
}
