/*
 * Shows a full-screen dialog that cannot be cancelled and offers one Facebook action, picked by a
 * type string: "0" shares a link and "1" opens it in the Facebook app. The dialog is built as a
 * field first. The init block then lays out and shows the dialog, installs the back-key handler
 * and wires the two click handlers. Tapping the Facebook icon asks FloatModel for a link, with
 * this object as the listener, so the result arrives in onGetFBLinkSuccess or onGetFBLinkError.
 */
package com.zalbezo.gp.floats.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.facebook.FacebookManager
import com.zalbezo.gp.floats.callback.OnRequestFBLinkListener
import com.zalbezo.gp.floats.model.FloatModel
import com.zalbezo.gp.floats.model.FloatModelImpl
import com.zalbezo.gp.utils.StringUtils
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime
import com.zalbezo.gp.widget.LoadingView

class FloatFBDialog constructor(activity: Activity, type: String) : OnRequestFBLinkListener {
    private var mActivity: Activity = activity
    private var mType = type
    /**
     * Created as a property initializer, which runs before the init block, so initUI can already
     * configure it.
     */
    private var mDialog: Dialog = Dialog(mActivity, R.style.CommonDialogStyle)
    private lateinit var mFbTitleTv: TextView
    private lateinit var mCloseFBIv: ImageView
    private lateinit var mFBIv: ImageView
    private lateinit var mFloatModel: FloatModel
    private lateinit var mLoadingView: LoadingView
    /**
     * These are the type values compared when the link arrives; initUI checks "0" directly, so any
     * type other than "0" gets the Facebook title.
     */
    private var mFBShare = "0"
    private var mFBOpen = "1"
    init {
        mFloatModel = FloatModelImpl()
        mLoadingView = LoadingView(activity)
        // initUI must run before initListener, because initListener uses the lateinit views that
        // initUI looks up, and reading one before assignment throws.
        initUI()
        initData()
        initListener()

    }


    /**
     * 1.View
     */
    @SuppressLint("InlinedApi")
    fun initUI() {
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_float_fb)
        //init dialog
        mDialog.setCancelable(false)
        val params = mDialog.window!!.attributes
        //set dialog fullscreen
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        mDialog.window!!.attributes = params
        // Applied to the decor view so the status and navigation bars stay hidden; on API 19 and
        // later immersive sticky hides them again after a swipe, and older versions fall back to
        // low-profile.
        var uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiFlags = uiFlags or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            uiFlags = uiFlags or View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        mDialog.window!!.decorView.systemUiVisibility = uiFlags


        mFbTitleTv = mDialog.findViewById(R.id.tv_fb_title)
        mCloseFBIv = mDialog.findViewById(R.id.iv_fb_close)
        mFBIv = mDialog.findViewById(R.id.iv_float_share_fb)
        if (mType == "0") {
            mFbTitleTv.text = mActivity.getString(R.string.float_share_text)
        } else {
            mFbTitleTv.text = mActivity.getString(R.string.float_share_fb_text)
        }

        mDialog.show()
    }


    fun initData() {
        // The dialog is not cancelable, so back is handled here: only the first event of a press
        // (repeatCount 0) dismisses it, and returning false leaves the event unconsumed.
        mDialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
                mDialog.dismiss()
            }
            false
        }
    }

    /**
     * 监听事件
     */
    fun initListener() {
        // Both buttons ignore repeated clicks within 800 ms
        mCloseFBIv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val curClickTime = System.currentTimeMillis()
                // Passes when more than 800 ms have passed since the time stored on the view, e.g.
                // clicks at 1000 and 1500 ms let only the first through; it also always passes for
                // a Checkable view.
                if (curClickTime - mCloseFBIv.getLastClickTime() > 800 || mCloseFBIv is Checkable) {
                    mCloseFBIv.setLastClickTime(curClickTime)
                    mDialog.dismiss()
                }
            }
        })
        mFBIv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val curClickTime = System.currentTimeMillis()
                if (curClickTime - mFBIv.getLastClickTime() > 800 || mFBIv is Checkable) {
                    mFBIv.setLastClickTime(curClickTime)
                    mFloatModel.getFloatFBLink(mActivity, this@FloatFBDialog)
                }
            }
        })
    }

    override fun onGetFBLinkSuccess(sharePic: String, content: String, fbUrl: String) {
        // A null or empty URL returns silently in both branches, and a type other than "0" or "1"
        // does nothing, so the dialog stays open.
        if (mType == mFBShare) {
            if (StringUtils.isNullOrEmpty(fbUrl)) {
                return
            }
            FacebookManager.shareFacebook(mActivity, fbUrl, ShareCallback(mActivity))

        } else if (mType == mFBOpen) {
            if (StringUtils.isNullOrEmpty(fbUrl)) {
                return
            }
            FacebookManager.openFacebookApp(mActivity, fbUrl)
        }
    }

    override fun onGetFBLinkError(error: String) {
        // The dialog stays open after the toast, so the icon can be tapped again.
        mActivity.toastShort(R.string.network_error_text)
    }


}
