/*
 * Adapts the settings screen to a navigation destination and turns the screen's taps into actions.
 */
package com.jaltevik.children_police

import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jaltevik.children_police.ui.screens.SettingsScreen

/**
 * Destination: Settings Screen
 */
class SettingsDestination(
    private val navController: NavHostController,
    private val viewModel: MainViewModel,
    private val activity: MainActivity
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        Log.d("AppNavigation", "NavHost: Navigating to SettingsScreen")
        // The subscribe and rate taps set dialog states tagged with "settingsScreen", and report
        // sets a state with no argument. Share uses the stored activity, and the custom call tap
        // navigates to "custom_call", which must match a route registered in the navigation graph
        // or navigate fails.
        SettingsScreen(
            navController,
            onSubscribeClick = { viewModel.setDialogState(DialogState.Subscribe("settingsScreen")) },
            onRateClick = { viewModel.setDialogState(DialogState.Rate("settingsScreen")) },
            onReportClick = { viewModel.setDialogState(DialogState.Report) },
            onShareClick = { shareApp(activity) },
            onCustomCallClick = { navController.navigate("custom_call") }
        )
    }
}
