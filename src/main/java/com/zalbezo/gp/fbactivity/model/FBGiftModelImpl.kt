/*
 * Fetches three social gift activities (like, invite and share) from the backend and turns each
 * response into listener callbacks. Each public get method builds a string parameter map and calls
 * showLoading, then hands an OnResponseListener to HttpUtils.doRequest. That listener's suspend
 * onStart stores the repository result in one of the lateinit fields. Its onResult reads that
 * field back, dismisses loading and passes the data to the matching parse method, which picks a
 * callback by status. onError only dismisses loading, so no success or error callback reaches the
 * listener on that path.
 */
package com.zalbezo.gp.fbactivity.model

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.FBInviteListResultData
import com.zalbezo.gp.bean.FBLikeListResultData
import com.zalbezo.gp.bean.FBShareResultData
import com.zalbezo.gp.fbactivity.callback.OnRequestFBInviteListListener
import com.zalbezo.gp.fbactivity.callback.OnRequestFBLikeListListener
import com.zalbezo.gp.fbactivity.callback.OnRequestFBShareListener
import com.zalbezo.gp.network.HttpUtils
import com.zalbezo.gp.network.OnResponseListener
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils

class FBGiftModelImpl : FBGiftModel {
    /**
     * Created on first access and then reused by all three request kinds.
     */
    val fbGiftRepository: EyouRepository by lazy {
        EyouRepository()
    }
    /**
     * Each field is written in onStart and read back in onResult. Every request of the same kind
     * shares one field, so it holds whichever response was written last. Reading a field before
     * its first assignment throws UninitializedPropertyAccessException.
     */
    lateinit var fbLikeResultData: FBLikeListResultData
    lateinit var fbInviteListResultData: FBInviteListResultData
    lateinit var fbShareResultData: FBShareResultData
    override fun getFBLikeList(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        cText: String,
        onRequestFBLikeListListener: OnRequestFBLikeListListener
    ) {
        // Client credentials come from string resources, so every request carries the same
        // Client_id and Client_secret.
        val map = HashMap<String, String>()
        map["Client_id"] = activity.getString(R.string.zalbezo_id)
        map["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
        map["uid"] = sdkUid
        map["serverid"] = serverId
        map["roleid"] = roleId
        // Language is read from shared preferences under the key "lang", with "en-US" passed as
        // the default.
        map["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        map["Ctext"] = cText
        // The log shows a copy of the map without Client_secret, while the map that is sent still
        // contains it.
        LogUtil.d("getFBLikeList params:${map.filterKeys { it != "Client_secret" }}")
        // This showLoading is paired with dismissLoading in both onResult and onError, so the
        // loader is cleared on either outcome.
        onRequestFBLikeListListener.showLoading()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getFBLikeList onStart")
                fbLikeResultData = fbGiftRepository.getFBLikeList(map)
            }

            override fun onResult() {
                LogUtil.d("getFBLikeList onResult:$fbLikeResultData")
                onRequestFBLikeListListener.dismissLoading()
                // Loading is dismissed before parsing, so the loader is already gone when a
                // success, empty or error callback runs.
                parseFBLikeData(activity, fbLikeResultData, onRequestFBLikeListListener)
            }

            override fun onError() {
                onRequestFBLikeListListener.dismissLoading()
            }
        }, true)
    }

    override fun getFBInviteList(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        isInvite: Boolean,
        fbId: String,
        activeId: String,
        cText: String,
        onRequestFBInviteListListener: OnRequestFBInviteListListener
    ) {
        val map = HashMap<String, String>()
        map["Client_id"] = activity.getString(R.string.zalbezo_id)
        map["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
        map["uid"] = sdkUid
        map["serverid"] = serverId
        map["roleid"] = roleId
        map["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        map["Ctext"] = cText

        //invite save interface
        if (isInvite && !StringUtils.isNullOrEmpty(fbId)) {

            map["saveinvite"] = "1"

            map["activeid"] = activeId
            map["invitefbid"] = fbId
        }
        LogUtil.d("getFBInviteList params:${map.filterKeys { it != "Client_secret" }}")

        onRequestFBInviteListListener.showLoading()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getFBInviteList onStart")
                fbInviteListResultData = fbGiftRepository.getFBInviteList(map)
            }

            override fun onResult() {
                LogUtil.d("getFBInviteList onResult:$fbInviteListResultData")
                onRequestFBInviteListListener.dismissLoading()
                parseFBInviteData(activity, fbInviteListResultData, onRequestFBInviteListListener)
            }

            override fun onError() {
                onRequestFBInviteListListener.dismissLoading()
            }
        }, true)
    }

    override fun getFBShare(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        sharedTag: String,
        hasShared: Boolean,
        cText: String,
        onRequestFBShareListener: OnRequestFBShareListener
    ) {
        val map = HashMap<String, String>()
        map["Client_id"] = activity.getString(R.string.zalbezo_id)
        map["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)

        // Share-reward parameters are added only when sharedTag is non-empty and hasShared is
        // true; otherwise only the list fields below are sent.
        if (!StringUtils.isNullOrEmpty(sharedTag) && hasShared) {
            map["sendpack"] = sharedTag
            map["shareid"] = map.get("id").toString()
        }
        map["uid"] = sdkUid
        map["serverid"] = serverId
        map["roleid"] = roleId
        map["Ctext"] = cText
        map["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        LogUtil.d("getFBShare params:${map.filterKeys { it != "Client_secret" }}")
        onRequestFBShareListener.showLoading()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getFBShare onStart")
                fbShareResultData = fbGiftRepository.getFBShare(map)
            }

            override fun onResult() {
                LogUtil.d("getFBShare onResult:$fbShareResultData")
                onRequestFBShareListener.dismissLoading()
                parseFBShareData(activity, fbShareResultData, onRequestFBShareListener)
            }

            override fun onError() {
                onRequestFBShareListener.dismissLoading()
            }
        }, true)
    }

    /**
     * Each field is passed through toString, so a null field would reach the listener as the text
     * "null" rather than as null.
     */
    fun parseFBInviteData(
        activity: Activity,
        resultData: FBInviteListResultData,
        onRequestFBInviteListListener: OnRequestFBInviteListListener
    ) {
        // Status is matched by its string form. "2" means success, "1" means no running invite
        // activity, and any other value, such as "0" or "null", is reported as an error with its
        // code and msg.
        when (resultData.status.toString()) {
            "2" -> {

                onRequestFBInviteListListener.onGetFBInviteListSuccess(
                    resultData.id.toString(),
                    resultData.invitelang.toString(),
                    resultData.maxinvitenum.toString(),
                    resultData.invitenum.toString(),
                    resultData.explain.toString(),
                    resultData.data
                )
            }

            "1" -> {
                onRequestFBInviteListListener.onNoFBInviteActivity()
            }

            else -> {

                val msg = resultData.msg.toString()
                onRequestFBInviteListListener.onGetFBInviteListError(resultData.code.toString(), msg)
            }
        }
    }

    fun parseFBLikeData(
        activity: Activity,
        resultData: FBLikeListResultData,
        onRequestFBLikeListListener: OnRequestFBLikeListListener
    ) {
        // Only "0" and "2" are handled here. Any other status calls no listener method, although
        // loading has already been dismissed in onResult.
        when (resultData.status.toString()) {
            "0" -> {
                val msg = resultData.msg.toString()
                onRequestFBLikeListListener.onGetFBLikeListError(resultData.code.toString(), msg)
            }

            "2" -> {
                // The success callback receives the explain text, the like link and the raw data
                // list, with no count fields, unlike the invite callback.
                onRequestFBLikeListListener.onGetFBLikeListSuccess(
                    resultData.explain.toString(),
                    resultData.likelink.toString(),
                    resultData.data
                )
            }
        }
    }

    fun parseFBShareData(
        activity: Activity,
        resultData: FBShareResultData,
        onRequestFBShareListener: OnRequestFBShareListener
    ) {
        // Status uses the same mapping as the invite list. "2" gives success, "1" means no share
        // activity, and every other value goes to onGetFBShareError.
        when (resultData.status.toString()) {
            "2" -> {

                // The share success callback receives the explain text, the link, the isend flag
                // and the picture, each converted to a string.
                onRequestFBShareListener.onGetFBShareSuccess(
                    resultData.shareExplain.toString(),
                    resultData.sharelink.toString(),
                    resultData.isend.toString(),
                    resultData.sharepic.toString(),
                )
            }

            "1" -> {
                onRequestFBShareListener.onNoFBShareActivity()
            }

            else -> {
                val msg = resultData.msg.toString()
                onRequestFBShareListener.onGetFBShareError(resultData.code.toString(), msg)
            }
        }
    }
}
