/*
 * Checks for a newer app build and records the install, then turns the server's answer into an
 * upgrade dialog. getUpGrade hands the Activity and this object, as listener, to an
 * UpGradeModelImpl, which calls back onRequestUpGradeSuccess or the error methods. On success the
 * flags are saved and the reused dialog is shown. Its positive button leads to updateApplication,
 * which opens a web link or a store page depending on the channel read from app data.
 */
package com.zalbezo.gp.upgrade

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.upgrade.callback.OnRequestInfoTrackListener
import com.zalbezo.gp.upgrade.callback.OnRequestUpGradeListener
import com.zalbezo.gp.upgrade.model.UpGradeModel
import com.zalbezo.gp.upgrade.model.UpGradeModelImpl
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.MarketTools
import com.zalbezo.gp.utils.SingletonHolder
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import com.zalbezo.gp.utils.SystemUtils
import com.zalbezo.gp.widget.MaterialDialog

class EyouUpGrade(
    val activity: Activity
) : OnRequestUpGradeListener, OnRequestInfoTrackListener {

    /**
     * Owns the network requests and reports back through the listener methods below.
     */
    private var upGradeModel: UpGradeModel = UpGradeModelImpl()
    /**
     * One dialog is reused for every success callback, so each call reconfigures the same instance
     * before showing it.
     */
    private var mUpdateDialog: MaterialDialog = MaterialDialog(activity)

    /**
     * The companion hands the Activity-taking constructor to SingletonHolder.
     */
    companion object : SingletonHolder<EyouUpGrade, Activity>(::EyouUpGrade)

    /**
     * Starts both requests back to back; the shown code sets no order between their callbacks.
     */
    fun getUpGrade() {
        upGradeModel.getUpGrade(activity,this)

        // 记录安装新增
        upGradeModel.installInfoTrack(activity,this)
    }

    override fun onRequestUpGradeSuccess(uprDesc: String, isUpgrade: String, urlBuildid: String) {
        LogUtil.d("upGrade Result Success")

        // Both values are stored before any check, even when the Activity is finishing and no
        // dialog appears.
        SpUtils.putSpValue(activity, "isUpgrade", isUpgrade)
        SpUtils.putSpValue(activity, "uprDesc", uprDesc)

        // Only the exact string 1 forces the upgrade, with no cancel button and outside touches
        // ignored; any other value, e.g. 0, gives a dismissible dialog with a cancel button.
        if (isUpgrade == "1") {
            // 强制升级
            if (!activity.isFinishing){
                mUpdateDialog
                    .setTitle(activity.getString(R.string.upgrade_tip))
                    .setMessage(uprDesc)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton(activity.getString(R.string.upgrade_ok)){
                        updateApplication(urlBuildid)
                    }
                mUpdateDialog.show()
            }
        } else {
            if (!activity.isFinishing){
                mUpdateDialog
                    .setTitle(activity.getString(R.string.upgrade_tip))
                    .setMessage(uprDesc)
                    .setCanceledOnTouchOutside(true)
                    .setPositiveButton(activity.getString(R.string.upgrade_ok)){
                        updateApplication(urlBuildid)
                    }
                    .setNegativeButton(activity.getString(R.string.upgrade_cancel)){
                        mUpdateDialog.dismiss()
                    }
                mUpdateDialog.show()
            }

        }

    }

    /**
     * 应用更新
     * @param urlBuildid 应用更新链接
     */
    fun updateApplication(urlBuildid: String) {
        LogUtil.d("urlBuildid:${urlBuildid}")
        val channel = SystemUtils.getDataInfo(activity, "eyoupay")
        // Only the channel value eweb opens the link directly; every other value goes to the store
        // branch.
        if (channel == "eweb") {
            // 官网渠道
            LogUtil.d("HD Apk Update")
            val appurl = urlBuildid
            // An empty link ends here silently, so the dialog button does nothing.
            if (StringUtils.isNullOrEmpty(appurl)) {
                return
            }
            try {
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                val content_url = Uri.parse(appurl)
                intent.data = content_url
                activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Google渠道
            LogUtil.d("Google Apk Update")
            // com.android.vending is the Google Play Store package; urlBuildid is passed through
            // unchanged.
            MarketTools.startMarket(activity, urlBuildid, "com.android.vending")
        }
    }

    /**
     * Errors are only logged, so the user sees nothing.
     */
    override fun onRequestUpGradeError(error: String) {
        LogUtil.d("upGrade error:${error}")
    }

    override fun onRequestInstallInfoTrackSuccess() {
        LogUtil.d("IntallInfoTrack Success")
    }

    override fun onRequestInstallInfoError(error: String) {
        LogUtil.d("IntallInfoTrack error:${error}")
    }

}
