/*
 * Returns navigation content for the time-selection route. It hands the controller, the activity
 * and the view model to TimeSelectionScreen, and the back stack entry is ignored.
 */
package com.jaltevik.children_police

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jaltevik.children_police.ui.screens.TimeSelectionScreen

internal fun timeSelectionComposable(
    navController: NavHostController,
    activity: MainActivity,
    viewModel: MainViewModel
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    TimeSelectionScreen(navController, activity, viewModel)
}
