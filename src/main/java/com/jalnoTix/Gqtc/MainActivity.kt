/*
 * Hosts the app's Compose screen tree and links Android lifecycle events to the shared device view
 * model. onCreate registers a connectivity receiver, calls initSendRecvThread on an IO coroutine
 * and sets MainContent as content. MainContent then stores its navigation controller and view
 * model in the companion object, so lifecycle callbacks can reach them only after the first
 * composition. onStop and onDestroy cancel the UDP task. onRestart restarts it and polls the view
 * model until the device reports connected, then moves from connectView to mainView.
 */
package com.jalnoTix.Gqtc

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.view.WindowCompat
import androidx.navigation.NavController
import com.jalnoTix.Gqtc.Comm.CommTool
import com.jalnoTix.Gqtc.Comm.UdpComm
import com.jalnoTix.Gqtc.Receiver.ApkInstallReceiver
import com.jalnoTix.Gqtc.Receiver.NetWorkStateChangeReceiver
import com.jalnoTix.Gqtc.model.DeviceViewModel
import com.jalnoTix.Gqtc.utilities.LogUtil.e
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.jalnoTix.Gqtc.ViewUI.DeviceConnectView
import com.jalnoTix.Gqtc.ViewUI.GalleryContent
import com.jalnoTix.Gqtc.ViewUI.HelpView
import com.jalnoTix.Gqtc.ViewUI.LanguageSettingContent
import com.jalnoTix.Gqtc.ViewUI.MainContent
import com.jalnoTix.Gqtc.ViewUI.MediaShowViewUI
import com.jalnoTix.Gqtc.ViewUI.privacyPolicyView
import com.jalnoTix.Gqtc.ui.theme.JalnoTixTheme
import com.jalnoTix.Gqtc.utilities.LogUtil
import com.google.accompanist.insets.ProvideWindowInsets
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import java.util.Locale

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first because MainContent and the back handler read MainActivity.instance, which is
        // lateinit, so any read before this line throws.
        instance = this
        instance.applicationContext.let {
            wifiManager = it.getSystemService(Context.WIFI_SERVICE) as WifiManager
        }
        // Paired with unregisterReceiver in onDestroy; the filter matches the connectivity-change
        // broadcast action.
        registerReceiver(netWorkStateChangeReceiver, intentFilter)
        // Runs on the IO dispatcher so the initSendRecvThread call stays off the main thread
        // during onCreate.
        mainScope.launch(Dispatchers.IO) {
            UdpComm.getInstance(Config.SERVER_IP, Config.PROT).initSendRecvThread()
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Turn off the decor fitting system windows, which means we need to handle insets ourselves
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {
            MainContent()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // viewModel stays null until MainContent has composed once, so results that arrive earlier
        // are only dropped.
        if (viewModel != null) {
            e("requestCode $requestCode resultCode$resultCode data$data")
            // Adds one to the status value so its observers can react to the returned result; the
            // double-bang calls throw if the status holder or its value is null.
            viewModel!!.getStatus()!!.value = viewModel!!.getStatus()!!.value!! + 1
        }
    }

    override fun onStop() {
        super.onStop()
        e("onStop")
        // UDP work stops whenever the activity is no longer visible; onRestart is the only
        // callback here that starts it again.
        viewModel?.cancelUdpTask()
    }

    override fun onPause() {
        super.onPause()
        e("onPause")
    }

    override fun onDestroy() {
        super.onDestroy()
        e("ACTIVITY DESTORY")
        e("onDestroy")
        unregisterReceiver(netWorkStateChangeReceiver)
        viewModel?.cancelUdpTask()

    }

    override fun onResume() {
        super.onResume()
        e("onResume")

    }

    override fun onStart() {
        super.onStart()
        e("onStart")

    }

    override fun onRestart() {
        super.onRestart()
        e("onRestart")
        // If no destination is current, route.toString() yields "null", so the check fails and
        // nothing restarts; only a return to connectView starts the reconnect loop.
        if(navController!=null&&navController?.currentDestination?.route.toString().contains("connectView")){
            mainScope.launch {
                viewModel?.startUdpTask()
                viewModel?.isConnecting()?.value=true
                viewModel?.isShowLoadingDialog()?.value=true
                var retry=0
                // Polls about once per second, and each pass counts one retry: with a limit of 5,
                // the device is checked five times before the dialog closes. Once connecting is
                // cleared, whether by success or by another caller, the next pass breaks out.
                while (true){
                    if(viewModel?.isConnecting()?.value==true){
                        if(retry<Config.retryTimeOut){
                            //需要的响应必须在onRestart之后 即:在导航到连接界面 才能响应 所以检测目前UI界面不是connectView界面就不会调用
                            if(viewModel?.getDevicesIsConnected()?.value==true &&
                                navController?.currentDestination?.route.toString().contains("connectView")){
                                // Checked again because the connecting flag may have been cleared
                                // during the delay.
                                if(viewModel?.isConnecting()?.value==true){
                                    CommTool.rtsp_open()
                                    viewModel?.isShowLoadingDialog()?.value=false
                                    viewModel?.isConnecting()?.value=false
                                    // Popping connectView first keeps it off the back stack, so
                                    // pressing back in mainView does not return to the connect
                                    // screen.
                                    navController?.popBackStack()
                                    navController?.navigate("mainView")
                                }
                            }
                            retry++
                            delay(1000)
                        }else{
                            // mainScope already runs on the main dispatcher; this child coroutine
                            // clears both flags while the break ends the loop at once.
                            launch(Dispatchers.Main) {
                                viewModel?.isShowLoadingDialog()?.value=false
                                viewModel?.isConnecting()?.value=false
                            }
                            break
                        }
                    }else break
                }
            }
        }

    }
    /**
     * Process-wide state shared by the activity and the composables; MainContent fills in the
     * nullable entries.
     */
    companion object{
        lateinit var conn: WifiManager
        var apkInstallReceiver=ApkInstallReceiver()
        lateinit var instance: Activity
        var viewModel:DeviceViewModel?=null
        var mainScope= MainScope()
        lateinit var wifiManager: WifiManager
        var navController: NavController?=null
        var intentFilter: IntentFilter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        var netWorkStateChangeReceiver: NetWorkStateChangeReceiver = NetWorkStateChangeReceiver()

    }

}

@Composable
private fun SetLanguage(language: String) {
    // Runs on every composition. It changes the current configuration in place and pushes it into
    // the context's resources, so later string lookups use this language.
    val locale = Locale(language)
    val configuration = LocalConfiguration.current
    configuration.setLocale(locale)
    val resources = LocalContext.current.resources
    val displayMetrics = resources.displayMetrics
    resources.updateConfiguration(configuration, displayMetrics)
}

@Composable
fun MainContent(model: DeviceViewModel = viewModel(
    factory = DataStoreViewModelFactory(DataStorePreferenceRepository(LocalContext.current)))){

    // Until the view model emits a stored language, the language of the system locale is used.
    SetLanguage(model.getLanguage().observeAsState().value
        ?: MainActivity.instance.resources.configuration.locale.language)

    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val navController = rememberNavController()
    var backTime by remember { mutableStateOf(0L) }
    var isFirstPress by remember { mutableStateOf(true) }
    // Written on every recomposition so the activity callbacks always reach the controller and
    // model of the live composition.
    MainActivity.navController = navController
    MainActivity.viewModel = model
    val systemUiController = rememberSystemUiController()
    val useDarkIcons = false // Choose whether the status bar icons should be dark or light
    // The transparent status bar with light icons, together with decor fitting turned off in
    // onCreate, lets content draw behind the status bar.
    SideEffect {
        systemUiController.setStatusBarColor(
            color = Color.Transparent,
            darkIcons = useDarkIcons
        )
    }

    ProvideWindowInsets {
        JalnoTixTheme {
            // A surface container using the 'background' color from the theme
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colors.background
            ) {
                // connectView is the start destination, so the app always opens on the connection
                // screen; onRestart also checks for this route.
                NavHost(
                    navController = navController,
                    startDestination = "connectView",
                    modifier = Modifier.fillMaxSize()
                ){
                    composable(route = "connectView"){
                        // 连接界面
                        DeviceConnectView(model, navController)
                    }

                    composable(route = "mainView"){
                        // Press back twice within a short time to exit
                        BackHandler {
                            // Two-press exit. The first press records the time, shows a toast and
                            // resets the flag after 1200 ms. A second press within 1000 ms
                            // finishes the activity. For example, presses at 0 and 800 ms exit,
                            // while presses at 0 and 1100 ms only rearm the flag with no toast, so
                            // a third press starts over.
                            if (isFirstPress) {
                                backTime = System.currentTimeMillis()
                                scope.launch {
                                    delay(1200L)
                                    isFirstPress = true
                                }
                                isFirstPress = false
                                Toast.makeText(
                                    MainActivity.instance,
                                    context.getString(R.string.backExit),
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                if (System.currentTimeMillis() - backTime < 1000) {
                                    MainActivity.instance.finish()
                                } else {
                                    isFirstPress = true
                                }
                            }
                            LogUtil.e("------------------------")
                        }
                        // 主界面
                        MainContent(model,navController)
                    }

                    composable(route = "gallery"){
                        GalleryContent(model ,navController)
                    }

                    composable(route = "showMedia"){
                        MediaShowViewUI(navController,model)
                    }

                    composable(route = "privacyView"){
                        privacyPolicyView(navController)
                    }

                    composable(route = "help"){
                        HelpView(navController)
                    }

                    composable(route = "languageSetting"){
                        LanguageSettingContent(model, navController)
                    }

                }
            }
        }
    }

}
