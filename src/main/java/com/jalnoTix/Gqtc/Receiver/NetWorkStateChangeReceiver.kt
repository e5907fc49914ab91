/*
 * Reacts to every broadcast it is given by calling CommTool.rtsp_open and then logging, without
 * reading the context or intent.
 */
package com.jalnoTix.Gqtc.Receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.jalnoTix.Gqtc.Comm.CommTool
import com.jalnoTix.Gqtc.utilities.LogUtil

class NetWorkStateChangeReceiver:BroadcastReceiver()
{
    override fun onReceive(context: Context?, intent: Intent?) {
        CommTool.rtsp_open()
        LogUtil.e("")
    }
}
