/*
 * Function object that closes the tips dialog and opens the system Wi-Fi settings screen, using
 * the context and dialog state it was created with.
 */
package com.jalnoTix.Gqtc.ViewUI

import android.content.Context
import android.content.Intent
import android.provider.Settings

import androidx.compose.runtime.MutableState

private class OpenWifiSettings(
    private val context: Context,
    private val isShowDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isShowDialog.value = false
        context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }
}
