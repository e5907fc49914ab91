/*
 * Tests how the app reaches the camera: auto connect at launch, Wi-Fi off, a foreign network, no
 * answer within the retry time, a tap on the connect icon, a connectivity broadcast, resuming the
 * activity and leaving it. Each test checks the loading dialog, the navigation route, the latest
 * toast or how many packets the camera has counted.
 */
package com.jalnoTix.Gqtc

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import android.content.Intent
import android.provider.Settings
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ConnectTest : AppTest() {
    /**
     * The loading dialog is found by its indeterminate progress indicator.
     */
    private val loading = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)

    @Test
    fun autoConnectShowsTheLoadingDialogThenTheMainView() {
        launch()
        compose.onNode(loading).assertExists()
        advanceUntil { route() == "mainView" }
        compose.onNodeWithText(string(R.string.EarCleaning)).assertExists()
    }

    @Test
    fun autoConnectWithWifiOffToastsNotConnected() {
        joinWifi("Gqtc8xx-12345", enabled = false)
        launch()
        assertEquals(string(R.string.isnotconnect), ShadowToast.getTextOfLatestToast())
        assertEquals("connectView", route())
    }

    @Test
    fun autoConnectOnAnotherNetworkToastsConnectWifi() {
        joinWifi("HomeNetwork")
        launch()
        assertEquals(string(R.string.connectWifi), ShadowToast.getTextOfLatestToast())
        compose.onNode(loading).assertDoesNotExist()
    }

    @Test
    fun noAnswerWithinTheRetriesHidesTheLoadingDialog() {
        camera.answering = false
        launch()
        compose.onNode(loading).assertExists()
        // With retryTimeOut at 5, 4500 ms in the dialog still shows; 1500 ms more makes 6000 ms,
        // past the timeout.
        advance(Config.retryTimeOut * 1000L - 500)
        compose.onNode(loading).assertExists()
        advance(1500)
        compose.onNode(loading).assertDoesNotExist()
        assertEquals("connectView", route())
    }

    @Test
    fun tapOnAnotherNetworkShowsTheTipsAndOpensWifiSettings() {
        joinWifi("HomeNetwork")
        launch()
        compose.onNodeWithContentDescription("connect").tap()
        // The tips dialog numbers its four steps; the last one is checked in full just below.
        for (step in listOf("1.", "2.", "3.", "4.")) {
            compose.onNodeWithText(step, substring = true).assertIsDisplayed()
        }
        compose.onNodeWithText("4." + string(R.string.returnToApp)).assertIsDisplayed()
        compose.onNodeWithText(app.getString(android.R.string.ok)).tap()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).nextStartedActivity.action)
        compose.onNodeWithText(string(R.string.connectToDevices)).assertDoesNotExist()
    }

    @Test
    fun tapOnTheCameraNetworkConnects() {
        joinWifi("HomeNetwork")
        launch()
        // Joining the camera network only after launch means the tap, not auto connect, must start
        // the connection.
        joinWifi("Gqtc8xx-12345")
        compose.onNodeWithContentDescription("connect").tap()
        compose.onNode(loading).assertExists()
        advanceUntil { route() == "mainView" }
    }

    @Test
    fun networkChangeSendsTheStreamOpenPackets() {
        joinWifi("HomeNetwork")
        launch()
        assertEquals(0, camera.received.get())
        app.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        // Nothing reaches the camera before the broadcast, and five packets must arrive after it.
        advanceUntil { camera.received.get() == 5 }
    }

    @Test
    fun returningToTheConnectScreenRetriesTheConnection() {
        camera.answering = false
        launch()
        advance(Config.retryTimeOut * 1000L + 1000)
        compose.onNode(loading).assertDoesNotExist()
        camera.answering = true
        // Stopping and resuming the activity makes a new attempt, which the camera now answers.
        scenario.moveToState(Lifecycle.State.CREATED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        advanceUntil { route() == "mainView" }
    }

    @Test
    fun leavingStopsTheUdpTaskAndTheReceiver() {
        connect()
        scenario.moveToState(Lifecycle.State.CREATED)
        assertFalse(viewModel.isStartSendHeartPacket())
        advance(100)
        val sent = camera.received.get()
        // Connected, 2 or 3 heartbeats arrive per 2 s, so 1.7 s of real time would show at least
        // one if the task still ran.
        Thread.sleep(1700)
        assertEquals(sent, camera.received.get())
        scenario.close()
        // Closing the activity must unregister the network receiver kept on MainActivity.
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver === MainActivity.netWorkStateChangeReceiver })
    }
}
