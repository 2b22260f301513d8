package com.app.farmneed.fragments

/**
 * Argument keys; private to this file, so they don't clash with CommunityFragment's.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
