/*
 * Records that the first run is over by writing isFirst = false into the private "config"
 * preferences. It then hides the privacy prompt by clearing the given state flag.
 */
package com.jalnoTix.Gqtc.ViewUI

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

import com.jalnoTix.Gqtc.MainActivity

internal class SaveFirstRunAndHidePrivacy(
    private val isShowPrivacy: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        val sharedPreferences: SharedPreferences =
            MainActivity.instance.getSharedPreferences(
                "config",
                Context.MODE_PRIVATE
            )
        val editor = sharedPreferences.edit()
        editor.putBoolean("isFirst", false)
        editor.commit()
        editor.apply()
        // The prompt flag is cleared only after the preference write calls return.
        isShowPrivacy.value = false
    }
}
