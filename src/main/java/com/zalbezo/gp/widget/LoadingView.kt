/*
 * Wraps one dialog holding a bare ProgressBar. show and dismiss check isShowing first, so repeated
 * calls do nothing. Touches outside the spinner don't close it.
 */
package com.zalbezo.gp.widget

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar
import com.zalbezo.eyousdklib.R

/**
 * 加载中: a spinner dialog.
 */
class LoadingView(context: Context) {
    private val mDialog: Dialog = Dialog(context, R.style.CommonDialogStyle)

    init {
        mDialog.setContentView(ProgressBar(context))
        mDialog.setCanceledOnTouchOutside(false)
    }

    fun show() {
        if (!mDialog.isShowing) mDialog.show()
    }

    fun dismiss() {
        if (mDialog.isShowing) mDialog.dismiss()
    }
}
