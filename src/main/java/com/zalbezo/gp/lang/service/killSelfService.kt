/*
 * Restarts an app from a started service. The intent extras give the package to launch and a delay
 * in milliseconds as a string; they default to this app and zero. After the delay on the main
 * looper, it opens that package's launch activity if one exists, stops itself and kills its own
 * process.
 */
package com.zalbezo.gp.lang.service

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Process
import com.zalbezo.gp.utils.LogUtil

/**
 * 重启应用：等待 "Delayed" 毫秒后打开 "PackageName" 的启动界面，然后结束本进程。
 */
class killSelfService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val packageName = intent?.getStringExtra("PackageName") ?: this.packageName
        // A missing or non-numeric Delayed value falls back to 0, which posts the restart without
        // waiting.
        val delayed = intent?.getStringExtra("Delayed")?.toLongOrNull() ?: 0L
        LogUtil.d("killSelfService packageName:$packageName delayed:$delayed")
        Handler(Looper.getMainLooper()).postDelayed({
            val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(launchIntent)
            }
            stopSelf()
            Process.killProcess(Process.myPid())
        }, delayed)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
