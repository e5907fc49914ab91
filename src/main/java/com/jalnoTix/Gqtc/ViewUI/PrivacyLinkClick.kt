/*
 * Handles a tap at a character offset in annotated text. If an "item" annotation covers that
 * offset, it logs the annotation, hides the privacy prompt and navigates to "privacyView".
 */
package com.jalnoTix.Gqtc.ViewUI

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.AnnotatedString

import com.jalnoTix.Gqtc.MainActivity
import com.jalnoTix.Gqtc.utilities.LogUtil

internal class PrivacyLinkClick(
    private val annotatedText: AnnotatedString,
    private val isShowPrivacy: MutableState<Boolean>
) : (Int) -> Unit {
    override fun invoke(offset: Int) {
        // Start and end are both the tapped offset, so only annotations spanning that character
        // match, and other taps do nothing.
        annotatedText.getStringAnnotations(
            "item",
            offset,
            offset
        ).firstOrNull()
            ?.let {
                LogUtil.e(it)
                isShowPrivacy.value = false
                val navController = MainActivity.navController
                navController?.navigate("privacyView")
            }
    }
}
