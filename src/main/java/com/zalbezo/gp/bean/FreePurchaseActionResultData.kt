/*
 * Status, code and message strings, each null unless set.
 */
package com.zalbezo.gp.bean

data class FreePurchaseActionResultData(
    val status: String? = null,
    val code: String? = null,
    val message: String? = null
)
