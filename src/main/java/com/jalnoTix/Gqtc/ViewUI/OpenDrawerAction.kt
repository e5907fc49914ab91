/*
 * Click handler that opens the scaffold's drawer in the given coroutine scope, or shows a
 * locked-screen toast instead.
 */
package com.jalnoTix.Gqtc.ViewUI

import android.content.Context
import android.widget.Toast
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OpenDrawerAction(
    private val rememberScope: CoroutineScope,
    private val isLocked: State<Boolean?>,
    private val context: Context,
    private val scaffoldState: ScaffoldState
) : () -> Unit {
    override fun invoke() {
        // Opening the drawer suspends while it animates, so it runs in a coroutine, and the lock
        // is read when that coroutine runs.
        rememberScope.launch {
            if (isLocked.value == true) {
                Toast.makeText(context, "已锁屏，清先解锁！", Toast.LENGTH_SHORT).show()
                return@launch
            }
            scaffoldState.drawerState.open()
        }
    }
}
