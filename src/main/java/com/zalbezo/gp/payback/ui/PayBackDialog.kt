/*
 * Builds a dialog that cannot be cancelled, listing pending pay-back items as one inflated row
 * each, and each row has a pay button. A tap calls EyouGmPayV6.payBack with that item's order id
 * and sku. On success, a toast shows, the row is removed, and the dialog closes once no rows
 * remain. On error, a toast shows the reason and the row stays, so the item can be tried again.
 * The row container is both the list and the count of what is left.
 */
package com.zalbezo.gp.payback.ui

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.PayBackListResultItem
import com.zalbezo.gp.ext.singleClick
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.googlepay.EyouGmPayV6
import com.zalbezo.gp.googlepay.callback.OnRequestPayBackCallbackListener
import com.zalbezo.gp.utils.LogUtil

/**
 * 补单列表：待补的商品及截止时间；支付一项即用它的订单号谷歌购买它的商品，服务端验单成功后从列表移除，
 * 全部补完时关闭。Shown as soon as it is built.
 */
class PayBackDialog(
    activity: Activity,
    serverId: String,
    roleId: String,
    sdkUid: String,
    limitTime: String,
    items: MutableList<PayBackListResultItem>
) {
    private var mActivity: Activity = activity
    private var mDialog: Dialog = Dialog(mActivity, R.style.CommonDialogStyle)
    private lateinit var mItemsLl: LinearLayout

    init {
        LogUtil.d("PayBackDialog serverId:$serverId,roleId:$roleId,sdkUid:$sdkUid,limitTime:$limitTime")
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        // Android requires requestWindowFeature before setContentView, so these two steps cannot
        // be swapped.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_pay_back)
        // The back key and outside touches do not close it. Only the close icon, or succeeding on
        // every row, closes it.
        mDialog.setCancelable(false)
        mDialog.findViewById<TextView>(R.id.tv_pay_back_time).text =
            mActivity.getString(R.string.pay_back_time_text, limitTime)
        mDialog.findViewById<ImageView>(R.id.iv_close).setOnClickListener { mDialog.dismiss() }
        mItemsLl = mDialog.findViewById(R.id.ll_pay_back_items)
        // An empty list still shows the dialog with no rows. The empty check runs only after a
        // success, so the close icon is the only way out.
        for (item in items) {
            addItem(item)
        }
        mDialog.show()
    }

    private fun addItem(item: PayBackListResultItem) {
        // Inflated against the container so its layout params fit it, but not attached yet.
        // addView attaches it after the pay listener is set.
        val row = LayoutInflater.from(mActivity).inflate(R.layout.item_pay_back, mItemsLl, false)
        row.findViewById<TextView>(R.id.tv_pay_back_name).text = item.productName + " " + item.amount
        row.findViewById<TextView>(R.id.tv_pay_back_pay).singleClick {
            EyouGmPayV6.getInstance(mActivity).payBack(item.eyOrderId.toString(), item.sku.toString(),
                object : OnRequestPayBackCallbackListener {
                    override fun onGetPayBackCallbackSuccess(receiptToken: String) {
                        mActivity.toastShort(R.string.pay_back_success_text)
                        // Removes the row captured by this closure. For example, with three rows,
                        // the third success leaves childCount at 0 and dismisses the dialog.
                        mItemsLl.removeView(row)
                        if (mItemsLl.childCount == 0) {
                            mDialog.dismiss()
                        }
                    }

                    override fun onGetPayBackCallbackError(receiptToken: String, error: String) {
                        mActivity.toastShort(mActivity.getString(R.string.pay_back_fail_text, error))
                    }
                })
        }
        mItemsLl.addView(row)
    }
}
