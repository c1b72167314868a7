/*
 * Holds one attendance record as it is passed around: every field is a nullable string, and
 * nothing here parses or checks them.
 */
package com.zalmeto.hrsystem.Model

data class Absence(
    val EMP: String?,
    val ACCESSDATE: String?,
    val ACCESSTIME: String?,
    val MODE_ATT: String?,
    val LATITUDE: String?,
    val LONGITUDE: String?,
    val ADDRESS: String?,
    val FOTO: String?,
    val TYPE_DEVICE: String?,
    val READTICKCOUNT: String?,
    val FOTO_URL: String?
)
