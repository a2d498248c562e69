/*
 * Runs navigateHomeWithDialogs with the call flags, dialog flags and nav controller. Any Exception
 * thrown there is printed instead of being passed up to the calling coroutine.
 */
package com.jaltevik.children_police.ui.screens

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

suspend fun navigateHomeWithDialogsSafely(
    isCallEnding: MutableState<Boolean>,
    isCallActive: MutableState<Boolean>,
    showReviewDialog: MutableState<Boolean>,
    showSubscribeDialog: MutableState<Boolean>,
    navController: NavController
) {
    try {
        navigateHomeWithDialogs(
            isCallEnding,
            isCallActive,
            showReviewDialog,
            showSubscribeDialog,
            navController
        )
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
