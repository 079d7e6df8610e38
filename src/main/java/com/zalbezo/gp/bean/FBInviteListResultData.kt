/*
 * Invite activity result. The counters invitenum and maxinvitenum arrive as strings, not numbers.
 * Reward tiers pair num with title and status, and the tier list starts empty.
 */
package com.zalbezo.gp.bean

data class FBInviteListResultData(
    val status: String? = null,
    val code: String? = null,
    val msg: String? = null,
    val id: String? = null,
    val invitelang: String? = null,
    val maxinvitenum: String? = null,
    val invitenum: String? = null,
    val explain: String? = null,
    val data: MutableList<FBInviteListResultItem> = mutableListOf()
)

/**
 * 邀请活动的一档奖励：邀请 num 人可领取
 */
data class FBInviteListResultItem(
    val num: String? = null,
    val title: String? = null,
    val status: String? = null
)
