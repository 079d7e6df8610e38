package com.zalbezo.gp.floats.ui

import android.app.Activity
import android.app.AlertDialog
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.floats.callback.OnFloatPhoneUnBindShowListener

/**
 * Shows at once that a phone must be bound first; both buttons close it and tell the listener.
 */
class FloatPhoneUnBindShowDialog(activity: Activity, listener: OnFloatPhoneUnBindShowListener) {
    init {
        AlertDialog.Builder(activity)
            .setMessage(R.string.float_phone_unbound_text)
            .setCancelable(false)
            .setPositiveButton(R.string.float_bind_phone_text) { _, _ -> listener.onConfirm() }
            .setNegativeButton(R.string.float_cancel_text) { _, _ -> listener.onCancel() }
            .show()
    }
}
