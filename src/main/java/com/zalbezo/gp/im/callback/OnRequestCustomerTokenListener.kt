/*
 * Customer token request result: the token, or a failure without any details.
 */
package com.zalbezo.gp.im.callback

interface OnRequestCustomerTokenListener {
    fun onGetTokenSuccess(token: String)

    fun onGetTokenError()
}
