/*
 * Draws a 150dp square loading panel with a rounded 5dp clip, a white spinner and a "connecting"
 * label stacked from the top. The whole panel is clickable, and a tap sets both the view model's
 * loading-dialog flag and its connecting flag to false. This lets the user dismiss the wait and
 * drop the connecting state in one step.
 */
package com.jalnoTix.Gqtc.ViewUI

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.jalnoTix.Gqtc.R
import com.jalnoTix.Gqtc.model.DeviceViewModel
import com.jalnoTix.Gqtc.ui.theme.medium16sp

@Composable
fun ConnectingContent(viewModel: DeviceViewModel) {
    // The click handler writes false into the two state holders returned by isShowLoadingDialog()
    // and isConnecting(), so any UI observing either state recomposes.
    Box(
        modifier = Modifier.width(150.dp).height(150.dp)
            .clip(RoundedCornerShape(5.dp))
            .clickable { viewModel.isShowLoadingDialog().value = false; viewModel.isConnecting().value = false },
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator(color = Color.White)
            Spacer(Modifier.height(10.dp))
            // The label is the localized connecting string with the dots appended in code rather
            // than stored in the resource.
            Text(
                text = stringResource(id = R.string.connecting) + "...",
                color = Color.White,
                style = medium16sp
            )
        }

    }
}
