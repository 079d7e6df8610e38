/*
 * Shows a payment page in a WebView, built from the serverId, roleId, sdkUid and cText extras of
 * the launching intent. onCreate calls initUI, which reads the extras, sets up the WebView and its
 * clients and starts the load, then initListener wires the close button. The WebViewClient routes
 * each navigation: payment app schemes go to an external app, sms: links go to handleSMSLink, one
 * host is reloaded with a Referer header, and anything else loads in place. The page can close the
 * activity through the "ncp" JavaScript object, and Back walks WebView history first.
 */
package com.zalbezo.gp.googlepay.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Checkable
import android.widget.ImageView
import android.widget.ProgressBar
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

class MorePayActivity : Activity() {

    private var mRoleId = ""
    private  var mServerId = ""
    private  var mSdkUid = ""
    private  var mCText = ""
    private lateinit var mWebView: WebView
    private  lateinit var mCloseIv: ImageView
    private  lateinit var mWebPb: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_more_pay)
        initUI()
        initData()
        initListener()
    }

    fun initUI() {
        // getStringExtra returns null for a missing extra, and null.toString() gives the text
        // "null", which then goes into the query string.
        mServerId = intent.getStringExtra("serverId").toString()
        mRoleId = intent.getStringExtra("roleId").toString()
        mSdkUid = intent.getStringExtra("sdkUid").toString()
        mCText = intent.getStringExtra("cText").toString()
        mWebView = findViewById(R.id.web)
        mCloseIv = findViewById(R.id.iv_close)
        mWebPb = findViewById(R.id.web_progress)
        // Infix and binds tighter than !=, so remote debugging of web contents is on only when the
        // manifest marks the app debuggable.
        WebView.setWebContentsDebuggingEnabled(0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)
        val settings = mWebView.settings
        settings.allowFileAccess = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.setSupportZoom(true)
        settings.javaScriptEnabled = true
        // Pages get a global "ncp" object whose one exposed method is closeJs.
        mWebView.addJavascriptInterface(JavaScriptInterface(), "ncp")

        mWebView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                toastShort(getString(R.string.network_error_text))
                super.onReceivedError(view, request, error)
            }
            override fun onPageFinished(view: WebView?, url: String?) {
                mWebPb.gone()
                // Turns automatic image loading back on after a page finishes if it was off.
                if (!mWebView.settings.loadsImagesAutomatically) {
                    mWebView.settings.loadsImagesAutomatically = true
                }
                super.onPageFinished(view, url)
            }
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                mWebPb.visible()
                super.onPageStarted(view, url, favicon)
            }
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // The progress bar is shown on every intercepted navigation, including ones handed
                // to other apps.
                mWebPb.visible()
                // Payment app schemes are handed to the installed client app
                if (url!!.startsWith("weixin:") || url.startsWith("alipayqr:") || url.startsWith("alipays:")) {
                    try {
                        LogUtil.d("启动微信客户端-------")
                        startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
                    } catch (e: ActivityNotFoundException) {
                        toastShort("请检查是否安装客户端")
                        mWebView.reload()
                        mWebView.removeAllViews()
                        mWebView.destroy()
                        finish()
                    }
                    return true
                } else if (url.startsWith("sms:")) {
                    handleSMSLink(url)
                    return true
                } else if (url.startsWith("https://wx.tenpay.com")) {
                    // Returning true cancels the original load, and the same URL is loaded again
                    // with the extra Referer header.
                    val extraHeaders: MutableMap<String, String> = HashMap()
                    extraHeaders["Referer"] = "http://webshop.merchant.example"
                    view!!.loadUrl(url, extraHeaders)
                    return true
                }
                LogUtil.d("http-------")
                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                mWebPb.progress = newProgress
                super.onProgressChanged(view, newProgress)
            }
        }

        // Values are joined into the query without URL encoding, so cText and the ids go in
        // exactly as received.
        val url = ("https://mpay.paygate.example/index.php/Home/Index/index?gameid="
                + getString(R.string.zalbezo_id) + "&serverid=" + mServerId + "&uid=" + mSdkUid
                + "&roleid=" + mRoleId + "&ctype=1&Ctext=" + mCText)
        LogUtil.d("morePay url:$url")
        mWebView.loadUrl(url)
    }

    fun initData() {

    }

    fun initListener() {
        // Ignore repeated clicks within 800 ms
        mCloseIv.setOnClickListener { view ->
            val curClickTime = System.currentTimeMillis()
            // Checkable views skip the time check. Otherwise, with a last click at 1000 ms and a
            // new one at 1500 ms, the gap of 500 is not over 800, so the click is ignored.
            if (curClickTime - view.getLastClickTime() > 800 || view is Checkable) {
                view.setLastClickTime(curClickTime)
                // finish only schedules the end of the activity, so the WebView is still usable
                // for the teardown calls that follow.
                finish()
                mWebView.reload()
                mWebView.removeAllViews()
                mWebView.destroy()
            }
        }
    }

    fun handleSMSLink(url: String) {
        val sendIntent = Intent(Intent.ACTION_SENDTO)
        // Splitting "sms:12345?body=hi" on ':' or '?' gives ["sms","12345","body=hi"], so index 1
        // is the number. Plain "sms:" gives ["sms",""], which takes the empty-number branch.
        val number = url.split(Regex("[:?]")).toTypedArray()[1]
        if (!TextUtils.isEmpty(number)) {
            sendIntent.data = Uri.parse("smsto:$number")
        } else {
            sendIntent.data = Uri.parse("smsto:")
        }
        if (url.contains("body=")) {
            // "sms:1?body=a%20b" yields "a%20b", which decodes to "a b". Only the text between the
            // first "body=" and any later one is kept.
            var body = url.split("body=").toTypedArray()[1]
            try {
                body = URLDecoder.decode(body, "UTF-8")
            } catch (e1: UnsupportedEncodingException) {
                e1.printStackTrace()
            }
            if (!TextUtils.isEmpty(body)) {
                sendIntent.putExtra("sms_body", body)
            }
        }
        // resolveActivity is null when no installed app handles SENDTO, so a toast is shown
        // instead of starting the intent.
        if (sendIntent.resolveActivity(packageManager) != null) {
            startActivity(sendIntent)
        } else {
            toastShort("No SMS app found.")
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps through WebView history with the cache off, and only falls through to
            // default handling when there is no history left.
            if (mWebView.canGoBack()) {
                mWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
                mWebView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    inner class JavaScriptInterface {
        @JavascriptInterface
        fun closeJs() {
            LogUtil.d("MorePayActivity closeJs")
            // JavaScript interface calls arrive on a WebView background thread, so the teardown is
            // posted to the UI thread.
            runOnUiThread {
                finish()
                mWebView.reload()
                mWebView.removeAllViews()
                mWebView.destroy()
            }
        }
    }
}
