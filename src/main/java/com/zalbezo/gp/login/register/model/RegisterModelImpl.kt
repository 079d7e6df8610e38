/*
 * Registers an account by checking the input, building a form map and running the request through
 * HttpUtils.doRequest with an OnResponseListener. The suspending onStart fetches the response from
 * EyouRepository into the shared result field, and onResult then hands it to parseData. parseData
 * turns the server code into a success callback plus saved login details, or into a localized
 * error message. The listener sees showLoading before the request and dismissLoading on both the
 * result and error paths.
 */
package com.zalbezo.gp.login.register.model

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.EyouRegResultData
import com.zalbezo.gp.login.register.callback.OnRequestRegisterListener
import com.zalbezo.gp.network.HttpUtils
import com.zalbezo.gp.network.OnResponseListener
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.DeviceUtils
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import java.util.HashMap

class RegisterModelImpl : RegisterModel {
    /**
     * Created lazily, so the repository is only built when the first registration is sent.
     */
    val registerRepository by lazy { EyouRepository() }

    /**
     * Shared between onStart, which writes it, and onResult, which reads it; reading it before
     * onStart has assigned it throws UninitializedPropertyAccessException.
     */
    lateinit var result: EyouRegResultData

    override fun getRegisterForEyou(
        activity: Activity,
        username: String,
        pwd: String,
        email: String,
        onRequestRegisterListener: OnRequestRegisterListener
    ) {
        // Only the username and password are checked; the email goes to the server as entered,
        // even when empty.
        if (StringUtils.isNullOrEmpty(username) || StringUtils.isNullOrEmpty(pwd)) {
            // This error is reported straight away, before showLoading, so no loading view needs
            // closing.
            activity.getString(R.string.username_password_uncomplete_text)
                .let { onRequestRegisterListener.onRegisterError(it) }
            return
        }

        val registerParams = HashMap<String, String>()
        registerParams["Client_id"] = activity.getString(R.string.zalbezo_id)
        registerParams["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
        registerParams["Username"] = username
        registerParams["Password"] = pwd
        registerParams["Email"] = email
        registerParams["Os"] = "1"
        registerParams["reg_type"] = "0"
        registerParams["android_id"] = DeviceUtils.getSettingId(activity)
        registerParams["advertiserid"] = DeviceUtils.getAdvertId(activity)
        // "en-US" is passed as the fallback for when no language has been saved.
        registerParams["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")

        // The filter excludes Password and Client_secret by exact key name, so renaming either key
        // in the map above would put it into the log.
        LogUtil.d("eyouRegister params:${registerParams.filterKeys { it != "Password" && it != "Client_secret" }}", )
        onRequestRegisterListener.showLoading()
        HttpUtils.doRequest(activity, object :OnResponseListener{
            override suspend fun onStart() {
                LogUtil.d("eyouRegister onStart")
                result = registerRepository.registerForEyou(registerParams)
            }

            override fun onResult() {
                LogUtil.d("eyouRegister onResult:$result")
                onRequestRegisterListener.dismissLoading()
                parseData(activity, username, pwd, result, onRequestRegisterListener)
            }

            // The failure path only closes the loading view; onRegisterError is not called, so the
            // user gets no message from here.
            override fun onError() {
                onRequestRegisterListener.dismissLoading()
            }

        }, true)
    }

    fun parseData(
        activity: Activity,
        username: String,
        password: String,
        resultData: EyouRegResultData,
        onRequestRegisterListener: OnRequestRegisterListener
    ) {
        // Both fields must match; for example code "100" with status "0" skips this branch,
        // matches no case in the when below, and reports the server's msg.
        if (resultData.code == "100" && resultData.status == "1") {
            // The success callback runs before the values below are saved, so a listener that
            // reads these preferences inside onRegisterSuccess still sees the earlier values.
            onRequestRegisterListener.onRegisterSuccess(resultData.uid.toString())
            SpUtils.putSpValue(activity, "userId", resultData.uid.toString())
            SpUtils.putSpValue(activity, "username", username)
            // The password is saved only after passing through AESEncode().encrypt, never as the
            // raw text.
            SpUtils.putSpValue(activity, "password", AESEncode().encrypt(password))
            SpUtils.putSpValue(activity, "istour", "0")
        } else {
            // Known codes are mapped to local string resources; any other code shows the server's
            // own message.
            when (resultData.code) {
                "101" -> {
                    activity.getString(R.string.username_verification_failure_text).let {
                        onRequestRegisterListener.onRegisterError(
                            it
                        )
                    }
                }
                "103" -> {
                    activity.getString(R.string.password_verification_failure_text).let {
                        onRequestRegisterListener.onRegisterError(
                            it
                        )
                    }
                }
                "102" -> {
                    activity.getString(R.string.program_error_text).let {
                        onRequestRegisterListener.onRegisterError(
                            it
                        )
                    }
                }
                "105" -> {
                    activity.getString(R.string.email_verification_failure_text).let {
                        onRequestRegisterListener.onRegisterError(
                            it
                        )
                    }
                }
                "401" -> {
                    activity.getString(R.string.username_already_exists_text).let {
                        onRequestRegisterListener.onRegisterError(
                            it
                        )
                    }
                }
                else -> {
                    // The server text is shown as is, so its language and wording depend on the
                    // response.
                    onRequestRegisterListener.onRegisterError(resultData.msg.toString())
                }
            }
        }
    }
}
