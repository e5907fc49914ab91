/*
 * A parameterless callback that closes the app by finishing MainActivity.instance.
 */
package com.jalnoTix.Gqtc.ViewUI

import com.jalnoTix.Gqtc.MainActivity

internal object CloseAppAction : () -> Unit {
    override fun invoke() {
        MainActivity.instance.finish()
    }
}
