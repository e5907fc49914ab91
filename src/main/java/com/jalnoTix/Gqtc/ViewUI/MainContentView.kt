/*
 * Shows a live RTSP video stream from a device, with a front-camera preview above it when the view
 * model's current type is 1, and reports the connection state while the stream plays.
 * MainContentView keeps one remembered IjkVideoView and one CameraX PreviewView for as long as it
 * stays in composition. The current type decides whether the camera preview is bound or all camera
 * use cases are unbound, and it also sets the shape of the video box. The player's prepared
 * callback starts the view model's UDP task and marks the device connected. Its error callback
 * cancels that task, checks Wi-Fi and the SSID, and then either raises ConnectFailedDialog or
 * schedules a retry.
 */
package com.jalnoTix.Gqtc.ViewUI

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.view.ViewGroup
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import com.jalnoTix.Gqtc.Comm.CommTool
import com.jalnoTix.Gqtc.Config
import com.jalnoTix.Gqtc.MainActivity
import com.jalnoTix.Gqtc.R
import com.jalnoTix.Gqtc.model.DeviceViewModel
import com.jalnoTix.Gqtc.ui.theme.contextGray
import com.jalnoTix.Gqtc.ui.theme.medium14sp
import com.jalnoTix.Gqtc.utilities.LogUtil
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.rememberPermissionState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.danmaku.ijk.media.widget.IjkVideoView
import kotlin.math.pow
import kotlin.math.sqrt

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun MainContentView(deviceViewModel: DeviceViewModel,navController: NavController) {
    val context = LocalContext.current
    // The future is created once and kept, so the permission callback and the preview factory both
    // attach their listeners to the same future.
    val cameraProviderFuture = remember { mutableStateOf(ProcessCameraProvider.getInstance(context)) }
    val isRecording  = deviceViewModel.isRecording().observeAsState()
    val record_second = deviceViewModel.getRecord_second().observeAsState()
    val owner = LocalLifecycleOwner.current
    // Created with MainActivity.instance instead of the composition's context, and remembered so
    // that the factory, the callbacks and the dispose handler all work on one player instance.
    val videoView = remember { mutableStateOf( IjkVideoView(MainActivity.instance)) }
    val cameraConnect = remember { mutableStateOf(false) }
    // Setting this to true shows ConnectFailedDialog. Only the error callback sets it to true, and
    // the prepared callback and the dialog's connect button set it back to false.
    val ConnectFailView = remember { mutableStateOf(false) } //连接失败为true
    // Written from the video's layout block with the cover factor computed there. It only affects
    // drawing while the current type is 1.
    val cameraViewScale = remember{ mutableStateOf(1.0f)}
    val cameraId = remember{ mutableStateOf(0)}
    val videoViewRotaDeg = deviceViewModel.getDeg_camera().observeAsState()
    val scope = rememberCoroutineScope()
    val videoViewScale = deviceViewModel.getVideoScale().observeAsState()
    // COMPATIBLE mode makes PreviewView render through a TextureView, so the preview can sit
    // inside Compose and take view transforms.
    val cameraView = remember{
        mutableStateOf(
            PreviewView(context).apply {
                val params = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                layoutParams = params
                implementationMode = PreviewView.ImplementationMode.COMPATIBLE
            }
        )
    }

    val currentType = deviceViewModel.getCurrentType().observeAsState()

    // This callback runs only when the user answers the permission request. If permission was
    // already granted earlier, the preview factory below does the binding instead.
    val cameraPermissionState = rememberPermissionState(
        permission = Manifest.permission.CAMERA,
        onPermissionResult = { isGranted ->
            if (isGranted) {
                cameraProviderFuture.let {
                    val executor = ContextCompat.getMainExecutor(context)
                    val provider = it.value
                    provider.let {
                        it.addListener({
                            // Runs on the main executor once the future has completed, then hands
                            // the provider to bindPreview with the composition's lifecycle owner.
                            val cameraProvider = ProcessCameraProvider.getInstance(context).get()
                            bindPreview(owner, cameraView.value, cameraProvider)
                        }, executor)
                    }
                }
            }
        }
    )
    val isLeftEar = deviceViewModel.isLeftEar().observeAsState() // true左耳，false右耳

    // The key is the State holder returned by observeAsState, not its value. That holder stays the
    // same across recompositions, so this block runs when the composable enters composition and
    // not on every type change.
    LaunchedEffect(currentType){
        LogUtil.e("change==================")
        val window = MainActivity.instance.window
        val lp = window.attributes
        // The value is a fraction in 0..1 of full brightness. It is applied to the activity window
        // and is not reset on dispose.
        lp.screenBrightness = 0.9f //调整屏幕亮度
        window.attributes = lp
    }
    // Stops and releases the shared player when this composable leaves composition or the
    // lifecycle owner changes. After that, the remembered instance must not be started again.
    DisposableEffect(owner) {
        onDispose {
            videoView.value.stopPlayback()
            videoView.value.release(true)
        }
    }
    val configuration = LocalConfiguration.current
    Box(modifier = Modifier
        .padding(top = 20.dp, bottom = 20.dp), contentAlignment = Alignment.Center){
        val context = LocalContext.current
        Column(modifier = Modifier.fillMaxHeight(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center){
            when(currentType.value){
                1 -> {
                    Box(modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .background(Color.White),
                        contentAlignment = Alignment.Center){
                        // The factory runs once, when the preview enters composition. It binds
                        // straight away only if the camera permission is already granted, and
                        // otherwise it leaves binding to the permission callback.
                        AndroidView(
                            {
                                if(cameraPermissionState.status is PermissionStatus.Granted){
                                    cameraProviderFuture.let {
                                        val executor = ContextCompat.getMainExecutor(context)
                                        val provider = it.value
                                        provider.let {
                                            it.addListener({
                                                val cameraProvider = ProcessCameraProvider.getInstance(context).get()
                                                bindPreview(owner, cameraView.value, cameraProvider)
                                            }, executor)
                                        }
                                    }
                                }
                                cameraView.value
                            },
                            update = {}
                        )
                        // While permission is denied, a tappable hint is drawn over the empty
                        // preview, and tapping it launches the system permission request.
                        if(cameraPermissionState.status is PermissionStatus.Denied){
                            Text(text = "点击打开前置摄像头", style = medium14sp, color = contextGray, modifier = Modifier.clickable {
                                cameraPermissionState.launchPermissionRequest()
                            })
                        }
                    }
                }
                else -> {
                    // Every type other than 1 unbinds all camera use cases, so the front camera
                    // stops when the preview is hidden. This runs on each recomposition that takes
                    // this branch.
                    ProcessCameraProvider.getInstance(context).get().unbindAll()
                }
            }
            Spacer(modifier = Modifier.height(5.dp))
            // For type 0 the box is a square with the screen's width, and a corner radius equal to
            // the full width clamps it to a circle. For any other type it takes the remaining
            // column weight with square corners.
            Box(modifier = if(currentType.value == 0) Modifier.fillMaxWidth().height(configuration.screenWidthDp.dp).clip(
                RoundedCornerShape(configuration.screenWidthDp.dp)
            ).background(Color.Black) else Modifier.weight(1f).clip(
                RoundedCornerShape(0.dp)
            ).background(Color.Black), contentAlignment = Alignment.TopCenter){
                Box(contentAlignment = Alignment.Center) {
                    // The factory runs once. It opens RTSP through CommTool, publishes the player
                    // to the view model, configures it, attaches the listeners and starts
                    // playback.
                    AndroidView(
                        factory = { mcontext ->
                            CommTool.rtsp_open()
                            videoView.value.also { video ->
                                deviceViewModel.videoView = video
                            }
                            videoView.value.also {
                                it.setLayoutParams(
                                    ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT
                                    )
                                )
                                it.setRender(2)
                                it.setAspectRatio(1)
                                it.setVideoPath(Config.RTSP_URL)
                                it.setOptions(Config.getVideoOptions())
                            }.also { playerView ->
                                playerView.setOnPreparedListener{
                                    deviceViewModel.startUdpTask()
                                    cameraConnect.value = true
                                    ConnectFailView.value = false
                                    deviceViewModel.getDevicesIsConnected().value = true
                                    videoView.value.start()    // 到这里才算真正连接到视频流地址
                                }
                                // Every failure goes through this handler. It re-opens RTSP on the
                                // view model, stops and releases the player, cancels the UDP task,
                                // and then decides between showing the failure dialog and
                                // retrying.
                                playerView.setOnErrorListener{ mediaPlayer, i, i2 ->
                                    deviceViewModel.rtsp_open()
                                    LogUtil.e("setOnErrorListener")
                                    // Clearing this flag brings the connecting spinner back. The
                                    // spinner stays visible while the failure dialog is shown.
                                    cameraConnect.value = false
                                    mediaPlayer.stopPlayback()
                                    mediaPlayer.release(true)
                                    deviceViewModel.cancelUdpTask()
                                    // The connected flag is cleared synchronously, before the
                                    // failure dialog or the delayed retry.
                                    deviceViewModel.getDevicesIsConnected().value = false
                                    // When Wi-Fi is not enabled, no retry is scheduled and the
                                    // failure dialog is shown. Returning true marks the error as
                                    // handled.
                                    val wifiManager =  context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                                    if (wifiManager.wifiState != WifiManager.WIFI_STATE_ENABLED){
                                        ConnectFailView.value = true
                                        return@setOnErrorListener true
                                    }

                                    // The SSID check only runs when fine location is granted.
                                    // Without that permission the SSID is never read, and the
                                    // handler goes straight to the delayed retry.
                                    if (ActivityCompat.checkSelfPermission(
                                            context,
                                            Manifest.permission.ACCESS_FINE_LOCATION
                                        ) == PackageManager.PERMISSION_GRANTED ){
                                        val wifiInfo = wifiManager.connectionInfo
                                        // Only a network whose SSID starts with "gqtc", in any
                                        // case and inside the SSID's double quotes, is retried;
                                        // any other shows the failure dialog.
                                        if(!wifiInfo.ssid.lowercase().trim('"').startsWith("gqtc")){
                                            ConnectFailView.value = true
                                            return@setOnErrorListener true
                                        }
                                    }

                                    // Retry the stream after a short delay
                                    scope.launch {
                                        delay(500)
                                        mediaPlayer.release(true)
                                        mediaPlayer.setRender(2)
                                        mediaPlayer.setAspectRatio(1)
                                        mediaPlayer.setVideoPath(Config.RTSP_URL)
                                    }

                                    true
                                }
                                playerView.start()
                            }
                        },
                        update = {
                            videoView.value.start()
                        },

                        modifier = Modifier
                            .scale(
                                scaleX = if(isLeftEar.value == true) {
                                    -1F
                                }
                                else {
                                    1F
                                },
                                scaleY = 1f
                            )
                            .layout { measurable, constraints ->
                                val placeable = measurable.measure(constraints)
                                // Skips the measurement pass where both sides are zero, leaving
                                // the last factor in place. Scaling a box by its diagonal over its
                                // shorter side makes the shorter side at least as long as the
                                // diagonal, so the scaled view still covers the original box at
                                // any rotation.
                                if(placeable.width!=0 || placeable.height!=0) {
                                    // The diagonal over the shorter side, so a 400x300 view gives
                                    // sqrt(400² + 300²) = 500, divided by 300 ≈ 1.667.
                                    if (placeable.width > placeable.height) {
                                        //使用勾股定理
                                        val diagonalLine =
                                            sqrt(placeable.width.toDouble().pow(2) + placeable.height.toDouble().pow(2))
                                        val value = diagonalLine / placeable.height
                                        cameraViewScale.value = value.toFloat()
                                        LogUtil.e("value ${cameraViewScale.value}")
                                    } else {
                                        //使用勾股定理
                                        val diagonalLine =
                                            sqrt(placeable.width.toDouble().pow(2) + placeable.height.toDouble().pow(2))
                                        // e.g. 300x400 gives 500 / 300.
                                        val value = diagonalLine / placeable.width
                                        cameraViewScale.value = value.toFloat()
                                        LogUtil.e("value ${cameraViewScale.value}")
                                    }
                                }
                                // The view is placed at its measured size. The scale and rotate
                                // modifiers that follow change only how it is drawn, not the size
                                // it takes in the layout.
                                layout(placeable.width, placeable.height) {
                                    placeable.place(0, 0)
                                }
                            }
                            .scale(if (currentType.value == 1) cameraViewScale.value else 1f)
                            .scale(
                                videoViewScale.value!!
                            ).rotate(185f)
                    )
                    // The spinner shows from composition until the first successful prepare, and
                    // again after every error.
                    if(!cameraConnect.value){
                        ConnectingView()
                    }
                    if(ConnectFailView.value){
                        // The retry action is empty. The connect action hides the dialog and
                        // navigates to the "connectView" route.
                        ConnectFailedDialog(onRetry = {
                        }, onToConnect = {
                            ConnectFailView.value = false
                            navController.navigate("connectView")
                        })
                    }
                }

                // The elapsed seconds are split into minutes and seconds, and each part is
                // zero-padded when it is below 10, so 125 becomes "02:05". Minutes are not capped:
                // 6000 seconds gives "100:00".
                if(isRecording.value == true){
                    record_second.value!!.let {
                        val min = it/60
                        val second = it.mod(60)
                        Text(
                            text = "${if(min>=10){""}else{"0"}}$min:${if(second>=10){""}else{"0"}}$second",
                            color = Color.White
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun ConnectFailedDialog(onRetry: () -> Unit, onToConnect: () -> Unit){
    // The dismiss handler does nothing, so a back press or an outside tap does not close the
    // dialog. It only goes away when the caller's state changes, for example through onToConnect.
    Dialog(onDismissRequest = {

    }) {
        Box(modifier = Modifier
            .clip(RoundedCornerShape(5.dp))
            .width(300.dp)
            .background(Color.White)
            .padding(10.dp),
            contentAlignment = Alignment.TopStart) {
            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(text = stringResource(id = R.string.tip))
                Spacer(modifier = Modifier.height(10.dp))
                Text(text = stringResource(id = R.string.disconnectTip))
                Spacer(modifier = Modifier.height(20.dp))
                Row(modifier = Modifier.padding(10.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // The left action shows the exit string but calls onRetry.
                    Text(text = stringResource(id = R.string.exit), modifier = Modifier.clickable { onRetry() }, color = Color.Blue)
                    Spacer(modifier = Modifier.weight(1.0f))
                    Text(text = stringResource(id = R.string.toConnect), modifier = Modifier.clickable { onToConnect() }, color = Color.Blue)
                }
            }
        }
    }
}

@Composable
fun ConnectingView(){
    // A small spinner next to the localized connecting text with "..." appended. The clickable
    // handler on the text does nothing.
    Row(verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            contextGray, strokeWidth = 2.dp
        )
        Spacer(modifier = Modifier.width(10.dp))
        Text(
            text = "${stringResource(id = R.string.connecting)}...",
            style = medium14sp, color = contextGray, modifier = Modifier.clickable {

            }
        )
    }
}

/**
 * Binds a single Preview use case for the front-facing lens to the given lifecycle, so CameraX
 * starts and stops the camera with that owner. It is called both from the permission callback and
 * from the preview factory.
 */
private fun bindPreview(
    lifecycleOwner: LifecycleOwner,
    previewView: PreviewView,
    cameraProvider: ProcessCameraProvider
) {
    val preview = Preview.Builder().build()
    val cameraSelector = CameraSelector.Builder()
        .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
        .build()
    // The surface provider has to be set on the preview for frames to reach the PreviewView.
    preview.setSurfaceProvider(previewView.surfaceProvider)
    val camera = cameraProvider.bindToLifecycle(
        lifecycleOwner,
        cameraSelector,
        preview
    )
    // Cancels any focus and metering actions that are running on the newly bound camera.
    camera.cameraControl.cancelFocusAndMetering()
}
