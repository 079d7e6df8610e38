package com.zalbezo.gp.network

/**
 * 网络请求回调：onStart 在 IO 线程执行请求，onResult / onError 在主线程执行
 */
interface OnResponseListener {
    suspend fun onStart()

    fun onResult()

    fun onError()
}
