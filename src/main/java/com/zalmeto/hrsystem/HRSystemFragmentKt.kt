package com.zalmeto.hrsystem

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
