/*
 * Six read-only nullable strings; copy() can replace single fields and keep the rest unchanged.
 */
package com.zalmeto.hrsystem.Model

data class TRFlight(val ID:String?,
                     val TEXT:String?,
                     val FSource:String?,
                     val FDest:String?,
                     val FTime1:String?,
                     val FTime2:String?) {

}
