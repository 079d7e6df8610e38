/*
 * Builds a full-screen, non-cancelable registration dialog, wires its controls and hands the typed
 * username, password and email to a RegisterModel, with itself passed as the
 * OnRequestRegisterListener callback. The constructor shows the dialog and attaches all listeners.
 * The model then calls showLoading and dismissLoading around the request, and finishes with
 * onRegisterSuccess or onRegisterError. Success fires tracking events, notifies the outer listener
 * and closes the dialog. Closing through the back key or back icon reports onNotifyDialogShow
 * instead. The isCheck flag is the only state kept between clicks, and it drives the password
 * visibility toggle.
 */
package com.zalbezo.gp.login.register.ui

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
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.adjust.AdjustMonitor
import com.zalbezo.gp.af.LaunchMonitor
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.login.register.callback.OnGetRegisterResultListener
import com.zalbezo.gp.login.register.callback.OnRequestRegisterListener
import com.zalbezo.gp.login.register.model.RegisterModel
import com.zalbezo.gp.login.register.model.RegisterModelImpl
import com.zalbezo.gp.utils.StringUtils
import com.zalbezo.gp.utils.lastClickTime
import com.zalbezo.gp.widget.LoadingView

class RegisterDialog(activity: Activity, onGetRegisterResultListener: OnGetRegisterResultListener) : OnRequestRegisterListener {
    var mActivity: Activity = activity
    /**
     * Property initializers run in declaration order, so mActivity is already assigned when the
     * dialog and loading view are built from it.
     */
    var mDialog: Dialog = Dialog(mActivity, com.zalbezo.eyousdklib.R.style.CommonDialogStyle)
    lateinit var mBackIv: ImageView
    lateinit var mUsernameEt: EditText
    lateinit var mPwdEt: EditText

    //显示密码控件
    lateinit var mPwdDisplayIv: ImageView

    //快捷注册控件
    lateinit var mQuickRegisterTv: TextView

    //注册按钮
    lateinit var mRegisterTv: TextView
    lateinit var mRegisterLayout: LinearLayout
    var mLoadingView: LoadingView = LoadingView(mActivity)
    /**
     * The default model; its callbacks come back to this dialog because every request passes
     * this@RegisterDialog.
     */
    var registerModel: RegisterModel = RegisterModelImpl()
    //邮箱
    lateinit var mEmailEt: EditText
    lateinit var mServiceAgreementTv: TextView
    lateinit var mPrivacyAgreementTv: TextView
    lateinit var mPrivacySelectCb: CheckBox

    //监听器
    var mOnGetRegisterResultListener: OnGetRegisterResultListener = onGetRegisterResultListener

    //是否选中
    var isCheck = false

    /**
     * Order matters: initListener touches the lateinit views that initUI binds, and calling it
     * first would throw UninitializedPropertyAccessException.
     */
    init {
        initUI()
        initData()
        initListener()
    }

    fun initUI() {
        //设置入场和出场动画
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        //Activity不被虚拟键盘顶上去
        mDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        //无标题
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // requestWindowFeature must come before setContentView, otherwise the platform throws an
        // AndroidRuntimeException.
        mDialog.setContentView(R.layout.dialog_register)
        //设置点击外部不可取消
        mDialog.setCancelable(false)
        //设备顶部为黑色，使其与背景混为一体
        var lp: WindowManager.LayoutParams = mDialog.window!!.attributes
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        mDialog.window!!.attributes = lp
        // These flags go on the decor view itself, in addition to the flags set on the window
        // attributes above.
        var uiOptions = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
        // Sticky immersive mode exists only from KitKat on; older devices fall back to low-profile
        // mode.
        uiOptions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            uiOptions or View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        mDialog.window!!.decorView.systemUiVisibility = uiOptions
        //添加id
        mBackIv = mDialog.findViewById(R.id.iv_back)
        mUsernameEt = mDialog.findViewById(R.id.et_username)
        mPwdEt = mDialog.findViewById(R.id.et_pwd)
        mPwdDisplayIv = mDialog.findViewById(R.id.iv_pwd_display)
        mQuickRegisterTv = mDialog.findViewById(R.id.tv_quick_register)
        mRegisterTv = mDialog.findViewById(R.id.tv_register)
        mRegisterLayout = mDialog.findViewById(R.id.layout_register)
        //邮箱
        mEmailEt = mDialog.findViewById(R.id.et_email)
        mServiceAgreementTv = mDialog.findViewById(R.id.tv_service_agreement)
        mPrivacyAgreementTv = mDialog.findViewById(R.id.tv_privacy_agreement)
        mPrivacySelectCb = mDialog.findViewById(R.id.cb_privacy_select)

        // The dialog is shown here, inside construction, before initData and initListener attach
        // their handlers.
        mDialog.show()
    }

    fun initData() {
        mDialog.setOnKeyListener { _, keyCode, event ->
            // 监听返回键，如果不做dismiss处理，dialog就会一直堵塞着屏幕，也不做其他处理操作
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null) {
                // Only a key event that is not an auto-repeat closes the dialog and notifies the
                // listener.
                if (event.repeatCount == 0) {
                    mDialog.dismiss()
                    mOnGetRegisterResultListener.onNotifyDialogShow()
                }
            }
            // Returning false leaves the event unconsumed; because the dialog is not cancelable,
            // the default handling does not close it again.
            false
        }
    }

    fun initListener() {
        //返回键监听
        mBackIv.setOnClickListener {
            mDialog.dismiss()
            mOnGetRegisterResultListener.onNotifyDialogShow()
        }

        //快捷注册切换事件
        mQuickRegisterTv.setOnClickListener {
            //800毫秒内的重复点击不响应
            val currentTimeMillis = System.currentTimeMillis()
            // Debounce: a click is accepted only if more than 800 ms have passed since the last
            // accepted one, or if the view is Checkable. For example, with accepted clicks at 1000
            // and 1500, the second is dropped (500 ms); a click at 1900 passes, because the stored
            // time is still 1000.
            if (currentTimeMillis - mQuickRegisterTv.lastClickTime > 800L || mQuickRegisterTv is Checkable) {
                mQuickRegisterTv.lastClickTime = currentTimeMillis
                // The dialog closes before control passes to the quick-register flow.
                mDialog.dismiss()
                //跳出快捷注册
                mOnGetRegisterResultListener.onQuickRegister()
            }
        }

        //显示密码
        mPwdDisplayIv.setOnClickListener {
            displayPwd(mPwdEt, mPwdDisplayIv, R.drawable.ic_show_pwd, R.drawable.ic_hide_pwd)
        }
        //用户协议
        mServiceAgreementTv.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - mServiceAgreementTv.lastClickTime > 800L || mServiceAgreementTv is Checkable) {
                mServiceAgreementTv.lastClickTime = currentTimeMillis
                mOnGetRegisterResultListener.onGetServiceAgreement()
            }
        }
        //隐私协议
        mPrivacyAgreementTv.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - mPrivacyAgreementTv.lastClickTime > 800L || mPrivacyAgreementTv is Checkable) {
                mPrivacyAgreementTv.lastClickTime = currentTimeMillis
                mOnGetRegisterResultListener.onGetPrivacyAgreement()
            }
        }
        //注册按钮事件
        mRegisterTv.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - mRegisterTv.lastClickTime > 800L || mRegisterTv is Checkable) {
                mRegisterTv.lastClickTime = currentTimeMillis
                val username = mUsernameEt.text.toString()
                val pwd = mPwdEt.text.toString()
                val email = mEmailEt.text.toString()
                // No request is sent unless the privacy checkbox is ticked; the user only sees a
                // toast.
                if (!mPrivacySelectCb.isChecked) {
                    mActivity.toastShort(com.zalbezo.eyousdklib.R.string.privacy_unselect)
                } else {
                    // Both branches send the same request, and an empty email is passed as "".
                    // Username and password are sent as typed, without trimming.
                    if (StringUtils.isNullOrEmpty(email)) {
                        //没有邮箱的情况
                        registerModel.getRegisterForEyou(
                            mActivity, username, pwd, "", this@RegisterDialog
                        )
                    } else {
                        registerModel.getRegisterForEyou(
                            mActivity, username, pwd, email, this@RegisterDialog
                        )
                    }
                }
            }
        }
    }


    override fun showLoading() {
        mLoadingView.show()
    }

    override fun dismissLoading() {
        mLoadingView.dismiss()
    }

    /**
     * Tracking runs before the outer listener is told, and the dialog is dismissed only after the
     * toast.
     */
    override fun onRegisterSuccess(userId: String) {
        //注册成功
        LaunchMonitor.getInstance(mActivity).registrationTrack(userId, "Zalbezo")
        AdjustMonitor.getInstance(mActivity).track(mActivity.getString(R.string.adjust_registration))
        AdjustMonitor.getInstance(mActivity).track(mActivity.getString(R.string.adjust_sdk_login_completed))
        mOnGetRegisterResultListener.onRegisterSuccess(userId)
        mActivity.toastShort(mActivity.getString(R.string.register_success_text))
        mDialog.dismiss()
    }

    /**
     * Errors only show a toast, so the dialog stays open and the user can retry.
     */
    override fun onRegisterError(error: String) {
        mActivity.toastShort(error)
    }

    /**
     * 切换显示和隐藏密码的图标
     */
    fun displayPwd(
        mEditText: EditText,
        mImageView: ImageView,
        lookPwd: Int,
        hidePwd: Int
    ) {
        // isCheck picks the mode for this call and is flipped at the end, so calls alternate.
        // Starting from false, the first call applies the password mask and the hide icon.
        if (isCheck) {
            //显示密码
            mEditText.transformationMethod = HideReturnsTransformationMethod.getInstance()
            mImageView.setImageResource(lookPwd)
        } else {
            //隐藏密码
            mEditText.transformationMethod = PasswordTransformationMethod.getInstance()
            mImageView.setImageResource(hidePwd)
        }
        // The caret is moved to the end of the text, blanks included.
        val s = mEditText.text?.toString()
        if (s != null) {
            mEditText.setSelection(s.length)
        }
        isCheck = !isCheck
    }
}
