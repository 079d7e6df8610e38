/*
 * Checks a username and email for password recovery, sends them with the game id and stored
 * language through HttpUtils, and reports the outcome to OnRequestForgetPwdListener. getForgetPwd
 * stops at the first failed check and gives a localized message. Otherwise it shows loading, gets
 * the repository response in onStart and reads it in onResult, where parseData turns the response
 * into success or an error message. The result field carries that response from onStart to
 * onResult.
 */
package com.zalbezo.gp.login.forgetpwd.model

import android.app.Activity

import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.EyouForgetPwdResultData
import com.zalbezo.gp.login.forgetpwd.callback.OnRequestForgetPwdListener
import com.zalbezo.gp.network.HttpUtils
import com.zalbezo.gp.network.OnResponseListener
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils

import java.util.HashMap

class ForgetPwdModelImpl : ForgetPwdModel {
    /**
     * Created on first use and reused for later requests from this instance.
     */
    val forgetPwdRepository : EyouRepository by lazy { EyouRepository() }
    /**
     * Assigned only in onStart; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var result : EyouForgetPwdResultData

    /**
     * Checks run in order: username empty, email empty, then email format. Only the first failure
     * is reported.
     */
    override fun getForgetPwd(activity: Activity, username: String, email: String, onRequestForgetPwdListener: OnRequestForgetPwdListener) {
        //输入校验
        if (StringUtils.isNullOrEmpty(username)) {
            onRequestForgetPwdListener.onForgetPwdError(activity.getString(R.string.account_username_input_text))
            return
        } else {
            if (StringUtils.isNullOrEmpty(email)) {
                onRequestForgetPwdListener.onForgetPwdError(activity.getString(R.string.email_uncomplete_text))
                return
            } else {
                if (!StringUtils.isEmail(email)) {
                    onRequestForgetPwdListener.onForgetPwdError(activity.getString(R.string.email_verification_failure_text))
                    return
                }
            }
        }

        //联网请求
        val map = HashMap<String, String>()
        map["username"] = username
        map["email"] = email
        map["game_id"] = activity.getString(R.string.zalbezo_id)
        // Uses "en-US" when no language has been stored.
        map["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")

        LogUtil.d("forgetPwd params:$map")

        // Shown before the request; onResult and onError both dismiss it.
        onRequestForgetPwdListener.showLoading()
        HttpUtils.doRequest(activity,object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("forgetPwd onStart")
                result = forgetPwdRepository.forgetPwd(map)
            }

            override fun onResult() {
                LogUtil.d("forgetPwd onResult:$result")
                onRequestForgetPwdListener.dismissLoading()
                //处理Data
                parseData(activity, result,onRequestForgetPwdListener)
            }

            // Only the loader is dismissed; the listener gets no error message on this path.
            override fun onError() {
                onRequestForgetPwdListener.dismissLoading()
            }

        },true)
    }

    /**
     * Success requires both status "1" and code "100". For example, status "1" with code "308"
     * still reports an error. Codes "308" and "310" map to fixed resource strings, and any other
     * code shows the server's msg.
     */
    fun parseData(activity: Activity, resultData: EyouForgetPwdResultData, onRequestForgetPwdListener: OnRequestForgetPwdListener) {
        if (resultData.status == "1" && resultData.code == "100"){
            onRequestForgetPwdListener.onForgetPwdSuccess()
        }else{
            when (resultData.code) {
                "308" -> {
                    onRequestForgetPwdListener.onForgetPwdError(activity.getString(R.string.email_error_code_303_text))
                }
                "310" -> {
                    onRequestForgetPwdListener.onForgetPwdError(activity.getString(R.string.email_error_code_307_text))
                }
                else -> {
                    onRequestForgetPwdListener.onForgetPwdError(resultData.msg.toString())
                }
            }
        }
    }
}
