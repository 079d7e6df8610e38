/*
 * Builds a full-screen dialog for binding a phone number to an account and shows it when the
 * object is constructed. The user picks a country, which can also come from a saved preference.
 * The user then asks the model for a code, and the success callback stores a token in shared
 * preferences. On confirm the dialog reads that token back and calls bindPhone with the typed
 * code. Every way of closing the dialog dismisses it and calls notifyDialogShow on the listener
 * passed in.
 */
package com.zalbezo.gp.floats.ui

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.floats.callback.OnDialogShowListener
import com.zalbezo.gp.floats.callback.OnRequestBindPhoneListener
import com.zalbezo.gp.floats.callback.OnRequestGetPhoneCodeListener
import com.zalbezo.gp.floats.model.FloatModel
import com.zalbezo.gp.floats.model.FloatModelImpl
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import com.zalbezo.gp.ext.singleClick
import com.zalbezo.gp.widget.LoadingView

/**
 * Implements both request-listener interfaces so that the model can report progress, errors and
 * success directly back to this dialog instance.
 */
class FloatBindPhoneDialog(
    val mActivity: Activity,
    val mServerId: String,
    val mRoleId: String,
    val mSdkUid: String,
    val mOnDialogShowListener: OnDialogShowListener
) : OnRequestGetPhoneCodeListener, OnRequestBindPhoneListener {

    lateinit var mCloseIv: ImageView
    lateinit var mPlusTv: TextView
    lateinit var mCountryCodeTv: TextView
    lateinit var mCountryNameTv: TextView
    lateinit var mCountrySelectRL: RelativeLayout

    lateinit var mPhoneEt: EditText
    lateinit var mClearPhoneIv: ImageView
    lateinit var mGetCodeTv: TextView
    lateinit var mCodeEt: EditText
    lateinit var mClearCodeIv: ImageView
    lateinit var mCancelTv: TextView
    lateinit var mConfirmTv: TextView

    /**
     * mDialog, the loading view and the model are declared above the init block. Kotlin runs
     * property initializers and init blocks in declaration order, so all three already exist when
     * initUI runs.
     */
    var mDialog = Dialog(mActivity, R.style.CommonDialogStyle)

    val mLoadingView = LoadingView(mActivity)

    var mFloatModel: FloatModel = FloatModelImpl()

    /**
     * Empty means no country has been chosen yet. Both values must be non-empty before a code
     * request or a confirm is sent. mCountryCode is passed to the model as the areaCode.
     */
    var mCountryCode = ""
    var mCountryName = ""

    /**
     * initUI must run first because it assigns every lateinit view. initListener reads those
     * views, and calling it earlier would throw UninitializedPropertyAccessException.
     */
    init {
        initUI()
        initData()
        initListener()
    }

    fun initUI() {
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_float_bind_phone)
        mDialog.setCancelable(false)
        // Hide the system bars while the dialog is shown
        val params = mDialog.window!!.attributes
        // These flags are applied through the window attributes. The decorView flags set below are
        // then applied on top of them.
        params.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE)
        mDialog.window!!.attributes = params
        // IMMERSIVE_STICKY only exists from API 19, so older devices fall back to LOW_PROFILE.
        val newUiOptions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        } else {
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE)
        }

        mDialog.window!!.decorView.systemUiVisibility = newUiOptions

        mCloseIv = mDialog.findViewById(R.id.iv_close)
        mPlusTv = mDialog.findViewById(R.id.tv_plus)
        mCountryCodeTv = mDialog.findViewById(R.id.tv_country_code)
        mCountryNameTv = mDialog.findViewById(R.id.tv_country_name)
        mCountrySelectRL = mDialog.findViewById(R.id.country_select_rl)

        mPhoneEt = mDialog.findViewById(R.id.et_phone)
        mClearPhoneIv = mDialog.findViewById(R.id.iv_phone_clear)

        mGetCodeTv = mDialog.findViewById(R.id.tv_get_code)
        mCodeEt = mDialog.findViewById(R.id.et_code)
        mClearCodeIv = mDialog.findViewById(R.id.iv_code_clear)

        mCancelTv = mDialog.findViewById(R.id.tv_cancel)
        mConfirmTv = mDialog.findViewById(R.id.tv_confirm)

        // If either the saved code or the saved name is empty, the prompt text replaces the "+"
        // and both labels are hidden. For example, a saved code of "86" with an empty name still
        // shows the prompt.
        mCountryCode = SpUtils.getSpValue(mActivity, "country_code", "")
        mCountryName = SpUtils.getSpValue(mActivity, "country_name", "")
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

        // Because show is called here, constructing the object is enough to put the dialog on
        // screen.
        mDialog.show()
    }

    fun initData() {
        // The back key closes the dialog
        mDialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event?.repeatCount == 0) {
                mDialog.dismiss()
                mOnDialogShowListener.notifyDialogShow()
            }
            return@setOnKeyListener false
        }
    }

    override fun showLoading() {
        mLoadingView.show()
    }

    override fun dismissLoading() {
        mLoadingView.dismiss()
    }

    /**
     * The token goes into shared preferences rather than a field. As a result, a later instance of
     * this dialog also reads the most recent token.
     */
    override fun onGetPhoneCodeSuccess(token: String) {
        mActivity.toastShort(R.string.code_attention_get_text)
        SpUtils.putSpValue(mActivity, "phone_code_token", token)
    }

    override fun onGetPhoneCodeError(error: String) {
        mActivity.toastShort(error)
    }

    /**
     * The listener is notified before the dialog is dismissed, which is the reverse of the order
     * used by the close, cancel and back-key paths.
     */
    override fun onBindPhoneSuccess() {
        mActivity.toastShort(R.string.bind_success_text)
        mOnDialogShowListener.notifyDialogShow()
        mDialog.dismiss()
    }

    override fun onBindPhoneError(error: String) {
        // The server's error text is appended directly after the localized failure text, with no
        // separator.
        mActivity.toastShort("${mActivity.getString(R.string.bind_fail_text)}${error}")
    }

    fun initListener() {
        // Close and cancel behave the same: dismiss first, then notify the listener.
        mCloseIv.setOnClickListener {
            mDialog.dismiss()
            mOnDialogShowListener.notifyDialogShow()
        }

        mCancelTv.setOnClickListener {
            mDialog.dismiss()
            mOnDialogShowListener.notifyDialogShow()
        }

        mClearPhoneIv.setOnClickListener { mPhoneEt.setText("") }

        mClearCodeIv.setOnClickListener { mCodeEt.setText("") }

        // The selection only updates the in-memory fields and the labels and is not written back
        // to preferences. A new dialog therefore starts again from the saved value.
        mCountrySelectRL.singleClick {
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

        // Checks run in order: country first, then phone number. Only the first failing check
        // produces a toast, and nothing is sent until both pass.
        mGetCodeTv.singleClick {
            if (StringUtils.isNullOrEmpty(mCountryCode) || StringUtils.isNullOrEmpty(mCountryName)) {
                mActivity.toastShort(R.string.country_select_text)
            } else {
                val phone = mPhoneEt.text.toString()
                if (StringUtils.isNullOrEmpty(phone)) {
                    mActivity.toastShort(R.string.phone_edit_input_text)
                } else {
                    mFloatModel.getPhoneCode(mActivity, mSdkUid, phone, mCountryCode, this@FloatBindPhoneDialog)
                }
            }
        }

        // Confirm requires a country, a phone number and a code. The code token is whatever
        // getPhoneCode last stored, read from preferences at click time.
        mConfirmTv.singleClick {
            if (StringUtils.isNullOrEmpty(mCountryCode) || StringUtils.isNullOrEmpty(mCountryName)) {
                mActivity.toastShort(R.string.country_select_text)
            } else {
                val phone = mPhoneEt.text.toString()
                val code = mCodeEt.text.toString()
                if (StringUtils.isNullOrEmpty(phone) || StringUtils.isNullOrEmpty(code)) {
                    mActivity.toastShort(R.string.content_can_not_be_empty)
                } else {
                    val codeToken = SpUtils.getSpValue(mActivity, "phone_code_token", "")
                    mFloatModel.bindPhone(
                        mActivity, mServerId, mRoleId, mSdkUid, phone, mCountryCode, codeToken,
                        code, this@FloatBindPhoneDialog
                    )
                }
            }
        }
    }
}
