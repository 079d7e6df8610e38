/*
 * Handles the confirm button of the refund confirmation: it closes that dialog, reads the stored
 * order id and asks the model for the refund action, with the owning FreePurchaseActionDialog
 * receiving the result.
 */
package com.zalbezo.gp.freepurchase.ui

import android.content.DialogInterface

import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils

class RefundClickListener(private var dialog: FreePurchaseActionDialog) :
    DialogInterface.OnClickListener {
    /**
     * The parameter dialog is the confirmation dialog and shadows the constructor field, so
     * this.dialog is needed to reach the FreePurchaseActionDialog.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
        val orderId =
            SpUtils.getSpValue(this.dialog.mActivity, "googleOrderId", "")
        // A missing or empty order id ends here with a toast, and no refund request is made.
        if (StringUtils.isNullOrEmpty(orderId)) {
            this.dialog.mActivity.toastShort("OrderId is null")
            return
        }
        this.dialog.mFreePurchaseModel.getFreePurchaseAction(
            this.dialog.mActivity,
            this.dialog.mPayParam.serverId,
            this.dialog.mPayParam.roleid,
            this.dialog.mPayParam.sdkuid,
            orderId,
            this.dialog.REFUND_ACTION,
            this.dialog
        )
    }
}
