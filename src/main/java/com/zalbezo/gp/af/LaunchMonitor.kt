/*
 * Sends AppsFlyer events for the game. init sets the dev key and currency code on the shared
 * AppsFlyerLib and then starts it. Each track method logs a named event against the held activity
 * with a map of string values. Instances come only through the companion's SingletonHolder.
 */
package com.zalbezo.gp.af

import android.app.Activity
import com.appsflyer.AppsFlyerLib
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SingletonHolder

/**
 * AppsFlyer事件上报
 */
class LaunchMonitor private constructor(val activity: Activity) {

    companion object : SingletonHolder<LaunchMonitor, Activity>(::LaunchMonitor)

    fun init(currencyCode: String) {
        LogUtil.d("AppsFlyer init")
        AppsFlyerLib.getInstance().init(activity.getString(R.string.login_af_dev_key), activity.applicationContext)
        AppsFlyerLib.getInstance().setCurrencyCode(currencyCode)
        AppsFlyerLib.getInstance().start(activity.applicationContext)
    }

    fun track(event: String) {
        // Logs the event with an empty value map.
        AppsFlyerLib.getInstance().logEvent(activity, event, HashMap())
    }

    /**
     * 游戏上报的事件，带区服、角色、用户及等级
     */
    fun track(serverId: String, roleId: String, sdkUid: String, level: String, event: String) {
        val values = HashMap<String, Any>()
        values["server_id"] = serverId
        values["role_id"] = roleId
        values["sdk_uid"] = sdkUid
        // Level goes under the af_level key, while server, role and uid use custom keys.
        values["af_level"] = level
        AppsFlyerLib.getInstance().logEvent(activity, event, values)
    }

    //发起支付
    fun payPreTrack(currency: String, amount: String) {
        val values = HashMap<String, Any>()
        values["af_currency"] = currency
        // The amount is passed on as a string, unconverted.
        values["af_price"] = amount
        AppsFlyerLib.getInstance().logEvent(activity, "af_initiated_checkout", values)
    }

    //注册完成
    fun registrationTrack(userId: String, method: String) {
        // The user id is set before logging, so this event and later ones carry it.
        AppsFlyerLib.getInstance().setCustomerUserId(userId)
        val values = HashMap<String, Any>()
        values["af_registration_method"] = method
        AppsFlyerLib.getInstance().logEvent(activity, "af_complete_registration", values)
    }

    //登录完成
    fun loginTrack(userId: String, loginType: String) {
        AppsFlyerLib.getInstance().setCustomerUserId(userId)
        val values = HashMap<String, Any>()
        values["login_type"] = loginType
        AppsFlyerLib.getInstance().logEvent(activity, "af_login", values)
    }
}
