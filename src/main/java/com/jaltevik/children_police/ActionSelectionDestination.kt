/*
 * Adapts the action selection screen to a navigation destination. The instance keeps the
 * controller and view model, and each run of invoke draws the screen, with its subscribe tap wired
 * into the dialog state.
 */
package com.jaltevik.children_police

import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jaltevik.children_police.ui.screens.ActionSelectionScreen

/**
 * Destination: Action Selection Screen
 */
class ActionSelectionDestination(private val navController: NavHostController, private val viewModel: MainViewModel) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Compose may run this body again on recomposition, so this line can log more than once
        // per visit.
        Log.d("AppNavigation", "NavHost: Navigating to ActionSelectionScreen")
        // The subscribe tap only sets the view model's dialog state to SubscribeAction; nothing
        // here draws a dialog.
        ActionSelectionScreen(navController, viewModel, onSubscribeClick = { viewModel.setDialogState(DialogState.SubscribeAction) })
    }
}
