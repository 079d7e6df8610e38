/*
 * Declares the requests behind the like, invite and share pages. Each takes role data and cText
 * and answers through the listener passed last.
 */
package com.zalbezo.gp.fbactivity.model

import android.app.Activity
import com.zalbezo.gp.fbactivity.callback.OnRequestFBInviteListListener
import com.zalbezo.gp.fbactivity.callback.OnRequestFBLikeListListener
import com.zalbezo.gp.fbactivity.callback.OnRequestFBShareListener

/**
 * FBGiftDialog uses FBGiftModelImpl and passes itself as every listener.
 */
interface FBGiftModel {
    /**
     * 点赞活动：说明、点赞链接、奖励列表
     */
    fun getFBLikeList(activity: Activity, serverId: String, roleId: String, sdkUid: String, cText: String, onRequestFBLikeListListener: OnRequestFBLikeListListener)

    /**
     * 邀请活动；isInvite 且 fbId 不为空时同时保存被邀请人
     */
    fun getFBInviteList(activity: Activity, serverId: String, roleId: String, sdkUid: String, isInvite: Boolean, fbId: String, activeId: String, cText: String, onRequestFBInviteListListener: OnRequestFBInviteListListener)

    /**
     * 分享活动；sharedTag 不为空且 hasShared 时领取分享奖励
     */
    fun getFBShare(activity: Activity, serverId: String, roleId: String, sdkUid: String, sharedTag: String, hasShared: Boolean, cText: String, onRequestFBShareListener: OnRequestFBShareListener)
}
