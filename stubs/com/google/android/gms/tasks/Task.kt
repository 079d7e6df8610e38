// Stand-in for Google Play services' task result (com.google.android.gms.tasks): not the real library.
// It holds a finished result or the error that getResult throws.
package com.google.android.gms.tasks

class Task<T>(private val result: T?, private val exception: Exception?) {
    @Suppress("UNCHECKED_CAST")
    fun <X : Throwable> getResult(exceptionType: Class<X>): T {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) throw exception as X
            throw RuntimeException(exception)
        }
        return result as T
    }
}
