package com.zalmeto.hrsystem

/**
 * Argument key names, private to this file.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
