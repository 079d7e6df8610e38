package com.zalbezo.gp.offlineactivity.ui

import android.app.Activity
import android.net.Uri
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bbs.ui.WebPageDialog

/**
 * 线下活动页面
 */
class EyouOfflineActivityDialog(activity: Activity, serverId: String, roleId: String, sdkUid: String) : WebPageDialog(
    activity,
    Uri.parse(activity.getString(R.string.other_offline_activity_url)).buildUpon()
        .appendQueryParameter("gameid", activity.getString(R.string.zalbezo_id))
        .appendQueryParameter("serverid", serverId)
        .appendQueryParameter("roleid", roleId)
        .appendQueryParameter("uid", sdkUid)
        .build().toString()
)
