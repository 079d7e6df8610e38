/*
 * Sends four payment requests to the game server through HttpUtils.doRequest and reports each
 * outcome to a listener passed in by the caller. Each method builds its parameters in one of two
 * ways: a HashMap spliced into a single "order_info" string, or a JSONObject encrypted with
 * AESEncode into a single "payload" field. The suspend onStart of each OnResponseListener runs the
 * repository call and stores the parsed result in a lateinit field, and onResult then reads that
 * field to pick the success or error callback. getGoogleCallBack, getPayBackCallBack and
 * getGooglePreOrderReward all write the same googleCallbackResultData field.
 */
package com.zalbezo.gp.googlepay.model

import android.app.Activity
import com.appsflyer.AppsFlyerLib
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.adjust.AdjustMonitor
import com.zalbezo.gp.bean.GoogleCallbackResultData
import com.zalbezo.gp.bean.GoogleOrderResultData
import com.zalbezo.gp.googlepay.callback.OnRequestGoogleCallbackListener
import com.zalbezo.gp.googlepay.callback.OnRequestGoogleOrderListener
import com.zalbezo.gp.googlepay.callback.OnRequestGooglePreOrderCallbackListener
import com.zalbezo.gp.googlepay.callback.OnRequestPayBackCallbackListener
import com.zalbezo.gp.network.HttpUtils
import com.zalbezo.gp.network.OnResponseListener
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.DeviceUtils
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import org.json.JSONObject

class PayModelImpl : PayModel{
    /**
     * Created on the first request and reused by every later request on this instance.
     */
    val payRepository : EyouRepository by lazy { EyouRepository() }
    /**
     * Assigned only inside getGoogleOrder's onStart; reading it before that assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var googleOrderResultData: GoogleOrderResultData
    /**
     * Shared by three request methods, so two overlapping requests on one instance write to the
     * same field.
     */
    lateinit var googleCallbackResultData: GoogleCallbackResultData

    override fun getGoogleOrder(
        activity: Activity,
        sdkUid: String,
        serverId: String,
        roleId: String,
        cpOrderId: String,
        sku: String,
        product: String,
        amount: String,
        coin: String,
        cText: String,
        skuType: String,
        isConsumeOrder: String,
        onRequestGoogleOrderListener: OnRequestGoogleOrderListener
    ) {
        // params holds the readable values, but the repository receives only paramsNew, whose
        // single "order_info" entry is the spliced form of params.
        val params = HashMap<String, String>()
        var paramsNew = HashMap<String, String>()
        params["game_id"] = activity.getString(R.string.zalbezo_id)
        params["user_id"] = sdkUid
        params["server_id"] = serverId
        params["role_id"] = roleId
        params["cp_order_id"] = cpOrderId
        params["sku"] = sku
        params["product_name"] = product
        params["amount"] = amount
        params["currency"] = coin
        val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
        params["version"] = packageInfo.versionName
        params["Ctext"] = cText
        // The stored device id must be a String or reading it throws; when nothing is stored the
        // default empty string is sent.
        params["hdid"] = SpUtils.getSpValue(activity, "android_device_id", "")
        params["advertiserid"] = DeviceUtils.getAdvertId(activity)
        val appsflyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(activity)
        params["appsflyer_id"] = appsflyerUID
        params["adjust_id"] = AdjustMonitor.getInstance(activity).getAdjustId()

        // When no language has been stored, "en-US" is sent.
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        // Splicing happens once here, so any key added to params after this line would not reach
        // the server.
        paramsNew["order_info"] = StringUtils.spliceParam(params)
        LogUtil.d("getGoogleOrder params:$params")
        LogUtil.d("getGoogleOrder params encrypt:$paramsNew")
        // The final Boolean passed to doRequest is true here, in getGoogleCallBack and in
        // getGooglePreOrderReward, and false only in getPayBackCallBack; HttpUtils decides what it
        // does.
        HttpUtils.doRequest(activity, object :
            OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getGoogleOrder onStart")
                googleOrderResultData = payRepository.getGoogleOrder(paramsNew)
            }

            override fun onResult() {
                LogUtil.d("getGoogleOrder onResult:$googleOrderResultData")
                // Success needs both status "1" and code "100". For example, status "1" with code
                // "200" goes to the error branch with the server message.
                if (googleOrderResultData.status == "1" && googleOrderResultData.code == "100") {
                    //success
                    val eyOrderID = googleOrderResultData.data?.eyOrderId.toString()
                    val skuID = googleOrderResultData.data?.sku.toString()
                    val orderAmount = googleOrderResultData.data?.amount.toString()
                    // skuType and isConsumeOrder are never sent to the server; they pass through
                    // unchanged to the success callback.
                    onRequestGoogleOrderListener.onGetOrderIdSuccess(eyOrderID, skuID, orderAmount,skuType,isConsumeOrder)

                } else {
                    val msg = googleOrderResultData.message.toString()
                    onRequestGoogleOrderListener.onGetOrderIdError(msg)
                }

            }

            override fun onError() {
                // A failed request reports the localized network error text through the same
                // callback used for server-side errors.
                onRequestGoogleOrderListener.onGetOrderIdError(activity.getString(R.string.network_error_text))
            }

        }, true)

    }

    override fun getGoogleCallBack(
        activity: Activity,
        orderId: String,
        packageName: String,
        receiptToken: String,
        payAccountRegion: String,
        payAccount: String,
        payCurrency: String,
        onRequestGoogleCallbackListener: OnRequestGoogleCallbackListener
    ) {
        // Unlike getGoogleOrder, this request carries no game or user ids; the order is identified
        // by ey_order_id and receipt_token.
        val params = HashMap<String, String>()
        params["package_name"] = packageName
        params["receipt_token"] = receiptToken
        params["pay_account_region"] = payAccountRegion
        params["ey_order_id"] = orderId
        params["pay_currency"] = payCurrency

        params["advertiserid"] = DeviceUtils.getAdvertId(activity)
        val appsflyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(activity)
        params["appsflyer_id"] = appsflyerUID
        params["adjust_id"] = AdjustMonitor.getInstance(activity).getAdjustId()

        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        // Uses the same splice-into-"order_info" form as getGoogleOrder.
        var paramsEncryptStr = StringUtils.spliceParam(params)
        val paramsCallBack = HashMap<String, String>()
        paramsCallBack["order_info"] = paramsEncryptStr

        LogUtil.d("getGoogleCallBack params:$params")
        HttpUtils.doRequest(activity, object :
            OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getGoogleCallBack onStart")
                googleCallbackResultData = payRepository.getGoogleCallBack(paramsCallBack)
            }

            override fun onResult() {
                LogUtil.d("getGoogleCallBack onResult:$googleCallbackResultData")
                // Uses the same two-field success rule as getGoogleOrder; payAccount is never sent
                // and is only handed back to the listener.
                if (googleCallbackResultData.status == "1" && googleCallbackResultData.code == "100") {
                    //success
                    onRequestGoogleCallbackListener.onGetGoogleCallbackSuccess(receiptToken,payAccount)
                } else {
                    // The error callback gets the server code, not its message, together with
                    // receiptToken so the caller can tell which purchase failed.
                    val errorCode = googleCallbackResultData.code.toString()
                    onRequestGoogleCallbackListener.onGetGoogleCallbackError(receiptToken,errorCode)
                }
            }

            override fun onError() {
                // On network failure, the localized error text takes the place of the error code.
                onRequestGoogleCallbackListener.onGetGoogleCallbackError(receiptToken, activity.getString(R.string.network_error_text))
            }

        }, true)
    }

    override fun getPayBackCallBack(
        activity: Activity,
        orderId: String,
        packageName: String,
        receiptToken: String,
        onRequestPayBackCallbackListener: OnRequestPayBackCallbackListener
    ) {
        // This request is not spliced; the JSON text is encrypted as a whole and sent as
        // "payload".
        val params = JSONObject()
        params.put("ey_order_id", orderId)
        params.put("package_name", packageName)
        params.put("receipt_token", receiptToken)
        LogUtil.d("getPayBackCallBack params:" + params)
        val payloadParams = HashMap<String, String>()
        payloadParams["payload"] = AESEncode().encrypt(params.toString())

        // This is the only request that passes false to doRequest.
        HttpUtils.doRequest(activity, object :
            OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getPayBackCallBack onStart")
                // Overwrites the same googleCallbackResultData that getGoogleCallBack uses.
                googleCallbackResultData = payRepository.getPayBackCallBack(payloadParams)
            }

            override fun onResult() {
                LogUtil.d("getPayBackCallBack onResult:$googleCallbackResultData")
                // Needs status "1" and code "100", the same rule as getGoogleCallBack.
                if (googleCallbackResultData.status == "1" && googleCallbackResultData.code == "100") {
                    //success
                    onRequestPayBackCallbackListener.onGetPayBackCallbackSuccess(receiptToken)
                } else {
                    val errorCode = googleCallbackResultData.code.toString()
                    onRequestPayBackCallbackListener.onGetPayBackCallbackError(receiptToken,errorCode)
                }
            }

            override fun onError() {
                onRequestPayBackCallbackListener.onGetPayBackCallbackError(receiptToken, activity.getString(R.string.network_error_text))
            }

        }, false)
    }

    override fun getGooglePreOrderReward(
        activity: Activity,
        sdkUid: String,
        serverId: String,
        roleId: String,
        packageName: String,
        sku: String,
        receiptToken: String,
        onRequestGooglePreOrderCallbackListener: OnRequestGooglePreOrderCallbackListener
    ) {
        // Carries the game id, user, server and role together with the purchase token, encrypted
        // like getPayBackCallBack.
        val params = JSONObject()
        params.put("game_id",activity.getString(R.string.zalbezo_id))
        params.put("user_id", sdkUid)
        params.put("server_id", serverId)
        params.put("role_id", roleId)
        params.put("sku", sku)
        params.put("package_name", packageName)
        params.put("receipt_token", receiptToken)
        LogUtil.d("getGooglePreOrderReward params:" + params)
        val payloadParams = HashMap<String, String>()
        // A new AESEncode is created for every request, and the JSON text is trimmed before
        // encryption.
        payloadParams["payload"] = AESEncode().encrypt(params.toString().trim())

        HttpUtils.doRequest(activity, object :
            OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getGooglePreOrderReward onStart")
                googleCallbackResultData = payRepository.getGooglePreOrderReward(payloadParams)
            }

            override fun onResult() {
                LogUtil.d("getGooglePreOrderReward onResult:$googleCallbackResultData")
                // Only status is checked here, so status "1" with any code, such as "200", counts
                // as success, unlike the other three requests.
                if (googleCallbackResultData.status == "1") {
                    //success
                    onRequestGooglePreOrderCallbackListener.onGetGoogleCallbackSuccess(receiptToken)
                } else {
                    val errorCode = googleCallbackResultData.code.toString()
                    val message = googleCallbackResultData.message.toString()
                    // Code and message are joined with a colon; for example, code "300" and
                    // message "expired" give "300:expired", and missing values give "null:null".
                    onRequestGooglePreOrderCallbackListener.onGetGoogleCallbackError(errorCode + ":" + message )
                }
            }

            override fun onError() {
                // This listener's error callback takes a single string, so network failures pass
                // only the localized text, without the receipt token.
                onRequestGooglePreOrderCallbackListener.onGetGoogleCallbackError(activity.getString(R.string.network_error_text))
            }

        }, true)
    }


}
