package com.zalmeto.hrsystem.Form.TravelRequest.Child

/**
 * These keys are private to this file, so the same names in the other fragment files of this
 * package do not clash.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
