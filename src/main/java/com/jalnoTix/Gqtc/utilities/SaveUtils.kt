package com.jalnoTix.Gqtc.utilities

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

// 保存到相册: adds a file that the app wrote to the phone's album, so that the gallery finds it
object SaveUtils {
    fun saveImgToAlbum(context: Context, path: String) =
        saveToAlbum(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path)

    fun saveVideoToAlbum(context: Context, path: String) =
        saveToAlbum(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path)

    private fun saveToAlbum(context: Context, collection: Uri, path: String): Uri? {
        val file = File(path)
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.DATA, file.absolutePath)
            // date_added is stored in seconds
            put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
        }
        return context.contentResolver.insert(collection, values)
    }
}
