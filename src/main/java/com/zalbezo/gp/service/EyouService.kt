/*
 * Gives the game one instance, made through SingletonHolder from an Activity, for the active-info
 * request. getActiveInfo hands its arguments and the stored activity to a ServiceModelImpl, then
 * logs and relays success or error to the game's listener.
 */
package com.zalbezo.gp.service

import android.app.Activity
import com.zalbezo.gp.config.ActiveInfoConfig
import com.zalbezo.gp.listener.OnActiveInfoListener
import com.zalbezo.gp.service.callback.OnRequestServiceListener
import com.zalbezo.gp.service.model.ServiceModel
import com.zalbezo.gp.service.model.ServiceModelImpl
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SingletonHolder

//单例模式
class EyouService private constructor(private val activity: Activity) {

    companion object : SingletonHolder<EyouService, Activity>(::EyouService)

    /**
     * Created once per EyouService, so every getActiveInfo call uses the same model.
     */
    private val serviceModel: ServiceModel = ServiceModelImpl()

    fun getActiveInfo(serverId: String, roleId: String, sdkUid: String, onActiveInfoListener: OnActiveInfoListener) {
        /**
         * The request uses the activity stored at construction, not one from the caller.
         */
        serviceModel.getActiveInfo(activity, serverId, roleId, sdkUid, object : OnRequestServiceListener {
            override fun onRequestServiceSuccess(activeInfoConfig: ActiveInfoConfig) {
                LogUtil.d("getActiveInfo success:$activeInfoConfig")
                onActiveInfoListener.onActiveInfoSuccess(activeInfoConfig)
            }

            override fun onRequestServiceError(error: String) {
                LogUtil.d("getActiveInfo error:$error")
                onActiveInfoListener.onActiveInfoError(error)
            }
        })
    }
}
