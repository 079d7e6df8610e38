package com.zalbezo.gp.floats.callback

/**
 * type is the value given to checkBindPhone, handed back unchanged.
 */
interface OnRequestCheckBindPhoneListener {
    fun showLoading()
    fun dismissLoading()
    fun onBind(type: String)
    fun onUnBind(type: String)
    fun onError(error: String)
}
