/*
 * Shows the app's photos and videos from the shared media store, grouped by day, in a two-tab
 * gallery screen. GalleryContent asks for storage permission, then queries MediaStore for images
 * and videos whose display names start with "ear", newest first, and fills the view model's
 * picture and video maps with file paths keyed by a "year.month.day" string. The grids read those
 * maps back: each day becomes a sticky header followed by rows of four thumbnails, and loadImage
 * fetches each thumbnail through Glide into a Compose state that redraws the cell when the bitmap
 * arrives. The view model's choice-mode flag decides what a tap does: in choice mode it toggles
 * the path in the shared selectedPath list, otherwise it opens a preview route for pictures or
 * VideoActivity for videos. Each loader clears its map before refilling, so it can rerun on every
 * connection-status change without doubling entries.
 */
package com.jalnoTix.Gqtc.ViewUI

import android.Manifest
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.jalnoTix.Gqtc.R
import com.jalnoTix.Gqtc.VideoActivity
import com.jalnoTix.Gqtc.model.DeviceViewModel
import com.jalnoTix.Gqtc.ui.theme.contextGray
import com.jalnoTix.Gqtc.ui.theme.contextGreen
import com.jalnoTix.Gqtc.ui.theme.medium16sp
import com.jalnoTix.Gqtc.utilities.LogUtil
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.rememberPermissionState
import java.util.Calendar
import kotlinx.coroutines.launch

/**
 * Owns the screen's shared state: selectedPath holds the paths picked in choice mode and is handed
 * to the top bar and both grids, while selectedType picks the tab (0 photos, 1 videos) and
 * survives configuration changes through rememberSaveable. Media loading is tied to the device
 * connection status observed from the view model.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun GalleryContent(viewModel: DeviceViewModel, navController: NavController) {
    val selectedPath = remember { mutableStateListOf<String>() }
    var selectedType by rememberSaveable { mutableStateOf(0) }
    val context = LocalContext.current
    val pathText = remember { mutableStateOf("")}
    val scope = rememberCoroutineScope()
    // The callback receives the user's answer; on a grant it reloads both maps in two separate
    // coroutines on this composable's scope, so pictures and videos fill independently of each
    // other and of the LaunchedEffect loaders below.
    val readMediaStorePermission = rememberPermissionState(Manifest.permission.WRITE_EXTERNAL_STORAGE) { isGranted ->
        if (isGranted) {
            scope.launch {
                // Emptied first so a reload replaces the old groups instead of appending the same
                // paths a second time.
                viewModel.getVideoList().clear()
                val VideoProjection = arrayOf(
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.ALBUM,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.DATE_TAKEN,
                )
                // Only rows whose DISPLAY_NAME matches the LIKE pattern "ear%" come back, ordered
                // by DATE_ADDED descending; in this projection column 4 is DATE_ADDED and column 1
                // is DATA, the file path that is stored.
                val cursor: Cursor? = context.contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    VideoProjection,
                    MediaStore.Video.Media.DISPLAY_NAME + " like ?",
                    arrayOf("ear%"),
                    MediaStore.Video.Media.DATE_ADDED + " desc"
                )
                // Rows arrive newest first and the map keeps insertion order, so day groups end up
                // newest first and the paths inside each day do too.
                while (cursor!!.moveToNext()) {
                    val date = Calendar.getInstance()
                    // The value is first read as milliseconds. A seconds value such as
                    // 1,700,000,000 read that way lands about twenty days after the epoch, so its
                    // year is below 2020 and the next line rescales it by 1000; a value already in
                    // milliseconds keeps its year and is left alone.
                    date.setTimeInMillis(cursor.getLong(4))
                    // date_added is stored in seconds
                    if(date.get(Calendar.YEAR) < 2020){
                        date.setTimeInMillis(cursor.getLong(4) * 1000)
                    }
                    // Calendar.MONTH counts from 0, hence the +1; parts are not zero-padded, so
                    // month index 2 and day 7 give a key ending ".3.7", and every file from the
                    // same calendar day in the device's time zone shares one key.
                    val day = "${date.get(Calendar.YEAR)}.${date.get(Calendar.MONTH) + 1}.${date.get(Calendar.DAY_OF_MONTH)}"
                    // A day's list is created the first time that key is seen; later rows with the
                    // same key append to it.
                    if (viewModel.getVideoList()[day] == null) {
                        viewModel.getVideoList()[day] = ArrayList<String>()
                    }
                    viewModel.getVideoList()[day]!!.add(cursor.getString(1))
                }
                cursor.close()
            }
            scope.launch {
                viewModel.getPicList().clear()
                // Column 4 here is DATE_ADDED, not DATE_MODIFIED, so the same
                // seconds-or-milliseconds test below works for pictures.
                val PictureProjection = arrayOf(
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.DATE_ADDED,
                )
                val cursor: Cursor? = context.contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    PictureProjection,
                    MediaStore.Images.Media.DISPLAY_NAME + " like ?",
                    arrayOf("ear%"),
                    MediaStore.Images.Media.DATE_ADDED + " desc"
                )
                // Same grouping as the video loop above, writing into the picture map instead.
                while (cursor!!.moveToNext()) {
                    val date = Calendar.getInstance()
                    date.setTimeInMillis(cursor.getLong(4))
                    // date_added is stored in seconds
                    if(date.get(Calendar.YEAR) < 2020){
                        date.setTimeInMillis(cursor.getLong(4) * 1000)
                    }
                    val day = "${date.get(Calendar.YEAR)}.${date.get(Calendar.MONTH) + 1}.${date.get(Calendar.DAY_OF_MONTH)}"
                    if (viewModel.getPicList()[day] == null) {
                        viewModel.getPicList()[day] = ArrayList<String>()
                    }
                    viewModel.getPicList()[day]!!.add(cursor.getString(1))
                }
                cursor.close()
            }
        }
    }
    //设备连接状态
    val connectState = viewModel.getStatus().observeAsState()
    //设备连接或者页面进入的时候刷新列表
    LaunchedEffect(connectState.value) {
        // The request is made on every status change. The query below runs at once, without waiting
        // for the answer, only while the permission is granted; a grant reloads both lists through
        // the callback above.
        readMediaStorePermission.launchPermissionRequest()
        // Returning here also leaves the previous video map untouched, because the clear on the
        // next line is never reached.
        if (readMediaStorePermission.status != PermissionStatus.Granted) return@LaunchedEffect
        viewModel.getVideoList().clear()
        val VideoCollection: Uri =
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val VideoProjection = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.ALBUM,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_TAKEN,
        )
        // Selection, argument and sort order match the query in the permission callback, so both
        // load paths produce the same groups.
        val VideoSelection = MediaStore.Video.Media.DISPLAY_NAME + " like ?"
        val VideoSelectArgs = arrayOf("ear%")
        val sortOrder = MediaStore.Video.Media.DATE_ADDED + " desc"
        val cursor: Cursor? = context.contentResolver.query(
            VideoCollection,
            VideoProjection,
            VideoSelection,
            VideoSelectArgs,
            sortOrder
        )
        while (cursor!!.moveToNext()) {
            // 获取视频的路径
            val date = Calendar.getInstance()
            // Same test as in the callback: a value whose year comes out below 2020 is treated as
            // seconds and multiplied by 1000.
            date.setTimeInMillis(cursor.getLong(4))
            if(date.get(Calendar.YEAR) < 2020){
                date.setTimeInMillis(cursor.getLong(4) * 1000)
                LogUtil.e("${date.get(Calendar.YEAR)}.${date.get(Calendar.MONTH)+1}.${date.get(Calendar.DAY_OF_MONTH)}")
            }
            // Logs the raw DATE_ADDED value of every row at error level.
            LogUtil.e(cursor.getLong(4).toString())
            // The day key is rebuilt from the same date fields on each of these lines, so the
            // check, the insert and the append all address the same list.
            if (viewModel.getVideoList()["${date.get(Calendar.YEAR)}.${date.get(Calendar.MONTH) + 1}.${date.get(Calendar.DAY_OF_MONTH)}"] == null) {
                viewModel.getVideoList()["${date.get(Calendar.YEAR)}.${date.get(Calendar.MONTH) + 1}.${date.get(Calendar.DAY_OF_MONTH)}"] = ArrayList<String>()
            }
            viewModel.getVideoList()["${date.get(Calendar.YEAR)}.${date.get(Calendar.MONTH) + 1}.${date.get(Calendar.DAY_OF_MONTH)}"]!!.add(
                cursor.getString(1)
            )
        }
        cursor.close()
    }

    // A second effect with the same key loads pictures; it makes no permission request itself and
    // relies on the request from the effect above or on the retry text in the denied branch.
    LaunchedEffect(connectState.value) {
        if (readMediaStorePermission.status != PermissionStatus.Granted) return@LaunchedEffect
        viewModel.getPicList().clear()
        //图片
        val PictureCollection: Uri =
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val PictureProjection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.DATE_ADDED,
        )
        val PictureSelection = MediaStore.Images.Media.DISPLAY_NAME + " like ?"
        val PictureSelectArgs: Array<String> = arrayOf("ear%")
        val sortOrder = MediaStore.Images.Media.DATE_ADDED + " desc" // 根据添加时间由近到远查询
        val cursor: Cursor? = context.contentResolver.query(
            PictureCollection,
            PictureProjection,
            PictureSelection,
            PictureSelectArgs,
            sortOrder
        )
        while (cursor!!.moveToNext()) {
            // 获取图片的路径
            val date = Calendar.getInstance()
            date.setTimeInMillis(cursor.getLong(4))
            if(date.get(Calendar.YEAR) < 2020){
                date.setTimeInMillis(cursor.getLong(4) * 1000)
                LogUtil.e("${date.get(Calendar.YEAR)}.${date.get(Calendar.MONTH)+1}.${date.get(Calendar.DAY_OF_MONTH)}")
            }
            if (viewModel.getPicList()["${date.get(Calendar.YEAR)}.${date.get(Calendar.MONTH) + 1}.${date.get(Calendar.DAY_OF_MONTH)}"] == null) {
                viewModel.getPicList()["${date.get(Calendar.YEAR)}.${date.get(Calendar.MONTH) + 1}.${date.get(Calendar.DAY_OF_MONTH)}"] = ArrayList<String>()
            }
            viewModel.getPicList()["${date.get(Calendar.YEAR)}.${date.get(Calendar.MONTH) + 1}.${date.get(Calendar.DAY_OF_MONTH)}"]!!.add(
                cursor.getString(1)
            )
            // Logs the day key after every picture row.
            LogUtil.e("${date.get(Calendar.YEAR)}.${date.get(Calendar.MONTH)+1}.${date.get(Calendar.DAY_OF_MONTH)}")
        }
        cursor.close()
    }
    // The background image fills the screen and the scaffold draws over it with transparent
    // colours, so the image shows through behind the top bar.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter,
    ) {
        Image(
            painter = painterResource(id = R.mipmap.bg),
            contentDescription = "bg",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        Scaffold(
            Modifier.padding(top = 25.dp),
            topBar = {
                     GalleryTopBar(
                         navController, viewModel, selectedPath , selectedType, deleteCallBack = {
                             scope.launch {
                                 // Empties the selection inside a coroutine on this composable's
                                 // scope when the top bar invokes deleteCallBack.
                                 selectedPath.clear()
                             }
                         }
                     )
            },
            backgroundColor = Color.Transparent,
            contentColor = Color.Transparent,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White)
                ,
                contentAlignment = Alignment.TopStart,
                content = {
                    Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
                        // Tapping a label clears selectedPath before switching tabs, so a
                        // selection never mixes photo and video paths; the active tab is drawn in
                        // contextGreen and the other in contextGray.
                        Row(modifier = Modifier.padding(20.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = stringResource(id = R.string.Photos),
                                modifier = Modifier
                                    .clickable {
                                        selectedPath.clear()
                                        selectedType = 0
                                    },
                                color = if (selectedType == 0){
                                    contextGreen
                                } else {
                                    contextGray
                                },
                                style = medium16sp
                            )
                            Spacer(modifier = Modifier.width(10.dp))
                            // A 2 by 16 dp grey bar drawn between the two tab labels.
                            Spacer(modifier = Modifier
                                .height(16.dp)
                                .width(2.dp)
                                .background(contextGray))
                            Spacer(modifier = Modifier.width(10.dp))
                            Text(
                                text = stringResource(id = R.string.Videos),
                                modifier = Modifier
                                    .clickable {
                                        selectedPath.clear()
                                        selectedType = 1
                                    },
                                color = if (selectedType == 1){
                                    contextGreen
                                } else {
                                    contextGray
                                },
                                style = medium16sp,
                            )
                        }
                        Spacer(modifier = Modifier
                            .height(2.dp)
                            .fillMaxWidth()
                            .background(Color(0xFFF3F3F3)))
                        // weight(1f) gives this box all the height left under the tab row and
                        // divider, so the lazy lists scroll inside a bounded area.
                        Box(
                            modifier = Modifier
                                .weight(1f),
                            contentAlignment = Alignment.TopStart,
                            content = {
                                when(readMediaStorePermission.status){
                                    // Granted shows the grid for selectedType, where 1 means
                                    // videos and any other value pictures; a change of permission
                                    // status swaps this branch on recomposition.
                                    PermissionStatus.Granted -> {
                                        //视频列表
                                        if (selectedType == 1) {
                                            VideoGallery(navController, viewModel, selectedPath, viewModel.getVideoList())
                                        } else {
                                            // 图片列表
                                            PictureGallery(navController, viewModel, selectedPath, viewModel.getPicList())
                                        }
                                    }
                                    is PermissionStatus.Denied -> {
                                        // Tapping the text launches the request again, and a grant
                                        // then fills both maps through the permission callback.
                                        Box(modifier = Modifier.fillMaxSize(),
                                            contentAlignment = Alignment.Center) {
                                            Text(text = "点击请求访问文件权限", modifier = Modifier.clickable {
                                                readMediaStorePermission.launchPermissionRequest()
                                            }, style = medium16sp)
                                        }

                                    }

                                }

                            }
                        )
                    }

                }
            )
        }
    }
}

/**
 * Renders a day-grouped map of video paths, or a centred placeholder text when the map has no
 * entries. The parameter is named picList but holds whatever map the caller passes, here the video
 * map.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun VideoGallery(navController: NavController, viewModel: DeviceViewModel, selectedPath: SnapshotStateList<String>, picList : LinkedHashMap<String,MutableList<String>>){
    if (picList.size < 1) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(text = "暂无数据", style = medium16sp)
        }
    } else {
        LazyColumn(
            content = {
                picList.entries.forEach {
                    // Each day key becomes a sticky header that stays pinned at the top while that
                    // day's rows scroll beneath it.
                    stickyHeader {
                        Text(text = it.key, style = medium16sp)
                    }
                    // The whole day is one lazy item, so all of its thumbnails are composed
                    // together once the day scrolls into view.
                    item {
                        // four thumbnails per row, each a quarter of the screen width
                        Column {
                            // chunked(4) splits a day's paths into rows; ten paths give rows of 4,
                            // 4 and 2, and the short last row sits at the start because the Row
                            // sets no arrangement.
                            it.value.chunked(4).forEach { rowPaths ->
                                Row {
                                    rowPaths.forEach { path ->
                                        VideoimageView(navController, viewModel, selectedPath, path)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        )
    }
}

/**
 * Same day-grouped layout and empty-map placeholder as VideoGallery, using PictureimageView cells
 * for the picture map.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PictureGallery(navController: NavController, viewModel: DeviceViewModel, selectedPath: SnapshotStateList<String>, picList : LinkedHashMap<String,MutableList<String>>) {
    val context = LocalContext.current
    if (picList.size < 1) {
        // 暂无数据
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(text = "暂无数据", style = medium16sp)
        }
    } else {
        LazyColumn(
            content = {
                picList.entries.forEach {
                    stickyHeader {
                        Text(text = it.key, style = medium16sp)
                    }
                    item {
                        //列表
                        Column {
                            it.value.chunked(4).forEach { rowPaths ->
                                Row {
                                    rowPaths.forEach { path ->
                                        PictureimageView(navController, viewModel, selectedPath, path)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        )
    }
}

/**
 * Draws one square cell of side screenWidthDp / 4, e.g. 90 dp on a 360 dp wide screen, so four fit
 * a row; the image's 5 dp padding leaves gaps between neighbouring cells.
 */
@Composable
fun PictureimageView(
    navController: NavController,
    viewModel: DeviceViewModel,
    selectedPath: SnapshotStateList<String>,
    filePath: String
) {
    val context = LocalContext.current
    val screenWidth = LocalConfiguration.current.screenWidthDp
    val isChoiceMode = viewModel.isChoiceMode().observeAsState()
    // The returned state starts null and is filled by Glide later; until then the box draws no
    // image and only the selection mark, if any, appears.
    val pictureBitmap = loadImage(context = context, url = filePath)
    Box(modifier = Modifier
        .padding(bottom = 10.dp)
        .size((screenWidth / 4).dp), contentAlignment = Alignment.TopStart) {
        pictureBitmap.value?.let {
            var newbitmap : ImageBitmap
            // If conversion throws, a blank 250 by 250 ARGB bitmap is shown in its place so the
            // cell still takes a click.
            try {
                newbitmap = it.asImageBitmap()
            }catch (e: Exception){
                LogUtil.e("ERROR")
                newbitmap = Bitmap.createBitmap(250,250, Bitmap.Config.ARGB_8888).asImageBitmap()
            }
            Image(
                bitmap = newbitmap,
                contentDescription = "",
                modifier = Modifier
                    .fillMaxSize()
                    .padding(5.dp)
                    .clickable {
                        // In choice mode a tap only toggles this path in the shared selection list
                        // and returns before any navigation; because the list is a snapshot state
                        // list, cells reading it recompose and show or hide their mark.
                        if(isChoiceMode.value == true){
                            if(selectedPath.contains(filePath)){
                                selectedPath.remove(filePath)
                            }else{
                                selectedPath.add(filePath)
                            }
                            return@clickable
                        }
                        // Outside choice mode the path and the show flag are written to the view
                        // model before navigating, so the "showMedia" destination can read them
                        // when it opens.
                        viewModel.getPreviewMediaUrl().value = filePath
                        viewModel.isShowImage().value = true
                        navController.navigate("showMedia")
                    },
                contentScale = ContentScale.Crop
            )
        }
        // The mark is drawn only while choice mode is on, so leaving choice mode hides every mark
        // even if paths remain in the list.
        if(isChoiceMode.value == true && selectedPath.contains(filePath)){
            Image(
                painter = painterResource(id = R.mipmap.icon_selected),
                contentDescription = "selected",
                modifier = Modifier.align(Alignment.BottomEnd)
            )
        }
    }
}

/**
 * Video cell with the same size, loading and selection rules as PictureimageView; the video file
 * path is handed to Glide and its result is used as the thumbnail.
 */
@Composable
fun VideoimageView(
    navController: NavController,
    viewModel: DeviceViewModel,
    selectedPath: SnapshotStateList<String>,
    filePath: String
) {
    val context = LocalContext.current
    val screenWidth = LocalConfiguration.current.screenWidthDp
    val isChoiceMode = viewModel.isChoiceMode().observeAsState()
    val pictureBitmap = loadImage(context = context, url = filePath)
    Box(modifier = Modifier
        .padding(bottom = 10.dp)
        .size((screenWidth / 4).dp), contentAlignment = Alignment.TopStart) {
        pictureBitmap.value?.let {
            var newbitmap : ImageBitmap
            try {
                newbitmap = it.asImageBitmap()
            }catch (e: Exception){
                // Unlike the picture cell, a failed conversion here falls back to the blank bitmap
                // without logging.
                newbitmap = Bitmap.createBitmap(250,250, Bitmap.Config.ARGB_8888).asImageBitmap()
            }
            Image(
                bitmap = newbitmap,
                contentDescription = "",
                modifier = Modifier
                    .fillMaxSize()
                    .padding(5.dp)
                    .clickable {
                        if(isChoiceMode.value == true){
                            if(selectedPath.contains(filePath)){
                                selectedPath.remove(filePath)
                            }else{
                                selectedPath.add(filePath)
                            }
                            return@clickable
                        }
                        // Outside choice mode a tap opens VideoActivity with an intent built from
                        // the file path and a fixed title string.
                        context.startActivity(
                            VideoActivity.newIntent(
                                context,
                                filePath,
                                "视频"
                            )
                        )
                    },
            )
        }
        // The play icon is drawn centred in every video cell, both before the thumbnail has loaded
        // and after.
        Icon(imageVector = Icons.Default.PlayArrow, contentDescription = "", modifier = Modifier.align(
            Alignment.Center), tint = Color.White)

        if(isChoiceMode.value == true && selectedPath.contains(filePath)){
            Image(
                painter = painterResource(id = R.mipmap.icon_selected),
                contentDescription = "selected",
                modifier = Modifier.align(Alignment.BottomEnd)
            )
        }
    }
}

/**
 * Draws a centred white title over a transparent bar, with a back arrow at the start of the row
 * that pops the navigation back stack.
 */
@Composable
fun GalleryTopBar(navController: NavController, viewModel: DeviceViewModel, selectedPath: SnapshotStateList<String>, type: Int, deleteCallBack:() -> Unit) {
    val scope = rememberCoroutineScope()
    val isChoiceMode = viewModel.isChoiceMode().observeAsState()
    val context = LocalContext.current
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.Transparent)
            .padding(24.dp),
        contentAlignment = Alignment.Center,
        content = {
            Text(
                text = stringResource(id = R.string.media_view),
                modifier = Modifier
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
                            navController.popBackStack()
                        },
                    tint = Color.White
                )
            }
        }
    )
}

/**
 * Starts an asynchronous Glide load of url, requested at 250 by 250 pixels, and returns at once
 * with a state holding null; onResourceReady later stores the bitmap, and any composable reading
 * the state's value recomposes to draw it.
 */
fun loadImage(context: Context, url: String, defaultImageId : Int = R.mipmap.icon_logo): MutableState<Bitmap?> {
    val bitmap: MutableState<Bitmap?> = mutableStateOf(null)
    try{
        Glide.with(context)
            .asBitmap()
            .override(250,250)
            .load(url)
            .into(object : CustomTarget<Bitmap>(){
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    bitmap.value = resource
                    LogUtil.e("load complete")
                }

                // When Glide clears the target, only a log line is written and the state is left
                // as it is.
                override fun onLoadCleared(placeholder: Drawable?) {
                    LogUtil.e("load onLoadCleared")
                }
            })
    }catch (e: GlideException){
        Log.d("LoadImage", "loadImage: ${e.rootCauses}")
    }

    return bitmap
}
