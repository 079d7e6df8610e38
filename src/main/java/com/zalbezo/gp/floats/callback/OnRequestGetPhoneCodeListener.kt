/*
 * Callbacks for a phone code request: loading hooks, then a token on success or an error string.
 */
package com.zalbezo.gp.floats.callback

interface OnRequestGetPhoneCodeListener {
    fun showLoading()
    fun dismissLoading()
    fun onGetPhoneCodeSuccess(token: String)
    fun onGetPhoneCodeError(error: String)
}
