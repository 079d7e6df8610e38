/*
 * Shows a full-screen dialog as soon as it is constructed and requests the given permissions when
 * its next button is pressed. The dialog cannot be cancelled. The result goes to the caller's
 * listener, and the dialog closes only on success, so after a failure the user can press the
 * button again. The back key opens an ExitGameDialog.
 */
package com.zalbezo.gp.permission.ui

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout

import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.listener.OnPermissionListener
import com.zalbezo.gp.permission.PermissionManager
import com.zalbezo.gp.utils.LogUtil

class StartPermissionDialog(
    activity: Activity,
    onPermissionListener: OnPermissionListener,
    permissions: Array<String>
) {
    var mActivity: Activity = activity
    var mDialog: Dialog = Dialog(mActivity, R.style.CommonDialogStyle)
    var mOnPermissionListener = onPermissionListener
    val mPermission = permissions

    lateinit var mNextRL: RelativeLayout

    var mExitGameDialog: ExitGameDialog

    /**
     * Order matters: the back-key listener uses mExitGameDialog, and initUI assigns mNextRL, which
     * initListener reads.
     */
    init {
        mExitGameDialog = ExitGameDialog(mActivity)
        initUI()
        initData()
        initListener()
    }

    fun initUI() {
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        //解决键盘遮挡的问题
        mDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Android requires requestWindowFeature to be called before setContentView.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_permission_start)
        // With cancelable false, back presses and outside touches do not dismiss the dialog; this
        // class dismisses it only in the success callback.
        mDialog.setCancelable(false)
        mDialog.window!!.decorView.setPadding(0, 0, 0, 0)
        mDialog.window!!.setGravity(Gravity.CENTER)
        mDialog.window!!.setBackgroundDrawable(null)
        mDialog.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        //全屏沉浸代码 隐藏虚拟栏
        mDialog.window!!.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        //兼容刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val attributes = mDialog.window!!.attributes
            attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            mDialog.window!!.attributes = attributes
        }
        mNextRL = mDialog.findViewById(R.id.next_rl)
        // Shown here, so constructing the class is enough to display it.
        mDialog.show()
    }

    fun initData() {
        mDialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event?.repeatCount == 0) {
                mExitGameDialog.onShow()
                // Both branches return false, so the key event is never consumed.
                return@setOnKeyListener false
            } else {
                return@setOnKeyListener false
            }
        }
    }

    fun initListener() {
        // Ignores repeated clicks within 800 ms
        mNextRL.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime = 0L

            override fun onClick(v: View?) {
                val now = System.currentTimeMillis()
                // The gap must exceed 800 ms. With clicks at 1000 and 1500 ms, the second is
                // ignored (500), while a click at 1900 ms passes (900).
                if (now - lastClickTime > 800L) {
                    lastClickTime = now
                    requestPermission()
                }
            }
        })
    }

    fun requestPermission() {
        PermissionManager.requestPermission(
            mActivity,
            mPermission,
            object : OnPermissionListener {

                override fun onSuccess() {
                    mOnPermissionListener.onSuccess()
                    mDialog.dismiss()
                    LogUtil.d("PermissionDialog Dismiss")
                }

                // The dialog stays open, so the next button can retry the request.
                override fun onFail() {
                    mOnPermissionListener.onFail()
                }
            })
    }
}
