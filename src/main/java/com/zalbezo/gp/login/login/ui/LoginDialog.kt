/*
 * Builds and shows the login dialog, fills it in from shared preferences, and sends each login
 * path through LoginModel, which reports back through the three callback interfaces this class
 * implements. The constructor runs its init steps in a fixed order: it binds the views and shows
 * the dialog, then does tracking, saved credentials, listeners, a currency request and finally any
 * automatic login. Checkbox states, the last login type, the user id and the change-account flag
 * are stored in preferences as "1"/"0" or text values. On the next launch these values decide
 * whether a saved login is replayed. A successful login closes the dialog and notifies the
 * caller's OnLoginListener, while a failure leaves the dialog open.
 */
package com.zalbezo.gp.login.login.ui

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.adjust.AdjustMonitor
import com.zalbezo.gp.af.LaunchMonitor
import com.zalbezo.gp.countdown.ui.CountDownDialog
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.facebook.FacebookManager
import com.zalbezo.gp.facebook.OnFacebookUserInfoListener
import com.zalbezo.gp.floats.FloatManager
import com.zalbezo.gp.listener.OnLoginListener
import com.zalbezo.gp.login.login.callback.OnRequestLocalCurrencyListener
import com.zalbezo.gp.login.login.callback.OnRequestLoginListener
import com.zalbezo.gp.login.login.callback.OnRequestUserLoginTrackListener
import com.zalbezo.gp.login.login.model.LoginModel
import com.zalbezo.gp.login.login.model.LoginModelImpl
import com.zalbezo.gp.payback.EyouPayBack
import com.zalbezo.gp.permission.ui.ExitGameDialog
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime
import com.zalbezo.gp.widget.CommonDialog
import com.zalbezo.gp.widget.LoadingView
import com.zalbezo.gp.widget.MaterialDialog
import org.json.JSONObject

/**
 * Every LoginModel request passes this instance as its callback, so results for login, local
 * currency and login tracking all come back to the overrides below.
 */
class LoginDialog(activity: Activity, onLoginListener: OnLoginListener) : OnRequestLoginListener, OnRequestLocalCurrencyListener, OnRequestUserLoginTrackListener {
    /**
     * These views are assigned in initUI, and reading any of them before initUI has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mUsernameEt: EditText
    lateinit var mPwdEt: EditText
    lateinit var mAutoLoginCb: CheckBox
    lateinit var mLoginTv: TextView
    lateinit var mRegisterTv: TextView
    lateinit var mForgetPwdTv: TextView
    lateinit var mTouristLoginTv: TextView
    lateinit var mFBLoginTv: TextView
    lateinit var mGoogleLoginTv: TextView
    lateinit var mRemPwdCb: CheckBox
    lateinit var mPwdDisplayIv: ImageView

    var mActivity: Activity = activity
    /**
     * The dialog is created at construction, configured and shown by initUI, and shown again by
     * RegisterResultListener.onNotifyDialogShow.
     */
    var mDialog: Dialog = Dialog(mActivity, R.style.CommonDialogStyle)
    var mOnLoginListener: OnLoginListener = onLoginListener
    var mUpdateDialog: MaterialDialog = MaterialDialog(activity)
    var mExitGameDialog: ExitGameDialog = ExitGameDialog(mActivity)
    var loginModel: LoginModel = LoginModelImpl()
    var mLoadingView: LoadingView = LoadingView(activity)

    /**
     * These are the stored values for a checked or unchecked box; re_pwd and auto_login are
     * written as these strings and compared against them when read back.
     */
    var mChecked: String = "1"
    var mUnChecked: String = "0"
    /**
     * This toggle is read by displayPwd: when it is false the next call masks the password, when
     * it is true the next call reveals it, and every call flips it.
     */
    var isCheck: Boolean = false

    /**
     * initUI must run first because it binds the views. initAccount sets the remember box before
     * initListener attaches its listener, so prefilling writes nothing back. initAutoLogin runs
     * after initListener, so its isChecked assignment may fire the listener, which rewrites
     * auto_login with the value just read.
     */
    init {
        initUI()
        initData()
        initAccount()
        initListener()
        initLocalCurrency()
        initAutoLogin()
    }

    fun initUI() {
        //设置动画
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        //设置键盘顶起布局
        mDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // requestWindowFeature has to be called before setContentView, or Android throws.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);    //去除title
        mDialog.setContentView(R.layout.dialog_login)
        // Because the dialog is not cancelable, neither back nor an outside tap dismisses it; the
        // back key only opens the exit-game dialog.
        mDialog.setCancelable(false)

        val params = mDialog.window!!.attributes
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE

        // The attributes object is assigned back so the window applies the changed params.
        mDialog.window!!.attributes = params

        // 虚拟按键的隐藏方法;隐藏导航栏和状态栏
        val uiOptions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // IMMERSIVE_STICKY exists only from API 19, so older versions use LOW_PROFILE in its
            // place and keep the other flags the same.
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        mDialog.window!!.decorView.systemUiVisibility = uiOptions

        mLoginTv = mDialog.findViewById(R.id.tv_login)
        mRegisterTv = mDialog.findViewById(R.id.tv_reg)
        mTouristLoginTv = mDialog.findViewById(R.id.tv_tourist_login)
        mForgetPwdTv = mDialog.findViewById(R.id.tv_forget_pwd)
        mUsernameEt = mDialog.findViewById(R.id.et_username)
        mPwdEt = mDialog.findViewById(R.id.et_pwd)
        mRemPwdCb = mDialog.findViewById(R.id.cb_re_pwd)
        mAutoLoginCb = mDialog.findViewById(R.id.cb_auto_login)
        mFBLoginTv = mDialog.findViewById(R.id.tv_fb_login)
        mPwdDisplayIv = mDialog.findViewById(R.id.iv_pwd_display)
        mGoogleLoginTv = mDialog.findViewById(R.id.tv_google_login)

        //是否显示游客登录
        mTouristLoginTv.run {
            // The button is visible only when the stored isLoginBtn value is "1"; a missing value
            // defaults to "0" and hides it.
            if ("1" == SpUtils.getSpValue(mActivity, "isLoginBtn", "0")) {
                visible()
            } else {
                gone()
            }
        }

        //是否显示Google登录
        mGoogleLoginTv.run {
            // The same rule applies to googleloginflag.
            if ("1" == SpUtils.getSpValue(mActivity, "googleloginflag", "0")) {
                visible()
            } else {
                gone()
            }
        }

        // The dialog is shown here, so the rest of the constructor runs while it is already on
        // screen.
        mDialog.show()
    }

    fun initData() {
        // This show event is sent to both monitors every time a LoginDialog is constructed.
        LaunchMonitor.getInstance(mActivity).track("sdk_show_completed")
        AdjustMonitor.getInstance(mActivity).track(mActivity.getString(R.string.adjust_sdk_show_completed))

        // The float view is rebuilt only when the activity is alive, isFloatRemove is "0" and
        // isShowFloat is "1"; the defaults give "0" for both flags, which skips the rebuild.
        if (!mActivity.isFinishing && SpUtils.getSpValue(mActivity, "isFloatRemove", "0") == "0" && SpUtils.getSpValue(mActivity, "isShowFloat", "0") == "1") {
            FloatManager.getInstance(mActivity).removeView()
            FloatManager.getInstance(mActivity).createView()
        }

        // The listener acts only on the first back event (repeatCount 0) and shows the exit dialog
        // only while the activity is not finishing.
        mDialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event?.repeatCount == 0) {
                if (!mActivity.isFinishing) {
                    mExitGameDialog.onShow()
                }
            }
            // Returning false leaves the key unconsumed; since the dialog is not cancelable, it
            // stays open either way.
            false
        }
    }

    fun initAccount() {
        val username = SpUtils.getSpValue(mActivity, "username", "")
        mUsernameEt.setText(username)

        // re_pwd defaults to checked, so when no choice has been saved the box starts checked and
        // the stored password is decrypted into the field.
        val isReMe = SpUtils.getSpValue(mActivity, "re_pwd", mChecked)
        val pwd = SpUtils.getSpValue(mActivity, "password", "")
        if (isReMe == mChecked) {
            mRemPwdCb.isChecked = true
            mPwdEt.setText(AESEncode().decrypt(pwd))
        } else {
            // When the box is unchecked, the field is cleared and the stored password is not
            // shown.
            mRemPwdCb.isChecked = false
            mPwdEt.setText("")
        }
    }

    fun initLocalCurrency() {
        // The result is only logged, in onGetLocalCurrencySuccess and onGetLocalCurrencyError.
        loginModel.getLocalCurrency(mActivity, this)
    }

    fun initAutoLogin() {
        // A saved login is replayed only when isChangeAccount is "0" and auto_login is "1"; "0" is
        // both the default and the value onLoginSuccess writes. Any other isChangeAccount value
        // only syncs the checkbox. For example, auto_login "1" with loginType "fbLogin" calls
        // getLoginForFB without any click.
        val changeAccount = SpUtils.getSpValue(mActivity, "isChangeAccount", "0")
        val isAutoLogin = SpUtils.getSpValue(mActivity, "auto_login", mUnChecked)

        LogUtil.d("initAutoLogin,isChangeAccount:$changeAccount")
        LogUtil.d("initAutoLogin,isAutoLogin:$isAutoLogin")

        if (changeAccount == "0") {
            if (isAutoLogin == mChecked) {
                mAutoLoginCb.isChecked = true

                // A missing loginType defaults to eyouLogin, and a value that matches none of the
                // four branches starts no login.
                val loginType = SpUtils.getSpValue(mActivity, "loginType", "eyouLogin")
                LogUtil.d("initAutoLogin,LoginType:$loginType")
                when (loginType) {
                    "eyouLogin" -> {
                        val username = SpUtils.getSpValue(mActivity, "username", "")
                        val password = SpUtils.getSpValue(mActivity, "password", "")
                        // This path reads the stored credentials and decrypts the password, not
                        // the field text, so it runs even when the remember box is unchecked and
                        // the field is empty.
                        loginModel.getLoginForEyou(mActivity, username, AESEncode().decrypt(password), this)
                    }
                    "fbLogin" -> loginModel.getLoginForFB(mActivity, this)

                    "googleLogin" -> loginModel.getLoginForGoogle(mActivity, this)

                    "TouristLogin" -> loginModel.getLoginForTourist(mActivity, this)
                }
            } else {
                mAutoLoginCb.isChecked = false
            }
        } else {
            if (isAutoLogin == mChecked) {
                mAutoLoginCb.isChecked = true
            } else {
                mAutoLoginCb.isChecked = false
            }
        }
    }

    fun initListener() {
        // The preference is written on every change, so the choice persists immediately, even
        // before any login.
        mRemPwdCb.setOnCheckedChangeListener { _, _ ->
            if (mRemPwdCb.isChecked) {
                SpUtils.putSpValue(mActivity, "re_pwd", mChecked)
            } else {
                SpUtils.putSpValue(mActivity, "re_pwd", mUnChecked)
            }
        }

        mAutoLoginCb.setOnCheckedChangeListener { _, _ ->
            if (mAutoLoginCb.isChecked) {
                SpUtils.putSpValue(mActivity, "auto_login", mChecked)
            } else {
                SpUtils.putSpValue(mActivity, "auto_login", mUnChecked)
            }
        }

        //点击按钮
        mForgetPwdTv.setOnClickListener(ForgetPwdClickListener(mForgetPwdTv, 800, this))

        mLoginTv.apply {
            setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                // A click is ignored when 800 ms or less have passed since the time
                // getLastClickTime returns, unless the view implements Checkable. For example, a
                // last click at 10000 and a new one at 10500 gives 500, so it is ignored; a new
                // click at 10900 gives 900, so it is accepted and its time is recorded.
                if (currentTimeMillis - getLastClickTime() > 800 || this is Checkable) {
                    setLastClickTime(currentTimeMillis)
                    // The field contents are passed as typed, and the result arrives in
                    // onLoginSuccess or onLoginError.
                    loginModel.getLoginForEyou(mActivity, mUsernameEt.text.toString(), mPwdEt.text.toString(), this@LoginDialog)
                }
            }
        }

        mRegisterTv.setOnClickListener(RegisterClickListener(mRegisterTv, 800, this))

        mFBLoginTv.apply {
            setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - getLastClickTime() > 800 || this is Checkable) {
                    setLastClickTime(currentTimeMillis)
                    loginModel.getLoginForFB(mActivity, this@LoginDialog)
                }
            }
        }

        mGoogleLoginTv.apply {
            setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - getLastClickTime() > 800 || this is Checkable) {
                    setLastClickTime(currentTimeMillis)
                    loginModel.getLoginForGoogle(mActivity, this@LoginDialog)
                }
            }
        }


        mTouristLoginTv.apply {
            setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - getLastClickTime() > 800 || this is Checkable) {
                    setLastClickTime(currentTimeMillis)
                    // The tourist click event is tracked only for accepted clicks, before the
                    // request is sent.
                    LaunchMonitor.getInstance(mActivity).track("tourLoginClick")
                    AdjustMonitor.getInstance(mActivity).track(mActivity.getString(R.string.adjust_tourloginclick))
                    loginModel.getLoginForTourist(mActivity, this@LoginDialog)
                }
            }
        }

        mPwdDisplayIv.setOnClickListener(PwdDisplayClickListener(mPwdDisplayIv, 800, this))
    }

    /**
     * This implements OnRequestLoginListener by showing the LoadingView built at construction;
     * dismissLoading hides the same instance.
     */
    override fun showLoading() {
        mLoadingView.show()
    }

    override fun dismissLoading() {
        mLoadingView.dismiss()
    }

    /**
     * LaunchMonitor gets both the user id and the login type, and a separate login-track request
     * is sent whose result is only logged.
     */
    override fun onLoginSuccess(loginType: String, userId: String) {
        LaunchMonitor.getInstance(mActivity).loginTrack(userId, loginType)
        loginModel.getUserLoginTrack(mActivity, userId, this)

        //Adjust执行关联登录事件
        AdjustMonitor.getInstance(mActivity).track(mActivity.getString(R.string.adjust_sdk_login_completed))
        //AF关联登录事件
        AdjustMonitor.getInstance(mActivity).track(mActivity.getString(R.string.adjust_af_login))

        // These values are saved so the next initAutoLogin knows which path to replay, and
        // resetting isChangeAccount to "0" turns auto-login replay back on.
        SpUtils.putSpValue(mActivity, "userId", userId)
        SpUtils.putSpValue(mActivity, "loginType", loginType)
        SpUtils.putSpValue(mActivity, "isChangeAccount", "0")

        mActivity.toastShort(mActivity.getString(R.string.login_success_text))

        //FB登录成功后上传用户信息
        if (loginType == "fbLogin") {
            FacebookManager.getUserInfo(object : OnFacebookUserInfoListener {
                override fun onSuccess(user: JSONObject) {
                    LogUtil.d("fbUserInfo:$user")
                    // isFBInfo defaults to true, so the user info is uploaded unless the flag has
                    // been stored as false.
                    val isFBInfo = SpUtils.getSpValue(mActivity, "isFBInfo", true)
                    LogUtil.d("isFBInfo:$isFBInfo")
                    if (isFBInfo) {
                        LogUtil.d("上传FB用户信息")
                        loginModel.uploadFBUserInfo(mActivity, user)
                    } else {
                        LogUtil.d("不需要上传FB用户信息")
                    }
                }
            })
        }

        //关闭Dialog
        mDialog.dismiss()
        // After the dialog is dismissed, the same tail runs as in
        // RegisterResultListener.onRegisterSuccess: the caller is notified, EyouPayBack is
        // constructed and the countdown check runs.
        mOnLoginListener.onLoginSuccessful(userId)
        EyouPayBack(mActivity, "0", "0", userId)
        openCountDownDialog()
    }

    override fun onLoginError(error: String) {
        // The error is shown in a separate confirm dialog while the login dialog stays open, so
        // the user can retry; the caller is told about the failure as well.
        CommonDialog.Builder(mActivity).setMessage(error)
                .setMessageColor(Color.BLACK)
                .setPositiveButton(mActivity.getString(R.string.confirm_text)) { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
                .show()

        mOnLoginListener.onLoginFailed(error)
    }

    override fun onGetLocalCurrencySuccess() {
        // Success only logs.
        LogUtil.d("GetLocalCurrency Success")
    }

    override fun onGetLocalCurrencyError(error: String) {
        LogUtil.d("GetLocalCurrency Error:$error")
    }

    /**
     * The password visibility is toggled according to isCheck. Starting from false, the first call
     * masks the text and shows hidePwd, the second reveals it and shows lookPwd, and the calls
     * keep alternating.
     */
    fun displayPwd(editText: EditText, imageView: ImageView, lookPwd: Int, hidePwd: Int) {
        if (isCheck) {
            editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
            imageView.setImageResource(lookPwd)
        } else {
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
            imageView.setImageResource(hidePwd)
        }
        // The cursor is placed at the trimmed text's length, which is the end of the field when
        // the text has no leading or trailing blanks.
        getEdtText(editText)?.let { editText.setSelection(it.length) }
        isCheck = !isCheck
    }

    //去除首尾空白字符后的输入内容
    fun getEdtText(editText: EditText?): String? {
        // Trimming works by moving i forward past leading blanks, then moving index backward past
        // trailing blanks. For "  ab ", i goes from 0 to 2, index goes from 4 to 3, and the result
        // is subSequence(2, 4) = "ab".
        if (editText != null && editText.text != null) {
            val charSequence = editText.text.toString()
            if (charSequence != null) {
                var startFound = false
                var index: Int = charSequence.length - 1
                var i = 0
                while (i <= index) {
                    // While startFound is false, isSpace tests the front character; after that it
                    // tests the back one. Any character at or below ' ' (space and control
                    // characters) counts as blank.
                    val isSpace = if (!startFound) charSequence[i] <= ' ' else charSequence[index] <= ' '
                    if (!startFound) {
                        if (!isSpace) {
                            startFound = true
                        } else {
                            i++
                        }
                    } else if (!isSpace) {
                        break
                    } else {
                        index--
                    }
                }
                // With all-blank or empty input, i ends past index and the result is an empty
                // string, not null.
                return charSequence.subSequence(i, index + 1).toString()
            }
            return null
        }
        return null
    }

    fun openCountDownDialog() {
        val isCountDown = SpUtils.getSpValue(mActivity, "isCountDown", "0")
        LogUtil.d("isCountDown:$isCountDown")
        // The countdown dialog is opened only when the stored isCountDown value is "1";
        // constructing CountDownDialog is the only action taken here.
        if (isCountDown == "1") {
            CountDownDialog(mActivity)
        }
    }

    override fun onRequestUserLoginTrackSuccess() {
        // The login-track result is only logged, on success and on error.
        LogUtil.d("userLoginTrack Success")
    }

    override fun onRequestUserLoginTrackError(error: String) {
        LogUtil.d("userLoginTrack error:$error")
    }
}
