/*
 * Returns navigation content for the settings route and wires SettingsScreen's five callbacks by
 * position. Three of them set dialog states on the view model, one shares the app, and one
 * navigates to custom_call.
 */
package com.jaltevik.children_police

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jaltevik.children_police.ui.screens.SettingsScreen

internal fun settingsComposable(
    navController: NavHostController,
    viewModel: MainViewModel,
    activity: MainActivity
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    SettingsScreen(
        navController,
        {
            // The subscribe and rate dialogs both carry the settingsScreen tag, while the report
            // dialog carries none.
            viewModel.setDialogState(DialogState.Subscribe("settingsScreen"))
        },
        {
            viewModel.setDialogState(DialogState.Rate("settingsScreen"))
        },
        {
            viewModel.setDialogState(DialogState.Report)
        },
        { shareApp(activity) },
        { navController.navigate("custom_call") }
    )
}
