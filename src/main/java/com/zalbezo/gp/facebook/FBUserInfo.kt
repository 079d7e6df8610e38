package com.zalbezo.gp.facebook

/**
 * Facebook用户信息（Graph "me" 的字段）
 */
data class FBUserInfo(
    val id: String? = null,
    val name: String? = null,
    val first_name: String? = null,
    val last_name: String? = null,
    val email: String? = null
)
