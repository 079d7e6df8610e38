/*
 * Like activity result with explain text, likelink and reward tiers; data starts as an empty
 * mutable list, and every string field may be null.
 */
package com.zalbezo.gp.bean

data class FBLikeListResultData(
    val status: String? = null,
    val code: String? = null,
    val msg: String? = null,
    val explain: String? = null,
    val likelink: String? = null,
    val data: MutableList<FBLikeListResultItem> = mutableListOf()
)

/**
 * 点赞活动的一档奖励
 */
data class FBLikeListResultItem(
    val id: String? = null,
    val title: String? = null,
    val status: String? = null
)
