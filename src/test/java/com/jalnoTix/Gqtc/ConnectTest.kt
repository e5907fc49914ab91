package com.jalnoTix.Gqtc

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ConnectTest : AppTest() {
    private val loading = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)

    @Test
    fun autoConnectShowsTheLoadingDialogThenTheMainView() {
        launch()
        compose.onNode(loading).assertExists()
        try { advanceUntil { route() == "mainView" } } finally { println("DBG received=${camera.received.get()} connected=${MainActivity.viewModel?.getDevicesIsConnected()?.value} connecting=${MainActivity.viewModel?.isConnecting()?.value} route=${route()}") }
        compose.onNodeWithText(string(R.string.EarCleaning)).assertExists()
    }

    @Test
    fun autoConnectWithWifiOffToastsNotConnected() {
        joinWifi("Gqtc8xx-12345", enabled = false)
        launch()
        assertEquals(string(R.string.isnotconnect), ShadowToast.getTextOfLatestToast())
        assertEquals("connectView", route())
    }
}
