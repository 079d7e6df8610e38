package com.zalbezo.gp.listener

/**
 * 权限申请结果：全部授予回调 onSuccess，否则 onFail
 */
interface OnPermissionListener {
    fun onSuccess()

    fun onFail()
}
