/*
 * Callbacks for a Facebook link request: share picture, content text and URL, or an error string.
 */
package com.zalbezo.gp.floats.callback

interface OnRequestFBLinkListener {
    fun onGetFBLinkSuccess(sharePic: String, content: String, fbUrl: String)
    fun onGetFBLinkError(error: String)
}
