/*
 * Callbacks for a tourist bind request: loading hooks, then success or an error string.
 */
package com.zalbezo.gp.floats.callback

interface OnRequestTouristBindListener {
    fun showLoading()
    fun dismissLoading()
    fun onTouristBindSuccess()
    fun onTouristBindError(error: String)
}
