/*
 * Draws an info screen: a full-screen background image with a transparent Scaffold on top, whose
 * only part is a custom top bar. The NavController is passed from the screen down to the bar. The
 * bar places a centred white title and a row holding a back arrow in one Box, and tapping the
 * arrow pops the back stack.
 */
package com.jalnoTix.Gqtc.ViewUI

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.jalnoTix.Gqtc.R

@Composable
fun AppInfoView(navController: NavController)
{
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter)
    {
        // This is drawn first in the Box, so it lies beneath the Scaffold. ContentScale.Crop fills
        // the screen and keeps the image's aspect ratio by cutting off its edges.
        Image(
            painter = painterResource(id = R.mipmap.bg),
            contentDescription = "",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // The transparent background and content colours keep the image visible through the
        // Scaffold. The empty content lambda means the top bar is the only thing shown.
        Scaffold(
            modifier = Modifier.padding(top = 25.dp),
            topBar = { ACustomTopBar(navController) },
            backgroundColor = Color.Transparent,
            contentColor = Color.Transparent,
            content = { }
        )
    }
}

@Composable
fun ACustomTopBar(navController: NavController)
{
    // The title and the row share this Box, so the title stays centred across the full width while
    // the arrow sits over it at the start edge.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = Color.Transparent)
            .padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Title
        Text(
            text = "",
            modifier = Modifier.fillMaxWidth().wrapContentSize(Alignment.Center),
            color = Color.White,
            fontSize = 20.sp
        )

        Row(
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically

        ) {
            // popBackStack returns to the previous destination; if there is nothing to pop, it
            // returns false and this screen stays.
            Icon(
                imageVector = Icons.Filled.KeyboardArrowLeft,
                contentDescription = "back",
                modifier = Modifier
                    .size(32.dp)
                    .clickable(onClick = {
                        navController.popBackStack()
                    }),
                tint = Color.White
            )
        }
    }
}
