package com.jaltevik.children_police.ui.screens.dialogs

import android.util.Log
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

class ReportDialogSuccessCollector(private val showSuccessToast: MutableState<Boolean>) :
    suspend (Boolean) -> Unit {
    override suspend fun invoke(it: Boolean) {
        Log.d("ReportDialog", "success.collectLatest: $it")
        // Only true raises the toast. False, which the dispose effect writes on exit, leaves the
        // current toast flag untouched.
        if (it) {
            showSuccessToast.value = true
            delay(100)
        }
    }
}
