/*
 * Status, msg, uid and eyou_is_bound, all nullable with null defaults.
 */
package com.zalbezo.gp.bean

data class GoogleLoginResultData(
    val status: String? = null,
    val msg: String? = null,
    val uid: String? = null,
    val eyou_is_bound: String? = null
)
