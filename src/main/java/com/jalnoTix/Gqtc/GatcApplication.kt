/*
 * When the app process starts, sets up Bugly crash reporting after the base Application setup.
 */
package com.jalnoTix.Gqtc

import android.app.Application
import com.tencent.bugly.Bugly

class GatcApplication:Application() {
    override fun onCreate() {
        super.onCreate()
        //腾讯bugly初始化
        Bugly.init(applicationContext, "YOUR_BUGLY_APP_ID", true)

    }
}
