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
    var lambda_1: @Composable () -> Unit = composableLambdaInstance(
        -985533719,
        false,
        @Composable {
            Greeting("Android")
        }
    ) as @Composable () -> Unit

    /**
     * Fills the screen with the theme's background colour and draws lambda_1 on top.
     */
    @JvmField
    var lambda_2: @Composable () -> Unit = composableLambdaInstance(
        -985533452,
        false,
        @Composable {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colors.background
            ) { ComposableSingletonsPrivacyActivityKt.lambda_1() }
        }
    ) as @Composable () -> Unit

    /**
     * Outermost layer: JalnoTixTheme wraps lambda_2, so MaterialTheme.colors.background inside
     * the Surface resolves against this theme.
     */
    @JvmField
    var lambda_3: @Composable () -> Unit = composableLambdaInstance(
        -985533479,
        false,
        @Composable {
            JalnoTixTheme {
                ComposableSingletonsPrivacyActivityKt.lambda_2()
            }
        }
    ) as @Composable () -> Unit

    /**
     * Same content as lambda_1, kept as a separate instance with its own key.
     */
    @JvmField
    var lambda_4: @Composable () -> Unit = composableLambdaInstance(
        -985532951,
        false,
        @Composable {
            Greeting("Android")
        }
    ) as @Composable () -> Unit
}
