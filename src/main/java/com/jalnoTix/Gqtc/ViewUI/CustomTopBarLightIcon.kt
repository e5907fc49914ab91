/*
 * Draws the flashlight top-bar icon as a composable lambda, tinted contextBrown while the passed
 * MutableState is true and white while false.
 */
package com.jalnoTix.Gqtc.ViewUI

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import com.jalnoTix.Gqtc.R
import com.jalnoTix.Gqtc.ui.theme.contextBrown

class CustomTopBarLightIcon (
    private val isOpenedLight: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading the value during composition makes the icon recompose whenever any holder of the
        // same state flips it.
        Image(
            painter = painterResource(id = R.mipmap.icon_camera_flash),
            contentDescription = "",
            colorFilter = ColorFilter.tint(if (isOpenedLight.value) contextBrown else Color.White)
        )
    }
}
