/*
 * Keeps a small floating button in a window added through the activity's WindowManager, lets the
 * user drag it, and sends it toward the nearest side edge when released. A tap without dragging
 * opens a popup menu whose entries dismiss the popup and open dialogs or other screens.
 * onTouchEvent writes the finger and window coordinates into shared fields, and updateViewPosition
 * either moves the window directly or hands the slide to mHandler as message 2. A one-shot timer
 * sends message 1 to the same handler 20 ms after the ball is shown or the popup is dismissed.
 * Instances are created only through the companion, because the constructor is private.
 */
package com.zalbezo.gp.floats.ui

import android.app.Activity
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.adjust.AdjustMonitor
import com.zalbezo.gp.af.LaunchMonitor
import com.zalbezo.gp.bbs.ui.EyouBBSDialog
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.im.EyouIM
import com.zalbezo.gp.utils.Constant
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.MarketTools
import com.zalbezo.gp.utils.PackageUtils
import com.zalbezo.gp.utils.ScreenUtils
import com.zalbezo.gp.utils.SingletonHolder
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs

/**
 * Description: 浮标悬浮窗
 */
class FloatLayout private constructor(private val activity: Activity) : FrameLayout(activity) {
	/**
	 * Window parameters shared with mHandler; x and y are offsets from the top-left corner because
	 * gravity is TOP or LEFT.
	 */
	internal lateinit var windowManagerParams: WindowManager.LayoutParams
	internal lateinit var windowManager: WindowManager
	/**
	 * Each startTimerCount call replaces this with a new Timer, and cancelTimerCount needs it to
	 * be non-null.
	 */
	private var timer: Timer? = null
	private var timerTask: TimerTask? = null
	internal var step = 0
	/**
	 * Position of the finger inside the view at ACTION_DOWN, so a raw screen position minus this
	 * offset gives the window's top-left corner.
	 */
	private var mTouchX = 0f
	private var mTouchY     = 0f
	/**
	 * Raw screen position of the latest event; on a drag release mFloatX is reused to hold the
	 * target x of the slide.
	 */
	private var mFloatX     = 0f
	private var mFloatY     = 0f
	/**
	 * Window x where the release slide starts.
	 */
	private var xStart      = 0f
	private var isUp        = false
	private var isMove      = false
	private var isTouch     = false
	/**
	 * Set while the timer is cancelled, so a task that has already started does not post message
	 * 1.
	 */
	private var isCancel    = false
	internal var isRight     = false
	internal var isHide      = false
	internal var isNew       = false
	private var screenWidth = 0
	internal var isReAnim    = false
	private lateinit		 var floatView: View
	private lateinit var inflatedView: View
	internal lateinit var mainBtn: LinearLayout
	internal lateinit var animleft: Animation
	internal lateinit var animRight: Animation
	private lateinit var animreleft: Animation
	private lateinit var animreRight: Animation
	private              var popupWindow:  PopupWindow? = null
	private lateinit var popupView:        View

	private lateinit var mFloatLL:         LinearLayout
	private lateinit var mFloatHideLL:     LinearLayout
	private lateinit var mFloatAppLL:      LinearLayout
	private lateinit var mFloatShareLL:    LinearLayout
	private lateinit var mFloatFBLL:       LinearLayout
	private lateinit var mFloatAccountLL:  LinearLayout
	private lateinit var mFloatCustomerLL: LinearLayout
	private lateinit var mCustomerPointIv: ImageView
	private lateinit var mAccountPointIv:  ImageView
	private lateinit var mTouristBindLL:   LinearLayout
	private lateinit var mFloatBbsLL:      LinearLayout
	/**
	 * With mType, these hold the values from the last showView call; mType "0" means no role data
	 * was given.
	 */
	private var mServerId = "0"
	private var mRoleId   = "0"
	private var mSdkUid   = "0"
	private var mType     = "0"
	/**
	 * Reset to 0 and set to xStart minus the target x each time a drag ends.
	 */
	internal var moveCount = 0
	private var count     = 0
	internal         var  distance         = 0f
	private         val  IS_FIRST_INIT    = "IS_FIRST_INIT"
	/**
	 * False from the end of a drag until it is set true again, and taps do not open the popup
	 * while it is false.
	 */
	internal         var  canClick         = true
	private         var  mFBShareStatus   = "0"
	private         var  mFBOpenStatus    = "1"
	private         var  mBindType        = "1"
	/**
	 * Created after initData on the main looper, so messages from the timer thread are handled on
	 * the UI thread.
	 */
	private val mHandler:                 Handler

	init {
		val looper: Looper = Looper.getMainLooper()
		initData()
		mHandler = FloatHandler(this, looper)
	}

	private fun initData() {
		floatView		 = this
		windowManager = activity.getSystemService(Activity.WINDOW_SERVICE) as WindowManager
		windowManagerParams = WindowManager.LayoutParams()
		inflatedView = LayoutInflater.from(activity).inflate(R.layout.float_window, this)
		mainBtn = inflatedView.findViewById<LinearLayout>(R.id.float_eyou_ll)
		isMove = false
		// The step is 20 when ScreenUtils.isScreenChange reports true and 12 otherwise.
		step = if (ScreenUtils.isScreenChange(activity)) 20 else 12
		screenWidth = ScreenUtils.getScreenWidth(activity)
		windowManagerParams.apply {
			type   = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW
			format = PixelFormat.RGBA_8888
			// NOT_FOCUSABLE keeps key input with the activity, and NOT_TOUCH_MODAL lets touches
			// outside the ball reach the windows behind it.
			flags = flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
			                 WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
			                 WindowManager.LayoutParams.FLAG_FULLSCREEN
			gravity = Gravity.TOP or Gravity.LEFT
		}
		// Only the first creation, while IS_FIRST_INIT is still "0", puts the ball 240 px below
		// the stored y. The flag is then set to "1", so later creations use the stored y as it is.
		if (SpUtils.getSpValue(activity, IS_FIRST_INIT, "0") == "0") {
			windowManagerParams.apply {
				x = SpUtils.getFloatX(activity).toInt()
				y = SpUtils.getFloatY(activity).toInt() + 240
				SpUtils.putSpValue(activity, IS_FIRST_INIT, "1")
			}
		} else {
			windowManagerParams.apply {
				x = SpUtils.getFloatX(activity).toInt()
				y = SpUtils.getFloatY(activity).toInt()
			}
		}
		windowManagerParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
		windowManagerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

		animleft = AnimationUtils.loadAnimation(activity, R.anim.float_half_left)
		animreleft = AnimationUtils.loadAnimation(activity, R.anim.float_re_half_left)
		animRight = AnimationUtils.loadAnimation(activity, R.anim.float_half_right)
		animreRight = AnimationUtils.loadAnimation(activity, R.anim.float_re_half_right)
		isRight = SpUtils.isDisplayRight(activity)
	}

	/**
	 * The ball is shown with role data, so mType becomes "1" and the popup keeps its layout's
	 * default account and customer entries.
	 */
	fun showView(serverId: String, roleId: String, sdkUid: String) {
		mServerId = serverId
		mRoleId = roleId
		mSdkUid = sdkUid
		mType = "1"
		try {
			// If addView throws, the exception is printed and startTimerCount is skipped.
			windowManager.addView(this, windowManagerParams)
			startTimerCount()
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * The ball is shown without role data, so every id resets to "0" and the popup hides the
	 * account entry.
	 */
	fun  showView() {
		mServerId = "0"
		mRoleId = "0"
		mSdkUid = "0"
		mType = "0"
		try {
			windowManager.addView(this, windowManagerParams)
			startTimerCount()
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * Marks the "isNews" preference and isNew, refreshes the background for the current side and
	 * hidden state, then re-lays out the window.
	 */
	fun smsUpUIView() {
		setLeftRightResource()
		try {
			windowManager.updateViewLayout(floatView, windowManagerParams)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * Schedules one run, 20 ms later, on the Timer's own thread. That run sends message 1 only if
	 * no touch is in progress and the timer has not been cancelled.
	 */
	internal fun startTimerCount() {
		isCancel = false
		timer = Timer()
		timerTask = object : TimerTask() {
			override fun run() {
				if (!isTouch && !isCancel) {
					mHandler.sendEmptyMessage(1)
				}
			}
		}
		timer!!.schedule(timerTask, 20)
	}

	/**
	 * Call only after startTimerCount has run at least once, because timer is dereferenced with
	 * !!.
	 */
	private fun cancelTimerCount() {
		isCancel = true
		timer!!.cancel()
		if (timerTask != null) {
			timerTask!!.cancel()
			timerTask = null
		}
	}

	fun removeView() {
		try {
			windowManager.removeView(this)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}


	/**
	 * Every event is consumed by returning true, which is needed for MOVE and UP to arrive after
	 * DOWN.
	 */
	override fun onTouchEvent(event: MotionEvent): Boolean {

		isTouch = true
		isUp = false
		xStart = 0f
		mFloatX = event.rawX
		mFloatY = event.rawY
		// If isReAnim is set, any touch first plays the restore animation for the current side and
		// clears the flag.
		if (isReAnim) {
			isReAnim = false
			mainBtn.startAnimation(if (isRight) animreRight else animreleft)
		}
		when (event.action) {
			MotionEvent.ACTION_DOWN -> {
				isMove = false
				mTouchX = event.x
				mTouchY = event.y
				// Stops the pending timer task so message 1 is not sent while the finger is down.
				this.cancelTimerCount()
			}
			MotionEvent.ACTION_MOVE -> {
				val xMove: Int = abs((event.x - mTouchX).toInt())
				val yMove: Int = abs((event.y - mTouchY).toInt())
				// Movement of 5 px or less from the down point still counts as a tap. For example,
				// with a DOWN at x=30 and a move to x=34, the ball does not move.
				if (xMove > 5 || yMove > 5) {
					isMove = true
					if (isNew) {
						this.setShowNewPoint()
					}
					updateViewPosition()
				}

			}
			MotionEvent.ACTION_UP -> {
				isTouch = false
				val halfWidth: Float = (screenWidth / 2).toFloat()
				if (isMove) {
					isUp = true
					isMove = false
					// Example with screenWidth 1080, so halfWidth is 540: a release at rawX 300
					// with touchX 30 gives xStart 270 and target 0, so distance is 270. A release
					// at rawX 800 with touchX 30 and view width 120 gives xStart 800 and target
					// 1230, so distance is -430.
					if (mFloatX <= halfWidth) {
						xStart = mFloatX - mTouchX
						mFloatX = 0f
						isRight = false
					} else {
						xStart = mFloatX
						mFloatX = mTouchX + screenWidth + floatView.width.toFloat()
						isRight = true
					}
					// The saved x is the slide's target, not the release point. The saved y is the
					// window top at release.
					SpUtils.setFloatX(activity, mFloatX)
					SpUtils.setFloatY(activity, mFloatY - mTouchY)
					SpUtils.setDisplayRight(activity, isRight)
					updateViewPosition()
				} else {
					// A tap without a drag lands here, but the popup opens only while canClick is
					// true.
					if (isNew) {
						this.setShowNewPoint()
					}
					if (canClick) {
						this.showPopupWindow()
					}
				}
				// The offsets are cleared after every release, so the next gesture relies on
				// ACTION_DOWN to set them again.
				mTouchY = 0f
				mTouchX = 0f
			}
		}

		return true
	}

	/**
	 * Writes "isNews" as true. When the ball is hidden, it shows the point drawable for the
	 * current side; otherwise it shows the normal drawable.
	 */
	private fun setLeftRightResource() {
		SpUtils.putSpValue(context, "isNews", true)
		isNew = true
		if (isHide) {
			if (isRight) {
				mainBtn.setBackgroundResource(R.drawable.ic_float_right_point)
			} else {
				mainBtn.setBackgroundResource(R.drawable.ic_float_left_point)
			}
		} else {
			mainBtn.setBackgroundResource(R.drawable.ic_eyou_float)
		}
	}

	private fun setShowNewPoint() {
		if (isRight) {
			mainBtn.setBackgroundResource(R.drawable.ic_float_right_point)
		} else {
			mainBtn.setBackgroundResource(R.drawable.ic_float_left_point)
		}
	}

	/**
	 * After release, x is not set here. distance and moveCount are reset, and message 2 is sent after 16
	 * ms to drive the slide, while y stays at the release height. While canClick is false, taps do
	 * not open the popup.
	 */
	private fun updateViewPosition() {
		// A drag has just ended.
		if (isUp) {
			canClick = false
			distance = xStart - mFloatX
			moveCount = 0
			windowManagerParams.y = (mFloatY - mTouchY).toInt()
			mHandler.postDelayed({
				mHandler.sendEmptyMessage(2)
			}, 16)
		} else {
			// During a drag, the window follows the finger minus its offset. For example, a rawX
			// of 400 with touchX 30 gives x=370.
			windowManagerParams.x = (mFloatX - mTouchX).toInt()
			windowManagerParams.y = (mFloatY - mTouchY).toInt()
			try {
				windowManager.updateViewLayout(this, windowManagerParams)
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
	}

	private fun showPopupWindow() {
		// The first popup opening is reported to both trackers only once, because
		// "isFirstInstalled" is then set to "1".
		SpUtils.getSpValue(activity, "isFirstInstalled", "0").also { firstInstalled ->
			LogUtil.d("showPopupWindow:isFirstInstalled:${firstInstalled}")
			if (firstInstalled == "0") {
				LogUtil.d("showPopupWindow:First FloatBall Click")
				SpUtils.putSpValue(activity, "isFirstInstalled", "1")
				LaunchMonitor.getInstance(activity).track("function_button")
				AdjustMonitor.getInstance(activity).track(activity.getString(R.string.adjust_function_button))
			} else {
				LogUtil.d("showPopupWindow:NotFirstInstalled")
			}
		}
		mainBtn.setBackgroundResource(R.drawable.ic_eyou_float)
		// The side is read again from the "is_right" preference, not from the field set during the
		// last drag.
		isRight = SpUtils.getSpValue(activity, "is_right", false)
		// 阿拉伯语和维吾尔语为从右向左布局,左右弹窗布局互换
		val language = Locale.getDefault().language
		LogUtil.d("CurrentLanguage:$language")
		popupView = if (language == "ar") {
			if (isRight) {
				View.inflate(activity, R.layout.float_popup_window_left, null)
			} else {
				View.inflate(activity, R.layout.float_popup_window_right, null)
			}
		} else if (language == "ug") {
			if (isRight) {
				View.inflate(activity, R.layout.float_popup_window_left, null)
			} else {
				View.inflate(activity, R.layout.float_popup_window_right, null)
			}
		} else {
			if (isRight) {
				View.inflate(activity, R.layout.float_popup_window_right, null)
			} else {
				View.inflate(activity, R.layout.float_popup_window_left, null)
			}
		}
		initPopupWindowView()
		initPopupWindowListener()
		// The popup is anchored to the ball's window. Clipping is off so it can extend to the
		// screen edge. Gravity and animation follow isRight even when the RTL branch swapped the
		// layout. A popup still showing from an earlier tap is closed first, so only one stays.
		popupWindow?.dismiss()
		popupWindow = PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT).apply {
			isTouchable = true
			isClippingEnabled = false
			if (isRight) {
				animationStyle = R.style.popupWindowRightAnimation
				showAtLocation(floatView, Gravity.RIGHT, 0, 0)
			} else {
				animationStyle = R.style.popupWindowLeftAnimation
				showAtLocation(floatView, Gravity.LEFT, 0, 0)
			}
		}
	}

	/**
	 * Views are looked up again each time, because popupView is newly inflated for every popup.
	 */
	private fun initPopupWindowView() {
		mFloatLL = popupView.findViewById<LinearLayout>(R.id.ll_float_main)
		mFloatHideLL = popupView.findViewById<LinearLayout>(R.id.ll_float_hide)
		mFloatShareLL = popupView.findViewById<LinearLayout>(R.id.ll_float_share)
		mFloatFBLL = popupView.findViewById<LinearLayout>(R.id.ll_float_fb)
		mFloatCustomerLL = popupView.findViewById<LinearLayout>(R.id.ll_float_customer)
		mFloatAccountLL = popupView.findViewById<LinearLayout>(R.id.ll_float_account)
		mCustomerPointIv = popupView.findViewById<ImageView>(R.id.iv_customer_point)
		mAccountPointIv = popupView.findViewById<ImageView>(R.id.iv_account_point)
		mTouristBindLL = popupView.findViewById<LinearLayout>(R.id.ll_float_tour_bind)
		mFloatBbsLL = popupView.findViewById<LinearLayout>(R.id.ll_float_bbs)
		mFloatAppLL = popupView.findViewById<LinearLayout>(R.id.ll_float_app)
		val istour = SpUtils.getSpValue(activity, "istour", "0") == "1"
		val isBound = SpUtils.getSpValue(activity, "eyou_is_bound", "0")
		// The bind entry is shown for tourists or when "eyou_is_bound" is "0", and hidden
		// otherwise.
		if (istour || isBound == "0") {
			mTouristBindLL.visible()
		} else {
			mTouristBindLL.gone()
		}

		// Without role data, the account entry is hidden and the customer entry shown, with its
		// dot following "isNews". The account dot below follows "isNews" in every case.
		if (mType == "0") {
			mFloatAccountLL.gone()
			mFloatCustomerLL.visible()
			if (SpUtils.getSpValue(activity, "isNews", false)) {
				mCustomerPointIv.visible()
			} else {
				mCustomerPointIv.gone()
			}
		}
		if (SpUtils.getSpValue(activity, "isNews", false)) {
			mAccountPointIv.visible()
		} else {
			mAccountPointIv.gone()
		}
	}

	private fun initPopupWindowListener() {
		//浮标主界面按钮监听器
		mFloatLL.setOnClickListener(FloatMainClickListener(mFloatLL, 800, this@FloatLayout))
		/**
		 * 隐藏悬浮球
		 */
		mFloatHideLL.setOnClickListener(FloatHideClickListener(mFloatHideLL, 800, this@FloatLayout))
		//点击分享事件
		mFloatShareLL.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				val time = System.currentTimeMillis()
				// Each entry ignores clicks that come within 800 ms of its last accepted click,
				// unless the view is Checkable. The popup is then dismissed, which also restarts
				// the timer.
				if (time - getLastClickTime(mFloatShareLL) > 800 || mFloatShareLL is Checkable) {
					setLastClickTime(mFloatShareLL, time)
					this@FloatLayout.dismissPopupWindow()
					FloatFBDialog(activity, mFBShareStatus)
				}
			}
		})

		/**
		 * 点击FB事件
		 */
		mFloatFBLL.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				val time = System.currentTimeMillis()
				if (time - getLastClickTime(mFloatFBLL) > 800 || mFloatFBLL is Checkable) {
					setLastClickTime(mFloatFBLL, time)
					this@FloatLayout.dismissPopupWindow()
					FloatFBDialog(activity, mFBOpenStatus)
				}
			}
		})

		/**
		 * 个人中心
		 */
		mFloatAccountLL.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				val time = System.currentTimeMillis()
				if (time - getLastClickTime(mFloatAccountLL) > 800 || mFloatAccountLL is Checkable) {
					setLastClickTime(mFloatAccountLL, time)
					this@FloatLayout.dismissPopupWindow()
					mAccountPointIv.gone()
					FloatUserDialog(activity, mServerId, mRoleId, mSdkUid)
				}
			}
		})

		/**
		 * 游客绑定监听
		 */
		mTouristBindLL.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				val time = System.currentTimeMillis()
				if (time - getLastClickTime(mTouristBindLL) > 800 || mTouristBindLL is Checkable) {
					setLastClickTime(mTouristBindLL, time)
					this@FloatLayout.dismissPopupWindow()
					val isBound = SpUtils.getSpValue(activity, "eyou_is_bound", "0")
					// A bound account gets the Constant bind type, and an account that is not
					// bound gets "2".
					mBindType = if (isBound == "1") {
						Constant.ZALBEZO_TOURIST_BIND_MOBILE
					} else {
						"2"
					}
					FloatTouristBindDialog(activity, mBindType)
				}
			}
		})

		/**
		 * 联系客服监听
		 */
		mFloatCustomerLL.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				val time = System.currentTimeMillis()
				if (time - getLastClickTime(mFloatCustomerLL) > 800 || mFloatCustomerLL is Checkable) {
					setLastClickTime(mFloatCustomerLL, time)
					this@FloatLayout.dismissPopupWindow()
					// The customer token is requested with "0" for both server and role, using
					// only mSdkUid.
					EyouIM.getInstance(activity).getCustomerToken("0", "0", mSdkUid)
				}
			}
		})

		/**
		 * 游戏社区监听
		 */
		mFloatBbsLL.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				val time = System.currentTimeMillis()
				if (time - getLastClickTime(mFloatBbsLL) > 800 || mFloatBbsLL is Checkable) {
					setLastClickTime(mFloatBbsLL, time)
					this@FloatLayout.dismissPopupWindow()
					// The community dialog opens only when "isShowBBS" is "1"; otherwise a short
					// toast is shown.
					val showBbs = SpUtils.getSpValue(activity, "isShowBBS", "0")
					LogUtil.d("isShowBBS:$showBbs")
					if (showBbs == "1") {
						activity.runOnUiThread {
							EyouBBSDialog(activity)
						}
					} else {
						with(activity){
							toastShort(R.string.no_bbs_text)
						}
					}
				}
			}
		})

		mFloatAppLL.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				val time = System.currentTimeMillis()
				if (time - getLastClickTime(mFloatAppLL) > 800 || mFloatAppLL is Checkable) {
					setLastClickTime(mFloatAppLL, time)
					this@FloatLayout.dismissPopupWindow()
					// If the package is installed, its launch intent is started; otherwise
					// MarketTools opens its store page.
					if (PackageUtils.isAppInstalled(context, "com.zalbezo.app")) {
						val intent = context.packageManager.getLaunchIntentForPackage("com.zalbezo.app")
						context.startActivity(intent)
					} else {
						MarketTools.startGooglePlay(context, "com.zalbezo.app")
					}
				}
			}
		})
	}

	/**
	 * The timer restarts even when there was no popup to dismiss.
	 */
	internal fun dismissPopupWindow() {
		if (popupWindow != null) {
			popupWindow!!.dismiss()
			popupWindow = null
		}
		this@FloatLayout.startTimerCount()
	}

	/**
	 * The companion passes the private constructor to SingletonHolder, so callers get a
	 * FloatLayout only through it.
	 */
	companion object : SingletonHolder<FloatLayout, Activity>(::FloatLayout)

}
