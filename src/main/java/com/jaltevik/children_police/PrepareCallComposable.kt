/*
 * Returns navigation content for the prepare-call route. It passes the controller and view model
 * to PrepareCallScreen and leaves the back stack entry unread.
 */
package com.jaltevik.children_police

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jaltevik.children_police.ui.screens.PrepareCallScreen

internal fun prepareCallComposable(
    navController: NavHostController,
    viewModel: MainViewModel
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    PrepareCallScreen(navController, viewModel)
}
