/*
 * Sends Adjust events. Building the instance starts Adjust in production mode with the app token
 * from resources; events then go out by raw token or by a game event name mapped to a token
 * resource. Instances come only through the companion's SingletonHolder.
 */
package com.zalbezo.gp.adjust

import android.app.Activity
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SingletonHolder

/**
 * Adjust事件上报，首次获取实例时启动Adjust
 */
class AdjustMonitor private constructor(val activity: Activity) {

    companion object : SingletonHolder<AdjustMonitor, Activity>(::AdjustMonitor)

    init {
        Adjust.onCreate(AdjustConfig(activity.applicationContext, activity.getString(R.string.login_adjust_app_token), AdjustConfig.ENVIRONMENT_PRODUCTION))
    }

    /**
     * Adjust设备id，未获取到时为空字符串；Kotlin中写作adjustId或getAdjustId()皆可
     */
    val adjustId: String
        /**
         * JvmName keeps this getter from clashing with getAdjustId() on the JVM; both return the
         * same value.
         */
        @JvmName("adjustIdValue") get() = getAdjustId()

    fun getAdjustId(): String = Adjust.getAdid() ?: ""

    //按事件token上报
    fun track(eventToken: String) {
        Adjust.trackEvent(AdjustEvent(eventToken))
    }

    /**
     * 按游戏的事件名上报：token取自字符串资源adjust_<事件名>，没有配置的事件不上报
     */
    fun trackV2(event: String) {
        val resId = activity.resources.getIdentifier("adjust_$event", "string", activity.packageName)
        // getIdentifier returns 0 for a missing resource, so an event such as "level_up" with no
        // adjust_level_up string is logged and not sent.
        if (resId == 0) {
            LogUtil.d("adjust token not found:$event")
            return
        }
        track(activity.getString(resId))
    }
}
