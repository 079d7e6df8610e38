/*
 * Builds a one-button message dialog. The Builder only collects the message, its color, the button
 * text and the listener. create() inflates the layout, applies only what was set, and wires the
 * button to call the listener with BUTTON_POSITIVE and then dismiss. Each create() call makes a
 * new Dialog from the same settings.
 */
package com.zalbezo.gp.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.gone

/**
 * 通用提示框: a message and one positive button. Like AlertDialog, the dialog closes after the
 * button's listener has run.
 */
class CommonDialog {
    class Builder(private val context: Context) {
        private var message: String? = null
        private var messageColor: Int? = null
        private var positiveText: String? = null
        private var positiveListener: DialogInterface.OnClickListener? = null

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setMessageColor(color: Int): Builder {
            messageColor = color
            return this
        }

        /**
         * Resolves the string resource at once through the builder's context.
         */
        fun setPositiveButton(textId: Int, listener: DialogInterface.OnClickListener): Builder =
            setPositiveButton(context.getString(textId), listener)

        fun setPositiveButton(text: String, listener: DialogInterface.OnClickListener): Builder {
            positiveText = text
            positiveListener = listener
            return this
        }

        fun create(): Dialog {
            val dialog = Dialog(context, R.style.CommonDialogStyle)
            // inflated into the dialog's content frame, so the layout's own width (280dp) holds
            dialog.setContentView(R.layout.utils_common_dialog)
            dialog.window?.attributes?.windowAnimations = R.style.DialogAnimation
            val messageTv = dialog.findViewById<TextView>(R.id.common_dialog_message_tv)
            // With no message set, the text view is hidden rather than left empty.
            if (message == null) messageTv.gone() else messageTv.text = message
            messageColor?.let { messageTv.setTextColor(it) }
            val positiveTv = dialog.findViewById<TextView>(R.id.common_dialog_positive_tv)
            // Without setPositiveButton, the button keeps the layout's text and only dismisses the
            // dialog.
            positiveText?.let { positiveTv.text = it }
            positiveTv.setOnClickListener {
                // The listener runs before dismiss, so it still sees the dialog open.
                positiveListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                dialog.dismiss()
            }
            return dialog
        }
    }
}
