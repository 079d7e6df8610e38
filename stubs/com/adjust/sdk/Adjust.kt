// Stand-in for the Adjust SDK (com.adjust.sdk): not the real library.
// It sends nothing: each event is written to the log under the tag "Adjust"; the device id (adid)
// is a random one made at onCreate.
package com.adjust.sdk

import android.content.Context
import android.util.Log
import java.util.UUID

class AdjustConfig(val context: Context, val appToken: String, val environment: String) {
    companion object {
        const val ENVIRONMENT_PRODUCTION = "production"
    }
}

class AdjustEvent(val eventToken: String)

object Adjust {
    private const val TAG = "Adjust"
    private var adid: String? = null

    @JvmStatic
    fun onCreate(config: AdjustConfig) {
        if (adid == null) adid = UUID.randomUUID().toString().replace("-", "")
        Log.d(TAG, "start ${config.environment}")
    }

    @JvmStatic
    fun trackEvent(event: AdjustEvent) {
        Log.d(TAG, "event ${event.eventToken}")
    }

    @JvmStatic
    fun getAdid(): String? = adid
}
