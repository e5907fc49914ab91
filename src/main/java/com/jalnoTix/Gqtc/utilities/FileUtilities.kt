/*
 * Returns absolute paths to the app-specific external pictures and movies directories for the
 * given context.
 */
package com.jalnoTix.Gqtc.utilities

import android.content.Context
import android.os.Environment

object FileUtilities {

    fun getPictureDirPath(context: Context): String {
        // The !! throws NullPointerException whenever getExternalFilesDir returns null, for
        // example when shared storage is unavailable.
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath
    }
    fun getVideoDirPath(context: Context): String {
        return context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!.absolutePath
    }

}
