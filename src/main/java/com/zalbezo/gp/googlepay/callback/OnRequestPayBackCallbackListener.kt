/*
 * Pay-back verification answer; success and error both carry a receipt token string.
 */
package com.zalbezo.gp.googlepay.callback

interface OnRequestPayBackCallbackListener {
    fun onGetPayBackCallbackSuccess(receiptToken: String)

    fun onGetPayBackCallbackError(receiptToken: String, error: String)
}
