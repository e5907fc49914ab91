/*
 * Shows the screen that connects the app to a device over Wi-Fi and, once the device answers,
 * moves on to the main view. On first composition a LaunchedEffect runs a chain of gates
 * (first-run privacy dialog, location permission, Wi-Fi enabled, an SSID containing "gqtc"). If
 * all pass, it starts the view model's UDP task and polls getDevicesIsConnected once a second.
 * Tapping the pulsing icon runs a similar poll, or opens ConnectTipsDialog when the SSID does not
 * match. Both paths share state through the view model's isConnecting and isShowLoadingDialog
 * LiveData: clearing isConnecting ends a poll, and isShowLoadingDialog drives the spinner dialog.
 */
package com.jalnoTix.Gqtc.ViewUI

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.provider.Settings
import android.widget.Toast
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.core.app.ActivityCompat
import androidx.navigation.NavController
import com.jalnoTix.Gqtc.Config
import com.jalnoTix.Gqtc.MainActivity
import com.jalnoTix.Gqtc.R
import com.jalnoTix.Gqtc.model.DeviceViewModel
import com.jalnoTix.Gqtc.ui.theme.contextGreen
import com.jalnoTix.Gqtc.ui.theme.medium16sp
import com.jalnoTix.Gqtc.ui.theme.medium18sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Local state holds the tips-dialog flag, the privacy flag and the pulse direction. Connection
 * progress lives in the view model, so both the startup loop and the tap loop stop as soon as
 * either one clears isConnecting.
 */
@SuppressLint("MissingPermission")
@Composable
fun DeviceConnectView(viewModel: DeviceViewModel, navController: NavController) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    var isShowDialog by remember {
        mutableStateOf(false)
    }
    // Observed copy of isConnecting. Only the tap-started loop reads it; the startup loop reads
    // the LiveData directly.
    val isConnecting = viewModel.isConnecting().observeAsState()
    val privacyState = remember {
        mutableStateOf(false)
    }
    // privacyState stays a named MutableState so the same object can be handed to PrivacyContent,
    // which can then change isShowPrivacy.
    var isShowPrivacy by privacyState

    var isStart by remember {
        mutableStateOf(true)
    }

    // Pulses the connect icon by flipping the target size each time the animation ends
    val imageAnimation = animateDpAsState(targetValue = if (isStart) 180.dp else 185.dp,
        finishedListener = {
            isStart = !isStart
        })

    val showLoading = viewModel.isShowLoadingDialog().observeAsState()

    // Keyed on Unit, so it runs once when the screen enters composition and is not restarted by
    // recomposition. Every early return leaves the screen idle until the user taps the icon.
    LaunchedEffect(Unit) {
        // Changing the target from 180 to 185 dp starts the first pulse; after that the finished
        // listener keeps flipping it.
        isStart = !isStart

        val share = MainActivity.instance.getSharedPreferences("config", Context.MODE_PRIVATE)
        // A missing key counts as a first run, so a fresh install shows the privacy dialog and
        // skips auto-connect for this entry.
        val isFirst = share.getBoolean("isFirst", true)
        if (isFirst) {
            isShowPrivacy = true

            return@LaunchedEffect
        }

        val wifiManager =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        // Without fine location the effect stops silently, with no toast and no permission
        // request. The tap path does not make this check.
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return@LaunchedEffect
        }

        // The tap path skips this Wi-Fi state check and goes straight to the SSID test.
        if (wifiManager.wifiState != WifiManager.WIFI_STATE_ENABLED) {
            Toast.makeText(context, context.getString(R.string.isnotconnect), Toast.LENGTH_SHORT)
                .show()
            return@LaunchedEffect
        }
        val ssid = wifiManager.connectionInfo.ssid
        // The match is case-insensitive and by substring, so a quoted SSID such as "Gqtc8xx-12345"
        // passes. Any network name lacking those four letters shows the connectWifi toast instead.
        if (!ssid.lowercase().contains("gqtc", true)) {
            Toast.makeText(context, context.getString(R.string.connectWifi), Toast.LENGTH_SHORT)
                .show()
            return@LaunchedEffect
        }
        //开启连接
        viewModel.startUdpTask()
        // The loop below runs only while this is true, so it must be set before entering;
        // otherwise the first check would break out at once.
        viewModel.isConnecting().value = true

        viewModel.isShowLoadingDialog().value = true

        // count counts one-second polls. With a retryTimeOut of 10, the tenth poll is the last,
        // and the next pass, about ten seconds in, hides the spinner and gives up.
        var count = 0
        while (true) {
            // The loop runs only while isConnecting stays true, so anything that clears it ends
            // polling. This includes the timeout branch and the success branch below. It reads the
            // LiveData itself: observed state stays stale while the entry is not yet started.
            if (viewModel.isConnecting().value == true) {
                if (count >= Config.retryTimeOut) {
                    //连接失败
                    launch(Dispatchers.Main) {
                        viewModel.isShowLoadingDialog().value = false
                        viewModel.isConnecting().value = false
                    }
                    break
                }
                count++
                if (viewModel.getDevicesIsConnected().value == true) {
                    // Success acts only while connectView is the current route. Otherwise nothing
                    // changes and the loop keeps polling until isConnecting is cleared or the
                    // timeout is reached.
                    if (MainActivity.navController?.currentDestination?.route.toString()
                            .contains("connectView")
                    ) {
                        viewModel.rtsp_open()
                        viewModel.isShowLoadingDialog().value = false

                        // Clearing isConnecting is what ends this loop: there is no break here, so
                        // the next pass after the one-second delay takes the else branch.
                        viewModel.isConnecting().value = false
                        // Popping first removes the connect screen from the back stack, so going
                        // back from mainView does not return here.
                        navController.popBackStack()
                        navController.navigate("mainView")
                    }

                }

                delay(1000)
            } else {
                break
            }

        }


    }

    Surface(modifier = Modifier.fillMaxSize()) {
        Box(
            contentAlignment = Alignment.TopCenter,
            modifier = Modifier.fillMaxSize()
        ) {
            Image(
                painter = painterResource(R.mipmap.bg),
                contentDescription = "bg",
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
            Image(
                painter = painterResource(R.mipmap.icon_connncted),
                contentDescription = "connect",
                modifier = Modifier
                    .size(imageAnimation.value)
                    .offset(0.dp, 250.dp)
                    .pointerInput(Unit) {
                        detectTapGestures(onTap = {
                            val wifiManager =
                                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                            if (!wifiManager.connectionInfo.ssid.lowercase().contains("gqtc", true)) {
                                isShowDialog = true
                            } else {
                                viewModel.startUdpTask()
                                viewModel.isConnecting().value = true
                                viewModel.isShowLoadingDialog().value = true
                                // This scope belongs to the composable, so leaving the screen
                                // cancels the loop. Each tap that passes the SSID check launches a
                                // separate loop.
                                coroutineScope.launch {
                                    var count = 0
                                    // Unlike the startup loop, this one reads the observed state,
                                    // breaks right after success and does not check the current
                                    // route.
                                    while (isConnecting.value == true) {
                                        if (count >= Config.retryTimeOut) {
                                            viewModel.isShowLoadingDialog().value = false
                                            viewModel.isConnecting().value = false
                                            break
                                        }
                                        count++
                                        if (viewModel.getDevicesIsConnected().value == true) {
                                            viewModel.rtsp_open()
                                            viewModel.isShowLoadingDialog().value = false
                                            viewModel.isConnecting().value = false
                                            navController.popBackStack()
                                            navController.navigate("mainView")
                                            break
                                        }
                                        delay(1000)
                                    }
                                }
                            }
                        })

                    }
            )
            Image(
                painter = painterResource(R.mipmap.icon_logo),
                contentDescription = "logo",
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .offset(0.dp, (-150).dp)
            )

            if (isShowDialog) {
                // Confirming hides the dialog and opens the system Wi-Fi settings screen.
                ConnectTipsDialog(onCalBack = {
                    isShowDialog = false
                    context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                })

            }

            if (showLoading.value == true) {
                // Dismissing hides only the spinner. isConnecting stays true, so polling goes on
                // and a later success still navigates.
                Dialog(onDismissRequest = { viewModel.isShowLoadingDialog().value = false }) {
                    Box(
                        contentAlignment = Alignment.Center,
                        modifier = Modifier
                            .size(100.dp)
                            .background(Color.White, RoundedCornerShape(10.dp))
                    ) {
                        CircularProgressIndicator()
                    }
                }
            }
        }

        when (isShowPrivacy) {
            // The empty dismiss handler means back and outside taps cannot close this dialog. Only
            // Agree or the policy link in PrivacyContent hides it; Refuse closes the app.
            true -> Dialog(onDismissRequest = {}) {
                Card(
                    modifier = Modifier
                        .width(295.dp)
                        .height(367.dp)
                ) {
                    PrivacyContent(privacyState)
                }
            }

            false -> {}
        }

    }





}

/**
 * Stateless card listing four connection steps. Its only action is the button, which calls
 * onCalBack and leaves hiding the card to the caller.
 */
@Composable
fun ConnectTipsDialog(onCalBack: () -> Unit) {
    // This is not a Dialog window: the caller draws it inline inside its top-centred Box, so this
    // offset moves it down 95 dp from the top edge.
    Card(
        modifier = Modifier
            .width(295.dp)
            .height(367.dp)
            .offset(y = 95.dp)
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            Column(modifier = Modifier.padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = stringResource(id = R.string.connectToDevices),
                    style = medium18sp
                )
                Spacer(modifier = Modifier.height(42.dp))
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Image(
                        painter = painterResource(id = R.mipmap.icon_power),
                        contentDescription = "power",
                        Modifier
                            .size(30.dp)
                            .padding(3.dp)
                    )
                    Text(
                        text = "1.${stringResource(id = R.string.longPressThePowerKey)}",
                        style = medium16sp
                    )
                }
                Spacer(modifier = Modifier.height(10.dp))
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Image(
                        painter = painterResource(id = R.mipmap.icon_wifi),
                        contentDescription = "wifi",
                        Modifier
                            .size(30.dp)
                            .padding(3.dp)
                    )
                    Text(
                        text = "2.${stringResource(id = R.string.openWIfiSetting)}",
                        style = medium16sp
                    )
                }
                Spacer(modifier = Modifier.height(10.dp))
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    Image(
                        painter = painterResource(id = R.mipmap.icon_setting),
                        contentDescription = "setting",
                        Modifier
                            .size(30.dp)
                            .padding(3.dp)
                    )
                    // The sample SSID matches the case-insensitive "gqtc" test in
                    // DeviceConnectView, so a network with this name passes both the startup and
                    // tap checks.
                    Text(
                        text = "3.${stringResource(id = R.string.connectToWifi)}：\r\n  Gqtc8xx-XXXXX",
                        style = medium16sp
                    )
                }
                Spacer(modifier = Modifier.height(10.dp))
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = "",
                        Modifier
                            .size(30.dp)
                            .padding(3.dp),
                        tint = Color(0xFFBED49B)
                    )
                    Text(
                        text = "4.${stringResource(id = R.string.returnToApp)}",
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = medium16sp
                    )
                }
                Spacer(modifier = Modifier.weight(1f))
            }

            // Aligned to the bottom of the Box, the button sits over the card's lower edge
            // independently of the Column above, at 80% of the card width.
            Button(
                onClick = { onCalBack() },
                modifier = Modifier
                    .fillMaxWidth(0.8f)
                    .padding(bottom = 20.dp)
                    .align(Alignment.BottomCenter),
                shape = RoundedCornerShape(18.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = contextGreen)
            ) {
                Text(text = stringResource(id = android.R.string.ok))
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun DefaultPreview() {
}
