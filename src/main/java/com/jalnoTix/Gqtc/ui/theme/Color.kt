/*
 * Color constants used by the theme palettes and by context and drawer styling.
 */
package com.jalnoTix.Gqtc.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Literals follow the 0xAARRGGBB layout, so the leading ff makes each color fully opaque.
 */
val Purple200 = Color(0xffbb86fc)
val Purple500 = Color(0xff6200ee)
val Purple700 = Color(0xff3700b3)
val Teal200 = Color(0xff03dac5)

//Contex Colors
val contextGreen = Color(0xFFA5C86E)
val contextBrown= Color(0xFFB18F65)
val contextGray= Color(0xFF646464)


val drawerTopColor = Color(0xFF595959)
