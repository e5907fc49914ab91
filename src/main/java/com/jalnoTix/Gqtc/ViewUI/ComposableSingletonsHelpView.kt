/*
 * Builds the help screen as one composable lambda that takes a PaddingValues parameter but never
 * reads it, applying its own 30 dp top padding instead. Inside a white full-size Box, a Column
 * stacks five troubleshooting entries built by helpItem, then a 50 dp gap and an indented support
 * note.
 */
package com.jalnoTix.Gqtc.ViewUI

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.jalnoTix.Gqtc.ui.theme.medium16sp

object ComposableSingletonsHelpView {
    // Help screen content: troubleshooting items followed by a support note
    @JvmField
    var helpContent: @Composable (PaddingValues) -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(PaddingValues(start = 0.dp, top = 30.dp, end = 0.dp, bottom = 0.dp)),
            contentAlignment = Alignment.TopStart
        ) {
            // Entries appear top to bottom in call order, because the Column places its children
            // vertically from the top.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Each helpItem call takes a heading and an array of step lines, and the last
                // entry passes two numbered steps.
                helpItem(
                    "一、摄像头模糊/不清晰",
                    arrayOf("用棉签沾水或酒精，擦拭镜头")
                )
                helpItem("二、开机没反应", arrayOf("充满电再使用"))
                helpItem("三、App闪退", arrayOf("清理手机后台，重启APP"))
                helpItem("四、摄像头灯不亮", arrayOf("重新开关机或充满电后使用"))
                helpItem(
                    "五、产品连接成功后无图像显示",
                    arrayOf("1.关闭后台重新启动APP", "2.将设备重启，打开APP重新连接")
                )
                Spacer(modifier = Modifier.height(50.dp))
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // This Text of spaces works as a left indent for the note, since neither the
                    // Box nor the Column adds horizontal padding.
                    Text("              ")
                    // The embedded \r\n breaks force the note onto four lines, and the style
                    // reuses medium16sp with black at 60% alpha.
                    Text(
                        "*若按照以上操作未能解决问题，\r\n请与GQTC客服取得联系，\r\n我们会进一步为您提供切实可行\r\n的解决方案",
                        style = medium16sp.copy(color = Color.Black.copy(alpha = 0.6f))
                    )
                }
            }
        }
    }
}
