/*
 * Callbacks for an Eyou account bind request: loading hooks, then success or an error string.
 */
package com.zalbezo.gp.floats.callback

interface OnRequestEyouAccountBindListener {
    fun showLoading()
    fun dismissLoading()
    fun onEyouAccountBindSuccess()
    fun onEyouAccountBindError(error: String)
}
