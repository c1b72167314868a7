/*
 * Pairs an airport ID with its text, both nullable and reassignable.
 */
package com.zalmeto.hrsystem.Model

data class TRAirport(
    var ID: String?,
    var TEXT: String?
)
