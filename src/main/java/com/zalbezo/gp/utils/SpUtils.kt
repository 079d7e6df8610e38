/*
 * Reads and writes values in one private SharedPreferences file, picking the getter or putter by
 * the runtime type of the value. The float ball's position and docking side go through these two
 * generic methods under fixed keys.
 */
package com.zalbezo.gp.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences 工具: all values live in one preferences file. The type read back follows the
 * type of the default value (String, Boolean, Int, Long or Float).
 */
object SpUtils {
    private const val SP_NAME = "eyou_sdk_sp"
    private const val FLOAT_X = "float_x"
    private const val FLOAT_Y = "float_y"
    private const val IS_RIGHT = "is_right"

    private fun getSp(context: Context): SharedPreferences =
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /**
     * The result is cast to T unchecked; a null default falls through to getString with a null
     * default.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getSpValue(context: Context, key: String, default: T): T {
        val sp = getSp(context)
        return when (default) {
            is Boolean -> sp.getBoolean(key, default)
            is Int -> sp.getInt(key, default)
            is Long -> sp.getLong(key, default)
            is Float -> sp.getFloat(key, default)
            else -> sp.getString(key, default as String?)
        } as T
    }

    fun <T> putSpValue(context: Context, key: String, value: T) {
        val editor = getSp(context).edit()
        // A null value also reaches the String branch and is stored with putString.
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value as String?)
        }
        // apply() writes to disk in the background, but the new value is visible to getSpValue at
        // once.
        editor.apply()
    }

    // 悬浮球位置
    fun getFloatX(context: Context): Float = getSpValue(context, FLOAT_X, 0f)

    fun getFloatY(context: Context): Float = getSpValue(context, FLOAT_Y, 0f)

    fun setFloatX(context: Context, x: Float) = putSpValue(context, FLOAT_X, x)

    fun setFloatY(context: Context, y: Float) = putSpValue(context, FLOAT_Y, y)

    // 悬浮球是否停靠在右边
    fun isDisplayRight(context: Context): Boolean = getSpValue(context, IS_RIGHT, false)

    /**
     * Docking defaults to false, so the left side, until a value is stored.
     */
    fun setDisplayRight(context: Context, isRight: Boolean) = putSpValue(context, IS_RIGHT, isRight)
}
