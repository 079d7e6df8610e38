/*
 * Status, code, msg and uid, each a nullable string defaulting to null.
 */
package com.zalbezo.gp.bean

data class EyouRegResultData(
    val status: String? = null,
    val code: String? = null,
    val msg: String? = null,
    val uid: String? = null
)
