package com.zalbezo.gp.floats.callback

/**
 * Lets a dialog that hid its caller show the caller again when it closes.
 */
interface OnDialogShowListener {
    fun notifyDialogShow()
}
