/*
 * Ticks the view model's recording-second counter once per second while its recording flag stays
 * true.
 */
package com.jalnoTix.Gqtc.ViewUI

import com.jalnoTix.Gqtc.model.DeviceViewModel
import kotlinx.coroutines.delay

// 计时
suspend fun countRecordSeconds(viewModel: DeviceViewModel) {
    while (viewModel.isRecording().value == true) {
        // Adds before waiting, so the count reaches 1 at once; a null counter throws.
        viewModel.getRecord_second().value = viewModel.getRecord_second().value!! + 1
        delay(1000)
    }
}
