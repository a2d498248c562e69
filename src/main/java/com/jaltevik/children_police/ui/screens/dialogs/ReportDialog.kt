/*
 * Shows the report dialog and the toasts that follow a send. Three effects mirror the view model's
 * loading, error and success flows into local state for as long as the composable is shown. The
 * form content receives the description, loading and network-warning holders and the view model.
 * The toasts are drawn from that local state. Dismissing the failure toast clears the model's
 * error and keeps the form open. Dismissing the success toast closes the whole dialog through
 * onDismiss.
 */
package com.jaltevik.children_police.ui.screens.dialogs

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.jaltevik.children_police.R
import com.jaltevik.children_police.ui.viewmodel.ReportViewModel
import com.jaltevik.children_police.utils.ToastType
import com.jaltevik.children_police.utils.isTablet
import kotlinx.coroutines.flow.collectLatest

@Composable
fun ReportDialog(
    onReport: () -> Unit = {},
    onDismiss: () -> Unit,
    model: ReportViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // Held as MutableState objects rather than delegated vars, so they can be handed to the inner
    // content, which reads and writes them.
    val description = remember { mutableStateOf("") }
    var showErrorToast by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf("") }
    var showSuccessToast by remember { mutableStateOf(false) }
    val networkToast = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    val isTablet = isTablet()

    // Keyed on Unit, so it runs once when the dialog enters composition and logs an "Open" event
    // with page "report".
    LaunchedEffect(Unit) {
        val bundle = Bundle().apply { putString("page", "report") }

        Firebase.analytics.logEvent("Open", bundle)
    }

    LaunchedEffect(Unit) {
        // collectLatest is cancelled with the effect when the dialog leaves composition, so the
        // flow is not collected after close.
        model.loading.collectLatest { updatedValue ->
          isLoading.value = updatedValue
        }
    }

    LaunchedEffect(Unit) {

        // The initial empty error shows nothing; every later error sets the flag again, so it
        // reopens the failure toast after it was dismissed (dismissing clears the error, so a
        // repeat of the same error is a new value).
        model.error.collectLatest { error ->
            errorMessage = error
            showErrorToast = error.isNotEmpty()
        }

    }

    LaunchedEffect(Unit) {

        // A true status raises the success toast, whose dismissal closes the dialog.
        model.success.collectLatest { status ->
            showSuccessToast = status
        }

    }

    // The constant key means onDispose runs only when the dialog leaves composition, clearing any
    // error left in the model that its toast never dismissed.
    DisposableEffect(key1 = true ) {
        onDispose {
            model.resetError()
        }
    }


    // usePlatformDefaultWidth = false lets the content size itself. Both back press and an outside
    // tap call onDismiss.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = false
        )
    ) {
        // Because the content gets networkToast's holder, it can set it to true, which shows the
        // warning toast drawn below.
        ReportDialog(isTablet,onDismiss, description, isLoading, context, model, networkToast)
    }

    if (showErrorToast) {
        val bundle = Bundle().apply {
            putString("status", "fail")
        }
        // Logged once each time the toast shows, not on every recomposition.
        LaunchedEffect(Unit) { Firebase.analytics.logEvent("Report", bundle) }
        ToastDialog(
            type = ToastType.FAIL.value,
            title = stringResource(id = R.string.error_happened),
            message = stringResource(R.string.report_send_failed),
            onDismiss = {
                showErrorToast = false
                model.resetError()
            }
        )
    }

    if (showSuccessToast) {
        val bundle = Bundle().apply {
            putString("status", "success")
        }
        // As with the failure toast, this logs once each time the toast appears.
        LaunchedEffect(Unit) { Firebase.analytics.logEvent("Report", bundle) }
        ToastDialog(
            type = ToastType.SUCCESS.value,
            title = stringResource(id = R.string.report_sent_title),
            message = stringResource(R.string.report_sent_message),
            onDismiss = {
                showSuccessToast = false
                onDismiss()
            }
        )
    }

    if (networkToast.value) {
        // Dismissing this warning clears only its own flag and leaves the report dialog open.
        ToastDialog(
            type = ToastType.WARNING.value,
            title = stringResource(R.string.no_internet_connection),
            message = stringResource(R.string.check_internet_try_again),
            onDismiss = { networkToast.value = false }
        )
    }
}
