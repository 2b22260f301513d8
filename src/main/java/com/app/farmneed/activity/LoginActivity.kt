package com.app.farmneed.activity

/**
 * HTTP 422 (Unprocessable Entity), named as the login-already-taken response.
 */
const val ERROR_LOGIN_ALREADY_TAKEN_HTTP_STATUS = 422
