// Stand-in for the Facebook SDK's core pieces (com.facebook): not the real library.
// A sign-in or share screen (FacebookActivity below) answers at once; its result comes back, as
// the real SDK's does, through the host's onActivityResult into CallbackManager. The Graph "me"
// request answers a fixed profile for the current token. Nothing leaves the device.
package com.facebook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.util.Date

class AccessToken(val token: String, val userId: String, private val expires: Date) {
    val isExpired: Boolean
        get() = Date().after(expires)

    companion object {
        private var current: AccessToken? = null

        @JvmStatic
        fun getCurrentAccessToken(): AccessToken? = current

        @JvmStatic
        fun setCurrentAccessToken(accessToken: AccessToken?) {
            current = accessToken
        }
    }
}

interface FacebookCallback<T> {
    fun onSuccess(result: T)

    fun onCancel()

    fun onError(error: FacebookException)
}

open class FacebookException(message: String) : RuntimeException(message)

object FacebookSdk {
    /** The stand-in has nothing to set up. */
    @JvmStatic
    fun sdkInitialize(context: Context) {
    }
}

interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = CallbackManagerImpl()
    }
}

/** Hands each activity result to the callback registered for its request code. */
class CallbackManagerImpl : CallbackManager {
    private val callbacks = HashMap<Int, (Int, Intent?) -> Unit>()

    fun registerCallback(requestCode: Int, callback: (Int, Intent?) -> Unit) {
        callbacks[requestCode] = callback
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val callback = callbacks[requestCode] ?: return false
        callback(resultCode, data)
        return true
    }
}

/** The stand-in sign-in and share screen: it closes at once with RESULT_OK and a fixed answer. */
class FacebookActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val result = Intent()
        if (intent.action == ACTION_SHARE) {
            result.putExtra(EXTRA_POST_ID, "stand-in-post")
        } else {
            result.putExtra(EXTRA_TOKEN, "stand-in-facebook-token")
            result.putExtra(EXTRA_USER_ID, "10000000001")
        }
        setResult(RESULT_OK, result)
        finish()
    }

    companion object {
        const val ACTION_LOGIN = "com.facebook.stand_in.LOGIN"
        const val ACTION_SHARE = "com.facebook.stand_in.SHARE"
        const val EXTRA_TOKEN = "token"
        const val EXTRA_USER_ID = "user_id"
        const val EXTRA_POST_ID = "post_id"
    }
}

class GraphRequest private constructor(private val accessToken: AccessToken?, private val callback: GraphJSONObjectCallback) {
    fun interface GraphJSONObjectCallback {
        fun onCompleted(user: JSONObject?)
    }

    /** Answers on the main thread, like the real request. No token: null. */
    fun executeAsync() {
        val user = accessToken?.let {
            JSONObject().put("id", it.userId).put("name", "Stand-in Player").put("first_name", "Stand-in")
                .put("last_name", "Player").put("email", "player@stand-in.example")
        }
        Handler(Looper.getMainLooper()).post { callback.onCompleted(user) }
    }

    companion object {
        @JvmStatic
        fun newMeRequest(accessToken: AccessToken?, callback: GraphJSONObjectCallback) = GraphRequest(accessToken, callback)
    }
}
