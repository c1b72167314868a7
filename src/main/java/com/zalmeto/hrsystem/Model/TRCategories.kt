/*
 * Wraps one nullable Name string, with value equality from the data class.
 */
package com.zalmeto.hrsystem.Model

data class TRCategories(val Name:String?) {
}
