package com.jalnoTix.Gqtc

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test

/**
 * The app's start (README): MainActivity from the launcher, on the camera's Wi-Fi with the camera
 * stand-in answering, until the main view shows; a screenshot of each screen on the way.
 */
class AppStart : AppTest() {
    private fun screenshot(name: String): File {
        val file = File("target/screenshots/$name.png").absoluteFile
        file.parentFile.mkdirs()
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val image = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(image))
            file.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        return file
    }

    @Test
    fun start() {
        launch()
        val connectScreen = screenshot("1-connect")
        awaitStream()
        advance(1000)
        val mainView = screenshot("2-main")
        println("Screenshots:\n$connectScreen\n$mainView")
    }
}
