/*
 * Declares an activity with empty content, along with a greeting composable and its design
 * preview.
 */
package com.jalnoTix.Gqtc

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.jalnoTix.Gqtc.ui.theme.JalnoTixTheme

class PrivacyActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Nothing is composed here, so the activity shows a blank window.
        setContent {
        }

    }
}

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
