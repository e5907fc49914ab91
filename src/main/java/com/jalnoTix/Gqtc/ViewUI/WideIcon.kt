/*
 * Draws the wide-angle camera icon, tinted with the theme brown when the wide state is true and
 * white when it is false or null.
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

// 广角
@Composable
fun WideIcon(isWide: State<Boolean?>) {

    // Reading the state's value here makes the icon recompose and retint whenever wide mode
    // changes.
    Image(
        painter = painterResource(id = R.mipmap.icon_camera_wide),
        contentDescription = "",
        colorFilter = ColorFilter.tint(if (isWide.value == true) contextBrown else Color.White)
    )
}
