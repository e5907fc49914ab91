/*
 * A broadcast receiver whose onReceive ignores every intent it is given.
 */
package com.jalnoTix.Gqtc.Receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ApkInstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
