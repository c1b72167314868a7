/*
 * Same ID and TEXT shape as TRCurrency, but a distinct type, so never equal to it.
 */
package com.zalmeto.hrsystem.Model

data class TRDestination (val ID: String?,
                          val TEXT:String?) {

}
