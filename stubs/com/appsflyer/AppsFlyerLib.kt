// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib): not the real library.
// It sends nothing: each event is written to the log under the tag "AppsFlyer".
package com.appsflyer

import android.content.Context
import android.util.Log
import java.util.UUID

class AppsFlyerLib private constructor() {
    private val uid = UUID.randomUUID().toString()

    fun init(devKey: String, context: Context): AppsFlyerLib = this

    fun setCurrencyCode(currencyCode: String) {
        Log.d(TAG, "currency $currencyCode")
    }

    fun start(context: Context) {
        Log.d(TAG, "start")
    }

    fun setCustomerUserId(userId: String) {
        Log.d(TAG, "customer user id $userId")
    }

    fun logEvent(context: Context, eventName: String, eventValues: Map<String, Any>?) {
        Log.d(TAG, "event $eventName $eventValues")
    }

    fun getAppsFlyerUID(context: Context): String = uid

    companion object {
        private const val TAG = "AppsFlyer"
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }
}
