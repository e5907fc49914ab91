/*
 * Draws a help screen: a full-screen cropped background image with a transparent Scaffold laid
 * over it. The Scaffold's top bar, HCustomTopBar, shows a centred title and a back arrow that pops
 * the passed NavController's back stack. The body calls helpItem once with a title and an array of
 * strings. helpItem renders the title, then one indented row per entry in array order, then a thin
 * grey divider. The NavController is the only state shared between these composables, and only the
 * back arrow uses it.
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
import androidx.compose.foundation.layout.height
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
import com.jalnoTix.Gqtc.ui.theme.medium16sp
import com.jalnoTix.Gqtc.ui.theme.medium18sp

@Composable
fun HelpView(navController : NavController){
    // Box stacks its children in declaration order, so the background Image drawn first ends up
    // beneath the Scaffold.
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        // ContentScale.Crop scales the image to cover the whole box while keeping its aspect
        // ratio, and trims whatever overflows.
        Image(
            painter = painterResource(R.mipmap.bg),
            contentDescription = "bg",
            modifier = Modifier
                .fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // The transparent background and content colours let the image show through, and the 25dp
        // top padding moves the whole Scaffold, bar included, down from the top edge.
        Scaffold(
            modifier = Modifier
                .padding(top = 25.dp),
            topBar = @Composable {
                HCustomTopBar(navController)
            },
            backgroundColor = Color.Transparent,
            contentColor = Color.Transparent,
            content = {
                Box(
                    modifier = Modifier,
                    contentAlignment = Alignment.TopCenter
                ) {
                    Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Spacer(
                            modifier = Modifier.height(20.dp)
                        )
                        // Every array element becomes its own row, so each numbered marker and its
                        // text sit on separate lines rather than being joined.
                        helpItem(title = "帮助",
                            items = arrayOf(
                                "1.",
                                "简单说一下",
                                "2.",
                                "通透模式，就是无论耳机直通模式是否开启。打开通透模式，通过本应用，则耳机自动开启直通模式，传声通透你的环境",
                                "3.",
                                "Yes，无需拘束耳机位置，也是为了抢技术活的活",
                                "4.",
                                "为啥要有差距，如果你给模型绑在身上，相机会镜像你的行为方式，无法做到应有的动静结合，所以需要动静交错，你的一举一动会被识别，但是识别后目标了生成了。而且还是在目标里进行追踪，人动不会影响硬体姿态。实现了物体追踪。因为要和ar配合才能完美。地点：五方",
                                "2.",
                                "2.",
                                "3",
                                "3",
                                "0",
                                "4"
                            )
                        )
                        Spacer(
                            modifier = Modifier.height(20.dp)
                        )
                    }
                }
            }
        )
    }
}

/**
 * Renders one titled section; an empty items array still shows the title, the spacers and the
 * divider.
 */
@Composable
fun helpItem(
    title:String,
    items:Array<String>
){
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The 25dp side padding applies to the title and entries only; the divider sits outside
        // this Box and so spans the column's full width.
        Box(
            modifier = Modifier
                .padding(
                    start = 25.dp,
                    end = 25.dp
                ),   //设置, 内边距
            contentAlignment = Alignment.TopStart     //设置, 内容的位置
        ) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // copy keeps every other attribute of medium18sp and overrides only the font size.
                Text(
                    text = title,
                    style = medium18sp.copy(
                        fontSize = 18.sp
                    )
                )
                Spacer(
                    modifier = Modifier.height(10.dp)
                )
                for (item in items) {
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ){
                        // This run of spaces is a fixed-width indent in its own Text. Because the
                        // entry Text sits next to it in a Row, long entries wrap within the
                        // remaining width and their wrapped lines stay aligned after the indent.
                        Text(
                            "        "
                        )
                        // Entries are drawn in black at 0.7 alpha, so they look lighter than the
                        // title.
                        Text(
                            text = item,
                            style = medium16sp.copy(
                                color = Color.Black.copy(
                                    alpha = 0.7f
                                )
                            )
                        )
                    }
                }
            }
        }
        Spacer(
            modifier = Modifier.height(10.dp)
        )
        // A 1dp-high Spacer with a background serves as the divider line between sections.
        Spacer(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth()
                .background(
                    color = Color.Gray.copy(
                        alpha = 0.5f
                    )
                )
        )
    }
}

@Composable
fun HCustomTopBar(
    navController : NavController
){
    // Padding follows background in the chain, so the transparent background covers the padded
    // area too; the 24dp applies on all four sides.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = Color.Transparent
            )
            .padding(24.dp), // 设置内边距
        contentAlignment = Alignment.Center  // 文本水平居中
    ) {
        // The title fills the width and centres itself, so it stays centred in the bar regardless
        // of the arrow drawn on top of it.
        Text(
            text = "帮助中心",
            modifier = Modifier
                .fillMaxWidth() // 确保文本占满整个宽度以进行居中
                .wrapContentSize(Alignment.Center), // 文本内部居中
            color = Color.White,
            fontSize = 20.sp
        )
        // This Row is layered in the same Box over the title and starts at the left, placing the
        // arrow at the bar's left edge.
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Filled.KeyboardArrowLeft,
                contentDescription = "back",
                modifier = Modifier
                    .size(32.dp)
                    .clickable {
                        // Pops the current destination off the back stack; the Boolean result is
                        // ignored.
                        navController.popBackStack()
                    },
                tint = Color.White
            )
        }
    }
}
