// Stand-in for the Facebook SDK's login pieces (com.facebook.login): not the real library.
// logInWithReadPermissions opens the stand-in FacebookActivity for a result; the result reaches the
// registered callback through CallbackManager.onActivityResult, and success makes its token current.
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.CallbackManagerImpl
import com.facebook.FacebookActivity
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import java.util.Date

class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {
    /**
     * Any other CallbackManager fails here with ClassCastException. The real LoginManager throws
     * FacebookException for one not made by the Factory.
     */
    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        (callbackManager as CallbackManagerImpl).registerCallback(REQUEST_CODE) { resultCode, data ->
            val token = data?.getStringExtra(FacebookActivity.EXTRA_TOKEN)
            if (resultCode == Activity.RESULT_OK && token != null) {
                val expires = Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000)
                val accessToken = AccessToken(token, data?.getStringExtra(FacebookActivity.EXTRA_USER_ID).toString(), expires)
                AccessToken.setCurrentAccessToken(accessToken)
                callback.onSuccess(LoginResult(accessToken))
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel()
            } else {
                callback.onError(FacebookException("login failed"))
            }
        }
    }

    /**
     * permissions is ignored, whereas the real LoginManager asks the user for those read
     * permissions.
     */
    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        val intent = Intent(activity, FacebookActivity::class.java).setAction(FacebookActivity.ACTION_LOGIN)
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    fun logOut() {
        AccessToken.setCurrentAccessToken(null)
    }

    companion object {
        private const val REQUEST_CODE = 64206
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}
