/*
 * Builds the request for a user's pay-back list, encrypts it into a single payload field and sends
 * it through HttpUtils. It then turns the repository's response into a success or error callback.
 * The response is held in resultData between the callback that loads it and the one that parses
 * it.
 */
package com.zalbezo.gp.payback.model

import android.app.Activity

import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.PayBackListResultData
import com.zalbezo.gp.network.HttpUtils
import com.zalbezo.gp.network.OnResponseListener
import com.zalbezo.gp.payback.callback.OnRequestPayBackListListener
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils

import org.json.JSONObject

class PayBackModelImpl : PayBackModel {

    /**
     * Assigned only in onStart; since it is lateinit, reading it in onResult before that
     * assignment throws.
     */
    lateinit var resultData: PayBackListResultData

    val payBackRepository: EyouRepository by lazy {
        EyouRepository()
    }

    override fun getPayBackList(
        activity: Activity,
        sdkUid: String,
        onRequestPayBackListListener: OnRequestPayBackListListener
    ) {
        val jsonObject = JSONObject()
        jsonObject.put("game_id", activity.getString(R.string.zalbezo_id))
        jsonObject.put("user_id", sdkUid)
        jsonObject.put("pay_mode", "1")
        jsonObject.put("host_lang", SpUtils.getSpValue(activity, "lang", "en-US"))
        LogUtil.d("getPayBackList params:$jsonObject")
        val map = hashMapOf<String, String>()
        // The JSON is not sent as is: the whole parameter object is encrypted with AESEncode and
        // becomes the value of "payload".
        map["payload"] = AESEncode().encrypt(jsonObject.toString())
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getPayBackList onStart")
                resultData = payBackRepository.getPayBackList(map)
            }

            override fun onResult() {
                LogUtil.d("getPayBackList onResult:$resultData")
                parsePayBackListData(activity, resultData, onRequestPayBackListListener)
            }

            // A request failure reports the localized network_error_text string, not a server
            // message.
            override fun onError() {
                onRequestPayBackListListener.onGetPayBackListError(activity.getString(R.string.network_error_text))
            }
        }, false)
    }

    fun parsePayBackListData(
        activity: Activity,
        resultData: PayBackListResultData,
        onRequestPayBackListListener: OnRequestPayBackListListener
    ) {
        // Success needs both status "1" and code "100". Any other pair, such as status "1" with
        // code "200", passes the server message on as an error.
        if (resultData.status == "1" && resultData.code == "100") {
            onRequestPayBackListListener
                .onGetPayBackListSuccess(
                    resultData.list.data,
                    resultData.list.limitTime.toString()
                )
        } else {
            onRequestPayBackListListener
                .onGetPayBackListError(
                    resultData.message.toString()
                )
        }
    }
}
