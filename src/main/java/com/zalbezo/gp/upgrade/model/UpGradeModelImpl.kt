/*
 * Builds the parameters for the upgrade check and the install report, sends each through
 * HttpUtils.doRequest, and turns the reply into listener callbacks. Each request makes its
 * repository call in the suspend onStart and stores the reply in a lateinit field. onResult reads
 * that field back, so it depends on onStart having completed. parseData also copies a set of
 * feature flags into SpUtils storage before choosing a callback. The onError handlers are empty,
 * so a failed request reaches no listener.
 */
package com.zalbezo.gp.upgrade.model

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.CodeData
import com.zalbezo.gp.bean.UpGradeResultData
import com.zalbezo.gp.network.HttpUtils
import com.zalbezo.gp.network.OnResponseListener
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.upgrade.callback.OnRequestInfoTrackListener
import com.zalbezo.gp.upgrade.callback.OnRequestUpGradeListener
import com.zalbezo.gp.utils.DeviceUtils
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.SystemUtils

class UpGradeModelImpl : UpGradeModel {
    /**
     * Created on first use and shared by both requests.
     */
    val upGradeRepository: EyouRepository by lazy { EyouRepository() }
    /**
     * Shared between onStart and onResult of one request; reading it before any assignment throws,
     * and a second getUpGrade on the same instance overwrites it.
     */
    lateinit var result: UpGradeResultData
    lateinit var codeData: CodeData

    override fun getUpGrade(activity: Activity, onRequestUpGradeListener: OnRequestUpGradeListener) {

        // 请求应用最新版本
        val params = HashMap<String, String>().apply {
            put("gameid", activity.getString(R.string.zalbezo_id))
            put("currentbuildid", activity.packageName)
            // The version sent is the versionName of this app's own package.
            val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
            val versionName = packageInfo.versionName
            put("version", versionName)
            put("isios", "0")
            val channel = SystemUtils.getDataInfo(activity, "eyoupay")
            if (channel == "eweb") {
                put("pack_type", "2")   // 官网2，Google商店0
            } else {
                put("pack_type", "0")
            }
            // Falls back to en-US when no language has been saved under lang.
            put("host_lang", SpUtils.getSpValue(activity, "lang", "en-US"))
        }
        LogUtil.d("upGrade params:${params}")
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("upGrade onStart")
                // 请求数据
                result = upGradeRepository.upGrade(params)

            }

            override fun onResult() {
                LogUtil.d("upGrade onResult:${result}")
                // 业务处理操作
                parseData(activity, result, onRequestUpGradeListener)

            }

            override fun onError() {

            }

        }, false)
    }

    override fun installInfoTrack(activity: Activity, onRequestInfoTrackListener: OnRequestInfoTrackListener) {
        // 记录安装新增
        val params = HashMap<String, String>().apply {
            put("game_id", activity.getString(R.string.zalbezo_id))
            put("game_key", activity.getString(R.string.zalbezo_client_secret))
            put("os", "1")
            // The Android ID from DeviceUtils fills the advertiserid field.
            put("advertiserid", DeviceUtils.getAndroidId(activity))
            put("host_lang", SpUtils.getSpValue(activity, "lang", "en-US"))
        }

        // game_key is a client secret and stays out of the log
        LogUtil.d("installInfoTrack params:${params.filterKeys { it != "game_key" }}")
        // 请求数据
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("installInfoTrack onStart")
                // 请求数据
                codeData = upGradeRepository.installInfoTrack(params)
            }

            override fun onResult() {
                LogUtil.d("installInfoTrack onResult:${codeData}")
                // 业务处理操作
                parseInstallInfoTrackData(codeData,onRequestInfoTrackListener)
            }

            override fun onError() {

            }

        }, false)
    }

    fun parseInstallInfoTrackData(resultData: CodeData, onRequestInfoTrackListener: OnRequestInfoTrackListener){
        // Success needs status 1 and code 100; status 1 with any other code, e.g. 200, produces no
        // callback at all, and any other status reports the message as an error.
        if (resultData.status == "1") {
            if (resultData.code == "100") {
                // 安装新增上报成功
                onRequestInfoTrackListener.onRequestInstallInfoTrackSuccess()
            }
        } else {
            onRequestInfoTrackListener.onRequestInstallInfoError(resultData.message.toString())
        }
    }

    fun parseData(activity: Activity, resultData: UpGradeResultData, onRequestUpGradeListener: OnRequestUpGradeListener) {

        // Each flag is converted with toString before storage, so SpUtils always receives a
        // String.
        val switch = resultData.switch.toString()

        val isShowFloat = resultData.isShowFloat.toString()

        val isShowContact = resultData.isShowContact.toString()

        val isLoginBtn = resultData.isLoginBtn.toString()

        val infoflag = resultData.infoflag.toString()

        val isShowAddAccount = resultData.isShowAddAccount.toString()

        val isCountDown = resultData.isCountDown.toString()

        val googleloginflag = resultData.googleloginflag.toString()

        // These writes happen before the status check, so the flags are stored even for a reply
        // whose status is not 1.
        SpUtils.putSpValue(activity, "googleloginflag", googleloginflag)
        SpUtils.putSpValue(activity, "isShowFloat", isShowFloat)
        SpUtils.putSpValue(activity, "isShowContact", isShowContact)
        SpUtils.putSpValue(activity, "isLoginBtn", isLoginBtn)
        SpUtils.putSpValue(activity, "infoflag", infoflag)
        SpUtils.putSpValue(activity, "isShowAddAccount", isShowAddAccount)
        SpUtils.putSpValue(activity, "isCountDown", isCountDown)
        SpUtils.putSpValue(activity, "switch",switch)

        // For example, status 1 with switch 0 saves the flags and stops without a callback, while
        // status 1 with switch 1 passes the description, isUpdate and link to the listener.
        if (resultData.status == "1") {
            if (switch == "1") {
                onRequestUpGradeListener.onRequestUpGradeSuccess(
                    resultData.uprDesc.toString(),
                    resultData.isUpdate.toString(),
                    resultData.urlBuildid.toString()
                )
            }
        } else {
            // Any status other than 1 reports the reply's code, not a message, as the error text.
            onRequestUpGradeListener.onRequestUpGradeError(resultData.code.toString())
        }
    }



}
