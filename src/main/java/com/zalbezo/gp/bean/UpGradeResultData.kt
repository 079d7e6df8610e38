/*
 * Switch and flag values arrive as nullable strings rather than booleans, so callers compare text.
 * uprDesc, isUpdate and urlBuildid sit beside them, all defaulting to null.
 */
package com.zalbezo.gp.bean

data class UpGradeResultData(
    val status: String? = null,
    val code: String? = null,
    val switch: String? = null,
    val isShowFloat: String? = null,
    val isShowContact: String? = null,
    val isLoginBtn: String? = null,
    val infoflag: String? = null,
    val isShowAddAccount: String? = null,
    val isCountDown: String? = null,
    val googleloginflag: String? = null,
    val uprDesc: String? = null,
    val isUpdate: String? = null,
    val urlBuildid: String? = null
)
