/*
 * Shows a chat page in a WebView and lets that page close the screen, flag new messages and pick
 * images. onCreate inflates the layout, then initUI sets up the WebView, its file-chooser hook and
 * the "android" bridge, and after that initData builds and loads the page URL. initData puts the
 * game, server, user, role and Base64 token into a JSON object, encrypts it with AESEncode and
 * passes it as the secret query parameter. A file request from the page is held in
 * uploadMessageAboveL while the system image chooser runs. onActivityResult then returns the
 * picked URIs and clears the held callback.
 */
package com.zalbezo.gp.im.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.floats.FloatManager
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.Base64
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils

import java.net.URLEncoder

import org.json.JSONObject

/**
 * Hosts the chat page in a WebView, built from the roleId, serverId, sdkUid and token extras, and exposes
 * a JavaScript bridge to it as "android".
 */
class IMActivity : Activity() {
    /**
     * Request code for the image chooser; onActivityResult acts only on results that carry it.
     */
    companion object{
        const val FILE_CHOOSER_RESULT_CODE = 10000
    }

    /**
     * Set in initUI; initData, onDestroy and closeIM all use it, so initUI must run first.
     */
    private lateinit var mWebView: WebView

    private var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Pending file callback from the page, kept from onShowFileChooser until
     * onActivityResultAboveL answers it and sets it back to null.
     */
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null

    private var mRoleId: String = ""
    private var mServerId: String = ""
    private var mSdkUid: String = ""
    private var mToken: String = ""
    /**
     * Order matters: initData loads the URL into mWebView, which initUI assigns.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_im)
        initUI()
        initData()
    }

    fun initUI() {
        mWebView = findViewById<View>(R.id.web) as WebView
        // Remote debugging is on only for debuggable builds: the infix "and" binds tighter than
        // "!=", so the manifest flag is masked first and then compared with zero.
        WebView.setWebContentsDebuggingEnabled(0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)
        val webSettings: WebSettings = mWebView.settings
        mWebView.setWebViewClient(WebViewClient())
        mWebView.setWebChromeClient(object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // Returning true tells the WebView that the app will deliver the result through
                // this callback later.
                uploadMessageAboveL = filePathCallback
                openImageChooserActivity()
                return true
            }
        });
        webSettings.allowFileAccess = true
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        // The page is fetched from the network every time, never from the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        // Wide viewport together with overview mode zooms the page out to fit the screen width.
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(true)
        // 启用javascript
        webSettings.javaScriptEnabled = true
        // 添加js交互接口类，并起别名 android
        mWebView.addJavascriptInterface(JavaScriptInterface(), "android")
    }

    fun openImageChooserActivity() {
        // Asks for any image that can be opened as a stream; the pick comes back through
        // onActivityResult with FILE_CHOOSER_RESULT_CODE.
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE)
    }

    fun initData(){
        // A string template turns a missing extra into the text "null", while the token falls back
        // to an empty string.
        mRoleId = "${intent.getStringExtra("roleId")}"
        mServerId = "${intent.getStringExtra("serverId")}"
        mSdkUid = "${intent.getStringExtra("sdkUid")}"
        mToken = intent.getStringExtra("token") ?: ""

        val data = JSONObject()
        data.put("gameid",getString(R.string.zalbezo_id))
        data.put("serverid",mServerId)
        data.put("uid",mSdkUid)
        data.put("roleid",mRoleId)
        data.put("ctype","")
        data.put("Ctext","1")
        data.put("OS","1")
        // Kotlin's toByteArray uses UTF-8, so the token is Base64 of its UTF-8 bytes.
        data.put("token", Base64.encode(mToken.toByteArray()))
        LogUtil.d("Customer json:$data")

        val secret: String = AESEncode().encrypt(data.toString())
        // The encrypted text is URL-encoded so that characters such as "+" or "/" survive as a
        // query value.
        var url = "https://im.example/player/dist/index.html?secret=" + URLEncoder.encode(secret)
        LogUtil.d("Customer URL:$url")
        // Called from onCreate on the main thread, so runOnUiThread loads the page at once.
        runOnUiThread { mWebView.loadUrl(url) }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // Nothing is pending, for example when a result arrives after the callback was already
            // answered.
            if (null == uploadMessage && null == uploadMessageAboveL) {
                return
            }
            // A cancelled pick or a missing intent yields null, which tells the page that no file
            // was chosen.
            var result: Uri? = if (data == null || resultCode != Activity.RESULT_OK) {
                null
            } else {
                data.data
            }
            // The array callback takes priority and reads the intent itself, so result is used
            // only by the single-URI callback.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data)
            } else if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(result)
                uploadMessage = null
            }
        }
    }

    fun onActivityResultAboveL(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) {
            return
        }
        // Stays null on cancel or when there is no intent, so the page gets "no selection".
        var results: Array<Uri>? = null
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                val dataString = intent.dataString
                val clipData = intent.clipData
                if (clipData != null) {
                    results = Array(clipData.itemCount) {
                        val item = clipData.getItemAt(it)
                        item.uri
                    }
                }
                // A data URI, when present, replaces the clip list: a one-image pick that also has
                // one clip item gives a single-element array.
                if (dataString != null) results = arrayOf(Uri.parse(dataString))
            }
        }
        // Cleared after answering so the next file request starts fresh.
        uploadMessageAboveL!!.onReceiveValue(results)
        uploadMessageAboveL = null
    }

    public override fun onDestroy() {
        super.onDestroy()
        mWebView.removeAllViews()
        mWebView.destroy()
    }

    /**
     * An inner class, so the bridge can reach finish and mWebView; the page calls these methods
     * off the main thread, so UI work is posted with runOnUiThread.
     */
    inner class JavaScriptInterface {
        @JavascriptInterface
        fun closeJs() {
            LogUtil.d("IMActivity closeJs")
            finish()
        }

        @JavascriptInterface
        fun smsnotify() {
            LogUtil.d("IMActivity smsnotify")
            runOnUiThread {
                // The flag is saved first, so upUIView reads "isNews" as true when it redraws the
                // floating view.
                SpUtils.putSpValue(this@IMActivity,"isNews",true)
                FloatManager.getInstance(this@IMActivity).upUIView()
            }
        }

        @JavascriptInterface
        fun closeIM() {
            LogUtil.d("IMActivity closeIM")
            runOnUiThread {
                // The WebView is torn down here before finish; onDestroy runs the same teardown
                // afterwards.
                mWebView.removeAllViews()
                mWebView.destroy()
                finish()
            }
        }
    }
}
