/*
 * Handles each success value from the view model. All values are logged, only true raises
 * showSuccessToast, and false never clears it.
 */
package com.jaltevik.children_police.ui.screens.dialogs

import android.util.Log
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

class ReportDialogSuccessCollector(private val showSuccessToast: MutableState<Boolean>) :
    suspend (Boolean) -> Unit {
    override suspend fun invoke(success: Boolean) {
        Log.d("ReportDialog", "success.collectLatest: $success")
        if (success) {
            showSuccessToast.value = true
            // Pauses the collector for 100 ms after raising the flag.
            delay(100)
        }
    }
}
