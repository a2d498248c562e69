/*
 * Copies each loading value from the view model into the caller's isLoading state, after logging
 * it.
 */
package com.jaltevik.children_police.ui.screens.dialogs

import android.util.Log
import androidx.compose.runtime.MutableState

class ReportDialogLoadingCollector(private val isLoading: MutableState<Boolean>) :
    suspend (Boolean) -> Unit {
    override suspend fun invoke(loading: Boolean) {
        Log.d("ReportDialog", "loading.collectLatest: $loading")
        isLoading.value = loading
    }
}
