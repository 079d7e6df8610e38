/*
 * Shared string constants that other SDK code compares against.
 */
package com.zalbezo.gp.utils

object Constant {
    // 游客绑定手机
    const val ZALBEZO_TOURIST_BIND_MOBILE = "1"
}
