/*
 * Handles each error message from the view model. Every value is logged, but only a non-empty one
 * is copied into errorMessage and raises showErrorToast.
 */
package com.jaltevik.children_police.ui.screens.dialogs

import android.util.Log
import androidx.compose.runtime.MutableState

class ReportDialogErrorCollector(
    private val errorMessage: MutableState<String>,
    private val showErrorToast: MutableState<Boolean>
) :
    suspend (String) -> Unit {
    override suspend fun invoke(msg: String) {
        Log.d("ReportDialog", "error.collectLatest: $msg")
        if (msg.isNotEmpty()) {
            errorMessage.value = msg
            showErrorToast.value = true
        }
    }
}
