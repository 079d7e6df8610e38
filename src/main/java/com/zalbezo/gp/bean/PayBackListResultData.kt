/*
 * Status fields wrap a PayBackList holding the item list, empty by default, and a limitTime
 * string.
 */
package com.zalbezo.gp.bean

data class PayBackListResultData(
    val status: String? = null,
    val code: String? = null,
    val message: String? = null,
    val list: PayBackList = PayBackList()
)

data class PayBackList(
    val data: MutableList<PayBackListResultItem> = mutableListOf(),
    val limitTime: String? = null
)
