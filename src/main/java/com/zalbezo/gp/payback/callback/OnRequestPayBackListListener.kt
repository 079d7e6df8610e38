/*
 * Pay-back list callbacks: the pending items and a deadline text, or an error.
 */
package com.zalbezo.gp.payback.callback

import com.zalbezo.gp.bean.PayBackListResultItem

interface OnRequestPayBackListListener {
    fun onGetPayBackListSuccess(data: MutableList<PayBackListResultItem>, limitTime: String)

    fun onGetPayBackListError(error: String)
}
