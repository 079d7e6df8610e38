/*
 * Wraps one AlertDialog built in the constructor. Each onShow shows that same dialog again.
 */
package com.zalbezo.gp.permission.ui

import android.app.Activity
import android.app.AlertDialog
import com.zalbezo.eyousdklib.R

/**
 * 退出游戏确认框：onShow时询问是否离开，确定则结束当前Activity，取消只关闭本框
 */
class ExitGameDialog(activity: Activity) {
    val mActivity: Activity = activity

    private val mDialog: AlertDialog = AlertDialog.Builder(mActivity)
        .setMessage(R.string.login_exit_game_text)
        .setPositiveButton(R.string.confirm_text) { _, _ -> mActivity.finish() }
        .setNegativeButton(R.string.login_exit_game_cancel_text, null)
        .create()

    fun onShow() {
        mDialog.show()
    }
}
