/*
 * Implements the SDK's login model. Each entry point builds a string parameter map from string
 * resources, device ids and the saved "lang" preference, runs the request through
 * HttpUtils.doRequest with an OnResponseListener, and hands the response to a parse method. The
 * network call runs in the suspend onStart, which stores the response in one of the lateinit
 * fields; onResult then reads that field, so it depends on onStart having finished. The parse
 * methods decide success from status and code strings, save session values through SpUtils, and
 * report to the caller's listener. Facebook and Google first get platform credentials and only
 * then call the backend, and tourist login chains from registration to login when the server
 * answers code 401.
 */
package com.zalbezo.gp.login.login.model

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.CodeData
import com.zalbezo.gp.bean.EyouLoginResultData
import com.zalbezo.gp.bean.EyouRegResultData
import com.zalbezo.gp.bean.FBLoginResultData
import com.zalbezo.gp.bean.GoogleLoginResultData
import com.zalbezo.gp.bean.LocalCurrencyResultData
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.facebook.FBUserInfo
import com.zalbezo.gp.facebook.FacebookManager
import com.zalbezo.gp.facebook.OnFacebookLoginListener
import com.zalbezo.gp.google.GoogleServiceManager
import com.zalbezo.gp.google.OnGoogleLoginListener
import com.zalbezo.gp.login.login.callback.OnRequestLocalCurrencyListener
import com.zalbezo.gp.login.login.callback.OnRequestLoginListener
import com.zalbezo.gp.login.login.callback.OnRequestUserLoginTrackListener
import com.zalbezo.gp.network.HttpUtils
import com.zalbezo.gp.network.MoshiHelper
import com.zalbezo.gp.network.OnResponseListener
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.DeviceUtils
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.MD5Utils
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import com.facebook.AccessToken
import com.facebook.login.LoginResult
import org.json.JSONObject

class LoginModelImpl : LoginModel {
    /**
     * Created on first access and then reused by every request made through this instance.
     */
    val loginRepository: EyouRepository by lazy {
        EyouRepository()
    }
    /**
     * Response holders. Each is assigned inside an onStart and read by the matching onResult.
     * Reading one before its first assignment throws UninitializedPropertyAccessException, and a
     * later request of the same kind overwrites the value.
     */
    lateinit var eyouLoginResultData: EyouLoginResultData
    lateinit var eyouRegResultData: EyouRegResultData
    lateinit var googleLoginResultData: GoogleLoginResultData
    lateinit var fbLoginResultData: FBLoginResultData
    lateinit var currencyResultData: LocalCurrencyResultData
    lateinit var codeData: CodeData

    /**
     * Eyou登录逻辑，返回用户uid
     */
    override fun getLoginForEyou(
        activity: Activity,
        username: String,
        pwd: String,
        onRequestLoginListener: OnRequestLoginListener
    ) {
        // Rejects a null or empty username or password before any loading indicator or request,
        // and reports the localized incomplete-input text through onLoginError.
        if (StringUtils.isNullOrEmpty(username) || StringUtils.isNullOrEmpty(pwd)) {
            val tipText = activity.getString(R.string.username_password_uncomplete_text)
            onRequestLoginListener.onLoginError(tipText)
            return
        }

        val map = hashMapOf<String, String>()
        // Client id and secret come from string resources; the same id resource is sent as game_id
        // or gameid by the other requests.
        map["Client_id"] = activity.getString(R.string.zalbezo_id)
        map["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
        map["Username"] = username
        // Only the encrypted password goes into the request. parseEyouLoginData later receives the
        // raw pwd and encrypts it again for storage.
        map["Password"] = AESEncode().encrypt(pwd)
        map["os"] = "1"
        map["advertiserid"] = DeviceUtils.getAndroidId(activity)
        map["android_id"] = DeviceUtils.getSettingId(activity)
        // Falls back to "en-US" when no "lang" preference is saved. Every request in this class
        // fills host_lang the same way.
        map["host_lang"] =
            SpUtils.getSpValue(activity, "lang", "en-US")
        // Map minus key returns a new map without those entries, so the log leaves out the secret
        // and the password while the request map keeps them.
        LogUtil.d("eyouLogin params:${map - "Client_secret" - "Password"}")

        // showLoading is matched by dismissLoading in both onResult and onError, so the indicator
        // is cleared whichever callback ends the request.
        onRequestLoginListener.showLoading()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("eyouLogin onStart")
                eyouLoginResultData = loginRepository.eyouLogin(map)
            }

            override fun onResult() {
                LogUtil.d("eyouLogin onResult:$eyouLoginResultData")
                onRequestLoginListener.dismissLoading()
                // "0" marks a regular account, so parseEyouLoginData saves istour as "0" and skips
                // the tour_* keys.
                parseEyouLoginData(activity, "0", username, pwd, eyouLoginResultData, onRequestLoginListener)
            }

            override fun onError() {
                onRequestLoginListener.dismissLoading()
            }
        }, true)
    }

    /**
     * 用户是否登陆的埋点操作
     */
    override fun getUserLoginTrack(
        activity: Activity,
        userId: String,
        onRequestUserLoginTrackListener: OnRequestUserLoginTrackListener
    ) {
        val map = hashMapOf<String, String>()
        map["game_id"] = activity.getString(R.string.zalbezo_id)
        map["game_key"] = activity.getString(R.string.zalbezo_client_secret)
        map["os"] = "1"
        map["user_id"] = userId
        map["advertiserid"] = DeviceUtils.getAndroidId(activity)
        map["host_lang"] =
            SpUtils.getSpValue(activity, "lang", "en-US")
        LogUtil.d("userLoginTrack params:${map - "game_key"}")

        // Runs without a loading indicator, and onError is empty, so a failed track request
        // reaches no listener.
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("userLoginTrack onStart")
                codeData = loginRepository.userLoginTrack(map)
            }

            override fun onResult() {
                LogUtil.d("userLoginTrack onResult:$codeData")
                parseUserLoginTrackData(codeData, onRequestUserLoginTrackListener)
            }

            override fun onError() {}
        }, false)
    }

    fun parseUserLoginTrackData(
        resultData: CodeData,
        onRequestUserLoginTrackListener: OnRequestUserLoginTrackListener
    ) {
        // Success needs status "1" and code "100". Status "1" with any other code calls neither
        // listener method, and any other status reports message as text through
        // onRequestUserLoginTrackError.
        if (resultData.status == "1") {
            if (resultData.code == "100") {
                onRequestUserLoginTrackListener.onRequestUserLoginTrackSuccess()
            }
        } else {
            onRequestUserLoginTrackListener.onRequestUserLoginTrackError(resultData.message.toString())
        }
    }

    override fun getLoginForGoogle(
        activity: Activity,
        onRequestLoginListener: OnRequestLoginListener
    ) {
        // The backend login starts only after GoogleServiceManager delivers the account id and
        // email.
        GoogleServiceManager.getGoogleLoginInfo(activity, object : OnGoogleLoginListener {
            override fun onSuccess(accId: String, email: String) {
                // Seconds since the epoch, for example 1234567 ms becomes "1234". The same string
                // goes into both the signature input and the time parameter, so both carry one
                // value.
                val time = (System.currentTimeMillis() / 1000).toString()
                // The signature input is accId, then the id resource, then time, joined with no
                // separator. The AES output is trimmed and then hashed with MD5Utils.md5Sign.
                val signStr =
                    AESEncode().encrypt("$accId${activity.getString(R.string.zalbezo_id)}$time")
                val params = hashMapOf<String, String>()
                params["userid"] = accId
                params["usermail"] = email
                params["android_id"] = DeviceUtils.getSettingId(activity)
                params["advertiserid"] = DeviceUtils.getAdvertId(activity)
                params["os"] = "1"
                params["gameid"] = activity.getString(R.string.zalbezo_id)
                params["time"] = time
                params["sign"] =
                    MD5Utils.md5Sign(signStr.trim())
                params["host_lang"] =
                    SpUtils.getSpValue(activity, "lang", "en-US")
                LogUtil.d("googleLogin params:$params")

                HttpUtils.doRequest(activity, object : OnResponseListener {
                    override suspend fun onStart() {
                        LogUtil.d("googleLogin onStart")
                        googleLoginResultData = loginRepository.googleLogin(params)
                    }

                    override fun onResult() {
                        LogUtil.d("googleLogin onResult:$googleLoginResultData")
                        parseGoogleLoginData(activity, googleLoginResultData, onRequestLoginListener)
                    }

                    override fun onError() {
                        onRequestLoginListener.dismissLoading()
                    }
                }, true)
            }

            // A Google failure only shows a short toast and does not call the login listener, and
            // cancel does nothing at all.
            override fun onError(error: String) {
                activity.toastShort(activity.getString(R.string.link_error))
            }

            override fun onCancel() {
            }

        })
    }

    override fun getLoginForFB(
        activity: Activity,
        onRequestLoginListener: OnRequestLoginListener
    ) {
        // A missing or expired token opens the Facebook login first. A valid cached token goes
        // straight to autoFacebookLogin.
        val accessToken: AccessToken? = FacebookManager.getCurrentAccessToken()
        if (null == accessToken || accessToken.isExpired) {
            LogUtil.d("accessToken is expired,loginPermission")
            FacebookManager.facebookLogin(activity, object : OnFacebookLoginListener {
                override fun onSuccess(result: LoginResult) {
                    LogUtil.d("accessToken getSuccess")
                    autoFacebookLogin(activity, result.accessToken.token, onRequestLoginListener)
                }

                override fun onError(error: String) {
                    LogUtil.d("facebook error:$error")
                    // The listener receives a fixed English message, not the error text passed in
                    // from Facebook.
                    onRequestLoginListener.onLoginError("facebook error")
                }

                // Cancelling only logs, so the caller gets neither success nor error.
                override fun onCancel() {
                    LogUtil.d("facebook cancel")
                }
            })
        } else {
            val token = accessToken.token
            LogUtil.d("accessToken is not expired")
            autoFacebookLogin(activity, token, onRequestLoginListener)
        }
    }

    override fun getLoginForTourist(activity: Activity, onRequestLoginListener: OnRequestLoginListener) {
        val deviceId = DeviceUtils.getAndroidId(activity)
        val settingId = DeviceUtils.getSettingId(activity)
        // Uses the settings id when the android id is empty or equals the all-zero literal, and
        // the android id otherwise. touristLogin repeats the same choice, so registration and
        // login send the same username.
        val tourDeviceId =
            if (StringUtils.isNullOrEmpty(deviceId) || deviceId == "00000000-0000-0000-0000-000000000000") settingId else deviceId
        LogUtil.d("TouristDeviceId:$tourDeviceId")

        // oneTour defaults to true, so the first call registers the device. It turns false only in
        // the 401 branch of parseTouristLoginData, and after that calls go straight to
        // touristLogin.
        val oneTour = SpUtils.getSpValue(activity, "oneTour", true)
        if (oneTour) {
            val map = hashMapOf<String, String>()
            map["Client_id"] = activity.getString(R.string.zalbezo_id)
            map["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
            map["Username"] = tourDeviceId
            map["Password"] = "TOURIST_PASSWORD_PLACEHOLDER"
            map["Email"] = ""
            map["Os"] = "1"
            map["reg_type"] = "0"
            map["android_id"] = DeviceUtils.getSettingId(activity)
            map["advertiserid"] = DeviceUtils.getAndroidId(activity)
            map["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
            LogUtil.d("touristLogin eyouRegister params:${map - "Client_secret" - "Password"}")

            onRequestLoginListener.showLoading()
            HttpUtils.doRequest(activity, object : OnResponseListener {
                override suspend fun onStart() {
                    LogUtil.d("getLoginForTourist reg onStart")
                    eyouRegResultData = loginRepository.registerForEyou(map)
                }

                override fun onResult() {
                    LogUtil.d("getLoginForTourist reg onResult:$eyouRegResultData")
                    onRequestLoginListener.dismissLoading()
                    // Passes the unencrypted password, which parseTouristLoginData stores under
                    // tour_password.
                    parseTouristLoginData(activity, tourDeviceId, "TOURIST_PASSWORD_PLACEHOLDER", eyouRegResultData, onRequestLoginListener)
                }

                override fun onError() {
                    onRequestLoginListener.dismissLoading()
                }
            }, true)
        } else {
            touristLogin(activity, onRequestLoginListener)
        }
    }

    /**
     * Logs in with the device-derived username and the fixed tourist password, encrypted like a
     * user password. It is reached from getLoginForTourist once oneTour is false, or from the 401
     * branch of parseTouristLoginData.
     */
    fun touristLogin(activity: Activity, onRequestLoginListener: OnRequestLoginListener) {
        val deviceId = DeviceUtils.getAndroidId(activity)
        val settingId = DeviceUtils.getSettingId(activity)
        val tourDeviceId =
            if (StringUtils.isNullOrEmpty(deviceId) || deviceId == "00000000-0000-0000-0000-000000000000") settingId else deviceId
        LogUtil.d("TouristDeviceId:$tourDeviceId")

        val map = hashMapOf<String, String>()
        map["Client_id"] = activity.getString(R.string.zalbezo_id)
        map["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
        map["Username"] = tourDeviceId
        map["Password"] = AESEncode().encrypt("TOURIST_PASSWORD_PLACEHOLDER")
        map["os"] = "1"
        map["advertiserid"] = DeviceUtils.getAndroidId(activity)
        map["android_id"] = DeviceUtils.getSettingId(activity)
        map["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        LogUtil.d("touristLogin eyouLogin params:${map - "Client_secret" - "Password"}")

        onRequestLoginListener.showLoading()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getLoginForTourist login onStart")
                eyouLoginResultData = loginRepository.eyouLogin(map)
            }

            override fun onResult() {
                LogUtil.d("getLoginForTourist login onResult:$eyouLoginResultData")
                onRequestLoginListener.dismissLoading()
                // "1" makes parseEyouLoginData store istour as "1" and also write tour_username
                // and the raw tour_password.
                parseEyouLoginData(activity, "1", tourDeviceId, "TOURIST_PASSWORD_PLACEHOLDER", eyouLoginResultData, onRequestLoginListener)
            }

            override fun onError() {
                onRequestLoginListener.dismissLoading()
            }
        }, true)
    }

    /***
     * fb登录
     */
    fun autoFacebookLogin(activity: Activity, accessToken: String, onRequestLoginListener: OnRequestLoginListener) {
        onRequestLoginListener.showLoading()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("autoFacebookLogin onStart")
                // Two backend calls run in sequence inside the same onStart. The token is first
                // exchanged for the business id list, and that list then feeds the login request.
                val getFBIdInfo = loginRepository.getFBIdForBusiness(accessToken)
                val size = getFBIdInfo.data.size

                val searchMap = hashMapOf<String, String>()
                searchMap["Client_id"] = activity.getString(R.string.zalbezo_id)
                searchMap["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
                searchMap["Os"] = "1"
                searchMap["advertiserid"] = DeviceUtils.getAndroidId(activity)

                // Each entry adds an indexed pair; for example, two entries give fb_id_0,
                // app_id_0, fb_id_1 and app_id_1. An empty list sends no ids at all.
                for (i in 0 until size) {
                    val id = getFBIdInfo.data[i].id
                    searchMap["fb_id_$i"] = id.toString()
                    val appId = getFBIdInfo.data[i].app.id
                    searchMap["app_id_$i"] = appId.toString()
                }
                searchMap["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
                LogUtil.d("fbLogin params:${searchMap - "Client_secret"}")

                fbLoginResultData = loginRepository.fbLogin(searchMap)
            }

            override fun onResult() {
                LogUtil.d("autoFacebookLogin onResult:$fbLoginResultData")
                onRequestLoginListener.dismissLoading()
                parseFBLoginData(activity, fbLoginResultData, onRequestLoginListener)
            }

            override fun onError() {
                onRequestLoginListener.dismissLoading()
            }
        }, true)
    }

    override fun uploadFBUserInfo(activity: Activity, user: JSONObject) {
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                // isFBInfo is written false before parsing and upload, so it is already cleared if
                // either step then fails.
                SpUtils.putSpValue(activity, "isFBInfo", false)
                // Turns the JSONObject into its string form and parses that into FBUserInfo
                // through Moshi. fromJson may return null.
                val userInfo = MoshiHelper.moshi
                    .adapter<FBUserInfo>(object : MoshiHelper.TypeToken<FBUserInfo>() {}.type)
                    .fromJson(user.toString())
                val params = hashMapOf<String, String>()
                params["Client_id"] = activity.getString(R.string.zalbezo_id)
                params["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
                // With a null userInfo or a null field, toString on the nullable value sends the
                // literal text "null".
                params["id"] = userInfo?.id.toString()
                params["Os"] = "1"
                params["name"] = userInfo?.name.toString()
                params["first_name"] = userInfo?.first_name.toString()
                params["last_name"] = userInfo?.last_name.toString()
                params["email"] = userInfo?.email.toString()
                params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
                // The response is discarded and onResult and onError are empty, so the upload
                // gives the caller no feedback.
                loginRepository.uploadFBUserInfo(params)
            }

            override fun onResult() {}

            override fun onError() {}
        }, false)
    }

    override fun getLocalCurrency(activity: Activity, onRequestLocalCurrencyListener: OnRequestLocalCurrencyListener) {
        val params = hashMapOf<String, String>()
        params["gameid"] = activity.getString(R.string.zalbezo_id)
        params["isios"] = "0"
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")

        // Runs without a loading indicator. On error nothing is saved and the listener is not
        // called.
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getLocalCurrency onStart")
                currencyResultData = loginRepository.getLocalCurrency(params)
            }

            override fun onResult() {
                LogUtil.d("getLocalCurrency onResult:$currencyResultData")
                parseLocalCurrencyData(activity, currencyResultData, onRequestLocalCurrencyListener)
            }

            override fun onError() {
            }
        }, false)
    }

    fun parseTouristLoginData(
        activity: Activity,
        username: String,
        password: String,
        resultData: EyouRegResultData,
        onRequestLoginListener: OnRequestLoginListener
    ) {
        // Registration counts as success only with code "100" and status "1". onLoginSuccess is
        // called before userId and the tour_* keys are saved, so a listener that reads them
        // synchronously still sees the older values.
        if (resultData.code == "100" && resultData.status == "1") {
            onRequestLoginListener.onLoginSuccess("TouristLogin", resultData.uid.toString())
            SpUtils.putSpValue(activity, "userId", resultData.uid.toString())
            SpUtils.putSpValue(activity, "istour", "1")
            SpUtils.putSpValue(activity, "tour_username", username)
            SpUtils.putSpValue(activity, "tour_password", password)
        } else {
            // Known codes map to localized messages and return. Any other code, including "100"
            // with a different status, falls through to the server's msg; for example, code "999"
            // reports msg as text.
            when (resultData.code) {
                "101" -> {
                    val tipText = activity.getString(R.string.username_verification_failure_text)
                    onRequestLoginListener.onLoginError(tipText)
                    return
                }
                "102" -> {
                    val tipText = activity.getString(R.string.program_error_text)
                    onRequestLoginListener.onLoginError(tipText)
                    return
                }
                "103" -> {
                    val tipText = activity.getString(R.string.password_verification_failure_text)
                    onRequestLoginListener.onLoginError(tipText)
                    return
                }
                "105" -> {
                    val tipText = activity.getString(R.string.email_verification_failure_text)
                    onRequestLoginListener.onLoginError(tipText)
                    return
                }
                "254" -> {
                    val tipText = activity.getString(R.string.account_deactivated_text)
                    onRequestLoginListener.onLoginError(tipText)
                    return
                }
                "401" -> {
                    // 401：不再注册，改为游客登录
                    SpUtils.putSpValue(activity, "oneTour", false)
                    // Switches to the login request, and because oneTour is now false, later
                    // getLoginForTourist calls skip registration.
                    touristLogin(activity, onRequestLoginListener)
                    return
                }
            }
            onRequestLoginListener.onLoginError(resultData.msg.toString())
        }
    }

    /**
     * 解析facebook登录结果
     */
    fun parseFBLoginData(
        activity: Activity,
        resultData: FBLoginResultData,
        onRequestLoginListener: OnRequestLoginListener
    ) {
        // Facebook success is status "2", unlike the "1" checked by the Google and Eyou parsers.
        // eyou_is_bound is saved as text and istour is reset to "0".
        if (resultData.status == "2") {
            SpUtils.putSpValue(activity, "eyou_is_bound", resultData.eyou_is_bound.toString())
            SpUtils.putSpValue(activity, "istour", "0")
            onRequestLoginListener.onLoginSuccess("fbLogin", resultData.uid.toString())
        } else {
            onRequestLoginListener.onLoginError(resultData.msg.toString())
        }
    }

    fun parseGoogleLoginData(
        activity: Activity,
        resultData: GoogleLoginResultData,
        onRequestLoginListener: OnRequestLoginListener
    ) {
        // Writes eyou_is_bound and istour before onLoginSuccess, the reverse of the order used in
        // the Eyou parsers.
        if (resultData.status == "1") {
            SpUtils.putSpValue(activity, "eyou_is_bound", resultData.eyou_is_bound.toString())
            SpUtils.putSpValue(activity, "istour", "0")
            onRequestLoginListener.onLoginSuccess("googleLogin", resultData.uid.toString())
        } else {
            onRequestLoginListener.onLoginError(resultData.msg.toString())
        }
    }

    fun parseLocalCurrencyData(
        activity: Activity,
        resultData: LocalCurrencyResultData,
        onRequestLocalCurrencyListener: OnRequestLocalCurrencyListener
    ) {
        // Saves the currency code, continent id, IP and IP geo as strings through toString before
        // notifying success.
        if (resultData.status == "1") {
            SpUtils.putSpValue(activity, "localCurrency", resultData.code.toString())
            SpUtils.putSpValue(activity, "continentId", resultData.continentId.toString())
            SpUtils.putSpValue(activity, "localIp", resultData.ip.toString())
            SpUtils.putSpValue(activity, "localIpGeo", resultData.ipGeo.toString())
            onRequestLocalCurrencyListener.onGetLocalCurrencySuccess()
        } else {
            // On failure only localCurrency and continentId get the default "1". localIp and
            // localIpGeo keep whatever was saved earlier.
            SpUtils.putSpValue(activity, "localCurrency", "1")
            SpUtils.putSpValue(activity, "continentId", "1")
            onRequestLocalCurrencyListener.onGetLocalCurrencyError("检测不到local失败")
        }
    }

    fun parseEyouLoginData(
        activity: Activity,
        isTour: String,
        username: String,
        pwd: String,
        resultData: EyouLoginResultData,
        onRequestLoginListener: OnRequestLoginListener
    ) {
        // Success reports sdkuid and then saves istour, username and the AES-encrypted password.
        // onLoginSuccess runs before these writes.
        if (resultData.status == "1" && resultData.code == "100") {
            onRequestLoginListener.onLoginSuccess("eyouLogin", resultData.sdkuid.toString())
            SpUtils.putSpValue(activity, "istour", isTour)
            SpUtils.putSpValue(activity, "username", username)
            SpUtils.putSpValue(activity, "password", AESEncode().encrypt(pwd))
            // Tourist logins also save the password as received under tour_password, as
            // parseTouristLoginData does.
            if (isTour == "1") {
                SpUtils.putSpValue(activity, "tour_username", username)
                SpUtils.putSpValue(activity, "tour_password", pwd)
            }
        } else {
            // Same mapping pattern as parseTouristLoginData, but with login codes 201, 202 and 203
            // and without 102, 105 or 401. An unlisted code reports msg as text.
            when (resultData.code) {
                "101" -> {
                    val tipText = activity.getString(R.string.username_verification_failure_text)
                    onRequestLoginListener.onLoginError(tipText)
                    return
                }
                "103" -> {
                    val tipText = activity.getString(R.string.password_verification_failure_text)
                    onRequestLoginListener.onLoginError(tipText)
                    return
                }
                "201" -> {
                    val tipText = activity.getString(R.string.username_not_registerd_text)
                    onRequestLoginListener.onLoginError(tipText)
                    return
                }
                "202" -> {
                    val tipText = activity.getString(R.string.password_error_text)
                    onRequestLoginListener.onLoginError(tipText)
                    return
                }
                "203" -> {
                    val tipText = activity.getString(R.string.network_error_text)
                    onRequestLoginListener.onLoginError(tipText)
                    return
                }
                "254" -> {
                    val tipText = activity.getString(R.string.account_deactivated_text)
                    onRequestLoginListener.onLoginError(tipText)
                    return
                }
            }
            onRequestLoginListener.onLoginError(resultData.msg.toString())
        }
    }
}
