/*
 * Shows a language picker: a cropped background image sits behind a transparent Scaffold whose top
 * bar has a centered title and a back arrow, and whose white body lists one row per language. The
 * selected language code is read from the view model's LiveData through observeAsState. Tapping a
 * row or its radio button launches a coroutine that passes that row's code to saveLanguage. The
 * radio marks then follow whatever value the LiveData emits next.
 */
package com.jalnoTix.Gqtc.ViewUI

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Icon
import androidx.compose.material.RadioButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import com.jalnoTix.Gqtc.R
import com.jalnoTix.Gqtc.model.DeviceViewModel
import kotlinx.coroutines.launch

//语言设置页面
@Composable
fun LanguageSettingContent(viewModel: DeviceViewModel, navHostController: NavHostController){
    val scope=rememberCoroutineScope()
    // Recomposes this screen each time the LiveData from getLanguage emits a new code.
    val language=viewModel.getLanguage().observeAsState()
    // The keys are display labels and the values are codes handed to saveLanguage; mutableMapOf
    // keeps insertion order, so the rows appear in the order written here.
    val languageList=   mutableMapOf(
        ("简体中文" to "zh"),
        ("Russia" to "ru" ),
        ("French" to "fr"),
        ("Spanish" to "es"),
        ("German" to "de"),
        ("اللغة العربية" to "ar"),
        ("English" to "en"),
        ("Japanese" to "ja"),
        )
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
       // Drawn first so it stays underneath; the transparent Scaffold lets it show through around
       // the top bar, while the white Box covers the body.
       Image(painter = painterResource(id = R.mipmap.bg), contentDescription = "bg", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // 使用 Scaffold 提供结构支持
        Scaffold(
            modifier = Modifier.padding(top = 25.dp),
            topBar = {
                LCustomTopBar(navHostController)
                     },
            backgroundColor = Color.Transparent,
            contentColor = Color.Transparent,
        ) { innerPadding -> // innerPadding 提供了除 TopBar 外的内容区域的填充
            // 主布局：顶部左对齐
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White)
                    .padding(10.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,

                    ) {
                   // Each map entry becomes one row, using the key as its label and the value as
                   // its code.
                   for (i in languageList) {
                       Row(
                           modifier=Modifier.clickable {
                               // Runs in the composition-bound scope, so the launched work is
                               // cancelled if this screen leaves composition.
                               scope.launch {
                                   viewModel.saveLanguage(i.value)
                               }
                           },
                           horizontalArrangement = Arrangement.Start,
                           verticalAlignment = Alignment.CenterVertically
                       ) {
                           Text(text = i.key)
                           Spacer(Modifier.weight(1f))
                           // A row is selected when its code contains the stored value; a stored
                           // "en" matches only the English row, because no other code here
                           // contains "en".
                           RadioButton(
                               selected = i.value.contains(
                                   language.value!!
                               ),
                               onClick = {
                                   scope.launch {
                                       // Does the same thing as the row click, so tapping either
                                       // the label or the button saves the same code.
                                       viewModel.saveLanguage(i.value)
                                   }
                               }
                           )
                       }
                   }


                }
            }
        }
    }
}
/**
 * The default title is read from string resources at composition time, so callers can pass only
 * the controller.
 */
@Composable
fun LCustomTopBar(navController: NavController, title: String = stringResource(id = R.string.language)) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.Transparent)
            .padding(24.dp),
        contentAlignment = Alignment.Center, // 将内容居中

    ) {
        // This fills the full width and centers its text, so the title stays centered across the
        // bar no matter how wide the arrow is.
        Text(
            text = title,
            modifier = Modifier.fillMaxWidth().wrapContentSize(Alignment.Center),
            color = Color.White,
            fontSize = 20.sp
        )
        // This Row overlaps the title inside the Box and pins the arrow to the start edge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Filled.KeyboardArrowLeft,
                contentDescription = "back",
                modifier = Modifier
                    .size(32.dp)
                    .clickable {
                        // Returns to the previous destination; the parameter takes the
                        // NavController base type, so the NavHostController passed in from the
                        // screen fits it.
                        navController.popBackStack()
                    },
                tint = Color.White
            )
        }
    }
}
