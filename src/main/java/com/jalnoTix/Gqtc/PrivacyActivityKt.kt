@file:JvmName("PrivacyActivityKt")

package com.jalnoTix.Gqtc

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.jalnoTix.Gqtc.ui.theme.JalnoTixTheme

@Composable
fun Greeting(name: String) {
    Text(text = "Hello $name!")
}

/**
 * Design-tool preview only: renders Greeting inside JalnoTixTheme.
 */
@Preview(showBackground = true)
@Composable
fun DefaultPreview2() {
    JalnoTixTheme {
        Greeting("Preview")
    }
}
