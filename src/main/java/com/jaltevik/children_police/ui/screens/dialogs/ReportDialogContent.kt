package com.jaltevik.children_police.ui.screens.dialogs

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.jaltevik.children_police.ui.viewmodel.ReportViewModel

/**
 * Holds the dialog's state and callbacks so the whole body can be passed around as one callable
 * object.
 */
@Suppress("NAME_SHADOWING")
class ReportDialogContent(
    private val isTablet: Boolean,
    private val onDismiss: () -> Unit,
    private val reportText: MutableState<String>,
    private val isLoading: MutableState<Boolean>,
    private val context: Context,
    private val viewModel: ReportViewModel,
    private val showNetworkToast: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        var layoutDirection = LayoutDirection.Ltr
        // Forces left-to-right layout for everything inside the dialog, whatever direction the
        // surrounding composition would otherwise supply.
        CompositionLocalProvider(
            LocalLayoutDirection provides layoutDirection
        ) {
            ReportDialogLambdaContent(
                isTablet,
                onDismiss,
                reportText,
                isLoading,
                context,
                viewModel,
                showNetworkToast
            )
        }
    }
}
