/*
 * Function object that clears the connecting and loading flags each time it is invoked.
 */
package com.jalnoTix.Gqtc.ViewUI

import com.jalnoTix.Gqtc.model.DeviceViewModel

private class ResetConnectingAction(private val viewModel: DeviceViewModel) : () -> Unit {
    override fun invoke() = clearConnectingState(viewModel)
}
