/*
 * A shared Moshi instance that can build adapters for Kotlin classes by reflection, plus a helper
 * that reads a generic type argument at runtime.
 */
package com.zalbezo.gp.network

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object MoshiHelper {
    val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /**
     * 获取泛型的实际类型：object : TypeToken<T>() {}.type
     */
    abstract class TypeToken<T> {
        // Takes the first type argument of the anonymous subclass's superclass. This needs a
        // subclass such as object : TypeToken<List<X>>() {}.
        val type: Type
            get() = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
    }
}
