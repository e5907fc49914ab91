/*
 * Click handler that sets the view model's current type to 1, unless the lock state is true, in
 * which case it only shows a toast.
 */
package com.jalnoTix.Gqtc.ViewUI

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.State
import com.jalnoTix.Gqtc.model.DeviceViewModel

class MainContentSetTypeOne (
    private val isLocked: State<Boolean?>,
    private val context: Context,
    private val deviceViewModel: DeviceViewModel
) : () -> Unit {
    override fun invoke() {
        // A null lock state counts as unlocked.
        if (isLocked.value == true) {
            Toast.makeText(context, "已锁屏，清先解锁！", Toast.LENGTH_SHORT).show()
            return
        }
        deviceViewModel.getCurrentType().value = 1
    }
}
