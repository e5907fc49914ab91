/*
 * Shows a toast asking for file access permission, then opens this app's page in the system
 * settings so the user can grant it there.
 */
package com.jalnoTix.Gqtc.ViewUI

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import com.jalnoTix.Gqtc.MainActivity

fun openAppSettings() {
    Toast.makeText(
        MainActivity.instance,
        "请允许获得访问文件权限",Toast.LENGTH_SHORT
        ).show()
    val intent = Intent()

    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS

    // A package URI such as package:com.example selects the details page of that app.
    val uri = Uri.fromParts("package", MainActivity.instance.packageName, null)

    intent.data = uri

    MainActivity.instance.startActivity(intent)
}
