package com.zalbezo.gp.listener

/**
 * Told when the Google purchase flow that EyouGmPayV6.googlePay started has ended, whatever its
 * result.
 */
interface OnPayDialogListener {
    fun onclose()
}
