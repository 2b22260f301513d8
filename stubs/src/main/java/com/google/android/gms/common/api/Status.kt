// Stand-in for Google Play services' Status, which the Places autocomplete stand-in answers on error.
package com.google.android.gms.common.api

class Status(val statusMessage: String?)
