/*
 * Holds two reusable composable lambdas for the main screen: an empty slot and the drawer toggle
 * image.
 */
package com.jalnoTix.Gqtc.ViewUI

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.jalnoTix.Gqtc.R

object ComposableSingletonsMainContent {
    /**
     * Renders nothing, so it can fill a required composable slot that should stay blank.
     */
    @JvmField
    var emptyContent: @Composable () -> Unit = {

    }
    @JvmField
    var drawerIcon: @Composable () -> Unit = {
        // Drawer toggle icon
        Image(
            painter = painterResource(id = R.mipmap.icon_drawer_btn),
            contentDescription = ""
        )
    }
}
