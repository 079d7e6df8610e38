/*
 * Results of the like-list request: explanation, like link and reward tiers, or an error code and
 * message.
 */
package com.zalbezo.gp.fbactivity.callback

import com.zalbezo.gp.bean.FBLikeListResultItem

interface OnRequestFBLikeListListener {
    fun showLoading()

    fun dismissLoading()

    fun onGetFBLikeListSuccess(explain: String, likeLink: String, data: MutableList<FBLikeListResultItem>)

    fun onGetFBLikeListError(code: String, msg: String)
}
