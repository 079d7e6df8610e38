package com.zalbezo.gp.utils

import android.content.Context
import android.provider.Settings
import java.util.UUID

/**
 * 设备信息
 */
object DeviceUtils {
    private const val DEVICE_ID_KEY = "android_device_id"

    /**
     * The device id, made once from Settings.Secure.ANDROID_ID (a random one when the system gives
     * none) and kept under "android_device_id".
     */
    fun getAndroidId(context: Context): String {
        var deviceId = SpUtils.getSpValue(context, DEVICE_ID_KEY, "")
        if (deviceId.isEmpty()) {
            val settingId = getSettingId(context)
            deviceId = if (settingId.isEmpty()) UUID.randomUUID().toString()
            else UUID.nameUUIDFromBytes(settingId.toByteArray()).toString()
            SpUtils.putSpValue(context, DEVICE_ID_KEY, deviceId)
        }
        return deviceId
    }

    fun getSettingId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * No advertising-id service is built in; the device id stands for it.
     */
    fun getAdvertId(context: Context): String = getAndroidId(context)
}
