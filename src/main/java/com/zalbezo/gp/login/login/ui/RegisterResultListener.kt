/*
 * Completes a registration as a login: it reports the new user id to the dialog's listener, runs
 * EyouPayBack and the countdown check, and can show the login dialog again.
 */
package com.zalbezo.gp.login.login.ui

import android.content.Intent
import android.net.Uri
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.login.register.callback.OnGetRegisterResultListener
import com.zalbezo.gp.payback.EyouPayBack

class RegisterResultListener(private val dialog: LoginDialog) : OnGetRegisterResultListener {
    override fun onRegisterSuccess(userId: String) {
        dialog.mOnLoginListener.onLoginSuccessful(userId)
        EyouPayBack(dialog.mActivity, "0", "0", userId)
        dialog.openCountDownDialog()
    }

    override fun onNotifyDialogShow() {
        dialog.mDialog.show()
    }

    /**
     * 快捷注册：回到登录界面走游客登录（首次注册设备账号并登录），成功后登录界面关闭
     */
    override fun onQuickRegister() {
        dialog.mDialog.show()
        dialog.loginModel.getLoginForTourist(dialog.mActivity, dialog)
    }

    //用户协议，在浏览器打开
    override fun onGetServiceAgreement() {
        openUrl(dialog.mActivity.getString(R.string.login_service_agreement_url))
    }

    //隐私协议，在浏览器打开
    override fun onGetPrivacyAgreement() {
        openUrl(dialog.mActivity.getString(R.string.login_privacy_agreement_url))
    }

    private fun openUrl(url: String) {
        dialog.mActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
