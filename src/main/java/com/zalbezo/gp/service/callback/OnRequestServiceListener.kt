/*
 * Active-info request result: the parsed ActiveInfoConfig, or an error text.
 */
package com.zalbezo.gp.service.callback

import com.zalbezo.gp.config.ActiveInfoConfig

interface OnRequestServiceListener {
    fun onRequestServiceSuccess(activeInfoConfig: ActiveInfoConfig)

    fun onRequestServiceError(error: String)
}
