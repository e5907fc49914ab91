/*
 * Click handler that puts the view model into wide mode: wide on, focus off, video scale 1.35.
 */
package com.jalnoTix.Gqtc.ViewUI

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.State
import com.jalnoTix.Gqtc.model.DeviceViewModel

class WideModeAction(
    private val isLocked: State<Boolean?>,
    private val context: Context,
    private val viewModel: DeviceViewModel
) : () -> Unit {
    override fun invoke() {
        if (isLocked.value == true) {
            Toast.makeText(context, "已锁屏，清先解锁！", Toast.LENGTH_SHORT).show()
            return

        }
        viewModel.isWide().value = true
        viewModel.isFocus().value = false
        // The flags are set opposite, so only one of the two mode icons is tinted at a time.
        viewModel.getVideoScale().value = 1.35f
    }
}
