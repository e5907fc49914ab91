/*
 * Holds the composable lambda that draws MainContent as one shared instance, created once with the
 * object.
 */
package com.jalnoTix.Gqtc

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * A place to store lamda-functions
 */
object ComposableSingletonsMainActivityKt {
    /**
     * JvmField exposes this var as a plain, mutable Java field.
     */
    @JvmField
    var mainContent: @Composable () -> Unit = composableLambdaInstance(
        -985542220,
        false,
        @Composable {
            MainContent()
        }
    ) as @Composable () -> Unit
}
