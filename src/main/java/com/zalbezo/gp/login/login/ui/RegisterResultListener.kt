/*
 * Completes a registration as a login: it reports the new user id to the dialog's listener, runs
 * EyouPayBack and the countdown check, and can show the login dialog again.
 */
package com.zalbezo.gp.login.login.ui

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
}
