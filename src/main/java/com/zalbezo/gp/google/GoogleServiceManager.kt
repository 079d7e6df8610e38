package com.zalbezo.gp.google

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.zalbezo.gp.utils.LogUtil

/**
 * Google登录。登录结果经由EyouApi.onActivityResult -> onActivityResult送回
 */
object GoogleServiceManager {
    /**
     * Request code that lets onActivityResult ignore results that belong to other activities.
     */
    private const val RC_SIGN_IN = 9001

    private var mGoogleSignInClient: GoogleSignInClient? = null
    private var mOnGoogleLoginListener: OnGoogleLoginListener? = null

    /**
     * Builds the client that asks for an ID token for serverClientId plus the email; it must run
     * before a sign-in screen can be opened.
     */
    fun init(activity: Activity, serverClientId: String) {
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(serverClientId)
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(activity, options)
    }

    /**
     * 已登录的账号直接返回，否则打开Google登录界面
     */
    fun getGoogleLoginInfo(activity: Activity, onGoogleLoginListener: OnGoogleLoginListener) {
        // An account that is already signed in skips the UI. Its nullable id and email go through
        // toString, so a missing value arrives as the text "null".
        val account = GoogleSignIn.getLastSignedInAccount(activity)
        if (account != null) {
            onGoogleLoginListener.onSuccess(account.id.toString(), account.email.toString())
            return
        }
        val client = mGoogleSignInClient
        // Without init there is no client, and the listener gets an error at once instead of a
        // sign-in screen.
        if (client == null) {
            onGoogleLoginListener.onError("GoogleServiceManager is not initialized")
            return
        }
        // Only one pending listener is kept, so a second request made before the result arrives
        // replaces the first one.
        mOnGoogleLoginListener = onGoogleLoginListener
        activity.startActivityForResult(client.signInIntent, RC_SIGN_IN)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != RC_SIGN_IN) {
            return
        }
        // The listener is cleared before it is called, so each sign-in is answered once; a result
        // with no pending request is dropped.
        val listener = mOnGoogleLoginListener ?: return
        mOnGoogleLoginListener = null
        try {
            val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
            listener.onSuccess(account.id.toString(), account.email.toString())
        } catch (e: ApiException) {
            LogUtil.d("google sign in error:${e.statusCode}")
            // A failure with a cancelled activity result is reported as onCancel; any other
            // failure passes the numeric status code as the error text.
            if (resultCode == Activity.RESULT_CANCELED) {
                listener.onCancel()
            } else {
                listener.onError(e.statusCode.toString())
            }
        }
    }

    fun signOut() {
        mGoogleSignInClient?.signOut()
    }
}
