package com.zalbezo.gp.floats.ui

import android.app.Activity
import android.app.AlertDialog
import com.zalbezo.eyousdklib.R

/**
 * Shows at once that the account's phone is already bound.
 */
class FloatPhoneBindShowDialog(activity: Activity) {
    init {
        AlertDialog.Builder(activity)
            .setMessage(R.string.float_phone_bound_text)
            .setPositiveButton(R.string.confirm_text, null)
            .show()
    }
}
