package com.zalbezo.gp.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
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
        val view = LayoutInflater.from(context).inflate(R.layout.utils_material_dialog, null)
        mDialog.setContentView(view)
        mDialog.window?.attributes?.windowAnimations = R.style.DialogAnimation
        mTitleTv = view.findViewById(R.id.material_dialog_title_tv)
        mMessageTv = view.findViewById(R.id.material_dialog_message_tv)
        mPositiveTv = view.findViewById(R.id.material_dialog_positive_tv)
        mNegativeTv = view.findViewById(R.id.material_dialog_negative_tv)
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
