/*
 * Logs messages at error, verbose and debug levels, all under the single tag LogUtil.
 */
package com.jalnoTix.Gqtc.utilities

import android.util.Log

object LogUtil {
    fun e(msg: Any?) {
        // Kotlin's toString on a null Any? yields "null", so e accepts any value, including null.
        Log.e("LogUtil", msg.toString() )
    }

    fun v(msg: String) {
        Log.v("LogUtil", msg )
    }

    fun d(msg: String) {
        Log.d("LogUtil", msg )
    }

}
