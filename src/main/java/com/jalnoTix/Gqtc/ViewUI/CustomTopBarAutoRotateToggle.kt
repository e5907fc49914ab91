/*
 * Click handler that flips the view model's auto-rotate flag unless the lock state is true, in
 * which case it only shows a toast.
 */
package com.jalnoTix.Gqtc.ViewUI

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.State
import com.jalnoTix.Gqtc.model.DeviceViewModel

class CustomTopBarAutoRotateToggle (
    private val isLocked: State<Boolean?>,
    private val context: Context,
    private val viewModel: DeviceViewModel
) : () -> Unit {
    override fun invoke() {
        if (isLocked.value == true) {
            Toast.makeText(context, "已锁屏，清先解锁！", Toast.LENGTH_SHORT).show()
            return
        }
        // Throws if the flag is null.
        viewModel.isAutoRotate().value = !viewModel.isAutoRotate().value!!
    }
}
