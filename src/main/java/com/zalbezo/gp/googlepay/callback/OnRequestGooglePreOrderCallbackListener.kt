/*
 * Pre-order reward answer: a receipt token to consume, or an error string.
 */
package com.zalbezo.gp.googlepay.callback

interface OnRequestGooglePreOrderCallbackListener {
    fun onGetGoogleCallbackSuccess(receiptToken: String)

    fun onGetGoogleCallbackError(error: String)
}
