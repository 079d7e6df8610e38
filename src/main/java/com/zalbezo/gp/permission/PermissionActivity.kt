/*
 * A transparent activity that turns the permission names in its intent into one system request. It
 * passes the grant results for its own request code to PermissionManager, then finishes.
 */
package com.zalbezo.gp.permission

import android.app.Activity
import android.os.Bundle

/**
 * 透明界面：向系统申请 "permissions" 中的权限，把结果交给 PermissionManager 后关闭。
 */
class PermissionActivity : Activity() {
    companion object {
        const val PERMISSION_REQUEST_CODE = 10001
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 重建时系统的申请仍在进行，不再重复申请
        if (savedInstanceState == null) {
            // A missing "permissions" extra is sent as an empty array.
            requestPermissions(intent.getStringArrayExtra("permissions") ?: arrayOf(), PERMISSION_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results with any other request code are ignored, and the activity stays open.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            PermissionManager.onPermissionResult(grantResults)
            finish()
        }
    }
}
