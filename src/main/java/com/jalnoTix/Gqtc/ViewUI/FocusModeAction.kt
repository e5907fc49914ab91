/*
 * Click handler that puts the view model into focus mode: focus on, wide off, video scale reset to
 * 1.0.
 */
package com.jalnoTix.Gqtc.ViewUI

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.State
import com.jalnoTix.Gqtc.model.DeviceViewModel

class FocusModeAction(
    private val isLocked: State<Boolean?>,
    private val context: Context,
    private val viewModel: DeviceViewModel
) : () -> Unit {
    override fun invoke() {
        // Only a true lock blocks the switch; a null lock state counts as unlocked.
        if (isLocked.value == true) {
            Toast.makeText(context, "已锁屏，清先解锁！", Toast.LENGTH_SHORT).show()
            return

        }
        viewModel.isFocus().value = true
        viewModel.isWide().value = false
        // 1.0 is the focus scale, against 1.35 in wide mode.
        viewModel.getVideoScale().value = 1.0f

    }
}
