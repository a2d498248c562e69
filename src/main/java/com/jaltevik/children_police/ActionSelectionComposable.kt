/*
 * Builds the navigation content for the action-selection route. The screen's extra callback does
 * not navigate; it only sets the view model's dialog state to SubscribeAction.
 */
package com.jaltevik.children_police

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jaltevik.children_police.ui.screens.ActionSelectionScreen

internal fun actionSelectionComposable(
    navController: NavHostController,
    viewModel: MainViewModel
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    ActionSelectionScreen(navController, viewModel) {
        viewModel.setDialogState(DialogState.SubscribeAction)
    }
}
