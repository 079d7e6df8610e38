/*
 * Wraps the Facebook SDK for login, profile lookup, link sharing and opening pages in the Facebook
 * app. Login and share register their callbacks on one lazily created CallbackManager, which only
 * fires once results are forwarded into onActivityResult here.
 */
package com.zalbezo.gp.facebook

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Base64
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.PackageUtils
import java.security.MessageDigest

/**
 * Facebook登录、用户信息、分享。登录和分享的结果经由EyouApi.onActivityResult -> onActivityResult送回
 */
object FacebookManager {
    private const val FACEBOOK_PACKAGE = "com.facebook.katana"

    /**
     * Shared by login and share, and created on first use.
     */
    private val mCallbackManager: CallbackManager by lazy { CallbackManager.Factory.create() }

    fun initFacebook(activity: Activity) {
        FacebookSdk.sdkInitialize(activity.applicationContext)
    }

    /**
     * 打印签名的KeyHash，用于Facebook后台配置
     */
    fun hashKey(activity: Activity) {
        try {
            // Each signing certificate is hashed with SHA-1 and Base64-encoded without line
            // breaks, the form the Facebook console asks for.
            val info = activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_SIGNATURES)
            info.signatures?.forEach {
                val md = MessageDigest.getInstance("SHA")
                md.update(it.toByteArray())
                LogUtil.d("KeyHash:" + Base64.encodeToString(md.digest(), Base64.NO_WRAP))
            }
        } catch (e: Exception) {
            // Failures are only printed; the method returns nothing either way.
            e.printStackTrace()
        }
    }

    fun getCurrentAccessToken(): AccessToken? = AccessToken.getCurrentAccessToken()

    fun facebookLogin(activity: Activity, onFacebookLoginListener: OnFacebookLoginListener) {
        // Registered on every call, before the login request, so it is in place when the result
        // arrives through onActivityResult.
        LoginManager.getInstance().registerCallback(mCallbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                onFacebookLoginListener.onSuccess(result)
            }

            override fun onCancel() {
                onFacebookLoginListener.onCancel()
            }

            override fun onError(error: FacebookException) {
                // A null message becomes the text "null".
                onFacebookLoginListener.onError(error.message.toString())
            }
        })
        LoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile", "email"))
    }

    fun facebookLogout() {
        LoginManager.getInstance().logOut()
    }

    /**
     * 当前账号的用户信息，获取失败时不回调
     */
    fun getUserInfo(onFacebookUserInfoListener: OnFacebookUserInfoListener) {
        // The request runs asynchronously, so the listener is called after this method returns.
        GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken()) { user ->
            if (user != null) {
                onFacebookUserInfoListener.onSuccess(user)
            }
        }.executeAsync()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Must be called from the host's onActivityResult for the login and share callbacks to
        // fire.
        mCallbackManager.onActivityResult(requestCode, resultCode, data)
    }

    fun shareFacebook(activity: Activity, url: String, callback: FacebookCallback<Sharer.Result>) {
        // A new ShareDialog is made per call, with its callback registered on the shared manager.
        val shareDialog = ShareDialog(activity)
        shareDialog.registerCallback(mCallbackManager, callback)
        shareDialog.show(ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build())
    }

    /**
     * 已安装Facebook时在Facebook中打开链接，否则用浏览器打开
     */
    fun openFacebookApp(activity: Activity, url: String) {
        val uri = if (PackageUtils.isAppInstalled(activity, FACEBOOK_PACKAGE)) {
            Uri.parse("fb://facewebmodal/f?href=$url")
        } else {
            Uri.parse(url)
        }
        // If no app can handle the uri, startActivity throws ActivityNotFoundException, which this
        // method doesn't catch.
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
