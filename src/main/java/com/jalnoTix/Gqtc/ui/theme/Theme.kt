/*
 * Wraps content in MaterialTheme, choosing the dark or light palette and applying this package's
 * typography and shapes.
 */
package com.jalnoTix.Gqtc.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable

/**
 * The two palettes share primaryVariant and secondary, so only primary differs between dark and
 * light.
 */
private val DarkColorPalette = darkColors(
    primary = Purple200,
    primaryVariant = Purple700,
    secondary = Teal200
)

private val LightColorPalette = lightColors(
    primary = Purple500,
    primaryVariant = Purple700,
    secondary = Teal200
)

@Composable
fun JalnoTixTheme(darkTheme:Boolean = isSystemInDarkTheme(), content : @Composable () -> Unit){
    MaterialTheme(
        colors = if(darkTheme) DarkColorPalette else LightColorPalette,
        typography = Typography,
        shapes = Shapes,
        content = content
    )

}
