/*
 * Callbacks for a password update request: loading hooks, then success or an error string.
 */
package com.zalbezo.gp.floats.callback

interface OnRequestUpdatePwdListener {
    fun showLoading()
    fun dismissLoading()
    fun onUpdatePwdSuccess()
    fun onUpdatePwdError(error: String)
}
