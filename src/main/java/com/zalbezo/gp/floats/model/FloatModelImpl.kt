/*
 * Builds and sends a set of account requests: password change by phone, phone binding, SMS code
 * fetch, account binding, guest account binding, a link fetch and a phone-bind check. Each public
 * method fills a parameter map, calls showLoading on its listener, and passes a callback to
 * HttpUtils.doRequest. The callback's suspend onStart stores the repository result in a lateinit
 * field, and onResult reads that field, dismisses loading and hands it to a parse method. Each
 * parse method turns the response's status into a success or error callback. A successful account
 * or guest bind also writes the credentials to shared preferences through SpUtils.
 */
package com.zalbezo.gp.floats.model

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.BindPhoneCodeResultData
import com.zalbezo.gp.bean.CheckPhoneResultData
import com.zalbezo.gp.bean.EyouAccountBindResultData
import com.zalbezo.gp.bean.FloatFBResultData
import com.zalbezo.gp.bean.GetPhoneCodeResultData
import com.zalbezo.gp.bean.TouristBindResultData
import com.zalbezo.gp.bean.UpdatePwdByPhoneResultData
import com.zalbezo.gp.floats.callback.OnRequestBindPhoneListener
import com.zalbezo.gp.floats.callback.OnRequestCheckBindPhoneListener
import com.zalbezo.gp.floats.callback.OnRequestEyouAccountBindListener
import com.zalbezo.gp.floats.callback.OnRequestFBLinkListener
import com.zalbezo.gp.floats.callback.OnRequestGetPhoneCodeListener
import com.zalbezo.gp.floats.callback.OnRequestTouristBindListener
import com.zalbezo.gp.floats.callback.OnRequestUpdatePwdListener
import com.zalbezo.gp.network.HttpUtils
import com.zalbezo.gp.network.OnResponseListener
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.MD5Utils
import com.zalbezo.gp.utils.SpUtils
import org.json.JSONObject

/**
 * One instance holds one result field per request type, so two overlapping calls of the same
 * method write to the same field.
 */
class FloatModelImpl : FloatModel {
    /**
     * The repository is created on first use by the first request, not when the model is built.
     */
    val floatRepository: EyouRepository by lazy {
        EyouRepository()
    }

    /**
     * Each field is assigned only inside an onStart. If onResult ran before that assignment,
     * reading the field would throw UninitializedPropertyAccessException.
     */
    lateinit var floatFBResultData: FloatFBResultData
    lateinit var touristBindResultData: TouristBindResultData
    lateinit var eyouAccountBindResultData: EyouAccountBindResultData
    lateinit var checkPhoneResultData: CheckPhoneResultData
    lateinit var getPhoneCodeResultData: GetPhoneCodeResultData
    lateinit var bindPhoneCodeResultData: BindPhoneCodeResultData
    lateinit var updatePwdResultData: UpdatePwdByPhoneResultData
    /**
     * Changes the password for a phone-verified account, where code is the SMS code and token is
     * the value that getPhoneCode passes to onGetPhoneCodeSuccess.
     */
    override fun updatePwd(
        activity: Activity,
        areaCode: String,
        sdkUid: String,
        phone: String,
        oldPwd: String,
        newPwd: String,
        token: String,
        code: String,
        onRequestUpdatePwdListener: OnRequestUpdatePwdListener
    ) {
        val params = HashMap<String, String>()
        params["area"] = areaCode
        params["uid"] = sdkUid
        params["phone"] = phone
        params["old_pwd"] = oldPwd
        params["new_pwd"] = newPwd
        params["token"] = token
        params["code"] = code
        // The language comes from the stored "lang" preference and falls back to "en-US" when none
        // is saved; every request here sends it the same way.
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        // The log omits both password fields but keeps the other keys.
        LogUtil.d("updatePwd params:${params.filterKeys { it != "old_pwd" && it != "new_pwd" }}")
        onRequestUpdatePwdListener.showLoading()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            // This runs as a suspend call, so the repository request may do network I/O here; it
            // only stores the result, and all listener calls happen later in onResult.
            override suspend fun onStart() {
                LogUtil.d("updatePwd onStart")
                updatePwdResultData = floatRepository.updatePwdByPhone(params)
            }

            // Loading is dismissed before parsing, so the listener's success or error handler runs
            // with the loading indicator already hidden.
            override fun onResult() {
                LogUtil.d("updatePwd onResult:$updatePwdResultData")
                onRequestUpdatePwdListener.dismissLoading()
                parseUpdatePwdData(activity, updatePwdResultData, onRequestUpdatePwdListener)

            }

            // On failure only the loading indicator is dismissed; no error callback reaches the
            // listener.
            override fun onError() {
                onRequestUpdatePwdListener.dismissLoading()

            }
        },true)
    }

    /**
     * Binds a phone number to the given server and role, using the SMS code and token from an
     * earlier getPhoneCode call.
     */
    override fun bindPhone(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        phone: String,
        areaCode: String,
        token: String,
        code: String,
        onRequestBindPhoneListener: OnRequestBindPhoneListener
    ) {
        val params = HashMap<String, String>()
        // The game id is read from a string resource, so it is fixed per build, not per call; the
        // key spelling here (gameid) differs from getPhoneCode (game_id) and checkBindPhone
        // (Client_id), and each is sent exactly as written.
        params["gameid"] = activity.getString(R.string.zalbezo_id)
        params["serverid"] = serverId
        params["roleid"] = roleId
        params["uid"] = sdkUid
        params["phone"] = phone
        params["token"] = token
        params["code"] = code
        params["area"] = areaCode
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        // Unlike updatePwd and touristBind, this log prints the whole map, including token and
        // code.
        LogUtil.d("bindPhone params:$params")

        onRequestBindPhoneListener.showLoading()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("bindPhone onStart")
                bindPhoneCodeResultData = floatRepository.bindPhone(params)
            }

            override fun onResult() {
                LogUtil.d("bindPhone onResult:$bindPhoneCodeResultData")
                onRequestBindPhoneListener.dismissLoading()
                // This is the only request parsed inline rather than through a parse method; any
                // status other than the string "1" (for example "0" or null) counts as failure and
                // passes info to the error callback.
                if (bindPhoneCodeResultData.status == "1") {
                    onRequestBindPhoneListener.onBindPhoneSuccess()
                } else {
                    onRequestBindPhoneListener.onBindPhoneError("${bindPhoneCodeResultData.info}")
                }

            }

            override fun onError() {
                onRequestBindPhoneListener.dismissLoading()

            }
        },true)
    }

    /**
     * Requests an SMS verification code. On success the listener receives the response token,
     * which bindPhone and updatePwd later send together with the code.
     */
    override fun getPhoneCode(
        activity: Activity,
        sdkUid: String,
        phone: String,
        areaCode: String,
        onRequestGetPhoneCodeListener: OnRequestGetPhoneCodeListener
    ) {
        val params = HashMap<String, String>()
        // Signature source: area + game id + phone + uid + signing salt
        val signStr =
            areaCode + activity.getString(R.string.zalbezo_id) + phone + sdkUid + "SIGN_SALT_PLACEHOLDER"
        params["game_id"] = activity.getString(R.string.zalbezo_id)
        params["uid"] = sdkUid
        params["phone"] = phone
        params["area"] = areaCode
        // The sign is the MD5 of area, game id, phone, uid and the fixed salt joined in that order
        // with no separators; for area "86", game id "G", phone "138" and uid "u1", the hashed
        // string starts "86G138u1". Changing the order or any of those values changes the sign.
        params["sign"] = MD5Utils.md5Sign(signStr)
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        LogUtil.d("getPhoneCode params:$params")
        onRequestGetPhoneCodeListener.showLoading()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getPhoneCode onStart")
                getPhoneCodeResultData = floatRepository.getPhoneCode(params)
            }

            override fun onResult() {
                LogUtil.d("getPhoneCode onResult:$getPhoneCodeResultData")
                onRequestGetPhoneCodeListener.dismissLoading()
                parsePhoneCodeData(activity, getPhoneCodeResultData, onRequestGetPhoneCodeListener)

            }

            override fun onError() {
                onRequestGetPhoneCodeListener.dismissLoading()

            }
        },true)
    }

    /**
     * Binds the SDK user to an existing account by username and password. Unlike the other
     * requests, the fields are built as JSON and sent encrypted instead of as plain form keys.
     */
    override fun eyouAccountBind(
        activity: Activity,
        sdkUid: String,
        username: String,
        password: String,
        onRequestEyouAccountBindListener: OnRequestEyouAccountBindListener
    ) {
        val apiObject = JSONObject()
        apiObject.put("user_id", sdkUid)
        // The os value is always "1" for this request.
        apiObject.put("os", "1")
        apiObject.put("game_id", activity.getString(R.string.zalbezo_id))
        apiObject.put("user_name", username)
        apiObject.put("password", password)
        apiObject.put("host_lang", SpUtils.getSpValue(activity, "lang", "en-US"))
        // The log copies the JSON and removes "password" from the copy, so apiObject itself still
        // holds the password when it is encrypted below.
        LogUtil.d("eyouAccountBind params:${JSONObject(apiObject.toString()).apply { remove("password") }}")

        // The whole request body is sent AES-encrypted as "payload"
        val params = HashMap<String, String>()
        params["payload"] = AESEncode().encrypt(apiObject.toString())

        onRequestEyouAccountBindListener.showLoading()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("eyouAccountBind onStart")
                eyouAccountBindResultData = floatRepository.eyouAccountBind(params)
            }

            override fun onResult() {
                LogUtil.d("eyouAccountBind onResult:$eyouAccountBindResultData")
                onRequestEyouAccountBindListener.dismissLoading()
                // The plain username and password are passed through so the parse step can store
                // them if the bind succeeds.
                parseEyouAccountBindData(
                    activity,
                    username,
                    password,
                    eyouAccountBindResultData,
                    onRequestEyouAccountBindListener
                )
            }

            override fun onError() {
                onRequestEyouAccountBindListener.dismissLoading()
            }
        },true)
    }

    /**
     * Fetches share-link data. This is the only request here that never calls showLoading or
     * dismissLoading.
     */
    override fun getFloatFBLink(activity: Activity, onRequestFBLinkListener: OnRequestFBLinkListener) {
        val params = HashMap<String, String>()
        // This request and checkBindPhone send the game id under the key "Client_id", with this
        // capitalisation.
        params["Client_id"] = activity.getString(R.string.zalbezo_id)
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")

        LogUtil.d("getFloatFBLink params:$params")
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getFloatFBLink onStart")
                floatFBResultData = floatRepository.getFloatFBLink(params)
            }

            override fun onResult() {
                LogUtil.d("getFloatFBLink onResult:$floatFBResultData")
                parseFBLinkData(activity, floatFBResultData, onRequestFBLinkListener)
            }

            // On failure this request gives the listener no callback; the network error is
            // toasted. It never calls showLoading, so there is nothing to dismiss.
            override fun onError() {

            }
        },true)
    }

    /**
     * Asks whether the uid on this server and role already has a phone bound. The type argument is
     * not sent; it is only echoed back to whichever listener callback is chosen.
     */
    override fun checkBindPhone(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        type: String,
        onRequestCheckBindPhoneListener: OnRequestCheckBindPhoneListener
    ) {
        val params = HashMap<String, String>()
        params["Client_id"] = activity.getString(R.string.zalbezo_id)
        params["serverid"] = serverId
        params["roleid"] = roleId
        params["uid"] = sdkUid
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        LogUtil.d("checkBindPhone params:$params")

        onRequestCheckBindPhoneListener.showLoading()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("checkBindPhone onStart")
                checkPhoneResultData = floatRepository.checkBindPhone(params)
            }

            override fun onResult() {
                LogUtil.d("checkBindPhone onResult:$checkPhoneResultData")
                onRequestCheckBindPhoneListener.dismissLoading()

                // See parseCheckBindPhoneData for how status and code are mapped to onUnBind,
                // onBind or onError.
                parseCheckBindPhoneData(activity, type, checkPhoneResultData, onRequestCheckBindPhoneListener)
            }

            override fun onError() {
                onRequestCheckBindPhoneListener.dismissLoading()

            }
        },true)
    }

    /**
     * Converts a guest account into a named account: username and password are the new
     * credentials, while tour_username and tour_password identify the guest account being
     * replaced.
     */
    override fun touristBind(
        activity: Activity,
        sdkUid: String,
        username: String,
        password: String,
        tour_username: String,
        tour_password: String,
        onRequestTouristBindListener: OnRequestTouristBindListener
    ) {
        val params = HashMap<String, String>()
        // The keys here start with capitals (Userid, Username, OldUsername) and are sent exactly
        // as written.
        params["Userid"] = sdkUid
        params["Username"] = username
        params["Password"] = password
        params["OldUsername"] = tour_username
        params["OldPassword"] = tour_password
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        // Both password keys are removed from the log; the usernames are still printed.
        LogUtil.d("touristBind params:${params.filterKeys { it != "Password" && it != "OldPassword" }}")
        onRequestTouristBindListener.showLoading()

        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("touristBind onStart")
                touristBindResultData = floatRepository.touristBind(params)
            }

            override fun onResult() {
                LogUtil.d("touristBind onResult:$touristBindResultData")
                onRequestTouristBindListener.dismissLoading()

                // The new plain credentials are passed on so parseTouristBindData can save them
                // after a successful bind.
                parseTouristBindData(activity, username, password, touristBindResultData, onRequestTouristBindListener)

            }

            override fun onError() {
                onRequestTouristBindListener.dismissLoading()
            }
        },true)
    }

    /**
     * 解析FB LINK结果
     */
    fun parseFBLinkData(
        activity: Activity,
        resultData: FloatFBResultData,
        onRequestFBLinkListener: OnRequestFBLinkListener
    ) {
        // On success the sharepic and url fields are passed as strings, and the whole info object
        // is passed via toString() as the middle argument.
        if (resultData.status == "1") {
            onRequestFBLinkListener.onGetFBLinkSuccess(
                "${resultData.info.sharepic}",
                resultData.info.toString(),
                "${resultData.info.url}"
            )
        } else {
            // On failure the listener receives the status value, not an info message as the other
            // parse methods send.
            onRequestFBLinkListener.onGetFBLinkError("${resultData.status}")
        }
    }

    /**
     * 获取手机验证码返回结果
     */
    fun parsePhoneCodeData(
        activity: Activity,
        resultData: GetPhoneCodeResultData,
        onRequestGetPhoneCodeListener: OnRequestGetPhoneCodeListener
    ) {
        // The token passed on success is the value that later bind and password requests send
        // under "token"; a null token arrives as the string "null" because of the template.
        if (resultData.status == "1") {
            onRequestGetPhoneCodeListener.onGetPhoneCodeSuccess("${resultData.token}")
        } else {
            onRequestGetPhoneCodeListener.onGetPhoneCodeError("${resultData.info}")
        }
    }

    /**
     * 修改密码返回结果
     */
    fun parseUpdatePwdData(
        activity: Activity,
        resultData: UpdatePwdByPhoneResultData,
        onRequestUpdatePwdListener: OnRequestUpdatePwdListener
    ) {
        // Any status other than "1" is a failure, and info is passed to the error callback as a
        // string.
        if (resultData.status == "1") {
            onRequestUpdatePwdListener.onUpdatePwdSuccess()
        } else {
            onRequestUpdatePwdListener.onUpdatePwdError("${resultData.info}")
        }
    }

    /**
     * 检查手机绑定状态
     */
    fun parseCheckBindPhoneData(
        activity: Activity,
        type: String,
        resultData: CheckPhoneResultData,
        onRequestCheckBindPhoneListener: OnRequestCheckBindPhoneListener
    ) {
        // Both conditions are needed for "not bound": status "1" with code "100" calls onUnBind.
        // Status "1" with code "200" falls through to onError.
        if (resultData.status == "1" && resultData.code == "100") {
            onRequestCheckBindPhoneListener.onUnBind(type)
        } else if (resultData.code == "109") {
            onRequestCheckBindPhoneListener.onBind(type)
        } else {
            onRequestCheckBindPhoneListener.onError("${resultData.info}")
        }
    }

    /**
     * 游客帐号绑定
     */
    fun parseTouristBindData(
        activity: Activity,
        username: String,
        password: String,
        resultData: TouristBindResultData,
        onRequestTouristBindListener: OnRequestTouristBindListener
    ) {
        // The success callback runs before the preferences are written, so a listener that reads
        // these preferences right away gets the old values.
        if (resultData.status == "1") {
            onRequestTouristBindListener.onTouristBindSuccess()

            // The account is marked as no longer a guest ("istour" = "0"), and the "oneTour" flag
            // is set to true.
            SpUtils.putSpValue(activity, "istour", "0")
            SpUtils.putSpValue(activity, "oneTour", true)
            SpUtils.putSpValue(activity, "username", username)
            // The password is stored encrypted with AESEncode; the username is stored as plain
            // text.
            SpUtils.putSpValue(activity, "password", AESEncode().encrypt(password))

        } else {
            onRequestTouristBindListener.onTouristBindError("${resultData.info}")
        }
    }

    /**
     * 易游帐号绑定
     */
    fun parseEyouAccountBindData(
        activity: Activity,
        username: String,
        password: String,
        resultData: EyouAccountBindResultData,
        onRequestEyouAccountBindListener: OnRequestEyouAccountBindListener
    ) {
        // As in parseTouristBindData, the listener is notified before the credentials are saved.
        if (resultData.status == "1") {
            onRequestEyouAccountBindListener.onEyouAccountBindSuccess()
            SpUtils.putSpValue(activity, "username", username)
            SpUtils.putSpValue(activity, "password", AESEncode().encrypt(password))
            // The bound flag is stored as the string "1", not as a boolean.
            SpUtils.putSpValue(activity, "eyou_is_bound", "1")
        } else {
            // This error path reads message, while the other parse methods read info.
            onRequestEyouAccountBindListener.onEyouAccountBindError("${resultData.message}")
        }
    }
}
