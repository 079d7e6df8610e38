/*
 * Contract for fetching active info. The result comes through the listener, not a return value.
 */
package com.zalbezo.gp.service.model

import android.app.Activity
import com.zalbezo.gp.service.callback.OnRequestServiceListener

interface ServiceModel {
    /**
     * 获取激活信息（活动开关）
     */
    fun getActiveInfo(activity: Activity, serverId: String, roleId: String, sdkUid: String, onRequestServiceListener: OnRequestServiceListener)
}
