/*
 * Requests the pay-back list for one user as soon as an instance is built. If the list comes back
 * non-empty, it builds a PayBackDialog with the server, role and user ids. An empty list or an
 * error is only logged.
 */
package com.zalbezo.gp.payback

import android.app.Activity

import com.zalbezo.gp.bean.PayBackListResultItem
import com.zalbezo.gp.payback.callback.OnRequestPayBackListListener
import com.zalbezo.gp.payback.model.PayBackModel
import com.zalbezo.gp.payback.model.PayBackModelImpl
import com.zalbezo.gp.payback.ui.PayBackDialog
import com.zalbezo.gp.utils.LogUtil

class EyouPayBack(
    activity: Activity,
    serverId: String,
    roleId: String,
    sdkUid: String,
) : OnRequestPayBackListListener {

    var mActivity: Activity = activity
    var mServerId: String = serverId
    var mRoleId: String = roleId
    var mSdkUid: String = sdkUid

    var paybackModel: PayBackModel = PayBackModelImpl()

    /**
     * Property initializers and init blocks run in textual order, so paybackModel is already set
     * when this request fires.
     */
    init {
        initData()
    }

    fun initData() {
        paybackModel.getPayBackList(mActivity, mSdkUid, this)
    }

    override fun onGetPayBackListSuccess(data: MutableList<PayBackListResultItem>, limitTime: String) {
        LogUtil.d("onGetPayBackListSuccess")
        if (data.size > 0) {
            PayBackDialog(mActivity, mServerId, mRoleId, mSdkUid, limitTime, data)
        } else {
            LogUtil.d("PayBack Data is empty.")
        }
    }

    override fun onGetPayBackListError(error: String) {
        LogUtil.d("onGetPayBackListError:$error")
    }
}
