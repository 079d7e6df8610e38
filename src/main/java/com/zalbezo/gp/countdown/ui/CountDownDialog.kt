/*
 * Holds a non-cancelable alert whose message is refreshed once a second from a CountDownTimer,
 * counting down from mSeconds to dismissal.
 */
package com.zalbezo.gp.countdown.ui

import android.app.Activity
import android.app.AlertDialog
import android.os.CountDownTimer
import com.zalbezo.eyousdklib.R

/**
 * 倒计时提示框：构造时显示，倒计时结束后自动关闭
 */
class CountDownDialog(activity: Activity) {
    val mActivity: Activity = activity

    private val mSeconds = 3

    private val mDialog: AlertDialog = AlertDialog.Builder(mActivity)
        .setMessage(mActivity.getString(R.string.login_countdown_text, mSeconds))
        .setCancelable(false)
        .create()

    init {
        mDialog.show()
        // Runs for 3000 ms and ticks every 1000 ms.
        object : CountDownTimer(mSeconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up: 2990 ms left gives 3 and 1990 gives 2, so the first tick doesn't drop
                // straight to 2.
                val seconds = ((millisUntilFinished + 999) / 1000).toInt()
                mDialog.setMessage(mActivity.getString(R.string.login_countdown_text, seconds))
            }

            override fun onFinish() {
                mDialog.dismiss()
            }
        }.start()
    }
}
