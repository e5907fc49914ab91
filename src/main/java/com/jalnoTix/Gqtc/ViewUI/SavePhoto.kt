/*
 * After a short wait, copies a captured photo into the album if its .jpg file exists and toasts
 * that it was saved; otherwise it only logs.
 */
package com.jalnoTix.Gqtc.ViewUI

import android.content.Context
import android.widget.Toast
import com.jalnoTix.Gqtc.R
import com.jalnoTix.Gqtc.utilities.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.jalnoTix.Gqtc.utilities.SaveUtils
import java.io.File

// 保存相片
suspend fun savePhoto(file: File, context: Context, scoped: CoroutineScope) {
    // The half-second wait comes before the existence check, so a file written later is logged as
    // missing.
    delay(500)
    // The path is given without its extension; /x/img is looked up as /x/img.jpg.
    val f = File(file.absolutePath + ".jpg")
    if (f.exists()) {
        LogUtil.e("保存图片")
        SaveUtils.saveImgToAlbum(context, file.absolutePath + ".jpg")
        // The toast is launched on the main dispatcher because the caller may run elsewhere.
        scoped.launch(Dispatchers.Main) {
            Toast.makeText(
                context,
                context.getString(R.string.picSave), Toast.LENGTH_SHORT
            ).show()
        }
    } else {
        LogUtil.e("照片不存在")
    }
}
