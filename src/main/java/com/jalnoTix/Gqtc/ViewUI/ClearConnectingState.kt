/*
 * Clears both the loading-dialog and connecting flags on the view model together.
 */
package com.jalnoTix.Gqtc.ViewUI

import com.jalnoTix.Gqtc.model.DeviceViewModel

internal fun clearConnectingState(viewModel: DeviceViewModel) {
    viewModel.isShowLoadingDialog().value = false
    viewModel.isConnecting().value = false
}
