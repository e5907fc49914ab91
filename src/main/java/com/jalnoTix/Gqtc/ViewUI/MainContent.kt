/*
 * Builds the main camera screen in Compose: a full-screen background image under a transparent
 * Scaffold. The Scaffold's top bar, drawer, mode row, content area and bottom bar all read and
 * write the same DeviceViewModel. Its LiveData values (lock, type, connection, recording, ear
 * side, focus, wide, rotate, battery) become Compose state through observeAsState, so a toggle
 * that writes a value makes the icons and labels that depend on it recompose. Most actions first
 * check the lock flag and show the lockTip toast while locked. Device actions then check the
 * connection flag and the storage permission before calling the view model's videoView. The
 * gallery, help, privacy and language screens are reached through the NavController by route
 * string.
 */
package com.jalnoTix.Gqtc.ViewUI

import android.Manifest
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Scaffold
import androidx.compose.material.IconButton
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.livedata.observeAsState
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.jalnoTix.Gqtc.R
import com.jalnoTix.Gqtc.model.DeviceViewModel
import com.jalnoTix.Gqtc.ui.theme.contextGray
import com.jalnoTix.Gqtc.ui.theme.contextGreen
import com.jalnoTix.Gqtc.ui.theme.drawerTopColor
import com.jalnoTix.Gqtc.ui.theme.medium16sp
import com.jalnoTix.Gqtc.utilities.FileUtilities
import com.jalnoTix.Gqtc.utilities.LogUtil
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.rememberPermissionState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.jalnoTix.Gqtc.utilities.SaveUtils

/**
 * Root composable of the screen: it lays out and wires the parts, and leaves each action to the
 * composables it calls or to the view model it passes down.
 */
@Composable
fun MainContent(
    deviceViewModel: DeviceViewModel,
    navController: NavController) {
    val context = LocalContext.current
    val scaffoldState = rememberScaffoldState()
    // type picks which mode label is highlighted: 0 makes EarCleaning green, 1 makes Cleansing
    // green, and any other value, null included, leaves both gray.
    val type=deviceViewModel.getCurrentType().observeAsState()
    val isLocked= deviceViewModel.isLocked().observeAsState()
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter){
        Image(painterResource(id = R.mipmap.bg), contentDescription = "bg", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // The Scaffold, its drawer and its content are all transparent, so the background image
        // drawn first in the Box shows through behind every part.
        Scaffold(
            //状态栏 25dp
            modifier = Modifier.padding(top = 25.dp),
            scaffoldState = scaffoldState,
            topBar = { CustomTopBar(scaffoldState = scaffoldState,deviceViewModel)},
            //侧滑菜单内容
            drawerContent = {
                //设备信息
                devicesInfo(deviceViewModel)
                //设置
                drawerListContent(navController)
            },
            drawerElevation = 0.dp,
            drawerBackgroundColor = Color.Transparent,
            backgroundColor = Color.Transparent,
            contentColor = Color.Transparent,
            //调试界面
            content = { padding->
                Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
                    //调试标题
                    Row( horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically) {
                        //提示文字
                        val textColor= if (type.value == 0) contextGreen else contextGray
                        Text(text = stringResource(id = R.string.EarCleaning),
                            modifier = Modifier.clickable {
                                // MainContentSetTypeZero returns a function and the trailing ()
                                // calls it at once. Both calls run inside the click handler on
                                // each tap, not during composition.
                                MainContentSetTypeZero(isLocked, context, deviceViewModel)()
                            },
                            color = textColor, style = medium16sp)
                        Spacer(Modifier.width(20.dp))
                        Spacer(Modifier
                            .height(16.dp)
                            .width(2.dp)
                            .background(contextGray))
                        Spacer(Modifier.width(20.dp))
                        val textColor2= if (type.value == 1) contextGreen else contextGray
                        Text(text = stringResource(id = R.string.Cleansing),
                            modifier = Modifier.clickable {
                                // Same pattern as the EarCleaning label, for the Cleansing mode.
                                MainContentSetTypeOne(isLocked, context, deviceViewModel)()
                            },
                            color = textColor2, style = medium16sp)
                    }
                    //调试内容
                    Box(
                        Modifier.weight(1f),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The Box has weight 1f, so this view takes all the height left between
                        // the mode row and the 124dp bottom bar.
                        MainContentView(deviceViewModel=deviceViewModel,navController)
                    }
                    //调试layout
                    BottomNavBar(viewModel = deviceViewModel,navController=navController)
                }
            },
        )
    }
}

/**
 * Bottom bar with up to five buttons: lock, ear side (only in type 0), picture, recording and
 * gallery. Each handler reads the observed values from the latest recomposition. The device
 * buttons check in a fixed order: lock, then connection, then permission, then the videoView call.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun BottomNavBar(viewModel: DeviceViewModel,navController: NavController){
    val context =LocalContext.current
    val devicesIsConnected =viewModel.getDevicesIsConnected().observeAsState()
    val isLocked =viewModel.isLocked().observeAsState()
    // Despite its name, this state tracks WRITE_EXTERNAL_STORAGE, and the picture, recording and
    // gallery buttons all gate on it. When the user refuses the request, the result callback opens
    // the app settings through openAppSettings.
    val cameraPermissionState = rememberPermissionState(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        onPermissionResult = {
            LogUtil.e("----------------$it------------------------")
            if (!it) {
                // Dispatchers.Main keeps openAppSettings on the UI thread. The job runs in the
                // view model's scope, not the composition's, so it is not tied to this composable.
                viewModel.viewModelScope.launch(Dispatchers.Main) {
                    openAppSettings()
                }
            }
        }
    )
    val isRecording = viewModel.isRecording().observeAsState()
    // Remembered across recompositions because the stop branch needs the path the start branch
    // built, such as "<videoDir>/ear12345".
    val videoSavePath = remember{mutableStateOf("")}
    val savePicturePath = remember{mutableStateOf("")}
    /** 大耳标志*/
    val isLeftEar = viewModel.isLeftEar().observeAsState()
    // Scope bound to the composition: jobs started here (photo saving, the recording counter) are
    // cancelled when the bar leaves the composition.
    val scope  = rememberCoroutineScope()
    val type=viewModel.getCurrentType().observeAsState()

    val readPermissionState = rememberPermissionState(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        onPermissionResult = {
            LogUtil.e("----------------READ----permission------------------------------------$it")
        }
    )

    // Fixed 124dp height; each BottomNavItem uses fillMaxHeight, so every cell spans the full bar
    // and is clickable over all of it.
    Box(
        Modifier
            .fillMaxWidth()
            .height(124.dp), contentAlignment = Alignment.TopStart){
        Row (Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceAround, verticalAlignment = Alignment.Top){
            // bottom_btn_lock_selected
            BottomNavItem(
                if (isLocked.value == true) R.mipmap.bottom_btn_lock_selected else R.mipmap.bottom_btn_lock,
                stringResource(R.string.lock), Modifier.weight(1f)
            ) {
                // The lock toggle works while locked, since it is the only way to unlock. isLocked
                // must already hold a Boolean, or the !! throws.
                viewModel.isLocked().value=!viewModel.isLocked().value!!

            }
            // The ear-side button exists only in mode 0. In any other mode the Row spreads the
            // remaining four weighted items across the width.
            if (type.value == 0) {
                //left right ear
                BottomNavItem(
                    if (isLeftEar.value == true) R.mipmap.bottom_btn_ear_left else R.mipmap.bottom_btn_ear_right,
                    stringResource(if (isLeftEar.value == true) R.string.l_ear else R.string.r_ear), Modifier.weight(1f)
                ) {
                    if (isLocked.value == true) {
                        Toast.makeText(context, context.getString(R.string.lockTip), Toast.LENGTH_SHORT).show()
                    } else {
                        // Only an explicit false counts as disconnected; a null connection value
                        // lets the tap reach the toggle.
                        if (devicesIsConnected.value == false){
                            Toast.makeText(context,context.getString(R.string.isnotconnect),Toast.LENGTH_SHORT).show()
                        } else{
                            // isLeftEar must already hold a Boolean; the !! throws on null.
                            viewModel.isLeftEar().value=!viewModel.isLeftEar().value!!
                        }
                    }
                }
            }
            //picture
            BottomNavItem(
                R.mipmap.bottom_btn_picture,
                stringResource(R.string.photographs), Modifier.weight(1f)
            ) {
                if (isLocked.value == true) {
                    Toast.makeText(context, context.getString(R.string.lockTip), Toast.LENGTH_SHORT).show()
                } else {
                    if (devicesIsConnected.value == false){
                        Toast.makeText(context,context.getString(R.string.isnotconnect),Toast.LENGTH_SHORT).show()
                    } else{

                        // A Denied status, with or without a rationale, only launches the request
                        // again. After granting, the user must tap again to take the picture.
                        when (cameraPermissionState.status) {
                            is PermissionStatus.Denied -> {
                                cameraPermissionState.launchPermissionRequest()
                            }
                            is PermissionStatus.Granted -> {
                                // The millisecond timestamp gives each tap its own name: a time of
                                // 12345 gives "ear12345" in the picture directory. The same name
                                // goes to takePicture and into the File passed to savePhoto.
                                val pictureTime = System.currentTimeMillis().toString()
                                val file=File(FileUtilities.getPictureDirPath(context), "ear$pictureTime")
                                LogUtil.e("file $file")
                                viewModel.videoView.takePicture(FileUtilities.getPictureDirPath(context), "ear$pictureTime",-1,-1,1)
                                // savePhoto runs on the IO dispatcher as soon as takePicture
                                // returns, with the file built above.
                                scope.launch(Dispatchers.IO) {savePhoto(file,context,scope)}
                            }
                        }

                    }
                }
            }
            //recording
            val recordImg = if (isRecording.value == true) R.mipmap.bottom_btn_record_selected else R.mipmap.bottom_btn_record
            BottomNavItem(
                recordImg,
                stringResource(R.string.recording), Modifier.weight(1f)
            ) {
                if (isLocked.value == true) {
                    Toast.makeText(context, context.getString(R.string.lockTip), Toast.LENGTH_SHORT).show()
                } else {
                    if (devicesIsConnected.value == false){
                        Toast.makeText(context,context.getString(R.string.isnotconnect),Toast.LENGTH_SHORT).show()
                    } else {
                        /** @param videoView#startRecordVideo->参数saveDirPath,videoName 路径+文件名称 获取录制视频*/
                        when (cameraPermissionState.status) {
                            is PermissionStatus.Denied -> {
                                cameraPermissionState.launchPermissionRequest()
                            }
                            is PermissionStatus.Granted -> {
                                // The !! throws if isRecording has never been set. Otherwise false
                                // starts a recording and true stops it.
                                if (!isRecording.value!!) {
                                    Toast.makeText(context, context.getString(R.string.startRecord), Toast.LENGTH_SHORT).show()
                                    // The flag is set before the recorder starts, so the record
                                    // icon switches to its selected image on the next
                                    // recomposition.
                                    viewModel.isRecording().value = true
                                    val startTime="ear" + System.currentTimeMillis()
                                    videoSavePath.value =
                                        FileUtilities.getVideoDirPath(context) + "/$startTime"
                                    viewModel.videoView.startRecordVideo(
                                        FileUtilities.getVideoDirPath(context),
                                        startTime,-1,-1
                                    )
                                    // countRecordSeconds runs in the composition scope, so leaving
                                    // the screen cancels it.
                                    scope.launch {
                                        countRecordSeconds(viewModel)
                                    }
                                } else {
                                    Toast.makeText(context, context.getString(R.string.stopRecord), Toast.LENGTH_SHORT).show()
                                    // The flag and the seconds counter are cleared before
                                    // stopRecordVideo. The album copy then uses the remembered
                                    // path with ".mp4" added, so "<videoDir>/ear12345" becomes
                                    // "<videoDir>/ear12345.mp4".
                                    viewModel.isRecording().value = false
                                    viewModel.getRecord_second().value =0
                                    viewModel.videoView.stopRecordVideo() //stop record
                                    SaveUtils.saveVideoToAlbum(context, "${videoSavePath.value}.mp4")
                                }
                            }
                        }
                    }
                }
            }
            //gallery
            BottomNavItem(R.mipmap.bottom_btn_gallery, stringResource(R.string.gallery),Modifier.weight(1f)){
                if (isLocked.value == true) {
                    Toast.makeText(context, context.getString(R.string.lockTip), Toast.LENGTH_SHORT).show()
                } else {
                    // The gallery needs the permission but not a connected device, so this branch
                    // has no connection check.
                    when (cameraPermissionState.status) {
                        is PermissionStatus.Denied -> {
                            cameraPermissionState.launchPermissionRequest()
                        }
                        is PermissionStatus.Granted -> {
                            navController.navigate("gallery")
                        }
                    }
                }
            }
        }
    }
}

/**
 * One bottom-bar cell. The whole column fills the bar's height and is the click target, so a tap
 * on the icon, the label or the spacer runs onCallBack.
 */
@Composable
fun BottomNavItem(imgRes:Int, title:String, modifier: Modifier = Modifier,onCallBack: () -> Unit ){
    Column(
        modifier
            .fillMaxHeight()
            .clickable { onCallBack.invoke() },
        verticalArrangement = Arrangement.SpaceAround,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon is cropped into a 53dp square, so images of other aspect ratios lose their
        // edges.
        Image(painter = painterResource(id = imgRes), contentDescription = "", modifier=Modifier.size(53.dp), contentScale = ContentScale.Crop)
        Text(text = title, color = Color(0XFFA3A3AA), style = medium16sp)
        Spacer(Modifier.height(10.dp))
    }
}

/**
 * Lower part of the drawer: a 306dp white panel with four items separated by 265dp hairlines, each
 * navigating by route name.
 */
@Composable
fun drawerListContent(  navController: NavController){
    Box(modifier = Modifier
        .fillMaxHeight()
        .width(306.dp)
        .background(Color.White), contentAlignment = Alignment.TopStart){
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The routes "gallery", "help", "privacyView" and "languageSetting" must match
            // destinations in the navigation graph, or navigate throws.
            drawerListItem(imgRes =R.mipmap.drawer_icon_gallery,stringResource(id = R.string.gallery) ){
                navController.navigate("gallery")
            }
            Spacer(Modifier
                .width(265.dp)
                .height(1.dp)
                .background(color = Color(0XFFEFEFEF)))
            drawerListItem(imgRes =R.mipmap.drawer_icon_help,stringResource(id = R.string.help) ){
                navController.navigate("help")
            }
            Spacer(Modifier
                .width(265.dp)
                .height(1.dp)
                .background(color = Color(0XFFEFEFEF)))
            drawerListItem(imgRes =R.mipmap.drawer_icon_privacy,stringResource(id = R.string.PrivacyAgreement) ){
                navController.navigate("privacyView")
            }
            Spacer(Modifier
                .width(265.dp)
                .height(1.dp)
                .background(color = Color(0XFFEFEFEF)))
            drawerListItem(imgRes =R.mipmap.drawer_icon_privacy,stringResource(id = R.string.language) ){
                navController.navigate("languageSetting")
            }
        }
    }
}

/**
 * Drawer row. The padding comes after clickable, so the whole padded row responds to taps, and the
 * weighted Spacer pushes the arrow image to the right edge.
 */
@Composable
fun drawerListItem(imgRes:Int ,title:String ,onCallBack: () -> Unit ){
    Row(
        Modifier
            .fillMaxWidth()
            .clickable { onCallBack.invoke() }
            .padding(start = 20.dp, top = 10.dp, end = 16.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Image(
            painter = painterResource(id = imgRes),
            contentDescription = "",
            modifier = Modifier.size(46.dp)
        )
        Spacer(Modifier.width(18.dp))
        Text(text = title, color = Color(0XFF1D1D1D), style = medium16sp)
        Spacer(Modifier.weight(1f))
        Image(
            painter = painterResource(id = R.mipmap.item_arror_right),
            contentDescription = ""
        )
    }
}

/**
 * Top part of the drawer, showing the device battery as a bar and as a percentage.
 */
@Composable
fun devicesInfo(viewModel: DeviceViewModel){
    val battery = viewModel.getDBettery().observeAsState()
    Box(modifier = Modifier
        .height(173.dp)
        .width(306.dp)
        .background(drawerTopColor)
        .padding(start = 21.dp,end = 21.dp), contentAlignment = Alignment.Center){
        Column(modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Text(text = stringResource(id = R.string.battery), color = Color(0XFFBFBFBF), style = medium16sp)
                Spacer(Modifier.width(10.dp))
                // battery is treated as a 0 to 100 percentage and scaled to the indicator's 0 to 1
                // range, so 75 gives 0.75. The !! throws if no battery value has been posted yet.
                LinearProgressIndicator(progress =  battery.value!!.toFloat()/100, modifier = Modifier
                    .width(113.dp)
                    .clip(shape = RoundedCornerShape(3.dp)), color = contextGreen)
                Spacer(Modifier.width(10.dp))
                Text(text = "${battery.value}%", color = contextGreen, style = medium16sp)
            }
        }
    }
}

/**
 * Top bar with the drawer button and four toggles: focus, wide angle, light and rotation. Focus,
 * wide and rotate live in the view model, but the light flag is local remembered state that starts
 * true, so it returns to true whenever this bar re-enters the composition.
 */
@Composable
fun CustomTopBar(scaffoldState: ScaffoldState, viewModel: DeviceViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val lockState = viewModel.isLocked().observeAsState()
    val isFocus =viewModel.isFocus().observeAsState()
    val isWide = viewModel.isWide().observeAsState()
    val isAutoRotate =viewModel.isAutoRotate().observeAsState()
    val isOpenedLight = remember{ mutableStateOf(true)}
    TopAppBar(
        title = {},
        navigationIcon = {
            IconButton(onClick = {
                if (lockState.value == false) {
                    // Opening the drawer is a suspending animation, so it is launched in the
                    // composition scope.
                    scope.launch {
                        scaffoldState.drawerState.open()
                    }
                } else {
                    // Reached when the lock flag is true and also when it is null: the drawer
                    // opens only when the flag is explicitly false.
                    Toast.makeText(context, context.getString(R.string.lockTip), Toast.LENGTH_SHORT).show()
                }
            }) {
                     Image(painter = painterResource(id = R.mipmap.icon_human_selected), contentDescription = "",)
            }
        },
        actions = {
            IconButton(onClick = {
                if (lockState.value ==true) {
                    Toast.makeText(context, context.getString(R.string.lockTip), Toast.LENGTH_SHORT).show()
                } else{
                    // isFocus must already hold a Boolean; the !! throws on null, and so does
                    // the icon lookup below.
                    viewModel.isFocus().value = viewModel.isFocus().value!!.not()

                }
            }) {
                Image(
                    painter = painterResource(if (isFocus.value!!) R.mipmap.icon_auto_focus_enable else R.mipmap.icon_auto_focus_disable),
                    contentDescription = "",
                )
            }
            Spacer(Modifier.width(10.dp))
            IconButton(onClick = {
                if (lockState.value == true) {
                    Toast.makeText(context, context.getString(R.string.lockTip), Toast.LENGTH_SHORT).show()
                } else{
                    // The flag is flipped first and setEffect reads the flipped value, so 2 is
                    // sent when wide turns on and 0 when it turns off.
                    viewModel.isWide().value = viewModel.isWide().value!!.not()
                    viewModel.videoView.setEffect(if (viewModel.isWide().value!!) 2 else 0)
                }
            }) {
                Image(
                    painter = painterResource(id = if (isWide.value!!) R.mipmap.icon_wide_angle_enabel else R.mipmap.icon_wide_angle_disable),
                    contentDescription = "",
                )
            }
            Spacer(Modifier.width(10.dp))
            IconButton(onClick = {
                if (lockState.value ==true) {
                    Toast.makeText(context, context.getString(R.string.lockTip), Toast.LENGTH_SHORT).show()
                } else{
                    // The flag is flipped first and the light command chosen from the flipped
                    // value: true sends AUTO and false sends OFF, so the icon shows the light.
                    isOpenedLight.value =isOpenedLight.value.not()
                    if (isOpenedLight.value){
                        //light on
                        viewModel.videoView.setLedLight(LightProperties.AUTO.ordinal)
                    }else{
                        viewModel.videoView.setLedLight(LightProperties.OFF.ordinal)
                    }
                }
            }) {
                Image(
                    painter = painterResource(id = if (isOpenedLight.value) R.mipmap.flash_toggle_enable else R.mipmap.flash_toggle_disable),
                    contentDescription = "",
                )
            }
            Spacer(Modifier.width(10.dp))
            IconButton(onClick = {
                if (lockState.value ==true) {
                    Toast.makeText(context, context.getString(R.string.lockTip), Toast.LENGTH_SHORT).show()
                } else{
                    viewModel.isAutoRotate().value = viewModel.isAutoRotate().value!!.not()
                    // Same flip-then-read order: turning rotation on sends 90 degrees to
                    // bitmapRotate, and turning it off sends 0.
                    viewModel.videoView.bitmapRotate((if (viewModel.isAutoRotate().value!!) 90 else 0).toFloat())

                }
            }) {
                Image(
                    painter = painterResource(id = if (isAutoRotate.value!!) R.mipmap.icon_auto_rotate_enabel else R.mipmap.icon_auto_rotate_disable),
                    contentDescription = ""
                )
            }
        },
        backgroundColor = Color.Transparent,
        contentColor = Color.Transparent,
        elevation = 0.dp,
    )
}
