package com.zalbezo.gp.bbs.ui

import android.app.Activity
import android.net.Uri
import com.zalbezo.eyousdklib.R

/**
 * 游戏社区（论坛）页面
 */
class EyouBBSDialog(activity: Activity) : WebPageDialog(
    activity,
    Uri.parse(activity.getString(R.string.other_bbs_url)).buildUpon()
        .appendQueryParameter("gameid", activity.getString(R.string.zalbezo_id))
        .build().toString()
)
