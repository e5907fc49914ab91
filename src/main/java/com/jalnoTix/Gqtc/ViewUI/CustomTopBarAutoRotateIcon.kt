/*
 * Draws the auto-rotate top-bar icon as a composable lambda whose tint follows the observed flag.
 */
package com.jalnoTix.Gqtc.ViewUI

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import com.jalnoTix.Gqtc.R
import com.jalnoTix.Gqtc.ui.theme.contextBrown

class CustomTopBarAutoRotateIcon (
    private val isAutoRotate: State<Boolean?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading isAutoRotate.value here subscribes this composition to it; a null or false value
        // both give the white tint.
        Image(
            painter = painterResource(id = R.mipmap.icon_camera_nono),
            contentDescription = "",
            colorFilter = ColorFilter.tint(if (isAutoRotate.value == true) contextBrown else Color.White)
        )
    }
}
