/*
 * Builds and immediately shows a full-screen account menu dialog over the given activity, with
 * rows for closing, phone binding, customer service, password change and an optional payment page.
 * The constructor runs initUI, initData and initListener in that order. The phone-binding and
 * password rows both call the model's checkBindPhone with a status code. The model replies through
 * this class's listener callbacks, where the returned type is matched against the same two codes
 * to pick the follow-up dialog. Child dialogs receive an OnDialogShowListener whose callback
 * re-shows this dialog.
 */
package com.zalbezo.gp.floats.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Checkable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.floats.callback.OnDialogShowListener
import com.zalbezo.gp.floats.callback.OnFloatPhoneUnBindShowListener
import com.zalbezo.gp.floats.callback.OnRequestCheckBindPhoneListener
import com.zalbezo.gp.floats.model.FloatModel
import com.zalbezo.gp.floats.model.FloatModelImpl
import com.zalbezo.gp.googlepay.ui.MorePayActivity
import com.zalbezo.gp.im.EyouIM
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime
import com.zalbezo.gp.widget.LoadingView

class FloatUserDialog(
    activity: Activity,
    serverId: String,
    roleId: String,
    sdkUid: String
) : OnRequestCheckBindPhoneListener {

    var mActivity =activity
    var mServerId = serverId
    var mRoleId = roleId
    var mSdkUid = sdkUid

    lateinit var mDialog:Dialog
    var mFloatModel:FloatModel = FloatModelImpl()
    var mLoadingView:LoadingView
    lateinit var mCloseIv: ImageView
    lateinit var mBindPhoneRL: RelativeLayout
    lateinit var mCustomerRL: RelativeLayout
    lateinit var mUpdatePwdRL: RelativeLayout
    lateinit var mPayRL: RelativeLayout
    lateinit var mTitleTv:TextView

    /**
     * Request codes passed to checkBindPhone and compared in onBind/onUnBind to tell which row
     * started the check; the two values must stay different or both rows would take the same
     * branch.
     */
    var mBindPhoneStatus = "0"
    var mUpdatePwdStatus = "1"


    /**
     * initListener must come after initUI because it attaches to views looked up there; initUI
     * ends with mDialog.show(), so constructing this object is enough to display the dialog.
     */
    init {
        mDialog = Dialog(mActivity,R.style.CommonDialogStyle)
        mLoadingView = LoadingView(mActivity)
        initUI()
        initData()
        initListener()
    }

    fun initData() {

        // Back closes the dialog here because setCancelable(false) blocks the default Back
        // behaviour; returning false leaves the key event unconsumed.
        mDialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
                mDialog.dismiss()
            }
            false
        }

    }

    fun initUI() {
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation

        mDialog.window!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )

        // requestWindowFeature has to be called before setContentView, or Android throws.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_float_account)
        mDialog.setCancelable(false)

        val params = mDialog.window!!.attributes

        // Hide the system bars while the dialog is shown
        var uiFlags = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
        // This first set of flags goes on the window attributes; a fuller set is then applied to
        // the decor view, which is what keeps the system bars hidden.
        params.systemUiVisibility = uiFlags
        mDialog.window!!.attributes = params

        uiFlags = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
        // Sticky immersive mode exists only from KitKat on; older devices just dim the bars with
        // low profile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            uiFlags = uiFlags or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        else
            uiFlags = uiFlags or View.SYSTEM_UI_FLAG_LOW_PROFILE

        mDialog.window!!.decorView.systemUiVisibility = uiFlags

        mCloseIv = mDialog.findViewById(R.id.iv_close)
        mBindPhoneRL = mDialog.findViewById(R.id.bind_phone_rl)
        mCustomerRL = mDialog.findViewById(R.id.customer_rl)
        mUpdatePwdRL = mDialog.findViewById(R.id.update_pwd_rl)
        mPayRL = mDialog.findViewById(R.id.pay_rl)
        mTitleTv = mDialog.findViewById(R.id.tv_title)

        // The payment row is shown only when the stored "paymentflag" is exactly "1"; a missing
        // value defaults to "0" and hides it.
        val paymentFlag:String = SpUtils.getSpValue(mActivity,"paymentflag","0")

        if (paymentFlag == "1"){
            mPayRL.visible()
        }else{
            mPayRL.gone()
        }

        val userId = SpUtils.getSpValue(mActivity,"userId","")

        // A stored userId of 123 gives a title of the base text followed by "(ID:123)"; a null or
        // empty id shows the base text alone.
        if (StringUtils.isNullOrEmpty(userId)){
            mTitleTv.text = mActivity.getString(R.string.float_account_title_text)
        }else{
            mTitleTv.text = mActivity.getString(R.string.float_account_title_text) + "(ID:$userId)"
        }

        mDialog.show()
    }

    fun initListener() {
        mCloseIv.setOnClickListener {
            mDialog.dismiss()
        }
        mBindPhoneRL.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            // Taps within 800 ms of the last accepted tap are dropped, since the time is only
            // stored when a tap passes; for example, a tap at 1500 after one at 1000 is ignored. A
            // Checkable view skips the time check entirely.
            if (currentTime - getLastClickTime(mBindPhoneRL) > 800 || mBindPhoneRL is Checkable) {
                setLastClickTime(mBindPhoneRL, currentTime)

                // Passing this as the listener routes the reply to onBind or onUnBind with the
                // bind-phone code.
                mFloatModel.checkBindPhone(mActivity,mServerId,mRoleId,mSdkUid,mBindPhoneStatus,this)
            }
        }

        mCustomerRL.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (currentTime - getLastClickTime(mCustomerRL) > 800 || mCustomerRL is Checkable) {
                setLastClickTime(mCustomerRL, currentTime)
                EyouIM.getInstance(mActivity).getCustomerToken(mServerId,mRoleId,mSdkUid)
            }
        }

        mUpdatePwdRL.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (currentTime - getLastClickTime(mUpdatePwdRL) > 800 || mUpdatePwdRL is Checkable) {
                setLastClickTime(mUpdatePwdRL, currentTime)

                mFloatModel.checkBindPhone(mActivity,mServerId,mRoleId,mSdkUid,mUpdatePwdStatus,this)

            }
        }

        mPayRL.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (currentTime - getLastClickTime(mPayRL) > 800 || mPayRL is Checkable) {
                setLastClickTime(mPayRL, currentTime)
                // The payment screen receives the role, server and SDK user ids, with cText always
                // empty.
                val intent = Intent(mActivity,MorePayActivity::class.java)

                intent.putExtra("roleId", mRoleId)
                intent.putExtra("serverId", mServerId)
                intent.putExtra("sdkUid", mSdkUid)
                intent.putExtra("cText", "")
                mActivity.startActivity(intent)
            }
        }

    }

    /**
     * showLoading and dismissLoading are called by the model around its request.
     */
    override fun showLoading() {
        mLoadingView.show()
    }

    override fun dismissLoading() {
        mLoadingView.dismiss()
    }

    /**
     * Model errors are shown to the player as a short toast.
     */
    override fun onError(error: String) {
        mActivity.toastShort(error)
    }

    /**
     * For the bind-phone code, the bound-phone info dialog opens on top of this menu. For the
     * password code, this menu is hidden and the password dialog brings it back through
     * notifyDialogShow.
     */
    override fun onBind(type: String) {
        LogUtil.d("onBind:type=$type")
        if (type.equals(mBindPhoneStatus)){
            FloatPhoneBindShowDialog(mActivity)
        } else if (type.equals(mUpdatePwdStatus)){
            mDialog.dismiss()
            FloatUpdatePwdDialog(mActivity,mServerId,mRoleId,mSdkUid,object :OnDialogShowListener{
                override fun notifyDialogShow() {
                    mDialog.show()
                }

            })
        }
    }

    /**
     * For the bind-phone code, this menu is replaced by the bind dialog. For the password code, an
     * unbound notice appears first. Confirming it opens the bind dialog without hiding this menu,
     * and cancelling leaves the menu as it is.
     */
    override fun onUnBind(type: String) {
        LogUtil.d("onUnBind: type:$type")
        if (type.equals(mBindPhoneStatus)){
            mDialog.dismiss()
            FloatBindPhoneDialog(mActivity,mServerId,mRoleId,mSdkUid,object :OnDialogShowListener{
                override fun notifyDialogShow() {
                    mDialog.show()
                }
            })
        } else if (type.equals(mUpdatePwdStatus)){
            FloatPhoneUnBindShowDialog(mActivity,object :OnFloatPhoneUnBindShowListener{
                override fun onConfirm() {
                    FloatBindPhoneDialog(mActivity,mServerId,mRoleId,mSdkUid,object :OnDialogShowListener{
                        override fun notifyDialogShow() {
                            mDialog.show()
                        }
                    })
                }
                override fun onCancel() {

                }
            })
        }
    }


}
