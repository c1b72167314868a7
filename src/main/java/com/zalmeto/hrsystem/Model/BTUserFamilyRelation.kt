/*
 * Immutable pair of nullable strings: a name and its relation.
 */
package com.zalmeto.hrsystem.Model

data class BTUserFamilyRelation(
    val NAME: String?,
    val REL: String?
)
