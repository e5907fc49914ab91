/*
 * Wraps a no-argument callback in a class that forwards each call unchanged.
 */
package com.jalnoTix.Gqtc.ViewUI

private class ConnectTipsDialogCallback(
    private val onCalBack: () -> Unit
) : () -> Unit {
    override fun invoke() = onCalBack()
}
