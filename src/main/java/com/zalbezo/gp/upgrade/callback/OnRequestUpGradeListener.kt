/*
 * Upgrade check result: uprDesc, the isUpgrade flag and urlBuildid, or an error text.
 */
package com.zalbezo.gp.upgrade.callback

interface OnRequestUpGradeListener {
    /**
     * @param isUpgrade "1" 为强制升级
     */
    fun onRequestUpGradeSuccess(uprDesc: String, isUpgrade: String, urlBuildid: String)

    fun onRequestUpGradeError(error: String)
}
