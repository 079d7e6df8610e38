/*
 * Shows a fullscreen dialog that the back button cannot cancel, in which the user changes a
 * password by proving they own a phone number. The user picks a country, requests a code for the
 * phone, then submits the old password, the new one twice and the code. The constructor runs
 * initUI, initData and initListener in that order, so views are bound and the dialog is shown
 * before any listener reads them. Requests go through a FloatModel, which reports back through
 * this class acting as both the phone-code and the update-password listener. The token from a code
 * request is kept in shared preferences and read back on submit, and every way of closing calls
 * notifyDialogShow.
 */
package com.zalbezo.gp.floats.ui

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.floats.callback.OnDialogShowListener
import com.zalbezo.gp.floats.callback.OnRequestGetPhoneCodeListener
import com.zalbezo.gp.floats.callback.OnRequestUpdatePwdListener
import com.zalbezo.gp.floats.model.FloatModel
import com.zalbezo.gp.floats.model.FloatModelImpl
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import com.zalbezo.gp.utils.lastClickTime
import com.zalbezo.gp.widget.LoadingView

class FloatUpdatePwdDialog(
    activity: Activity, serverId: String, roleId: String, sdkUid: String, onDialogShowListener: OnDialogShowListener
) : OnRequestGetPhoneCodeListener, OnRequestUpdatePwdListener {
    var mActivity: Activity = activity
    /**
     * Every view below is found in this dialog's content view, so the lateinit fields are only
     * valid once initUI has set the content view.
     */
    var mDialog: Dialog = Dialog(mActivity, R.style.CommonDialogStyle)
    lateinit var mCloseIv: ImageView
    lateinit var mOldPwdDisplayIv: ImageView
    lateinit var mNewPwdDisplayIv: ImageView
    lateinit var mNewPwdAgainDisplayIv: ImageView
    lateinit var mOldPwdClearIv: ImageView
    lateinit var mNewPwdClearIv: ImageView
    lateinit var mCodeClearIv: ImageView
    lateinit var mPhoneClearIv: ImageView
    lateinit var mNewPwdAgainClearIv: ImageView
    lateinit var mNewPwdEt: EditText
    lateinit var mOldPwdEt: EditText
    lateinit var mCancelTv: TextView
    lateinit var mConfirmTv: TextView
    lateinit var mCodeEt: EditText
    lateinit var mGetCodeTv: TextView
    lateinit var mPhoneEt: EditText
    lateinit var mNewPwdAgainEt: EditText
    var mRoleId: String = roleId
    var mServerId: String = serverId
    var mSdkUid: String = sdkUid
    var mLoadingView: LoadingView = LoadingView(mActivity)
    var mFloatModel: FloatModel = FloatModelImpl()
    /**
     * Copied from shared preferences in initUI and replaced by a CountrySelectDialog choice; while
     * either this or mCountryName is empty, both the code request and the submit stop with a
     * prompt to select a country.
     */
    var mCountryCode = ""
    var mCountryName = ""
    var mOnDialogShowListener: OnDialogShowListener = onDialogShowListener
    lateinit var mPlusTv: TextView
    lateinit var mCountryCodeTv: TextView
    lateinit var mCountryNameTv: TextView
    lateinit var mCountrySelectRL: RelativeLayout

    /**
     * The order matters: initListener touches lateinit views that only initUI assigns, and would
     * throw if it ran first.
     */
    init {
        initUI()
        initData()
        initListener()
    }

    fun initUI() {
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_float_update_pwd_byphone)
        mDialog.setCancelable(false)
        val params: WindowManager.LayoutParams = mDialog.window!!.attributes
        // The window attributes get fullscreen and hidden-navigation flags, and the decor view
        // gets its own set below, so the dialog covers the system bars.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE
        mDialog.window!!.attributes = params
        // From KitKat on, the sticky immersive flag keeps the bars hidden after a swipe reveals
        // them; older versions fall back to the low-profile flag.
        val uiOptions: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE
        }

        mDialog.window!!.decorView.systemUiVisibility = uiOptions

        mCloseIv = mDialog.findViewById(R.id.iv_close)
        mOldPwdEt = mDialog.findViewById(R.id.et_old_pwd)
        mOldPwdClearIv = mDialog.findViewById(R.id.iv_old_pwd_clear)
        mOldPwdDisplayIv = mDialog.findViewById(R.id.iv_old_pwd_display)

        mNewPwdEt = mDialog.findViewById(R.id.et_new_pwd)
        mNewPwdClearIv = mDialog.findViewById(R.id.iv_new_pwd_clear)
        mNewPwdDisplayIv = mDialog.findViewById(R.id.iv_new_pwd_display)

        mCancelTv = mDialog.findViewById(R.id.tv_cancel)
        mConfirmTv = mDialog.findViewById(R.id.tv_confirm)

        mCodeEt = mDialog.findViewById(R.id.et_code)
        mCodeClearIv = mDialog.findViewById(R.id.iv_code_clear)

        mPhoneEt = mDialog.findViewById(R.id.et_phone)
        mPhoneClearIv = mDialog.findViewById(R.id.ic_phone_clear)

        mGetCodeTv = mDialog.findViewById(R.id.tv_get_code)

        mNewPwdAgainEt = mDialog.findViewById(R.id.et_new_pwd_again)
        mNewPwdAgainClearIv = mDialog.findViewById(R.id.iv_new_pwd_again_clear)
        mNewPwdAgainDisplayIv = mDialog.findViewById(R.id.iv_new_pwd_again_display)

        mPlusTv = mDialog.findViewById(R.id.tv_plus)
        mCountryCodeTv = mDialog.findViewById(R.id.tv_country_code)
        mCountryNameTv = mDialog.findViewById(R.id.tv_country_name)
        mCountrySelectRL = mDialog.findViewById(R.id.country_select_rl)
        // A missing key yields the empty default, which the check below treats the same as no
        // country chosen.
        mCountryCode = SpUtils.getSpValue(mActivity, "country_code", "")
        mCountryName = SpUtils.getSpValue(mActivity, "country_name", "")
        // Both values must be present to show "+", code and name; otherwise the "+" view shows the
        // select-country text and the code and name views are hidden.
        if (StringUtils.isNullOrEmpty(mCountryCode) || StringUtils.isNullOrEmpty(mCountryName)) {
            mPlusTv.text = mActivity.getString(R.string.country_select_text)
            mCountryCodeTv.gone()
            mCountryNameTv.gone()
        } else {
            mPlusTv.text = "+"
            mCountryCodeTv.visible()
            mCountryNameTv.visible()
            mCountryCodeTv.text = mCountryCode
            mCountryNameTv.text = mCountryName
        }
        // The dialog is shown from inside the constructor, so creating an instance is enough to
        // display it.
        mDialog.show()
    }

    fun initData() {
        // setCancelable(false) stops the back key from closing the dialog on its own, so this
        // listener closes it by hand; the repeat-count check acts only on the first key event of a
        // press.
        mDialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
                mDialog.dismiss()
                mOnDialogShowListener.notifyDialogShow()
            }
            // Returning false leaves the key unconsumed, but since the dialog is not cancelable
            // the default handling does not close it again.
            false
        }
    }

    fun initListener() {
        // Close and cancel dismiss first and then notify, so the listener runs after the dialog is
        // gone.
        mCloseIv.setOnClickListener {
            mDialog.dismiss()
            mOnDialogShowListener.notifyDialogShow()
        }

        mCancelTv.setOnClickListener {
            mDialog.dismiss()
            mOnDialogShowListener.notifyDialogShow()
        }
        mPhoneClearIv.setOnClickListener { mPhoneEt.setText("") }
        mCodeClearIv.setOnClickListener { mCodeEt.setText("") }
        mOldPwdClearIv.setOnClickListener { mOldPwdEt.setText("") }
        mNewPwdClearIv.setOnClickListener { mNewPwdEt.setText("") }
        mNewPwdAgainClearIv.setOnClickListener { mNewPwdAgainEt.setText("") }
        mOldPwdDisplayIv.setOnClickListener {
            displayPwd(
                    mOldPwdEt, mOldPwdDisplayIv, R.drawable.ic_show_pwd, R.drawable.ic_hide_pwd
            )
        }
        mNewPwdDisplayIv.setOnClickListener {
            displayPwd(
                    mNewPwdEt, mNewPwdDisplayIv, R.drawable.ic_show_pwd, R.drawable.ic_hide_pwd
            )
        }
        mNewPwdAgainDisplayIv.setOnClickListener {
            displayPwd(
                    mNewPwdAgainEt, mNewPwdAgainDisplayIv, R.drawable.ic_show_pwd, R.drawable.ic_hide_pwd
            )
        }
        // Opens CountrySelectDialog, as FloatBindPhoneDialog does; the choice updates this dialog's
        // mCountryCode, mCountryName and labels, and is not written back to preferences.
        mCountrySelectRL.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Ignore repeated clicks within 800 ms
            if (currentTimeMillis - mCountrySelectRL.lastClickTime > 800L || mCountrySelectRL is Checkable) {
                mCountrySelectRL.lastClickTime = currentTimeMillis
                CountrySelectDialog(mActivity) { countryCode, countryName ->
                    mCountryCode = countryCode
                    mCountryName = countryName
                    mPlusTv.text = "+"
                    mCountryCodeTv.visible()
                    mCountryNameTv.visible()
                    mCountryCodeTv.text = mCountryCode
                    mCountryNameTv.text = mCountryName
                }
            }
        }
        mGetCodeTv.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Ignore repeated clicks within 800 ms
            if (currentTimeMillis - mGetCodeTv.lastClickTime > 800L || mGetCodeTv is Checkable) {
                mGetCodeTv.lastClickTime = currentTimeMillis
                if (StringUtils.isNullOrEmpty(mCountryCode) || StringUtils.isNullOrEmpty(mCountryName)) {
                    mActivity.toastShort(R.string.country_select_text)
                } else {
                    var phone = mPhoneEt.text.toString()
                    if (StringUtils.isNullOrEmpty(phone)) {
                        mActivity.toastShort(R.string.phone_edit_input_text)
                    } else {
                        // This object is the callback: a success stores the returned token, and an
                        // error toasts the message as given.
                        mFloatModel.getPhoneCode(mActivity, mSdkUid, phone, mCountryCode, this)
                    }
                }
            }
        }
        mConfirmTv.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Ignore repeated clicks within 800 ms
            if (currentTimeMillis - mConfirmTv.lastClickTime > 800L || mConfirmTv is Checkable) {
                mConfirmTv.lastClickTime = currentTimeMillis
                if (StringUtils.isNullOrEmpty(mCountryCode) || StringUtils.isNullOrEmpty(mCountryName)) {
                    mActivity.toastShort(R.string.country_select_text)
                } else {
                    var phone = mPhoneEt.text.toString()
                    var code = mCodeEt.text.toString()
                    var oldPwd = mOldPwdEt.text.toString()
                    var newPwd = mNewPwdEt.text.toString()
                    var newPwdAgain = mNewPwdAgainEt.text.toString()
                    // Any one empty field stops the request with a single generic message, before
                    // the two new passwords are compared.
                    if (StringUtils.isNullOrEmpty(phone) || StringUtils.isNullOrEmpty(code) || StringUtils.isNullOrEmpty(oldPwd) || StringUtils.isNullOrEmpty(newPwd) || StringUtils.isNullOrEmpty(newPwdAgain)) {
                        mActivity.toastShort(R.string.content_can_not_be_empty)
                    } else if (newPwd != newPwdAgain) {
                        mActivity.toastShort(R.string.two_password_does_not_match)
                    } else {
                        // Reads the token saved by the most recent successful code request; if
                        // none was ever saved, the default passed here is sent instead.
                        val token = SpUtils.getSpValue(mActivity, "phone_code_token", "")
                        mFloatModel.updatePwd(
                                mActivity, mCountryCode, mSdkUid, phone, oldPwd, newPwd, token, code, this
                        )
                    }
                }
            }
        }
    }

    /**
     * Called through the listener interfaces around a request, using one LoadingView for both
     * kinds of call.
     */
    override fun showLoading() {
        mLoadingView.show()
    }

    override fun dismissLoading() {
        mLoadingView.dismiss()
    }

    /**
     * Unlike the close paths, this one notifies before it dismisses.
     */
    override fun onUpdatePwdSuccess() {
        mActivity.toastShort(R.string.update_success_text)
        mOnDialogShowListener.notifyDialogShow()
        mDialog.dismiss()
    }

    /**
     * The error text is appended directly after the localized failure prefix, with no separator
     * added.
     */
    override fun onUpdatePwdError(error: String) {
        mActivity.toastShort(mActivity.getString(R.string.update_fail_text) + error)
    }

    /**
     * Each successful request overwrites the stored token, so submit always uses the latest one.
     */
    override fun onGetPhoneCodeSuccess(token: String) {
        mActivity.toastShort(R.string.code_attention_get_text)
        SpUtils.putSpValue(mActivity, "phone_code_token", token)
    }

    override fun onGetPhoneCodeError(error: String) {
        mActivity.toastShort(error)
    }

    /**
     * Each field keeps its own state in its transformation method: the first click on a button
     * masks its field and shows hidePwd, the next click on that button unmasks it and shows
     * lookPwd.
     */
    fun displayPwd(editText: EditText, button: ImageView, lookPwd: Int, hidePwd: Int) {
        if (editText.transformationMethod is PasswordTransformationMethod) {
            editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
            button.setImageResource(lookPwd)
        } else {
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
            button.setImageResource(hidePwd)
        }
        // Setting a transformation method can move the cursor, so it is put back at the end of the
        // text, blanks included.
        val pwd: String? = editText.text?.toString()
        if (pwd != null) {
            editText.setSelection(pwd.length)
        }
    }
}
