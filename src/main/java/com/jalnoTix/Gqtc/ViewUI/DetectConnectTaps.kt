/*
 * Handles taps on the connect screen. Each tap requests Wi-Fi and location permissions, then
 * checks in order that Wi-Fi is on, fine location is granted and the SSID matches the device; any
 * failed check shows the tips dialog. When every check passes, it starts the view model's UDP
 * task, sets the connecting and loading flags on the main thread and polls from an IO coroutine
 * once a second. On connection it opens RTSP and replaces the connect screen with mainView; after
 * Config.retryTimeOut polls it clears the flags and shows the dialog.
 */
package com.jalnoTix.Gqtc.ViewUI

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.widget.Toast

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.core.app.ActivityCompat
import androidx.navigation.NavController

import com.jalnoTix.Gqtc.Config
import com.jalnoTix.Gqtc.MainActivity
import com.jalnoTix.Gqtc.R
import com.jalnoTix.Gqtc.model.DeviceViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private suspend fun PointerInputScope.detectConnectTaps(
    context: Context,
    viewModel: DeviceViewModel,
    rememberScope: CoroutineScope,
    isShowDialog: MutableState<Boolean>,
    connectingState: State<Boolean>,
    navController: NavController
) {
    detectTapGestures(
        onTap = {
            ActivityCompat.requestPermissions(
                MainActivity.instance,
                arrayOf(
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ),
                0
            )
            val wm =
                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (wm.wifiState != WifiManager.WIFI_STATE_ENABLED) {
                // Wi-Fi is off, so show the tips dialog; the labelled return ends only this tap's
                // handling, not the gesture detector.
                isShowDialog.value = true
                return@detectTapGestures
            }
            if (ActivityCompat.checkSelfPermission(
                    context, Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                isShowDialog.value = true
                return@detectTapGestures
            }
            if (ActivityCompat.checkSelfPermission(
                    context, Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // Only networks whose SSID starts with "gqtc", ignoring case and inside the SSID's
                // double quotes, are accepted as the device.
                if (!wm.connectionInfo.ssid.toLowerCase().trim('"')
                        .startsWith("gqtc")
                ) {
                    Toast.makeText(
                        context, context.getString(R.string.connectWifi),
                        Toast.LENGTH_SHORT
                    ).show()
                    isShowDialog.value = true
                    return@detectTapGestures
                }
            }
            viewModel.startUdpTask()
            rememberScope.launch(Dispatchers.IO) {
                launch(Dispatchers.Main) {
                    viewModel.isConnecting().value = true
                    viewModel.isShowLoadingDialog().value = true
                }
                // Poll once a second until connected or the retry limit is reached
                var timeOutCount = 0
                // The loop keeps running while the passed-in state reads true, so clearing the
                // connecting flag elsewhere also stops polling.
                while (connectingState.value == true) {
                    // For example, a limit of 10 allows about ten one-second polls before the
                    // flags are cleared and the tips dialog is shown again.
                    if (timeOutCount >= Config.retryTimeOut) {
                        launch(Dispatchers.Main) {
                            clearConnectingState(viewModel)
                            isShowDialog.value = true
                        }
                        break
                    }
                    // The counter rises on every pass, even after the device reports connected, so
                    // the limit also caps how long the loop waits for navigation.
                    timeOutCount++
                    if (viewModel.getDevicesIsConnected().value == true) {
                        val currentCenter =
                            MainActivity.navController?.currentDestination
                                ?.route
                        // If the route is null it becomes the text "null", which fails the match,
                        // so navigation happens only while connectView is showing and connecting
                        // is still set.
                        if (currentCenter.toString()
                                .contains("connectView") && viewModel.isConnecting().value == true
                        ) {
                            // UI state and navigation changes run on the main thread; popping
                            // first removes the connect screen, so going back does not return to
                            // it.
                            launch(Dispatchers.Main) {
                                viewModel.rtsp_open()
                                clearConnectingState(viewModel)
                                navController.popBackStack()
                                navController.navigate("mainView")
                            }
                        }
                    }
                    // This sets the one-second poll interval that the retry limit counts in.
                    delay(1000)
                }
            }
        })
}
