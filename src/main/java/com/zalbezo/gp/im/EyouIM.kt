/*
 * Opens the in-app chat screen for a player: it asks the model for a customer token for the given
 * server, role and SDK user, first registering a new SDK account when the user id is "0", then
 * starts IMActivity with the ids and token as extras. getCustomerToken stores the ids in the
 * lateinit fields that the listener callbacks later read, so it must run before any callback
 * arrives.
 */
package com.zalbezo.gp.im

import android.app.Activity
import android.content.Intent
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.im.callback.OnRequestCustomerTokenListener
import com.zalbezo.gp.im.model.IMModel
import com.zalbezo.gp.im.model.IMModelImpl
import com.zalbezo.gp.im.ui.IMActivity
import com.zalbezo.gp.login.register.callback.OnRequestRegisterListener
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SingletonHolder
import java.security.SecureRandom

//单例模式
class EyouIM private constructor(private val activity: Activity) : OnRequestCustomerTokenListener, OnRequestRegisterListener {

    /**
     * The private constructor is handed to SingletonHolder, so callers obtain instances through
     * the companion instead of constructing one.
     */
    companion object : SingletonHolder<EyouIM, Activity>(::EyouIM)

    private var imModel: IMModel = IMModelImpl()
    private lateinit var mRoleId: String
    private lateinit var mServerId: String
    private lateinit var mSdkUid: String
    fun getCustomerToken(serverId: String, roleId: String, sdkUid: String) {
        mServerId = serverId
        mRoleId = roleId
        mSdkUid = sdkUid
        // "0" marks a player without an SDK account; onRegisterSuccess then resumes with the token
        // request using the new uid.
        if (sdkUid == "0") {
            // No SDK account yet: register one with a random username and password first
            val username: Int = ((1 + Math.random() * 9) * 1000000).toInt()
            // The username spans 1000000 to 9999999 (seven digits) and the password 100000 to
            // 999999 (six digits); for example a draw of 0.5 gives (1 + 4.5) * 100000 = 550000.
            val password: Int = ((1 + SecureRandom().nextDouble() * 9) * 100000).toInt()
            imModel.getRegisterForEyou(activity, username.toString(), password.toString(), "", this)
        } else {
            imModel.getCustomerToken(activity, mServerId, mRoleId, mSdkUid, this)
        }
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun onGetTokenSuccess(token: String) {
        LogUtil.d("onGetTokenSuccess token:$token")
        val intent = Intent(activity, IMActivity::class.java)
        intent.putExtra("roleId", mRoleId)
        intent.putExtra("serverId", mServerId)
        intent.putExtra("sdkUid", mSdkUid)
        intent.putExtra("token", token)
        activity.startActivity(intent)
    }

    override fun onGetTokenError() {
    }

    override fun onRegisterSuccess(userId: String) {
        // Replacing the stored uid means the extras built in onGetTokenSuccess carry the newly
        // registered id rather than "0".
        mSdkUid = userId
        imModel.getCustomerToken(activity, mServerId, mRoleId, mSdkUid, this)
    }

    override fun onRegisterError(error: String) {
        activity.toastShort(error)
    }


}
