/*
 * Shows a full-screen, non-cancelable dialog with a banner image and two action buttons, refund
 * and gift pack, for the purchase given by a PayParam. Construction runs initUI, initData and
 * initListener in that order: the layout is inflated and the dialog shown first, then the banner
 * is loaded and the click handlers are attached. Each button opens a CommonDialog whose positive
 * button is a RefundClickListener or GiftReceivedClickListener. That listener calls
 * FreePurchaseModel with this object as the OnRequestFreePurchaseActionListener, so the loading
 * and result callbacks come back here. On success the new statuses are stored through SpUtils and
 * a message is shown; on failure only a message is shown.
 */
package com.zalbezo.gp.freepurchase.ui

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.view.KeyEvent
import android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.View.SYSTEM_UI_FLAG_LOW_PROFILE
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.singleClick
import com.zalbezo.gp.freepurchase.callback.OnRequestFreePurchaseActionListener
import com.zalbezo.gp.freepurchase.model.FreePurchaseModel
import com.zalbezo.gp.freepurchase.model.FreePurchaseModelImpl
import com.zalbezo.gp.model.PayParam
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.ScreenUtils
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.widget.CommonDialog
import com.zalbezo.gp.widget.LoadingView
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.QueueProcessingType

/**
 * The public fields mActivity, mPayParam, mFreePurchaseModel and the two action codes are read by
 * the click listener classes, which hold a reference to this object.
 */
class FreePurchaseActionDialog(activity: Activity, bannerUrl: String, payParam: PayParam) : OnRequestFreePurchaseActionListener {

    var mActivity: Activity = activity
    private var mBannerUrl: String = bannerUrl
    /**
     * Built in a property initializer so that mDialog already exists when init calls initUI,
     * because Kotlin runs initializers and the init block in declaration order.
     */
    private var mDialog: Dialog = Dialog(mActivity, R.style.CommonDialogStyle)
    private var mLoadingView: LoadingView = LoadingView(mActivity)
    var mPayParam: PayParam = payParam

    private lateinit var mCloseIv : ImageView
    private lateinit var mActivityInfoIv : ImageView
    private lateinit var mRefundTv : TextView
    private lateinit var mGiftReceivedTv : TextView

    private lateinit var mImageLoader : ImageLoader
    private lateinit var mOptions : DisplayImageOptions

    /**
     * Action codes that the click listeners send to the model and that onSuccess and onError match
     * again, so both sides must use these same values.
     */
    val REFUND_ACTION = "1"
    val GIFTBACK_ACTION = "2"

    var mFreePurchaseModel: FreePurchaseModel = FreePurchaseModelImpl()

    /**
     * The order matters: initUI assigns the lateinit views, mImageLoader and mOptions that
     * initData and initListener read, so calling either of those first throws
     * UninitializedPropertyAccessException.
     */
    init {
        initUI()
        initData()
        initListener()
    }

    fun initUI() {
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        //设置键盘呼出不设置白边黑边
        mDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        //设置全屏
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val layoutParams = mDialog.window!!.attributes
        // Hide-navigation, immersive and fullscreen flags go on the window attributes here, and a
        // fuller set of flags goes on the decor view below.
        layoutParams.systemUiVisibility = SYSTEM_UI_FLAG_HIDE_NAVIGATION or SYSTEM_UI_FLAG_IMMERSIVE or SYSTEM_UI_FLAG_FULLSCREEN
        mDialog.window!!.attributes =layoutParams;
        // From KitKat the sticky immersive flag is used, which hides the bars again after a swipe
        // reveals them. Older versions get low profile instead, because sticky immersive only
        // exists from KitKat on.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or SYSTEM_UI_FLAG_HIDE_NAVIGATION or SYSTEM_UI_FLAG_IMMERSIVE_STICKY or SYSTEM_UI_FLAG_FULLSCREEN
        } else {
            SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or SYSTEM_UI_FLAG_HIDE_NAVIGATION or SYSTEM_UI_FLAG_FULLSCREEN or SYSTEM_UI_FLAG_LOW_PROFILE
        }
        mDialog.window!!.decorView.systemUiVisibility = flags
        // ScreenUtils.isScreenChange chooses the landscape layout when it returns true and the
        // portrait layout otherwise. Both layouts must contain the four view ids looked up below.
        if (ScreenUtils.isScreenChange(mActivity)) {
            mDialog.setContentView(R.layout.dialog_free_purchase_refund_lands)
        } else {
            mDialog.setContentView(R.layout.dialog_free_purchase_refund_port);
        }
        mCloseIv = mDialog.findViewById(R.id.iv_close)
        mActivityInfoIv = mDialog.findViewById(R.id.iv_activity_info)
        mRefundTv = mDialog.findViewById(R.id.tv_refund)
        mGiftReceivedTv = mDialog.findViewById(R.id.tv_gift_received)

        // With the dialog not cancelable, touching outside or pressing back does not close it on
        // its own, which is why initData adds its own back-key handling.
        mDialog.setCancelable(false)

        //实例化图片下载器ImageLoader
        val configuration: ImageLoaderConfiguration = ImageLoaderConfiguration.Builder(mActivity)
            .threadPriority(Thread.NORM_PRIORITY - 2)
            .denyCacheImageMultipleSizesInMemory()
            .discCacheFileNameGenerator(Md5FileNameGenerator())
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .writeDebugLogs()
            .build()
        //全局初始化配置此配置
        ImageLoader.getInstance().init(configuration)
        // The shared ImageLoader singleton is configured just above with LIFO task order and an
        // MD5-named disc cache, and that same instance then loads the banner.
        mImageLoader = ImageLoader.getInstance()

        //参数配置
        mOptions = DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)//是否存储在sd卡上
            .considerExifParams(true)
            .build()

        // The dialog is shown before initData and initListener run, so the banner loads into a
        // dialog that is already visible.
        mDialog.show()
    }

    fun initData() {
        // Loads mBannerUrl asynchronously into the info image, using the memory and disc caching
        // set in mOptions.
        mImageLoader.displayImage(mBannerUrl, mActivityInfoIv, mOptions)
        mDialog.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, event: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null) {
                // Only back-key events with repeatCount 0 dismiss the dialog, so holding the key
                // adds no repeated calls. The listener still returns false and leaves the event
                // unconsumed.
                if (event.repeatCount == 0) {
                    mDialog.dismiss()
                }
            }
             false
        })
    }

    fun initListener() {
        // The close icon dismisses the dialog directly, with no confirmation and no model call.
        mCloseIv.setOnClickListener { mDialog.dismiss() }
        // Both action buttons use the singleClick extension. Each opens a confirmation dialog
        // whose positive button starts the model request.
        mGiftReceivedTv.singleClick {
            CommonDialog.Builder(mActivity)
                .setPositiveButton(R.string.confirm_text, GiftReceivedClickListener(this@FreePurchaseActionDialog))
                .create().show()
        }
        mRefundTv.singleClick {
            CommonDialog.Builder(mActivity)
                .setPositiveButton(R.string.confirm_text, RefundClickListener(this@FreePurchaseActionDialog))
                .create().show()
        }
    }

    /**
     * Called by the model around its request; it shows the LoadingView built on mActivity.
     */
    override fun showLoading() {
        mLoadingView.show()
    }

    override fun dismissLoading() {
        mLoadingView.dismiss()
    }

    /**
     * Receives back the action code that the listener passed. Refund and gift pack successes write
     * opposite values to the two SpUtils keys: a refund stores refundStatus "2" and giftPackStatus
     * "0". Any other code matches no branch and does nothing.
     */
    override fun onSuccess(action: String) {
        when(action) {
            REFUND_ACTION -> {
                LogUtil.d("refund Success")
                SpUtils.putSpValue(mActivity, "refundStatus", "2");
                SpUtils.putSpValue(mActivity, "giftPackStatus", "0");
                CommonDialog.Builder(mActivity)
                    .setMessage(mActivity.getString(R.string.refund_success_text))
                    .setMessageColor(Color.BLACK)
                    .setPositiveButton(R.string.confirm_text,
                        DialogInterface.OnClickListener { dialog: DialogInterface?, _: Int ->
                            dialog!!.dismiss()
                        }).create().show()
            }

            GIFTBACK_ACTION -> {
                LogUtil.d("giftBack Receive Success");
                SpUtils.putSpValue(mActivity, "giftPackStatus", "2");
                SpUtils.putSpValue(mActivity, "refundStatus", "0");
                CommonDialog.Builder(mActivity)
                    .setMessage(mActivity.getString(R.string.giftback_has_received_text))
                    .setMessageColor(Color.BLACK)
                    .setPositiveButton(R.string.confirm_text,
                        DialogInterface.OnClickListener { dialog: DialogInterface?, _: Int ->
                            dialog!!.dismiss()
                        }).create().show()
            }
        }
    }

    /**
     * Shows a failure message chosen by action code. Unlike onSuccess, it writes nothing to
     * SpUtils.
     */
    override fun onError(action: String, error: String) {
        when(action) {
            REFUND_ACTION -> {
                CommonDialog.Builder(mActivity)
                    .setMessage(mActivity.getString(R.string.refund_fail_text))
                    .setMessageColor(Color.BLACK)
                    .setPositiveButton(R.string.confirm_text,
                        DialogInterface.OnClickListener { dialog: DialogInterface?, _: Int ->
                            dialog!!.dismiss()
                        }).create().show()
            }
            GIFTBACK_ACTION -> {
                CommonDialog.Builder(mActivity)
                    .setMessage(mActivity.getString(R.string.giftback_fail_text))
                    .setMessageColor(Color.BLACK)
                    .setPositiveButton(R.string.confirm_text,
                        DialogInterface.OnClickListener { dialog: DialogInterface?, _: Int ->
                            dialog!!.dismiss()
                        }).create().show()
            }
        }
    }
}
