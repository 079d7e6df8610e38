/*
 * Local currency request: success carries no data, and failure carries an error string.
 */
package com.zalbezo.gp.login.login.callback

/**
 * 本地货币请求回调
 */
interface OnRequestLocalCurrencyListener {
    fun onGetLocalCurrencySuccess()

    fun onGetLocalCurrencyError(error: String)
}
