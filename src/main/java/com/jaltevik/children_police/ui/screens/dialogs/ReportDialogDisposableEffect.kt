/*
 * Resets the view model's report outcome when the dialog is disposed, serving as the result of a
 * DisposableEffect.
 */
package com.jaltevik.children_police.ui.screens.dialogs

import androidx.compose.runtime.DisposableEffectResult
import com.jaltevik.children_police.ui.viewmodel.ReportViewModel

// איפוס מצב ההצלחה והשגיאה ב-ViewModel כשהדיאלוג יוצא מהקומפוזיציה
class ReportDialogDisposableEffect(private val viewModel: ReportViewModel) :
    DisposableEffectResult {
    /**
     * An empty error is the value ReportDialogErrorCollector ignores, so a reopened dialog shows
     * no stale toast.
     */
    override fun dispose() {
        viewModel._success.value = false
        viewModel._error.value = ""
    }
}
