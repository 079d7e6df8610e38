/*
 * Builds and sends the account-deletion request, then turns the reply into listener callbacks.
 * getDeleteAccount packs game id, os, user id and stored language into JSON, encrypts it with
 * AESEncode as the single payload field, shows loading and hands a callback object to
 * HttpUtils.doRequest. The suspending onStart fetches the reply through the repository into
 * deleteAccountResultData, and onResult or onError then hide loading and report success or an
 * error message.
 */
package com.zalbezo.gp.deleteaccount.model

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.DeleteAccountResultData
import com.zalbezo.gp.deleteaccount.callback.OnRequestDeleteAccountListener
import com.zalbezo.gp.network.HttpUtils
import com.zalbezo.gp.network.OnResponseListener
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import org.json.JSONObject
import java.util.HashMap

class DeleteAccountModelImpl : DeleteAccountModel {

    /**
     * Created on first use, so an instance that never sends a request never builds a repository.
     */
    val deleteAccountRepository by lazy { EyouRepository() }
    /**
     * Written by onStart and read by onResult; reading it before onStart assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var deleteAccountResultData:DeleteAccountResultData

    override fun getDeleteAccount(activity: Activity,userId:String,onRequestDeleteAccountListener: OnRequestDeleteAccountListener) {
        val jsonObject = JSONObject()
        jsonObject.put("game_id", activity.getString(R.string.zalbezo_id))
        jsonObject.put("os", "1")
        jsonObject.put("user_id", userId)
        // Falls back to en-US when no lang value is stored.
        jsonObject.put("host_lang", SpUtils.getSpValue(activity, "lang", "en-US"))
        LogUtil.d("getDeleteAccount params:${jsonObject}")
        val postParams: MutableMap<String, String?> = HashMap()
        postParams["payload"] = AESEncode().encrypt(jsonObject.toString())
        onRequestDeleteAccountListener.showLoading()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getDeleteAccount onStart")
                deleteAccountResultData = deleteAccountRepository.deleteAccount(postParams)
            }

            override fun onResult() {
                LogUtil.d("getDeleteAccount onResult:${deleteAccountResultData}")
                onRequestDeleteAccountListener.dismissLoading()
                parseDeleteAccountData(activity,deleteAccountResultData,onRequestDeleteAccountListener)
            }

            override fun onError() {
                onRequestDeleteAccountListener.dismissLoading()
                onRequestDeleteAccountListener.onDeleteAccountError(activity.getString(R.string.network_error_text))
            }

        }, true)
    }

    fun parseDeleteAccountData(activity:Activity,resultData: DeleteAccountResultData,onRequestDeleteAccountListener: OnRequestDeleteAccountListener) {
        // Success needs both status "1" and code "100"; any other pair, such as status "1" with
        // code "101", takes the error path with the server message.
        if (resultData.status == "1" && resultData.code == "100") {
            onRequestDeleteAccountListener.onDeleteAccountSuccess()
        } else {
            onRequestDeleteAccountListener.onDeleteAccountError(resultData.message.toString())
        }
    }
}
