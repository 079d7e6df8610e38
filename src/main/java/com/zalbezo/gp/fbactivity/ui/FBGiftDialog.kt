/*
 * Runs a three-tab dialog. Each tab asks FBGiftModel for its data with this dialog as the
 * listener, and the matching callback redraws the one shared page through showPage. showPage also
 * swaps mAction, so the single action button runs the handler of the last page loaded. The share
 * tab closes a loop: a successful Facebook share calls getShare(true), which reloads that tab
 * while claiming the reward.
 */
package com.zalbezo.gp.fbactivity.ui

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.FBInviteListResultItem
import com.zalbezo.gp.bean.FBLikeListResultItem
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.singleClick
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.facebook.FacebookManager
import com.zalbezo.gp.fbactivity.callback.OnRequestFBInviteListListener
import com.zalbezo.gp.fbactivity.callback.OnRequestFBLikeListListener
import com.zalbezo.gp.fbactivity.callback.OnRequestFBShareListener
import com.zalbezo.gp.fbactivity.model.FBGiftModel
import com.zalbezo.gp.fbactivity.model.FBGiftModelImpl
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.widget.LoadingView

/**
 * FB 礼包界面，构造即显示并加载点赞活动。
 * 点赞：打开点赞链接；邀请：保存填写的好友 FB id；分享：经 FacebookManager 分享成功后领取分享奖励。
 */
class FBGiftDialog(activity: Activity, serverId: String, roleId: String, sdkUid: String, cText: String) :
    OnRequestFBLikeListListener, OnRequestFBInviteListListener, OnRequestFBShareListener {
    var mActivity: Activity = activity
    /**
     * Role data kept from the constructor and sent with every model request.
     */
    var mServerId = serverId
    var mRoleId = roleId
    var mSdkUid = sdkUid
    var mCText = cText
    var mDialog: Dialog = Dialog(mActivity, R.style.CommonDialogStyle)
    var mFBGiftModel: FBGiftModel = FBGiftModelImpl()
    /**
     * Shown and hidden only through the listener's loading hooks.
     */
    var mLoadingView: LoadingView = LoadingView(mActivity)
    lateinit var mLikeTv: TextView
    lateinit var mInviteTv: TextView
    lateinit var mShareTv: TextView
    lateinit var mCloseTv: TextView
    lateinit var mExplainTv: TextView
    lateinit var mRewardLL: LinearLayout
    lateinit var mInviteIdEt: EditText
    lateinit var mActionTv: TextView

    //当前页的动作：打开点赞链接、保存邀请、分享
    var mAction: () -> Unit = {}

    /**
     * Order matters: initUI assigns the lateinit views, initListener wires them, and getLikeList
     * comes last to open on the like tab.
     */
    init {
        initUI()
        initListener()
        getLikeList()
    }

    fun initUI() {
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        // requestWindowFeature must come before setContentView.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_fb_gift)
        // Not cancelable, so only the close view dismisses it.
        mDialog.setCancelable(false)
        mLikeTv = mDialog.findViewById(R.id.tv_fb_gift_like)
        mInviteTv = mDialog.findViewById(R.id.tv_fb_gift_invite)
        mShareTv = mDialog.findViewById(R.id.tv_fb_gift_share)
        mCloseTv = mDialog.findViewById(R.id.tv_fb_gift_close)
        mExplainTv = mDialog.findViewById(R.id.tv_fb_gift_explain)
        mRewardLL = mDialog.findViewById(R.id.ll_fb_gift_reward)
        mInviteIdEt = mDialog.findViewById(R.id.et_fb_gift_invite_id)
        mActionTv = mDialog.findViewById(R.id.tv_fb_gift_action)
        mDialog.show()
    }

    fun initListener() {
        // Each tab click starts a new request; singleClick drops clicks within 800 ms of the last
        // accepted one.
        mLikeTv.singleClick { getLikeList() }
        // Passing false with an empty fbId and activeId only loads the invite page and saves
        // nothing.
        mInviteTv.singleClick { getInviteList(false, "", "") }
        mShareTv.singleClick { getShare(false) }
        mCloseTv.singleClick { mDialog.dismiss() }
        mActionTv.singleClick { mAction() }
    }

    fun getLikeList() {
        mFBGiftModel.getFBLikeList(mActivity, mServerId, mRoleId, mSdkUid, mCText, this)
    }

    fun getInviteList(isInvite: Boolean, fbId: String, activeId: String) {
        mFBGiftModel.getFBInviteList(mActivity, mServerId, mRoleId, mSdkUid, isInvite, fbId, activeId, mCText, this)
    }

    fun getShare(hasShared: Boolean) {
        // sharedTag is always "1" here, so whether the reward is claimed rests on hasShared alone.
        mFBGiftModel.getFBShare(mActivity, mServerId, mRoleId, mSdkUid, "1", hasShared, mCText, this)
    }

    /**
     * 显示一页：说明、奖励列表、动作按钮（text 为空时隐藏）
     */
    fun showPage(explain: String, rewards: List<String>, actionText: String, showInviteId: Boolean, action: () -> Unit) {
        mExplainTv.text = explain
        // Cleared first so that switching tabs doesn't stack rewards from earlier pages.
        mRewardLL.removeAllViews()
        rewards.forEach {
            val rewardTv = TextView(mActivity)
            rewardTv.text = it
            mRewardLL.addView(rewardTv)
        }
        if (showInviteId) mInviteIdEt.visible() else mInviteIdEt.gone()
        mActionTv.text = actionText
        // An empty actionText hides the button, yet mAction is still replaced, with a no-op on the
        // no-activity pages.
        if (actionText.isEmpty()) mActionTv.gone() else mActionTv.visible()
        mAction = action
    }

    override fun showLoading() {
        mLoadingView.show()
    }

    override fun dismissLoading() {
        mLoadingView.dismiss()
    }

    override fun onGetFBLikeListSuccess(explain: String, likeLink: String, data: MutableList<FBLikeListResultItem>) {
        // A null title shows as the text "null".
        showPage(explain, data.map { it.title.toString() }, mActivity.getString(R.string.fb_gift_like_text), false) {
            FacebookManager.openFacebookApp(mActivity, likeLink)
        }
    }

    override fun onGetFBLikeListError(code: String, msg: String) {
        // Errors only toast the message, and the page keeps its previous content.
        mActivity.toastShort(msg)
    }

    override fun onGetFBInviteListSuccess(id: String, inviteLang: String, maxInviteNum: String, inviteNum: String, explain: String, data: MutableList<FBInviteListResultItem>) {
        // The progress text comes from the string resource, filled with inviteNum and then
        // maxInviteNum.
        val count = mActivity.getString(R.string.fb_gift_invite_count_text, inviteNum, maxInviteNum)
        // Rewards read like "5: title". The action reads the field at click time, trims it and
        // sends the captured activity id; an empty field only reloads the page, since per
        // FBGiftModel the invitee is saved only when fbId is non-empty.
        showPage(explain + "\n" + count, data.map { "${it.num}: ${it.title}" }, mActivity.getString(R.string.fb_gift_invite_text), true) {
            // 保存被邀请人的 FB id，返回刷新后的邀请活动
            getInviteList(true, mInviteIdEt.text.toString().trim(), id)
        }
    }

    override fun onNoFBInviteActivity() {
        // The same empty page as the share tab: fallback text, no rewards and a hidden action.
        showPage(mActivity.getString(R.string.fb_gift_no_activity_text), listOf(), "", false) {}
    }

    override fun onGetFBInviteListError(code: String, msg: String) {
        mActivity.toastShort(msg)
    }

    override fun onGetFBShareSuccess(shareExplain: String, shareLink: String, isEnd: String, sharePic: String) {
        // 奖励已领取时不再显示分享按钮
        val actionText = if (isEnd == "1") "" else mActivity.getString(R.string.fb_gift_share_text)
        // The share result returns through FacebookManager's shared callback manager, so the host
        // must forward activity results.
        showPage(shareExplain, listOf(), actionText, false) {
            FacebookManager.shareFacebook(mActivity, shareLink, object : FacebookCallback<Sharer.Result> {
                override fun onSuccess(result: Sharer.Result) {
                    LogUtil.d("FBGift share success:${result.postId}")
                    // Reloads the share tab with hasShared true to claim the reward; cancel and
                    // error only log.
                    getShare(true)
                }

                override fun onCancel() {
                    LogUtil.d("FBGift share cancel")
                }

                override fun onError(error: FacebookException) {
                    LogUtil.d("FBGift share error:${error.message}")
                }
            })
        }
    }

    override fun onNoFBShareActivity() {
        showPage(mActivity.getString(R.string.fb_gift_no_activity_text), listOf(), "", false) {}
    }

    override fun onGetFBShareError(code: String, msg: String) {
        mActivity.toastShort(msg)
    }
}
