// Stand-in for the camera maker's IjkPlayer video view (a renderer and the device's API, which no
// registry serves). It draws nothing: setVideoPath prepares a source (an rtsp://host:port/... source
// when a TCP connection to host:port succeeds, a file when it exists) and then calls the prepared
// or the error listener on the main thread. Photos and recordings are written as small blank
// files; the other settings are kept for a test to read.
package tv.danmaku.ijk.media.widget

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import kotlin.concurrent.thread

class IjkVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    fun interface OnPreparedListener {
        fun onPrepared(view: IjkVideoView)
    }

    fun interface OnErrorListener {
        fun onError(view: IjkVideoView, what: Int, extra: Int): Boolean
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var preparedListener: OnPreparedListener? = null
    private var errorListener: OnErrorListener? = null
    private var recordPath: String? = null
    // Each new source or stop makes the results of earlier prepares stale.
    @Volatile private var generation = 0

    var currentPath: String? = null; private set
    var isPrepared = false; private set
    var isPlaying = false; private set
    var currentOptions: IjkMpOptions? = null; private set
    var currentEffect = 0; private set
    var currentLedLight = -1; private set
    var currentBitmapRotation = 0f; private set
    var rotated180 = false; private set
    var currentScale = 1f; private set
    var currentRender = 0; private set
    var currentAspectRatio = 0; private set

    fun setOnPreparedListener(listener: OnPreparedListener?) { preparedListener = listener }

    fun setOnErrorListener(listener: OnErrorListener?) { errorListener = listener }

    fun setVideoPath(path: String?) {
        currentPath = path
        isPrepared = false
        val current = ++generation
        thread(isDaemon = true, name = "IjkVideoView-prepare") {
            val ready = path != null && canOpen(path)
            mainHandler.post {
                if (current != generation) return@post
                if (ready) {
                    isPrepared = true
                    preparedListener?.onPrepared(this)
                } else {
                    errorListener?.onError(this, MEDIA_ERROR_IO, 0)
                }
            }
        }
    }

    private fun canOpen(path: String): Boolean {
        val uri = Uri.parse(path)
        if (uri.scheme != "rtsp") return File(path).exists()
        return try {
            Socket().use { it.connect(InetSocketAddress(uri.host, if (uri.port > 0) uri.port else 554), 2000) }
            true
        } catch (e: IOException) {
            false
        }
    }

    fun setOptions(options: IjkMpOptions) { currentOptions = options }

    fun start() { isPlaying = true }

    fun stopPlayback() {
        isPlaying = false
        isPrepared = false
        generation++
    }

    fun release(clearTargetState: Boolean) = stopPlayback()

    fun setRender(render: Int) { currentRender = render }

    fun setAspectRatio(aspectRatio: Int) { currentAspectRatio = aspectRatio }

    fun setRotation180(rotation180: Boolean) { rotated180 = rotation180 }

    fun setScale(scale: Float) { currentScale = scale }

    fun setEffect(effect: Int) { currentEffect = effect }

    fun setLedLight(mode: Int) { currentLedLight = mode }

    fun bitmapRotate(degree: Float) { currentBitmapRotation = degree }

    /** Writes a blank JPEG frame at dir/name.jpg (width and height -1: the camera's 640x480). */
    fun takePicture(dir: String, name: String, width: Int, height: Int, count: Int) {
        val frame = Bitmap.createBitmap(if (width > 0) width else 640, if (height > 0) height else 480, Bitmap.Config.ARGB_8888)
        FileOutputStream(File(dir, "$name.jpg")).use { frame.compress(Bitmap.CompressFormat.JPEG, 80, it) }
    }

    fun startRecordVideo(dir: String, name: String, width: Int, height: Int) {
        recordPath = File(dir, "$name.mp4").path
    }

    /** Ends the recording as dir/name.mp4, holding only an MP4 file-type box. */
    fun stopRecordVideo() {
        val path = recordPath ?: return
        recordPath = null
        File(path).writeBytes(byteArrayOf(0, 0, 0, 20) + "ftypisom".toByteArray() + byteArrayOf(0, 0, 2, 0) + "isom".toByteArray())
    }

    companion object {
        const val MEDIA_ERROR_IO = -1004
    }
}
