// Stand-in for Google Play services' API error (com.google.android.gms.common.api): not the real library.
package com.google.android.gms.common.api

class ApiException(val statusCode: Int) : Exception("status $statusCode")
