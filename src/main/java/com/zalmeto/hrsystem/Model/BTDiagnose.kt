/*
 * Holds TPE_CODE and TPE_NAME as two nullable, read-only Strings compared by value.
 */
package com.zalmeto.hrsystem.Model

data class BTDiagnose(
    val TPE_CODE: String?,
    val TPE_NAME: String?)
