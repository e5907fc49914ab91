/*
 * Shows a media preview screen whose content depends on two LiveData values from DeviceViewModel:
 * a flag that chooses image or video, and the media path. MediaShowViewUI draws a background
 * image, then a transparent Scaffold. Its top bar comes from MediaTopBar, and its white content
 * area either decodes the path into a bitmap for ZoomableImage or embeds an IjkVideoView through
 * AndroidView. Observing the LiveData recomposes the screen whenever either value changes, and
 * MediaTopBar's back arrow pops the navigation back stack.
 */
package com.jalnoTix.Gqtc.ViewUI

import android.graphics.BitmapFactory
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.runtime.livedata.observeAsState
import androidx.navigation.NavController
import com.jalnoTix.Gqtc.Config
import com.jalnoTix.Gqtc.R
import com.jalnoTix.Gqtc.model.DeviceViewModel
import tv.danmaku.ijk.media.widget.IjkVideoView

@Composable
fun MediaShowViewUI(navController: NavController, viewModel: DeviceViewModel) {
    // observeAsState starts at null until the LiveData delivers a value, so both values can be
    // null on the first composition.
    val isShowImage by viewModel.isShowImage().observeAsState()
    val url by viewModel.getPreviewMediaUrl().observeAsState()

    Box(
        modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter
    ) {
        // Drawn first inside the Box, so it sits behind the Scaffold and shows through its
        // transparent top bar.
        Image(
            painter = painterResource(id = R.mipmap.bg),
            contentScale = ContentScale.Crop,
            contentDescription = "bg",
            modifier = Modifier.fillMaxSize()
        )

        // The 25 dp top padding moves the whole Scaffold, top bar included, down from the top
        // edge, while the background image still fills the screen.
        Scaffold(
            modifier = Modifier.padding(0.dp, 25.dp, 0.dp, 0.dp),
            topBar = {

                MediaTopBar(navController)
            },
            content = {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.White),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Comparing with true sends both false and a still-null flag to the video
                        // branch.
                        if (isShowImage == true){
                            // decodeFile returns null when the path cannot be decoded; then no
                            // image is shown.
                            val bitmap = BitmapFactory.decodeFile(url) ?: return@Column
                            // The decode runs again on every recomposition of this Column, because
                            // the bitmap is not remembered.
                            val imageBitmap = bitmap.asImageBitmap()
                            val painter = BitmapPainter(imageBitmap)

                            ZoomableImage(
                                imagePainter = painter,
                                modifier = Modifier.fillMaxWidth(),
                                isRotation = true
                            )

                        }else{
                            // The factory runs once, when the view enters composition, and update
                            // does nothing. A later change of url therefore never reaches a player
                            // that already exists. onRelease stops and releases the player when
                            // the view leaves composition.
                            AndroidView(
                                modifier = Modifier.height(350.dp),
                                factory = { context ->
                                    IjkVideoView(context).apply {

                                        // MATCH_PARENT makes the player fill the 350 dp height
                                        // that the AndroidView modifier gives it.
                                        layoutParams = ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT
                                        )
                                        setRender(2)
                                        setAspectRatio(1)
                                        setVideoPath(Config.RTSP_URL)
                                        // The options are applied before the final setVideoPath
                                        // and start.
                                        setOptions(Config.getVideoOptions())
                                        setVideoPath(url)

                                        // Start playback
                                        start()
                                    }
                                },
                                onRelease = { it.stopPlayback(); it.release(true) },
                                update = {  }
                            )
                        }
                    }
                }
            },
            backgroundColor = Color.Transparent, contentColor = Color.Transparent
        )
    }
}

/**
 * Top bar with a centered title and a white back arrow at the left. The Text and the Row are
 * overlaid in one Box, so the title stays centered across the full width whatever the arrow's
 * size.
 */
@Composable
fun MediaTopBar(navController: NavController) {
    val coroutineScope = rememberCoroutineScope()
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.Transparent)
            .padding(24.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            "媒体查看", modifier = Modifier
                .fillMaxWidth()
                .wrapContentSize(Alignment.Center),
            color = Color.White,
            fontSize = 20.sp
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Filled.KeyboardArrowLeft,
                contentDescription = "back",
                modifier = Modifier
                    .size(32.dp)
                    .clickable {
                        // Returns to the previous destination on the navigation back stack.
                        navController.popBackStack()
                    },
                tint = Color.White
            )

        }
    }
}
