/*
 * Callbacks telling whether the install info tracking request succeeded or failed.
 */
package com.zalbezo.gp.upgrade.callback

interface OnRequestInfoTrackListener {
    fun onRequestInstallInfoTrackSuccess()

    fun onRequestInstallInfoError(error: String)
}
