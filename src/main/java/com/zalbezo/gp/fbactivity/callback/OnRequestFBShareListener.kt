/*
 * Results of the share request: share text, link, end flag and picture, a no-activity case, or an
 * error.
 */
package com.zalbezo.gp.fbactivity.callback

interface OnRequestFBShareListener {
    fun showLoading()

    fun dismissLoading()

    /**
     * @param isEnd "1" 为分享奖励已领取
     */
    fun onGetFBShareSuccess(shareExplain: String, shareLink: String, isEnd: String, sharePic: String)

    //当前没有分享活动
    fun onNoFBShareActivity()

    fun onGetFBShareError(code: String, msg: String)
}
