/*
 * Holds SUBAREA and SUBAREA_NAME, both nullable and read-only after construction.
 */
package com.zalmeto.hrsystem.Model

data class TRCompany(val SUBAREA:String?, val SUBAREA_NAME:String?) {
}
