/*
 * Callbacks for a free purchase action: loading hooks, then the action string with success or with
 * an error.
 */
package com.zalbezo.gp.freepurchase.callback

interface OnRequestFreePurchaseActionListener {
    fun showLoading()

    fun dismissLoading()

    fun onSuccess(action: String)

    fun onError(action: String, error: String)
}
