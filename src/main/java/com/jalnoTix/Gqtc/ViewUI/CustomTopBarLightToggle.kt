/*
 * Flashlight click handler: when locked it only shows a toast; otherwise it sends close or open to
 * the view model based on the local flag, then inverts the flag.
 */
package com.jalnoTix.Gqtc.ViewUI

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.jalnoTix.Gqtc.model.DeviceViewModel

class CustomTopBarLightToggle (
    private val isLocked: State<Boolean?>,
    private val context: Context,
    private val viewModel: DeviceViewModel,
    private val isOpenedLight: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (isLocked.value == true) {
            Toast.makeText(context, "已锁屏，清先解锁！", Toast.LENGTH_SHORT).show()
            return
        }
        if (isOpenedLight.value == true) {
            // 关闭闪光灯
            viewModel.sendCloseLight()
        } else {
            // 打开闪光灯
            viewModel.sendOpenLight()
        }
        // Inverted after the send, so the branch above uses the pre-click value.
        isOpenedLight.value = (!isOpenedLight.value)
    }
}
