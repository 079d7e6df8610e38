/*
 * Callbacks for a delete-account request: a loading bracket, then success or error text.
 */
package com.zalbezo.gp.deleteaccount.callback

interface OnRequestDeleteAccountListener {
    fun showLoading()

    fun dismissLoading()

    fun onDeleteAccountSuccess()

    fun onDeleteAccountError(error: String)
}
