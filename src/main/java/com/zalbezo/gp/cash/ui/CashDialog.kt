package com.zalbezo.gp.cash.ui

import android.app.Activity
import android.net.Uri
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bbs.ui.WebPageDialog

/**
 * 返利页面，角色信息作为链接参数
 */
class CashDialog(
    activity: Activity,
    serverId: String,
    serverName: String,
    roleId: String,
    roleName: String,
    sdkUid: String,
    level: String
) : WebPageDialog(
    activity,
    Uri.parse(activity.getString(R.string.other_cash_url)).buildUpon()
        .appendQueryParameter("gameid", activity.getString(R.string.zalbezo_id))
        .appendQueryParameter("serverid", serverId)
        .appendQueryParameter("servername", serverName)
        .appendQueryParameter("roleid", roleId)
        .appendQueryParameter("rolename", roleName)
        .appendQueryParameter("uid", sdkUid)
        .appendQueryParameter("level", level)
        .build().toString()
)
