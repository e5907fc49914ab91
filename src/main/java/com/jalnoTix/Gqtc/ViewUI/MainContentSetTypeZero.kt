/*
 * Click handler that sets the view model's current type to 0; a true lock state blocks it with a
 * toast instead.
 */
package com.jalnoTix.Gqtc.ViewUI

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.State
import com.jalnoTix.Gqtc.model.DeviceViewModel

class MainContentSetTypeZero (
    private val isLocked: State<Boolean?>,
    private val context: Context,
    private val deviceViewModel: DeviceViewModel
) : () -> Unit {
    override fun invoke() {
        if (isLocked.value == true) {
            Toast.makeText(context, "已锁屏，清先解锁！", Toast.LENGTH_SHORT).show()
            return
        }
        // Mirror of MainContentSetTypeOne, writing 0 instead of 1.
        deviceViewModel.getCurrentType().value = 0
    }
}
