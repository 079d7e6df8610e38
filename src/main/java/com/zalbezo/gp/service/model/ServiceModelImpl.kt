/*
 * Fetches per-role activity settings from the server and turns them into an ActiveInfoConfig for
 * the caller's listener. getActiveInfo builds a string parameter map from app resources, device
 * and attribution ids and saved preferences, then passes a listener to HttpUtils.doRequest. In
 * that listener, onStart fills resultData through the repository and onResult hands it to
 * parseData. parseData writes each returned flag as a string into shared preferences, and the
 * isShow methods read those keys back, so the config reflects the values just saved. A status
 * other than "1" skips storage and reports the server message as an error.
 */
package com.zalbezo.gp.service.model

import android.app.Activity
import android.content.Context

import com.appsflyer.AppsFlyerLib
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.adjust.AdjustMonitor
import com.zalbezo.gp.bean.GetServiceResultData
import com.zalbezo.gp.config.ActiveInfoConfig
import com.zalbezo.gp.network.HttpUtils
import com.zalbezo.gp.network.OnResponseListener
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.service.callback.OnRequestServiceListener
import com.zalbezo.gp.utils.DeviceUtils
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils

class ServiceModelImpl: ServiceModel {

    /**
     * Created on first access, which happens inside onStart.
     */
    val serviceRepository: EyouRepository by lazy { EyouRepository() }

    /**
     * Assigned only in onStart and read in onResult; reading it before onStart has assigned it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var resultData: GetServiceResultData

    override fun getActiveInfo(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        onRequestServiceListener: OnRequestServiceListener
    ) {

        // Every value is a String; the map is captured by the listener below and sent as the
        // request parameters.
        val map: HashMap<String, String> = HashMap()
        val gameId = activity.getString(R.string.zalbezo_id)
        map["gameid"] = gameId
        val gameKey = activity.getString(R.string.zalbezo_client_secret)
        map["gamekey"] = gameKey
        map["uid"] = sdkUid
        map["serverid"] = serverId
        map["roleid"] = roleId
        // 操作系统1为android
        map["os"] = "1"
        // The "version" parameter is the app's own versionName.
        val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
        map["version"] = packageInfo.versionName
        val advertiserID: String = DeviceUtils.getAndroidId(activity)
        map["advertiserid"] = advertiserID
        val deviceId: String = DeviceUtils.getAndroidId(activity)
        map["android_id"] = deviceId
        val appsFlyerUId: String = AppsFlyerLib.getInstance().getAppsFlyerUID(activity)
        map["appsflyer_id"] = appsFlyerUId
        // Defaults to "" when no FCM token is saved. Reading it throws if the stored value is not a
        // String.
        map["dtoken"] = SpUtils.getSpValue(activity, "fcm_token", "")
        // Falls back to "en-US" when no "lang" value has been saved.
        val language = SpUtils.getSpValue(activity, "lang", "en-US")
        map["host_lang"] = language
        val adjustId: String = AdjustMonitor.getInstance(activity).adjustId
        map["adjust_id"] = adjustId

        // 日志中不输出 gamekey
        LogUtil.d("eyouService params:${map.filterKeys { it != "gamekey" }}")

        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("eyouService onStart")
                // The suspend call's result is kept in the field so that onResult, a separate
                // callback, can read it.
                resultData = serviceRepository.getActiveInfo(map)
            }

            override fun onResult() {
                LogUtil.d("eyouService onResult:$resultData")
                parseData(activity, resultData, onRequestServiceListener)
            }

            override fun onError() {
            }

        }, false)

    }

    fun parseData(
        activity: Activity,
        resultData: GetServiceResultData,
        onRequestServiceListener: OnRequestServiceListener
    ) {
        // Only the exact string "1" counts as success; any other status goes to the error branch.
        if (resultData.status == "1") {
            // Each flag is stored as its toString form; a null field becomes "null", which the
            // isShow checks treat as off.
            val share = resultData.share.toString()
            val invite = resultData.invite.toString()
            val like = resultData.like.toString()
            val rateflag = resultData.rate_flag.toString()
            val paymentflag = resultData.payment_flag.toString()
            val fbflag = resultData.fb_flag.toString()
            val showBbs = resultData.show_bbs.toString()
            val fbGroup = resultData.fb_group_flag.toString()
            val isShowBbs = resultData.show_bbs.toString()
            val isDeleteAccount = resultData.isDeleteAccount.toString()
            val isOfflineActivity = resultData.isOfflineActivity.toString()

            // These writes must come before ActiveInfoConfig is built, because the isShow methods
            // read preferences rather than resultData.
            SpUtils.putSpValue(activity, "invite", invite)
            SpUtils.putSpValue(activity, "share", share)
            SpUtils.putSpValue(activity, "like", like)
            SpUtils.putSpValue(activity, "rateflag", rateflag)
            SpUtils.putSpValue(activity, "paymentflag", paymentflag)
            SpUtils.putSpValue(activity, "fbflag", fbflag)
            SpUtils.putSpValue(activity, "showBbs", showBbs)
            SpUtils.putSpValue(activity, "fb_group", fbGroup)
            SpUtils.putSpValue(activity, "isShowBBS", isShowBbs)
            SpUtils.putSpValue(activity, "del_account_flag", isDeleteAccount)
            SpUtils.putSpValue(activity, "offline_flag", isOfflineActivity)
            // Arguments are positional, and the six false values are fixed whatever the response
            // says.
            val activeInfoConfig = ActiveInfoConfig(
                isShowFbButton(activity),
                isShowMorePay(activity),
                isShowFbEffect(activity),
                isShowEvalButton(activity),
                false,
                false,
                false,
                false,
                false,
                isShowDeleteAccount(activity),
                isShowOfflineActivity(activity),
                false
            )
            onRequestServiceListener.onRequestServiceSuccess(activeInfoConfig)
        } else {
            // A null msg is passed on as the string "null".
            onRequestServiceListener.onRequestServiceError(resultData.msg.toString())
        }
    }

    /**
     * Like the other single-flag checks, this is true only for a stored "1"; a missing key reads
     * as "0" and gives false.
     */
    fun isShowMorePay(context: Context): Boolean {
        val paymentFlag = SpUtils.getSpValue(context, "paymentflag", "0")
        LogUtil.d("paymentflag＝＝＝＝＝＝＝$paymentFlag")
        return "1" == paymentFlag
    }

    fun isShowFbButton(context: Context): Boolean {
        val fbflag = SpUtils.getSpValue(context, "fbflag", "0")
        LogUtil.d("fbflag＝＝＝＝＝＝＝$fbflag")
        return "1" == fbflag
    }

    fun isShowEvalButton(context: Context): Boolean {
        val rateFlag = SpUtils.getSpValue(context, "rateflag", "0")
        LogUtil.d("rateflag＝＝＝＝＝＝＝$rateFlag")
        return "1" == rateFlag
    }

    //是否显示删除账号界面
    fun isShowDeleteAccount(context: Context): Boolean {
        val del = SpUtils.getSpValue(context, "del_account_flag", "0")
        LogUtil.d("del_account_flag＝＝＝＝＝＝＝$del")
        return "1" == del
    }

    // 是否显示线下活动
    fun isShowOfflineActivity(context: Context): Boolean {
        val offlineFlag = SpUtils.getSpValue(context, "offline_flag", "0")
        LogUtil.d("offline_flag＝＝＝＝＝＝＝$offlineFlag")
        return "1" == offlineFlag
    }

    /**
     * True if any of share, invite or like is "1", or if fb_effect is "1". parseData never writes
     * fb_effect, and its default is "1", so with share, invite and like all "0" and no saved
     * fb_effect the result is still true.
     */
    fun isShowFbEffect(context: Context): Boolean {
        val like = SpUtils.getSpValue(context, "like", "0")
        val invite = SpUtils.getSpValue(context, "invite", "0")
        val share = SpUtils.getSpValue(context, "share", "0")
        val fb_effect = SpUtils.getSpValue(context, "fb_effect", "1")
        return "1" == share || "1" == invite || "1" == like || "1" == fb_effect
    }

}
