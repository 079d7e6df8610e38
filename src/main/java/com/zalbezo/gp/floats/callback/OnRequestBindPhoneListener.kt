/*
 * Callbacks for a phone-binding request: a loading bracket, then success or error text.
 */
package com.zalbezo.gp.floats.callback

interface OnRequestBindPhoneListener {
    fun showLoading()
    fun dismissLoading()
    fun onBindPhoneSuccess()
    fun onBindPhoneError(error: String)
}
