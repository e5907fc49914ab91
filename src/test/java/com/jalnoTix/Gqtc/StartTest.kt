/*
 * Robolectric test of the first screen after launch on a Wi-Fi network, checking the application
 * class and the connect screen's images.
 */
package com.jalnoTix.Gqtc

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.assertIsDisplayed
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    @Test
    fun startsOnTheConnectScreenWithGatcApplicationFirst() {
        joinWifi("HomeNetwork")
        launch()
        assertTrue(app is GatcApplication)
        compose.onNodeWithContentDescription("connect").assertIsDisplayed()
        compose.onNodeWithContentDescription("logo").assertIsDisplayed()
        compose.onNodeWithContentDescription("bg").assertIsDisplayed()
        // The identity check requires the very instance held by MainActivity's static
        // netWorkStateChangeReceiver, not just any receiver.
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver === MainActivity.netWorkStateChangeReceiver })
    }
}
