package com.zalmeto.hrsystem.Form.Approval

/**
 * File-private, so the same names in the sibling fragment never clash.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
