/*
 * Tests the main view after connecting: playback and heartbeat, the top bar toggles and their icon
 * colours, status packets for battery and angle, stream errors under each network state, the lock,
 * the ear switch, the Cleansing mode with the front camera, and a double back to exit. Top bar
 * buttons are found by their Button role in tree order, and icon colours are read from a drawn
 * copy of the window, so the tests check what is rendered and not only the view model's values.
 */
package com.jalnoTix.Gqtc

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.camera.view.PreviewView
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutInfo
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.unit.IntSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import com.jalnoTix.Gqtc.ViewUI.LightProperties
import kotlin.math.hypot
import kotlin.math.min

class LiveViewTest : AppTest() {
    /**
     * Takes the index-th node with the Button role in semantics order; the tests use 0 to 4 as the
     * top bar, so they rely on those buttons coming first in the tree.
     */
    private fun topBarButton(index: Int) =
        compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))[index]

    @Test
    fun theStreamPlaysAndStartsTheHeartbeat() {
        connect()
        val video = viewModel.videoView
        // The player must be on the RTSP address that AppTest put into Config.
        assertEquals(camera.rtspUrl, video.currentPath)
        assertTrue(video.isPlaying)
        assertTrue(viewModel.isStartSendHeartPacket())
        assertTrue(viewModel.getDevicesIsConnected().value!!)
        compose.onNodeWithText(string(R.string.connecting) + "...").assertDoesNotExist()
        val sent = camera.received.get()
        Thread.sleep(2000)
        // Two or three in 2 s of real time leaves room for where the window cuts the heartbeat
        // period.
        assertTrue(camera.received.get() - sent in 2..3)
    }

    /** The colour that the button's icon shows above its word. */
    private fun iconColor(index: Int): Int {
        // Samples a point a quarter of the button's height above its centre, where the icon sits
        // over the word: a button 80 px high centred at y 200 is read at y 180.
        val bounds = topBarButton(index).fetchSemanticsNode().boundsInRoot
        // onActivity runs the block before returning, so color is set when it is returned.
        var color = 0
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            // Renders the whole window into an offscreen bitmap, so the pixel is what the screen
            // would show.
            view.draw(Canvas(screen))
            color = screen.getPixel(bounds.center.x.toInt(), (bounds.center.y - bounds.height / 4).toInt())
        }
        return color
    }

    @Test
    fun topBarTogglesSwitchTheCameraSettingsAndTheirIcons() {
        connect()
        advance(1000) // the main view's fade-in
        val video = viewModel.videoView
        val off = Color.parseColor("#4F4F4F")
        // Focus starts on and green; one tap turns it off and greys both button 1 and button 2.
        assertEquals(Color.parseColor("#6FCF97"), iconColor(1))
        topBarButton(1).tap()
        assertFalse(viewModel.isFocus().value!!)
        assertEquals(off, iconColor(1))
        assertEquals(off, iconColor(2))
        topBarButton(2).tap()
        // Button 2 switches the player's effect between 2 and 0, its icon green while the effect
        // is 2.
        assertEquals(2, video.currentEffect)
        assertEquals(Color.parseColor("#6FCF97"), iconColor(2))
        topBarButton(2).tap()
        assertEquals(0, video.currentEffect)
        assertEquals(Color.parseColor("#F2C94C"), iconColor(3))
        topBarButton(3).tap()
        // The LED mode is a LightProperties ordinal: OFF with a grey icon, then AUTO with the
        // yellow one back.
        assertEquals(LightProperties.OFF.ordinal, video.currentLedLight)
        assertEquals(off, iconColor(3))
        topBarButton(3).tap()
        assertEquals(LightProperties.AUTO.ordinal, video.currentLedLight)
        assertEquals(Color.parseColor("#F2C94C"), iconColor(3))
        assertEquals(Color.parseColor("#BB6BD9"), iconColor(4))
        topBarButton(4).tap()
        // Button 4 starts purple; the first tap sets bitmap rotation 0 and greys it, the second
        // sets 90.
        assertEquals(0f, video.currentBitmapRotation)
        assertEquals(off, iconColor(4))
        topBarButton(4).tap()
        assertEquals(90f, video.currentBitmapRotation)
    }

    @Test
    fun statusPacketsSetBatteryAndTurnTheVideoToTheAngle() {
        camera.battery = 120
        // 0x0102 is 258, which the test then expects both as the reported angle and as the view's
        // rotation.
        camera.angle = 0x0102
        connect()
        advanceUntil { viewModel.videoView.rotation == 258f }
        assertEquals(258, viewModel.getDAngle().value)
        // A battery of 120 comes out as 100, so levels above 100 are capped.
        assertEquals(100, viewModel.getDBettery().value)
        camera.angle = 90
        advanceUntil { viewModel.videoView.rotation == 90f }
        // With button 4 off, the view's rotation goes to 0 though the camera still reports 90.
        topBarButton(4).tap()
        advanceUntil { viewModel.videoView.rotation == 0f }
        // Button 0 opens the menu checked below; with it open the gallery text shows twice, and
        // the second node must be displayed.
        topBarButton(0).tap()
        advance(500)
        compose.onNodeWithText("100%").assertIsDisplayed()
        for (item in listOf(R.string.battery, R.string.help, R.string.PrivacyAgreement, R.string.language)) {
            compose.onNodeWithText(string(item)).assertIsDisplayed()
        }
        compose.onAllNodesWithText(string(R.string.gallery))[1].assertIsDisplayed()
    }

    @Test
    fun aStreamErrorOnTheCameraNetworkRetriesTheStream() {
        // With the stream stopped the route still reaches mainView, but the player stays
        // unprepared.
        camera.stopStream()
        launch()
        advanceUntil { route() == "mainView" }
        advance(1500)
        assertFalse(viewModel.videoView.isPrepared)
        // On the camera's network a stream error retries without showing the disconnect tip, and
        // the stream plays once it starts again.
        compose.onNodeWithText(string(R.string.disconnectTip)).assertDoesNotExist()
        camera.startStream()
        advanceUntil { viewModel.videoView.isPrepared && viewModel.getDevicesIsConnected().value!! }
    }

    @Test
    fun aStreamErrorWithWifiOffShowsConnectionFailedAndGoesBackToConnect() {
        camera.stopStream()
        launch()
        advanceUntil { route() == "mainView" }
        // With Wi-Fi turned off during the failing stream, the error shows the disconnect tip,
        // whose toConnect button leads back to connectView.
        joinWifi("Gqtc8xx-12345", enabled = false)
        advanceUntil { compose.onAllNodesWithText(string(R.string.disconnectTip)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(string(R.string.toConnect)).tap()
        advance(100)
        assertEquals("connectView", route())
    }

    @Test
    fun aStreamErrorOnAnotherNetworkShowsConnectionFailed() {
        camera.stopStream()
        // With this SSID the app still reaches mainView, yet the stream error shows the tip
        // instead of retrying quietly.
        joinWifi("MyGqtc-5")
        launch()
        advanceUntil { route() == "mainView" }
        advanceUntil { compose.onAllNodesWithText(string(R.string.disconnectTip)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun lockBlocksEveryOtherControlUntilUnlocked() {
        connect()
        compose.onNodeWithText(string(R.string.lock)).tap()
        val video = viewModel.videoView
        for (control in listOf(R.string.r_ear, R.string.photographs, R.string.recording, R.string.gallery)) {
            // Clears earlier toasts so each assertion sees only the toast from this tap.
            ShadowToast.reset()
            compose.onAllNodesWithText(string(control))[0].tap()
            assertEquals(string(R.string.lockTip), ShadowToast.getTextOfLatestToast())
        }
        for (button in 0..4) {
            ShadowToast.reset()
            topBarButton(button).tap()
            advance(100)
            assertEquals(string(R.string.lockTip), ShadowToast.getTextOfLatestToast())
        }
        compose.onNodeWithText(string(R.string.Cleansing)).tap()
        // Cleansing answers the lock with this literal text rather than the lockTip resource.
        assertEquals("已锁屏，清先解锁！", ShadowToast.getTextOfLatestToast())
        // None of the locked taps changed state: type 0, right ear, not recording, focus on,
        // effect 0 and LED still -1, never set.
        assertEquals(0, viewModel.getCurrentType().value)
        assertFalse(viewModel.isLeftEar().value!!)
        assertFalse(viewModel.isRecording().value!!)
        assertTrue(viewModel.isFocus().value!!)
        assertEquals(0, video.currentEffect)
        assertEquals(-1, video.currentLedLight)
        assertEquals("mainView", route())
        compose.onNodeWithText(string(R.string.lock)).tap()
        // Once unlocked, the same ear tap goes through.
        compose.onNodeWithText(string(R.string.r_ear)).tap()
        assertTrue(viewModel.isLeftEar().value!!)
    }

    @Test
    fun earSwitchTogglesTheEarAndNeedsTheCamera() {
        connect()
        compose.onNodeWithText(string(R.string.r_ear)).tap()
        assertTrue(viewModel.isLeftEar().value!!)
        compose.onNodeWithText(string(R.string.l_ear)).tap()
        assertFalse(viewModel.isLeftEar().value!!)
        // With the device marked disconnected, the ear switch refuses with the not-connected toast
        // and keeps the ear as it was.
        viewModel.getDevicesIsConnected().value = false
        compose.onNodeWithText(string(R.string.r_ear)).tap()
        assertEquals(string(R.string.isnotconnect), ShadowToast.getTextOfLatestToast())
        assertFalse(viewModel.isLeftEar().value!!)
    }

    /**
     * Checks that the video view is drawn scaled by its diagonal over its shorter side, so that it
     * covers its box at any turn; gives the view's size.
     */
    private fun assertTheVideoIsScaledToCoverItsBox(): IntSize {
        // Finds the layout node of the view's holder through reflection, by the getter's name
        // prefix.
        val holder = viewModel.videoView.parent
        // the AndroidView's layout node, which carries the view's modifiers
        val view = (holder.javaClass.methods.first { it.name.startsWith("getLayoutNode") }.invoke(holder) as LayoutInfo).coordinates
        val root = view.findRootCoordinates()
        val (width, height) = view.size.width.toFloat() to view.size.height.toFloat()
        // Maps the top edge into root coordinates; its length over the unscaled width is the scale
        // applied, whatever the turn.
        val topEdge = root.localPositionOf(view, Offset(width, 0f)) - root.localPositionOf(view, Offset.Zero)
        // For a 400 by 300 view the expected scale is 500 / 300, about 1.67, to within 0.01.
        assertEquals(hypot(width, height) / min(width, height), topEdge.getDistance() / width, 0.01f)
        return view.size
    }

    @Test
    fun cleansingShowsTheFrontCameraAndAsksForItsPermission() {
        connect()
        compose.onNodeWithText(string(R.string.Cleansing)).tap()
        advance(100)
        // On the default screen the video view in Cleansing is wider than tall.
        assertTrue(assertTheVideoIsScaledToCoverItsBox().let { it.width > it.height })
        compose.onNodeWithText(string(R.string.r_ear)).assertDoesNotExist()
        compose.onNodeWithText("点击打开前置摄像头").tap()
        scenario.onActivity { activity ->
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
            // Grants the permission and calls the result callback directly, since no system dialog
            // answers the request here.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        advance(500)
        compose.onNodeWithText("点击打开前置摄像头").assertDoesNotExist()
        // A CameraX PreviewView now sits somewhere in the window's view tree.
        scenario.onActivity { activity -> assertTrue(activity.window.decorView.previewViews().isNotEmpty()) }
        compose.onNodeWithText(string(R.string.EarCleaning)).tap()
        advance(100)
        compose.onNodeWithText(string(R.string.r_ear)).assertIsDisplayed()
        // Back in ear cleaning, the preview is gone from the tree and the ear switch shows again.
        scenario.onActivity { activity -> assertTrue(activity.window.decorView.previewViews().isEmpty()) }
    }

    @Test
    @Config(qualifiers = "w320dp-h1200dp")
    fun onATallScreenCleansingScalesTheVideoByItsDiagonalOverItsWidth() {
        connect()
        compose.onNodeWithText(string(R.string.Cleansing)).tap()
        advance(100)
        assertTrue(assertTheVideoIsScaledToCoverItsBox().let { it.width <= it.height })
    }

    @Test
    fun backTwiceWithinASecondClosesTheApp() {
        connect()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        assertEquals(string(R.string.backExit), ShadowToast.getTextOfLatestToast())
        scenario.onActivity { assertFalse(it.isFinishing) }
        // 300 ms lies inside the one-second window, so the second back finishes the activity.
        advance(300)
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    /**
     * Collects every PreviewView under this view, depth first, the view itself included.
     */
    private fun View.previewViews(): List<PreviewView> =
        if (this is PreviewView) listOf(this)
        else if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).previewViews() }
        else emptyList()
}
