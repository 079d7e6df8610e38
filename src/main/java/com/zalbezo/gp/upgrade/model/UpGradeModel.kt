/*
 * Declares the two requests the upgrade flow needs: fetching the latest build information and
 * recording a new install, each reporting through its own listener.
 */
package com.zalbezo.gp.upgrade.model

import android.app.Activity
import com.zalbezo.gp.upgrade.callback.OnRequestInfoTrackListener
import com.zalbezo.gp.upgrade.callback.OnRequestUpGradeListener

interface UpGradeModel {

    /**
     * 获取应用最新版本信息
     */
    fun getUpGrade(activity: Activity, onRequestUpGradeListener: OnRequestUpGradeListener)

    /**
     * 安装新增记录
     */
    fun installInfoTrack(activity: Activity, onRequestInfoTrackListener: OnRequestInfoTrackListener)
}
