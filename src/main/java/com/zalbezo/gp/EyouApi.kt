/*
 * Public entry point that a host game calls for login, payment, sharing, language, community and
 * account screens, so the host never touches the underlying managers directly. Almost every method
 * logs its call and then hands off to a singleton manager, a dialog or an activity. State shared
 * between calls lives in SharedPreferences through SpUtils: init resets the account and float
 * flags, setAutoLoginStauts sets the account-switch flag, and later calls read flags such as the
 * BBS gate and the local currency. init is expected first; onResume, onActivityResult and
 * onDestroy must be forwarded from the host activity's lifecycle.
 */
package com.zalbezo.gp

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.adjust.AdjustMonitor
import com.zalbezo.gp.af.LaunchMonitor
import com.zalbezo.gp.bbs.ui.EyouBBSDialog
import com.zalbezo.gp.cash.ui.CashDialog
import com.zalbezo.gp.deleteaccount.ui.DeleteAccountTipsDialog
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.facebook.FacebookManager
import com.zalbezo.gp.fbactivity.ui.FBGiftDialog
import com.zalbezo.gp.floats.FloatManager
import com.zalbezo.gp.freepurchase.EyouFreePurchase
import com.zalbezo.gp.google.GoogleServiceManager
import com.zalbezo.gp.googlepay.EyouGmPayV6
import com.zalbezo.gp.googlepay.ui.MorePayActivity
import com.zalbezo.gp.im.EyouIM
import com.zalbezo.gp.lang.LanContextWrapper
import com.zalbezo.gp.lang.service.killSelfService
import com.zalbezo.gp.listener.OnActiveInfoListener
import com.zalbezo.gp.listener.OnGooglePayListener
import com.zalbezo.gp.listener.OnLoginListener
import com.zalbezo.gp.listener.OnMoreSkuDetailsListener
import com.zalbezo.gp.listener.OnPayDialogListener
import com.zalbezo.gp.listener.OnPermissionListener
import com.zalbezo.gp.listener.OnSkuDetailsListener
import com.zalbezo.gp.login.login.ui.LoginDialog
import com.zalbezo.gp.model.PayParam
import com.zalbezo.gp.network.cancelScope
import com.zalbezo.gp.offlineactivity.ui.EyouOfflineActivityDialog
import com.zalbezo.gp.permission.PermissionManager
import com.zalbezo.gp.service.EyouService
import com.zalbezo.gp.splash.ui.SplashView
import com.zalbezo.gp.upgrade.EyouUpGrade
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.MarketTools
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.SystemUtils
import com.zalbezo.gp.widget.CommonDialog
import java.io.File
import java.io.FileNotFoundException

/**
 * A stateless singleton whose methods only delegate; every method that needs per-app state
 * receives an Activity or Context and passes it on to the manager singletons.
 */
object EyouApi {
    /**
     * 初始化
     */
    fun init(activity: Activity) {
        // Start-up runs in a fixed order: Facebook, Google sign-in, the launch monitor with the
        // currency code, billing, the upgrade check and an Adjust init event, then a reset of the
        // persisted flags.
        LogUtil.d("EYOU_6.2.5.0_SDK Init")
        //FB初始化
        FacebookManager.initFacebook(activity)
        FacebookManager.hashKey(activity)
        //谷歌初始化
        GoogleServiceManager.init(activity,activity.getString(R.string.zalbezo_id))
        //AF初始化
        LaunchMonitor.getInstance(activity).init(activity.getString(R.string.currency_code))
        //初始化谷歌支付
        EyouGmPayV6.getInstance(activity).init()
        //更新检测
        EyouUpGrade.getInstance(activity).getUpGrade()
        //初始化AdjustSdk
        AdjustMonitor.getInstance(activity).track(activity.getString(R.string.adjust_sdk_init))
        //切换账号
        SpUtils.putSpValue(activity, "isChangeAccount","0")
        //游客登陆
        SpUtils.putSpValue(activity, "istour","0")
        //账号绑定
        SpUtils.putSpValue(activity, "eyou_is_bound","1")
        //悬浮球
        SpUtils.putSpValue(activity, "isFloatRemove", "0")
        // The float view is rebuilt only while the activity is still alive and the stored
        // isShowFloat flag is exactly "1"; any other value, including the default "0", leaves it
        // alone. removeView runs first so that a repeated init starts from no float view before
        // createView.
        if (!activity.isFinishing && SpUtils.getSpValue(activity, "isShowFloat", "0") == "1") {
            FloatManager.getInstance(activity).removeView()
            FloatManager.getInstance(activity).createView()
        }
    }
    /**
     * 登陆界面
     */
    fun login(activity: Activity,onLoginListener: OnLoginListener){
        LogUtil.d("EYOU_6.2.5.0_SDK Login")
        // The dialog instance is not kept, so the login outcome reaches the caller only through
        // onLoginListener.
        LoginDialog(activity,onLoginListener)
    }
    /**
     * 初始化激活接口
     */
    fun initEyouServiceInfo(activity: Activity,serverId: String,roleId: String,sdkUid: String,onActiveListener: OnActiveInfoListener){
        LogUtil.d("EYOU_6.2.5.0_SDK InitServiceInfo")
        LogUtil.d("serverId:$serverId")
        LogUtil.d("roleId:$roleId")
        LogUtil.d("sdkUid:$sdkUid")
        // The ids are only logged here; the active-info request and its callback are handled by
        // the EyouService singleton.
        EyouService.getInstance(activity).getActiveInfo(serverId,roleId,sdkUid,onActiveListener)
    }
    /**
     * 更多支付接口
     */
    fun morePay(activity: Activity,serverId: String,roleId: String,sdkUid: String,cText: String){
        LogUtil.d("EYOU_6.2.5.0_SDK More Pay")
        LogUtil.d("serverId:$serverId,roleId:$roleId,sdkUid:$sdkUid,cText$cText")
        // These four extra keys are the same ones eyouPay's web branch sets, so both paths give
        // MorePayActivity the same data.
        val intent =
            Intent(activity, MorePayActivity::class.java)
        intent.putExtra("roleId", roleId)
        intent.putExtra("serverId", serverId)
        intent.putExtra("sdkUid", sdkUid)
        intent.putExtra("cText", cText)
        activity.startActivity(intent)
    }

    /**
     * 打开客服接口
     */
    fun openCustomerService(activity: Activity,serverId: String,roleId: String,sdkUid: String){
        LogUtil.d("EYOU_6.2.5.0_SDK Open CUSTOMER")
        LogUtil.d("serverId:$serverId,roleId:$roleId,sdkUid:$sdkUid")
        // Only a token request is made here; the customer service UI is opened by EyouIM, not by
        // this method.
        EyouIM.getInstance(activity).getCustomerToken(serverId,roleId,sdkUid)

    }
    /**
     * 切换账号接口
     */
    fun setAutoLoginStauts(activity: Activity,isAuto: Boolean){
        LogUtil.d("EYOU_6.2.5.0_SDK Change Account")
        // Signs out of Google and Facebook and removes the float view. The isChangeAccount flag is
        // set to "1" here and stays that way until the next init writes "0" again. The isAuto
        // argument is not read.
        GoogleServiceManager.signOut()
        //Facebook登出
        FacebookManager.facebookLogout()
        FloatManager.getInstance(activity).removeView()
        SpUtils.putSpValue(activity, "isChangeAccount", "1")
    }
    /**
     * 分享图片
     */
    fun shareImage(context: Context,picFile: String) {
        LogUtil.d("EYOU_6.2.5.0_SDK Share Image")
        // A missing path does not throw: the user gets a short toast and nothing is shared.
        val file = File(picFile)
        if (!file.exists()) {
            toastShort(context,"file not exists")
            return
        }
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "image/*"
        try {
            // android 7.0及以上通过媒体库获取图片Uri
            val applicationInfo = context.applicationInfo
            if (applicationInfo.targetSdkVersion >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(
                    Intent.EXTRA_STREAM, MediaStore.Images.Media.insertImage(
                        context.contentResolver,
                        file.absolutePath, "pangu", null
                    )?.let { Uri.parse(it) }
                )
            } else {
                // The older path shares the raw file URI, which only works below API 24 or for
                // apps targeting an older SDK.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(picFile)))
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        // NEW_TASK is set because the caller may pass a non-Activity Context, which cannot start
        // an activity without it.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)

    }

    /**
     * 打开商店
     */
    fun goGooglePlay(activity: Activity,packageName: String) {
        LogUtil.d("EYOU_6.2.5.0_SDK Eva")
        LogUtil.d("packageName:" + packageName)
        // The Play Store package name is passed so that MarketTools can target that store app.
        MarketTools.startMarket(activity, packageName, "com.android.vending")
    }
    /**
     * 申请权限
     */
    fun requestPermission(activity: Activity,permissions: Array<String>,onPermissionListener: OnPermissionListener){
        LogUtil.d("EYOU_6.2.5.0_SDK Show Permission")
        PermissionManager.requestPermission(activity,permissions,onPermissionListener)
    }

    /**
     * 谷歌支付查询多商品价格
     */
    fun queryMoreSkuDetailsAsync(activity: Activity,skuList: ArrayList<String>,onMoreSkuDetailsListener: OnMoreSkuDetailsListener){
        LogUtil.d("EYOU_6.2.5.0_SDK Google Query More Price")
        // Batch price query; the overload below adds a currency code and uses the same listener
        // type.
        EyouGmPayV6.getInstance(activity).queryMoreSkuDetailsAsync(skuList,onMoreSkuDetailsListener)
    }
    /**
     * 谷歌支付查询单商品价格
     */
    fun querySkuDetailsAsync(activity: Activity,skuList: String,onSkuDetailsListener: OnSkuDetailsListener){
        LogUtil.d("EYOU_6.2.5.0_SDK Google Query Single Price")
        // Despite its name, skuList is a single product id for the one-item query.
        EyouGmPayV6.getInstance(activity).querySkuDetailsAsync(skuList,onSkuDetailsListener)

    }
    /**
     * 谷歌支付查询多商品价格,根据货币code查询
     */
    fun queryMoreSkuDetailsAsync(activity: Activity,skuList: ArrayList<String>,currencyCode: String,onMoreSkuDetailsListener: OnMoreSkuDetailsListener){
        LogUtil.d("EYOU_6.2.5.0_SDK Google Query More Price")
        EyouGmPayV6.getInstance(activity).queryMoreSkuDetailsAsync(skuList,currencyCode,onMoreSkuDetailsListener)
    }
    /**
     * 切换语言
     */
    fun switchLang(activity: Activity){
        LogUtil.d("EYOU_6.2.5.0_SDK Switch Lang")
        val country = LanContextWrapper.getCountry(activity)
        LogUtil.d("country:$country")
        // The check is case-sensitive: a country value of "es-MX" gets the Spanish prompt, while
        // "ES" or "en-US" get the English prompt. Both branches do the same thing once confirmed.
        if (country.contains("es", false)){
            CommonDialog.Builder(activity).setMessage(activity.getString(R.string.lang_switch_es))
                    .setMessageColor(Color.BLACK)
                    .setPositiveButton(R.string.confirm_text,
                            DialogInterface.OnClickListener { di, which ->
                                SpUtils.putSpValue(activity, "lang", "def")
                                di.dismiss()
                                val killIntent = Intent(activity, killSelfService::class.java)
                                killIntent.putExtra("PackageName", activity.packageName)
                                killIntent.putExtra("Delayed", "1000")
                                activity.startService(killIntent)
                            }).create().show()
        } else {
            CommonDialog.Builder(activity).setMessage(activity.getString(R.string.lang_switch_en))
                    .setMessageColor(Color.BLACK)
                    .setPositiveButton(R.string.confirm_text,
                            DialogInterface.OnClickListener { di, which ->
                                SpUtils.putSpValue(activity, "lang", "def")
                                di.dismiss()
                                val killIntent = Intent(activity, killSelfService::class.java)
                                killIntent.putExtra("PackageName", activity.packageName)
                                killIntent.putExtra("Delayed", "1000")
                                activity.startService(killIntent)
                            }).create().show()
        }
    }
    /**
     * 获取语言
     */
    fun getLang(activity: Activity):String{
        LogUtil.d("EYOU_6.2.5.0_SDK Get Lang")
        // Returns "es-MX" until a language is stored; after a confirmed switchLang this returns
        // "def".
        return SpUtils.getSpValue(activity, "lang", "es-MX")

    }

    /**
     * 谷歌支付
     */
    fun eyouPay(activity: Activity,payParam: PayParam){
        LogUtil.d("EYOU_6.2.5.0_SDK Google Pay")
        LogUtil.d("PayParam serverId:"+payParam.serverId)
        LogUtil.d("PayParam roleId:"+payParam.roleid)
        LogUtil.d("PayParam sdkUid:"+payParam.sdkuid)
        LogUtil.d("PayParam product:"+payParam.product)
        LogUtil.d("PayParam amount:"+payParam.amount)
        LogUtil.d("PayParam googleSku:"+payParam.googleSku)
        LogUtil.d("PayParam cpNotifyUrl:"+payParam.cpNotifyUrl)
        LogUtil.d("PayParam cText:"+payParam.ctext)
        // Validation happens before any tracking, so an invalid order fires neither the AppsFlyer
        // nor the Adjust checkout event.
        val checkParam = payParam.checkParam()
        if (!checkParam){
            toastShort(activity,"payParam is null")
            return
        }
        //AF监控支付事件
        LaunchMonitor.getInstance(activity).payPreTrack(activity.getString(R.string.currency_code),payParam.amount)
        //adjust支付事件
        AdjustMonitor.getInstance(activity).track(activity.getString(R.string.adjust_af_initiated_checkout))
        // A stored "eyoupay" value of "eweb" routes the order to the web pay screen with only the
        // role, server, uid and cText fields; the product, amount and SKU are not forwarded. Any
        // other value, including none, goes to Google Billing.
        if (SystemUtils.getDataInfo(activity,"eyoupay") == "eweb"){
            LogUtil.d("payType:morePay")
            val intent =
                Intent(activity, MorePayActivity::class.java)
            intent.putExtra("roleId", payParam.roleid)
            intent.putExtra("serverId", payParam.serverId)
            intent.putExtra("sdkUid", payParam.sdkuid)
            intent.putExtra("cText", payParam.ctext)
            activity.startActivity(intent)
        }else{
            LogUtil.d("payType:GooglePay")
            // The isGoogleBilling flag is reset to "0" each time a Google Billing purchase starts.
            SpUtils.putSpValue(activity, "isGoogleBilling","0")
            LogUtil.d("IS_GOOGLE_BILLING:0")
            // Billing is started on the UI thread so the pay flow can show UI even if the host
            // calls from a worker thread. The dialog close callback is empty, so closing is not
            // reported through it.
            activity.runOnUiThread {
                EyouGmPayV6.getInstance(activity)
                    .googlePay(payParam, object : OnPayDialogListener {
                        override fun onclose() {
                        }
                    })
            }
        }
    }
    /**
     * 谷歌预下单接口
     */
    fun eyouPrePay(activity: Activity,payParam: PayParam){
        LogUtil.d("EYOU_6.2.5.0_SDK Google Pre Order")
        LogUtil.d("PayParam serverId:"+payParam.serverId)
        LogUtil.d("PayParam roleId:"+payParam.roleid)
        LogUtil.d("PayParam sdkUid:"+payParam.sdkuid)
        LogUtil.d("PayParam product:"+payParam.product)
        LogUtil.d("PayParam amount:"+payParam.amount)
        LogUtil.d("PayParam googleSku:"+payParam.googleSku)
        LogUtil.d("PayParam cpNotifyUrl:"+payParam.cpNotifyUrl)
        LogUtil.d("PayParam cText:"+payParam.ctext)
        val checkParam = payParam.checkParam()
        if (!checkParam){
            toastShort(activity,"payParam is null")
            return
        }
        // Unlike eyouPay, the pre-order sends no tracking events and skips the web/Google routing.
        EyouGmPayV6.getInstance(activity).googlePrePay(payParam)

    }

    /**
     * 静默支付接口
     */
    fun freePurchase(activity: Activity,payParam: PayParam){
        LogUtil.d("EYOU_6.2.5.0_SDK Free Purchase")
        LogUtil.d("PayParam serverId:"+payParam.serverId)
        LogUtil.d("PayParam roleId:"+payParam.roleid)
        LogUtil.d("PayParam sdkUid:"+payParam.sdkuid)
        LogUtil.d("PayParam product:"+payParam.product)
        LogUtil.d("PayParam amount:"+payParam.amount)
        LogUtil.d("PayParam googleSku:"+payParam.googleSku)
        LogUtil.d("PayParam cpNotifyUrl:"+payParam.cpNotifyUrl)
        LogUtil.d("PayParam cText:"+payParam.ctext)
        val checkParam = payParam.checkParam()
        if (!checkParam){
            toastShort(activity,"payParam is null")
            return
        }
        // A new EyouFreePurchase is created for each call, so nothing carries over between silent
        // purchases.
        EyouFreePurchase(activity).getFreePurchaseInfo(payParam)
    }
    /**
     * 初始化支付结果回调监听
     */
    fun setOnGooglePayListener(activity: Activity,onGooglePayListener: OnGooglePayListener){
        // The listener is stored on the billing singleton that eyouPay also uses, so registering
        // it before paying gives results a receiver.
        EyouGmPayV6.getInstance(activity).setOnGooglePayListener(onGooglePayListener)
    }

    /**
     * AF及Adjust事件上报
     */
    fun track(activity: Activity,serverId: String,roleId: String,sdkUid: String,level :String,event: String){
        LogUtil.d("EYOU_6.2.5.0_SDK Track")
        // The same event name goes to the AppsFlyer tracker with role context and to Adjust alone.
        LaunchMonitor.getInstance(activity).track(serverId,roleId,sdkUid,level,event)
        AdjustMonitor.getInstance(activity).trackV2(event)
    }

    /**
     * FB礼包界面
     */
    fun startForGift(activity: Activity, serverId: String, roleId: String, sdkUid: String, cText: String){
        LogUtil.d("EYOU_6.2.5.0_SDK FBActivity")
        LogUtil.d("serverId:$serverId,roleId:$roleId,sdkUid:$sdkUid,cText$cText")
        // cText is passed to the gift dialog as it is, matching what morePay sends.
        FBGiftDialog(activity,serverId, roleId, sdkUid,cText)
    }
    /**
     * Adjust事件上报，当前为空实现
     */
    fun adjustTrack(activity: Activity,event: String){
    }

    /**
     * 返利界面
     */
    fun cashback(activity: Activity, serverId: String, serverName: String, roleId: String, roleName: String,
                 sdkUid: String,level: String){
        LogUtil.d("EYOU_6.2.5.0_SDK CashBack")
        LogUtil.d("serverId:$serverId,roleId:$roleId,sdkUid:$sdkUid,serverName$serverName,roleName$roleName,level$level")
        // Returns nothing; the rebate dialog gets all six identifiers directly.
        CashDialog(activity,serverId,serverName, roleId,roleName, sdkUid,level)
    }

    /**
     * 销毁回调接口
     */
    fun onDestroy(activity: Activity){
        LogUtil.d("EYOU_6.2.5.0_SDK onDestroy")
        // Pending network coroutines are cancelled before the billing client is torn down.
        cancelScope()
        EyouGmPayV6.getInstance(activity).onDestroy()
    }

    /**
     * Returns the stored marker, or "0" when none has been saved.
     */
    fun isCurrency(context: Context): String {
        val currency = SpUtils.getSpValue(context, "localCurrency", "0")
        LogUtil.d("currency:$currency")
        return currency

    }

    /**
     * Only an exact "1" counts as Taiwan dollars; a missing value reads as "0" and gives false.
     */
    fun isTWDCurrency(context: Context): Boolean {
        val currency = SpUtils.getSpValue(context, "localCurrency", "0")
        LogUtil.d("currency:$currency")

        //本地货币标记为"1"时视为台币
        return "1" == currency

    }

    /**
     * Defaults to "1" when no continent has been stored.
     */
    fun ContinentId(context: Context): String {
        val continentId = SpUtils.getSpValue(context, "continentId", "1")
        LogUtil.d("ContinentId:$continentId")
        return continentId

    }

    fun openBbs(activity: Activity, serverId: String, roleId: String, sdkUid: String) {
        LogUtil.d("EYOU_6.2.5.0_SDK Show Bbs")
        LogUtil.d("serverId:$serverId,roleId:$roleId,sdkUid:$sdkUid")

        // The board opens only when the stored isShowBBS flag is "1"; otherwise the user sees the
        // no-BBS toast. The ids are only logged.
        val isBBS = SpUtils.getSpValue(activity, "isShowBBS", "0")
        LogUtil.d("isShowBBS:$isBBS")
        if (isBBS == "1") {
            activity.runOnUiThread { EyouBBSDialog(activity) }
        } else {
            toastShort(activity,R.string.no_bbs_text)
        }

    }

    /**
     * Same dialog as openBbs but without the isShowBBS gate.
     */
    fun openBbsV2(activity: Activity, serverId: String, roleId: String, sdkUid: String){
        LogUtil.d("EYOU_6.2.5.0_SDK Show Bbs")
        LogUtil.d("serverId:$serverId,roleId:$roleId,sdkUid:$sdkUid")
        activity.runOnUiThread { EyouBBSDialog(activity) }
    }

    fun showOfflineActivity(activity: Activity, serverId: String, roleId: String, sdkUid: String) {
        LogUtil.d("EYOU_6.2.5.0_SDK Offline Activity")
        LogUtil.d("serverId:$serverId,roleId:$roleId,sdkUid:$sdkUid")
        // The dialog is built on the UI thread, so this call is usable from any thread.
        activity.runOnUiThread {
            EyouOfflineActivityDialog(activity, serverId, roleId, sdkUid)
        }

    }

    fun deleteAccount(activity: Activity, sdkUid: String){
        LogUtil.d("EYOU_6.2.5.0_SDK Delete Account")
        LogUtil.d("sdkUid:$sdkUid")
        // The tips dialog is built on the calling thread, unlike the BBS and offline activity
        // dialogs, so callers should already be on the UI thread.
        DeleteAccountTipsDialog(activity,sdkUid)
    }

    fun onResume(activity: Activity) {
        LogUtil.d("EYOU_6.2.5.0_SDK onResume")
        // Resuming the host activity removes any splash still attached to it.
        SplashView.dismiss(activity)

    }
    /**
     * onActivityResult
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?){
        LogUtil.d("EYOU_6.2.5.0_SDK onActivityResult")
        // Every result is forwarded to both Facebook and Google without filtering by request code.
        FacebookManager.onActivityResult(requestCode,resultCode,data)
        GoogleServiceManager.onActivityResult(requestCode,resultCode,data)
    }


}
