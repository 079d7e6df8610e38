package com.zalbezo.gp.floats.ui

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.zalbezo.eyousdklib.R
import kotlin.math.abs

/**
 * 浮标消息处理. Message 1 (from the timer): hides half the ball at its edge. Message 2 (after a
 * release): moves the ball step px every 16 ms until it has covered distance, moveCount counting the moves.
 */
class FloatHandler(private val layout: FloatLayout, looper: Looper) : Handler(looper) {

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            1 -> hideHalf()
            2 -> moveToEdge()
        }
    }

    /**
     * The side's animation keeps the ball half outside the screen; with news, the side's point
     * drawable is shown. The next touch plays the reverse animation (isReAnim).
     */
    private fun hideHalf() {
        if (layout.isRight) {
            if (layout.isNew) layout.mainBtn.setBackgroundResource(R.drawable.ic_float_right_point)
            layout.mainBtn.startAnimation(layout.animRight)
        } else {
            if (layout.isNew) layout.mainBtn.setBackgroundResource(R.drawable.ic_float_left_point)
            layout.mainBtn.startAnimation(layout.animleft)
        }
        layout.isHide = true
        layout.isReAnim = true
    }

    /**
     * A positive distance moves the ball left, a negative one right. Once the ball is there, taps
     * open the popup again and the hide timer restarts.
     */
    private fun moveToEdge() {
        layout.isHide = false
        val rest = abs(layout.distance) - layout.moveCount * layout.step
        if (rest > 0) {
            val move = minOf(layout.step.toFloat(), rest).toInt().coerceAtLeast(1)
            layout.windowManagerParams.x += if (layout.distance > 0) -move else move
            layout.moveCount++
            try {
                layout.windowManager.updateViewLayout(layout, layout.windowManagerParams)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            sendEmptyMessageDelayed(2, 16)
        } else {
            layout.canClick = true
            layout.startTimerCount()
        }
    }
}
