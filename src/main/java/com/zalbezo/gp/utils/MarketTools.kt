package com.zalbezo.gp.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * 应用商店跳转
 */
object MarketTools {
    private const val GOOGLE_PLAY = "com.android.vending"

    /**
     * Opens the package's page in the store app when it is installed, else the store's web page.
     */
    fun startMarket(context: Context, packageName: String, storePackage: String) {
        val intent = if (PackageUtils.isAppInstalled(context, storePackage)) {
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")).setPackage(storePackage)
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
        }
        context.startActivity(intent)
    }

    fun startGooglePlay(context: Context, packageName: String) {
        startMarket(context, packageName, GOOGLE_PLAY)
    }
}
