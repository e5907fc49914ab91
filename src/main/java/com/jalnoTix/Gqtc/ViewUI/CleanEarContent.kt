/*
 * Shows a live camera stream in a circular black frame, mirrored for the left ear and scaled by
 * the view model, with a recording timer over it. Device type, ear side, scale and recording state
 * come from DeviceViewModel LiveData observed as Compose state. The player's prepared and error
 * listeners write connection status back to a local flag and to the view model. One remembered
 * player instance is configured once and released when the composable leaves composition.
 */
package com.jalnoTix.Gqtc.ViewUI

import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.jalnoTix.Gqtc.Comm.UdpComm
import com.jalnoTix.Gqtc.Config
import com.jalnoTix.Gqtc.MainActivity
import com.jalnoTix.Gqtc.R
import com.jalnoTix.Gqtc.model.DeviceViewModel
import com.jalnoTix.Gqtc.ui.theme.contextGray
import com.jalnoTix.Gqtc.ui.theme.medium14sp
import com.jalnoTix.Gqtc.utilities.LogUtil
import tv.danmaku.ijk.media.widget.IjkVideoView

@Composable
fun CleanEarContent(deviceViewModel: DeviceViewModel) {
    val currentDeviceType by deviceViewModel.getCurrentType().observeAsState()
    val configuration = LocalConfiguration.current
    var cameraConnected by remember { mutableStateOf(false) }
    // remember keeps a single IjkVideoView, built from MainActivity.instance, across
    // recompositions, so the AndroidView factory configures that same object and onDispose
    // releases it.
    val videoView by remember {
        mutableStateOf(IjkVideoView(MainActivity.instance))
    }
    val isRecording by deviceViewModel.isRecording().observeAsState()
    val recordSecond by deviceViewModel.getRecord_second().observeAsState()
    val videoScale by deviceViewModel.getVideoScale().observeAsState()
    val lifecycleOwner = LocalLifecycleOwner.current
    val isLeftEar by deviceViewModel.isLeftEar().observeAsState()


    // Keyed on lifecycleOwner, so onDispose runs when this composable leaves composition or when
    // the owner changes.
    DisposableEffect(lifecycleOwner) {
        onDispose {
            // 离开组合时释放播放器
            videoView.release(true)
            LogUtil.e("onDispose")
        }
    }
    Box(
        contentAlignment = Alignment.TopCenter
    ) {

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // Height equals screen width, so the box is square, and a corner radius of the full
            // width is clamped to half the side, giving a circle; on a 360dp-wide screen the box
            // is 360 by 360dp with 180dp corners.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(configuration.screenWidthDp.dp)
                    .clip(RoundedCornerShape(configuration.screenWidthDp.dp)) // 裁剪为圆形
                    .background(Color.Black), contentAlignment = Alignment.Center
            ) {
                val context = LocalContext.current
               // A scaleX of -1 mirrors the picture horizontally for the left ear, and a null ear
               // value is shown unmirrored, like the right ear. videoScale must already hold a
               // value at first composition, or the !! throws.
               val videoModifier = Modifier.scale(
                    scaleX =
                        when (isLeftEar) {
                            true -> -1f
                            false -> 1f
                            null -> 1f
                        }, scaleY = 1f
                ).scale(videoScale!!)
                // factory runs once when the view enters composition and update is empty, so later
                // state changes reach the player only through videoModifier.
                AndroidView(
                    factory = {
                        videoView.apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            // All settings, the stream path from Config.RTSP_URL and the options
                            // are applied before start() at the end, so playback begins with this
                            // configuration.
                            setRender(2)
                            setAspectRatio(1)
                            setVideoPath(Config.RTSP_URL) // 设置视频 URL
                            setOptions(Config.getVideoOptions())
                            setRotation180(true)
                            // Once the stream is prepared, the UDP send and receive threads are
                            // started and both connection flags are set true, which hides the
                            // not-connected text below.
                            setOnPreparedListener {
                                UdpComm.getInstance(Config.SERVER_IP, Config.PROT).initSendRecvThread()
                                LogUtil.e("setOnPreparedListener")
                                cameraConnected = true
                                deviceViewModel.getDevicesIsConnected().value = true
                            }
                            // On error both flags are cleared, and playback is stopped and started
                            // again at once as a retry; returning true reports the error as
                            // handled.
                            setOnErrorListener { view, what, extra ->
                                LogUtil.e("setOnErrorListener")
                                cameraConnected = false
                                deviceViewModel.getDevicesIsConnected().value = false
                                view.stopPlayback()
                                view.start()

                                true
                            }
                            setScale(1.2f)
                            start()
                        }
                    },
                    modifier = videoModifier,
                    update = {}
                )

                // Shown before the first prepare and again after every error, until a later
                // prepare sets the flag back to true.
                if (!cameraConnected) {
                    Text(
                        text = stringResource(R.string.isnotconnect),
                        modifier = Modifier.clickable {},
                        color = contextGray,
                        style = medium14sp

                    )
                }
            }
        }
        // recordSecond is split into minutes and seconds, each padded to two digits, so 125
        // becomes "02:05" and 6000 becomes "100:00". It must be non-null whenever isRecording is
        // true, or the !! calls throw.
        if (isRecording == true) {
            Text(
                text = "${
                    if (recordSecond!! / 60 < 10) "0" else ""
                }${
                    recordSecond!! / 60
                }:${
                    (if (recordSecond!!.mod(60) < 10) "0" else "")
                }${recordSecond!!.mod(60)}",
                color = Color.White
            )
        }
    }


}
