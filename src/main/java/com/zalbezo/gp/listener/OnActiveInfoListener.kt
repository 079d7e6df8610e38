/*
 * Success hands over an ActiveInfoConfig; failure hands over an error string.
 */
package com.zalbezo.gp.listener

import com.zalbezo.gp.config.ActiveInfoConfig

/**
 * initEyouServiceInfo 的结果回调
 */
interface OnActiveInfoListener {
    fun onActiveInfoSuccess(activeInfoConfig: ActiveInfoConfig)

    fun onActiveInfoError(error: String)
}
