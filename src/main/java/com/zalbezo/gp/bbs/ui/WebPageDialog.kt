/*
 * Loads a URL into a full-screen WebView dialog as soon as the dialog is constructed. Subclasses
 * only build the URL and pass it up. Each dismissal, whether from the close view or otherwise,
 * tears the WebView down.
 */
package com.zalbezo.gp.bbs.ui

import android.app.Activity
import android.app.Dialog
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.singleClick
import com.zalbezo.gp.utils.LogUtil

/**
 * 全屏网页弹窗，构造即显示；关闭按钮关闭弹窗并释放 WebView。
 * 论坛、返利、线下活动三个页面共用。
 */
open class WebPageDialog(activity: Activity, url: String) {
    var mDialog: Dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    var mWebView: WebView
    var mCloseTv: TextView

    init {
        mDialog.setContentView(R.layout.dialog_web_page)
        mWebView = mDialog.findViewById(R.id.web)
        mCloseTv = mDialog.findViewById(R.id.tv_web_close)
        val settings = mWebView.settings
        // JavaScript and DOM storage are turned on for the hosted pages.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // 页面内的链接仍在本弹窗中打开
        mWebView.webViewClient = WebViewClient()
        mCloseTv.singleClick { mDialog.dismiss() }
        // A destroyed WebView can't load again, so showing the page again needs a new instance.
        mDialog.setOnDismissListener {
            mWebView.removeAllViews()
            mWebView.destroy()
        }
        LogUtil.d("web page url:$url")
        mWebView.loadUrl(url)
        mDialog.show()
    }
}
