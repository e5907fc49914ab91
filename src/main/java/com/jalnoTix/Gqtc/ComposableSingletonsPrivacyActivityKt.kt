package com.jalnoTix.Gqtc

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import com.jalnoTix.Gqtc.ui.theme.JalnoTixTheme

/**
 * A place to store lamda-functions
 */
object ComposableSingletonsPrivacyActivityKt {
    @JvmField
    var greeting: @Composable () -> Unit = composableLambdaInstance(
        -985533719,
        false,
        @Composable {
            Greeting("Android")
        }
    ) as @Composable () -> Unit

    /**
     * Fills the screen with the theme's background colour and draws greeting on top.
     */
    @JvmField
    var greetingSurface: @Composable () -> Unit = composableLambdaInstance(
        -985533452,
        false,
        @Composable {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colors.background
            ) { ComposableSingletonsPrivacyActivityKt.greeting() }
        }
    ) as @Composable () -> Unit

    /**
     * Outermost layer: JalnoTixTheme wraps greetingSurface, so MaterialTheme.colors.background
     * inside the Surface resolves against this theme.
     */
    @JvmField
    var themedGreetingSurface: @Composable () -> Unit = composableLambdaInstance(
        -985533479,
        false,
        @Composable {
            JalnoTixTheme {
                ComposableSingletonsPrivacyActivityKt.greetingSurface()
            }
        }
    ) as @Composable () -> Unit

    /**
     * Same content as greeting, kept as a separate instance with its own key.
     */
    @JvmField
    var secondGreeting: @Composable () -> Unit = composableLambdaInstance(
        -985532951,
        false,
        @Composable {
            Greeting("Android")
        }
    ) as @Composable () -> Unit
}
