/*
 * Draws the privacy agreement screen in three layers: a full-screen background image, then a
 * Scaffold with transparent colours whose top bar gets the NavController and the agreement title,
 * then a white padded LazyColumn holding the policy content from PrivacyPolicyViewItem. The Box
 * aligns its children to the top centre, and the image fills it behind everything else.
 */
package com.jalnoTix.Gqtc.ViewUI

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.jalnoTix.Gqtc.R

// 隐私协议页面
@Composable
fun privacyPolicyView(navController: NavController) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        // Drawn first in the Box, so it lies behind the Scaffold; Crop fills the screen keeping
        // the aspect ratio and cuts off what overflows.
        Image(painter = painterResource(id = R.mipmap.bg), contentDescription = "bg", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // Transparent background and content colours let the image show around the white list, and
        // the 25 dp top padding moves the whole Scaffold down.
        Scaffold(
            modifier = Modifier.padding(top = 25.dp),
            topBar = {
                LCustomTopBar(navController, stringResource(id = R.string.PrivacyAgreement))
            },
            backgroundColor = Color.Transparent,
            contentColor = Color.Transparent,
        ) { innerPadding ->
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White)
                    .padding(10.dp)
            ) {
                // The policy is one lazy item, so the list scrolls it as a single block.
                item(content = PrivacyPolicyViewItem)
            }
        }
    }
}
