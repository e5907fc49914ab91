package com.jalnoTix.Gqtc.ViewUI

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.jalnoTix.Gqtc.R

/**
 * List item showing the agreement text.
 */
internal val PrivacyPolicyViewItem: @Composable LazyItemScope.() -> Unit = {
    Text(
        """
                            ${stringResource(R.string.agree)}
    """.trimIndent()
    )
}
