package com.jalnoTix.Gqtc.ViewUI

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.jalnoTix.Gqtc.R

object ComposableSingletonsMainContent {
    /**
     * Emits no UI when invoked, giving an empty slot.
     */
    @JvmField
    var lambda1: @Composable () -> Unit = {

    }
    @JvmField
    var lambda2: @Composable () -> Unit = {
        // Drawer toggle icon
        Image(
            painter = painterResource(id = R.mipmap.icon_drawer_btn),
            contentDescription = ""
        )
    }
}
