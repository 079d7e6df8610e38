/*
 * Sends the chat token and account registration requests through EyouRepository and HttpUtils,
 * turning each response into listener callbacks. Each method builds a parameter map and hands
 * HttpUtils an OnResponseListener. Its suspend onStart stores the repository result in a field,
 * and onResult then reads that field to choose success or error. A response counts as success only
 * when code is "100" and status is "1"; onError handles request failures.
 */
package com.zalbezo.gp.im.model

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.CustomerTokenData
import com.zalbezo.gp.bean.EyouRegResultData
import com.zalbezo.gp.im.callback.OnRequestCustomerTokenListener
import com.zalbezo.gp.login.register.callback.OnRequestRegisterListener
import com.zalbezo.gp.network.HttpUtils
import com.zalbezo.gp.network.OnResponseListener
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.DeviceUtils
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.MD5Utils
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import java.util.HashMap

class IMModelImpl : IMModel {

    /**
     * Created on first use, then shared by both requests of this instance.
     */
    private val imRepository by lazy { EyouRepository() }

    /**
     * Written in onStart and read in onResult, so reading it before onStart assigns it would
     * throw; each request overwrites the previous result.
     */
    private lateinit var customerTokenData: CustomerTokenData
    private lateinit var eyouRegResultData: EyouRegResultData
    override fun getCustomerToken(activity: Activity, serverId: String, roleId: String, sdkUid: String, onRequestCustomerTokenListener: OnRequestCustomerTokenListener) {
        // Unix time in seconds; the same string feeds both the sign input and the rtime field, so
        // the two always match.
        val nowTime = (System.currentTimeMillis() / 1000).toString()
        val params = HashMap<String, String>()
        // Concatenates game id, Android id, role id, time, server id, user id and the secret in
        // this fixed order; changing any value or the order changes the MD5 placed in sign.
        val sEncode =
            activity.getString(R.string.zalbezo_id) + DeviceUtils.getAndroidId(activity) + roleId + nowTime + serverId + sdkUid + "YOUR_IM_SECRET_KEY"
        params["userid"] = sdkUid
        params["serverid"] = serverId
        params["roleid"] = roleId
        params["hdinfo"] = DeviceUtils.getAndroidId(activity)
        params["gameid"] = activity.getString(R.string.zalbezo_id)
        params["rtime"] = nowTime
        params["sign"] = MD5Utils.md5Sign(sEncode)
        // Language comes from the stored "lang" preference, falling back to "en-US".
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        LogUtil.d("getCustomerToken params:$params")

        HttpUtils.doRequest(
            activity, object : OnResponseListener {
                override suspend fun onStart() {
                    LogUtil.d("getCustomerToken onStart")
                    customerTokenData = imRepository.getCustomerToken(params)
                }

                override fun onResult() {
                    LogUtil.d("getCustomerToken onResult:$customerTokenData")
                    // Both fields must match, so code "100" with any other status still goes to
                    // onGetTokenError.
                    if (customerTokenData.code == "100" && customerTokenData.status == "1") {
                        onRequestCustomerTokenListener.onGetTokenSuccess(customerTokenData.token.toString())
                    } else {
                        onRequestCustomerTokenListener.onGetTokenError()
                    }
                }

                override fun onError() {
                    onRequestCustomerTokenListener.onGetTokenError()
                }
            }, true
        )
    }

    override fun getRegisterForEyou(activity: Activity, username: String, pwd: String, email: String, onRequestRegisterListener: OnRequestRegisterListener) {
        // Only username and password are checked, so the empty email that EyouIM passes is
        // accepted.
        if (StringUtils.isNullOrEmpty(username) || StringUtils.isNullOrEmpty(pwd)) {
            onRequestRegisterListener.onRegisterError(activity.getString(R.string.username_password_uncomplete_text))
            return
        }

        val params = HashMap<String, String>()
        params["Client_id"] = activity.getString(R.string.zalbezo_id)
        params["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
        params["Username"] = username
        params["Password"] = pwd
        params["Email"] = email
        params["Os"] = "1"
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        // The password and client secret are left out of the logged copy only; the request itself
        // still sends every field.
        LogUtil.d("eyouRegister params:${params.filterKeys { it != "Password" && it != "Client_secret" }}")
        // Both onResult and onError call dismissLoading, so each showLoading here is paired; the
        // early return above happens before any loading is shown.
        onRequestRegisterListener.showLoading()
        HttpUtils.doRequest(
            activity, object : OnResponseListener {
                override suspend fun onStart() {
                    LogUtil.d("eyouRegister onStart")
                    eyouRegResultData = imRepository.registerForEyou(params)
                }

                override fun onResult() {
                    LogUtil.d("eyouRegister onResult:$eyouRegResultData")
                    onRequestRegisterListener.dismissLoading()
                    if (eyouRegResultData.code == "100" && eyouRegResultData.status == "1") {
                        onRequestRegisterListener.onRegisterSuccess(eyouRegResultData.uid.toString())
                    } else {
                        // The error text passed on is the raw response code, unlike onError, which
                        // passes a localized network message.
                        onRequestRegisterListener.onRegisterError(eyouRegResultData.code.toString())
                    }
                }

                override fun onError() {
                    onRequestRegisterListener.dismissLoading()
                    onRequestRegisterListener.onRegisterError(activity.getString(R.string.network_error_text))
                }
            }, true
        )
    }
}
