package com.jalnoTix.Gqtc

import android.Manifest
import android.app.Application
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.MediaStore
import android.util.Size
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.StreamConfigurationMapBuilder
import standin.EarCamera
import java.time.Duration
import standin.MediaStoreProvider

/**
 * The host as a phone gives it to the app: the camera stand-in on 127.0.0.1 with Config pointed at
 * it, the phone on the camera's Wi-Fi with location granted, not the first run, and the album.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    val app: Application = ApplicationProvider.getApplicationContext()
    val camera = EarCamera()
    lateinit var scenario: ActivityScenario<MainActivity>
    lateinit var album: MediaStoreProvider

    @Before
    fun setUpHost() {
        Config.SERVER_IP = "127.0.0.1"
        Config.PROT = camera.udpPort
        Config.RTSP_URL = camera.rtspUrl
        Config.retryTimeOut = 5
        joinWifi("Gqtc8xx-12345")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        firstRun(false)
        album = Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        addFrontCamera()
    }

    /** The phone's front camera, for CameraX's preview in the Cleansing mode. */
    private fun addFrontCamera() {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).apply {
            set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
            set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
            set(CameraCharacteristics.SENSOR_ORIENTATION, 270)
            set(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(ImageFormat.YUV_420_888, Size(640, 480)).build()
            )
        }
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("1", characteristics)
    }

    @After
    fun tearDownHost() {
        if (::scenario.isInitialized) scenario.close()
        camera.close()
        // CameraX's provider is one for the process: each test starts it anew.
        ProcessCameraProvider.getInstance(app).get().shutdownAsync().get()
    }

    fun joinWifi(ssid: String, enabled: Boolean = true) {
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        @Suppress("DEPRECATION") wifi.setWifiEnabled(enabled)
        val info: WifiInfo = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID(ssid)
        shadowOf(wifi).setConnectionInfo(info)
    }

    fun firstRun(isFirst: Boolean) {
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("isFirst", isFirst).commit()
    }

    /** Starts the app as the launcher does; the connect icon's pulse never ends, so time is advanced by hand. */
    fun launch() {
        compose.mainClock.autoAdvance = false
        scenario = ActivityScenario.launch(MainActivity::class.java)
        advance(100)
    }

    /** Lets ms of the app's time pass, with the camera and the player's threads running meanwhile. */
    fun advance(ms: Long) {
        var left = ms
        while (left > 0) {
            // Three frames of the compose clock, which rounds every advance up to whole frames.
            val step = minOf(left, 48L)
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            compose.mainClock.advanceTimeBy(step)
            left -= step
        }
        compose.waitForIdle()
    }

    /** Advances the app's time until condition holds and a frame shows it, failing after ms. */
    fun advanceUntil(ms: Long = 10_000, condition: () -> Boolean) {
        var waited = 0L
        while (!condition()) {
            assertTrue("condition not met after $ms ms", waited < ms)
            advance(48)
            waited += 48
        }
        advance(48)
    }

    fun route() = MainActivity.navController?.currentDestination?.route

    val viewModel get() = MainActivity.viewModel!!

    /** Starts the app and waits until it shows the camera's stream. */
    fun connect() {
        launch()
        awaitStream()
    }

    fun awaitStream() {
        advanceUntil { route() == "mainView" }
        advanceUntil { runCatching { viewModel.videoView.isPrepared }.getOrDefault(false) }
    }

    /** A tap, then the frame that shows its effect. */
    fun SemanticsNodeInteraction.tap() {
        performClick()
        advance(100)
    }

    fun string(id: Int): String = app.getString(id)
}
