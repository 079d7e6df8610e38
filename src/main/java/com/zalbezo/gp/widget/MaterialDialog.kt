package com.zalbezo.gp.widget

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.visible

/**
 * 提示框: title, message, a positive button and an optional negative button (hidden until set).
 * The buttons only run their lambdas; closing is up to the caller.
 */
class MaterialDialog(context: Context) {
    private val mDialog: Dialog = Dialog(context, R.style.CommonDialogStyle)
    private val mTitleTv: TextView
    private val mMessageTv: TextView
    private val mPositiveTv: TextView
    private val mNegativeTv: TextView

    init {
        // inflated into the dialog's content frame, so the layout's own width (280dp) holds
        mDialog.setContentView(R.layout.utils_material_dialog)
        mDialog.window?.attributes?.windowAnimations = R.style.DialogAnimation
        mTitleTv = mDialog.findViewById(R.id.material_dialog_title_tv)
        mMessageTv = mDialog.findViewById(R.id.material_dialog_message_tv)
        mPositiveTv = mDialog.findViewById(R.id.material_dialog_positive_tv)
        mNegativeTv = mDialog.findViewById(R.id.material_dialog_negative_tv)
    }

    fun setTitle(title: String): MaterialDialog {
        mTitleTv.text = title
        return this
    }

    fun setMessage(message: String): MaterialDialog {
        mMessageTv.text = message
        return this
    }

    fun setCanceledOnTouchOutside(cancel: Boolean): MaterialDialog {
        mDialog.setCanceledOnTouchOutside(cancel)
        return this
    }

    fun setPositiveButton(text: String, listener: () -> Unit): MaterialDialog {
        mPositiveTv.text = text
        mPositiveTv.setOnClickListener { listener() }
        return this
    }

    fun setNegativeButton(text: String, listener: () -> Unit): MaterialDialog {
        mNegativeTv.text = text
        mNegativeTv.setOnClickListener { listener() }
        mNegativeTv.visible()
        return this
    }

    fun show() {
        mDialog.show()
    }

    fun dismiss() {
        mDialog.dismiss()
    }
}
