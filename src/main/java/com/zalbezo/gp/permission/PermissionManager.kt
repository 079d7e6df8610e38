/*
 * Holds one pending listener between requestPermission and onPermissionResult. requestPermission
 * either answers at once or stores the listener and starts PermissionActivity. The result clears
 * the listener before reporting, and reports success only when every entry was granted.
 */
package com.zalbezo.gp.permission

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import com.zalbezo.gp.listener.OnPermissionListener
import com.zalbezo.gp.utils.LogUtil

/**
 * 权限申请：已全部授予时立即回调 onSuccess；否则由 PermissionActivity 向系统申请并自己接收结果，
 * 游戏无需转发 onRequestPermissionsResult。
 */
object PermissionManager {
    /**
     * Only one listener is held. A second request before the first result replaces it, and the
     * first listener is never called.
     */
    private var mOnPermissionListener: OnPermissionListener? = null

    fun requestPermission(activity: Activity, permissions: Array<String>, onPermissionListener: OnPermissionListener) {
        // 6.0 以下的权限在安装时已授予
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            permissions.all { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
            onPermissionListener.onSuccess()
            return
        }
        mOnPermissionListener = onPermissionListener
        val intent = Intent(activity, PermissionActivity::class.java)
        intent.putExtra("permissions", permissions)
        activity.startActivity(intent)
    }

    /**
     * 系统的申请结果：全部授予为成功，否则（含被中断的空结果）为失败
     */
    fun onPermissionResult(grantResults: IntArray) {
        // The listener is cleared before the callback, so a second result without a new request is
        // dropped.
        val listener = mOnPermissionListener ?: return
        mOnPermissionListener = null
        LogUtil.d("permission result:${grantResults.joinToString()}")
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            listener.onSuccess()
        } else {
            listener.onFail()
        }
    }
}
