@file:JvmName("TravelRequestDestinationFragmentKt")

package com.zalmeto.hrsystem.Form.TravelRequest.Child

/**
 * These keys are private to this file and cannot be seen from other files.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
