package com.zalbezo.gp.floats.callback

/**
 * The answer to FloatPhoneUnBindShowDialog's "bind your phone first".
 */
interface OnFloatPhoneUnBindShowListener {
    fun onConfirm()
    fun onCancel()
}
