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

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first so code reading MainActivity.instance sees this activity before any other
        // setup.
        instance = this
        instance.applicationContext.let {
            wifiManager = it.getSystemService(Context.WIFI_SERVICE) as WifiManager
        }
        // Registered here and unregistered in onDestroy; keep the two calls paired.
        registerReceiver(netWorkStateChangeReceiver, intentFilter)
        mainScope.launch(Dispatchers.IO) {
            // UDP setup runs on the IO dispatcher, off the main thread.
            UdpComm.getInstance(Config.SERVER_IP, Config.PROT).initSendRecvThread()
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Turn off the decor fitting system windows, which means we need to handle insets ourselves
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {
            Screen()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (viewModel != null) {
            e("requestCode $requestCode resultCode$resultCode data$data")
            // Each activity result adds one to status so observers see a change; status and its
            // value must be non-null here.
            viewModel!!.status!!.value = viewModel!!.status!!.value!! + 1
        }
    }

    override fun onStop() {
        super.onStop()
        e("onStop")
        // The UDP task stops while hidden; onRestart starts it again only on connectView.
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
        // Reconnect only when returning to the connect screen; other screens skip the retry loop.
        if(navController!=null&&navController?.currentDestination?.route.toString().contains("connectView")){
            mainScope.launch {
                viewModel?.startUdpTask()
                viewModel?.isConnecting()?.value=true
                viewModel?.isShowLoadingDialog()?.value=true
                var retry=0
                // Polls once per second, giving up after Config.retryTimeOut attempts or as soon
                // as isConnecting turns false.
                while (true){
                    if(viewModel?.isConnecting()?.value==true){
                        if(retry<Config.retryTimeOut){
                            //需要的响应必须在onRestart之后 即:在导航到连接界面 才能响应 所以检测目前UI界面不是connectView界面就不会调用
                            if(viewModel?.getDevicesIsConnected()?.value==true &&
                                navController?.currentDestination?.route.toString().contains("connectView")){
                                if(viewModel?.isConnecting()?.value==true){
                                    CommTool.rtsp_open()
                                    viewModel?.isShowLoadingDialog()?.value=false
                                    viewModel?.isConnecting()?.value=false
                                    // Pop connectView first so it is not left beneath mainView.
                                    navController?.popBackStack()
                                    navController?.navigate("mainView")
                                }
                            }
                            retry++
                            delay(1000)
                        }else{
                            // Out of retries: hide the loading dialog and clear the connecting
                            // flag.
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
