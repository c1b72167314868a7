package com.zalmeto.hrsystem.Form.TravelRequest.Child

/**
 * These keys are private to this file, so the same names can also exist in other files of this
 * package.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
