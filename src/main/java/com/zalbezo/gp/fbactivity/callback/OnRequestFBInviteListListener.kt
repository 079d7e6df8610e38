/*
 * Results of the invite-list request: success with activity data and reward tiers, a no-activity
 * case, or an error code and message, with loading hooks around the request.
 */
package com.zalbezo.gp.fbactivity.callback

import com.zalbezo.gp.bean.FBInviteListResultItem

interface OnRequestFBInviteListListener {
    fun showLoading()

    fun dismissLoading()

    /**
     * @param id 邀请活动 id，保存被邀请人时作为 activeid 传回
     */
    fun onGetFBInviteListSuccess(id: String, inviteLang: String, maxInviteNum: String, inviteNum: String, explain: String, data: MutableList<FBInviteListResultItem>)

    //当前没有邀请活动
    fun onNoFBInviteActivity()

    fun onGetFBInviteListError(code: String, msg: String)
}
