/*
 * Server verification answer for a purchase; success and error both carry the receipt token.
 */
package com.zalbezo.gp.googlepay.callback

interface OnRequestGoogleCallbackListener {
    fun onGetGoogleCallbackSuccess(receiptToken: String, payAccount: String)

    fun onGetGoogleCallbackError(receiptToken: String, error: String)
}
