/*
 * Lazily builds one instance from the argument of the first call and ignores later arguments; a
 * volatile field with a synchronized double check guards creation.
 */
package com.zalbezo.gp.utils

/**
 * 带参数的单例: companion object : SingletonHolder<X, Activity>(::X)
 */
open class SingletonHolder<T, A>(private val creator: (A) -> T) {
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        instance?.let { return it }
        return synchronized(this) {
            instance ?: creator(arg).also { instance = it }
        }
    }
}
