package com.zalbezo.gp.floats

import android.app.Activity
import com.zalbezo.gp.floats.ui.FloatLayout
import com.zalbezo.gp.utils.SingletonHolder

/**
 * 悬浮球管理: the SDK's entry to the float ball (FloatLayout) of the host activity.
 */
class FloatManager private constructor(private val activity: Activity) {

    /**
     * Shows the ball without role data.
     */
    fun createView() {
        FloatLayout.getInstance(activity).showView()
    }

    fun removeView() {
        FloatLayout.getInstance(activity).removeView()
    }

    /**
     * 客服新消息: marks the news and shows the red point on the ball.
     */
    fun upUIView() {
        FloatLayout.getInstance(activity).smsUpUIView()
    }

    companion object : SingletonHolder<FloatManager, Activity>(::FloatManager)
}
