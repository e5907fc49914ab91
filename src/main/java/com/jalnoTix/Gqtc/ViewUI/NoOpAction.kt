/*
 * A parameterless callback whose invoke does nothing when called.
 */
package com.jalnoTix.Gqtc.ViewUI

internal object NoOpAction : () -> Unit {
    override fun invoke() {
        // No-op
    }
}
