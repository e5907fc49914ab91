/*
 * Draws the focus camera icon, tinted with the theme brown when the focus state is true and white
 * when it is false or null.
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

// 焦距
@Composable
fun FocusIcon(isFocus: State<Boolean?>) {
    // Reading the state's value here makes the icon recompose and retint whenever focus changes.
    Image(
        painter = painterResource(id = R.mipmap.icon_camera_focus),
        contentDescription = "",
        colorFilter = ColorFilter.tint(if (isFocus.value == true) contextBrown else Color.White)
    )
}
