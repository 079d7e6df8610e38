/*
 * Network calls share one coroutine scope that runs on the main thread. doRequest launches a job
 * that runs the listener's onStart on the IO dispatcher, then calls onResult or onError back on
 * the main thread. cancelScope stops every job that is still running.
 */
package com.zalbezo.gp.network

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.utils.LogUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 所有请求共用的协程作用域，SupervisorJob 使一个请求失败不影响其他请求
 */
private val requestScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

/**
 * 取消所有未完成的请求，之后的新请求仍可正常发起
 */
fun cancelScope() {
    // Only the children are cancelled. The scope's SupervisorJob stays active, so later launches
    // still run.
    requestScope.coroutineContext.cancelChildren()
}

object HttpUtils {
    /**
     * onStart 在 IO 线程执行，成功后在主线程回调 onResult；
     * 请求失败在主线程回调 onError，showError 为 true 时提示网络错误
     */
    fun doRequest(activity: Activity, listener: OnResponseListener, showError: Boolean) {
        requestScope.launch {
            try {
                withContext(Dispatchers.IO) { listener.onStart() }
            } catch (e: CancellationException) {
                // Rethrown so that a cancelled request ends quietly, with neither onError nor the
                // toast.
                throw e
            } catch (e: Exception) {
                LogUtil.d("request error:$e")
                listener.onError()
                if (showError) {
                    activity.toastShort(R.string.network_error_text)
                }
                return@launch
            }
            // Reached only when onStart returned normally. After withContext, the code is back on
            // the main dispatcher.
            listener.onResult()
        }
    }
}
