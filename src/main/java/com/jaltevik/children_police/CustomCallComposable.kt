/*
 * Returns navigation content for the custom-call route. It passes the controller and view model to
 * CustomCallScreen by name, and the back stack entry it receives goes unused.
 */
package com.jaltevik.children_police

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jaltevik.children_police.ui.screens.CustomCallScreen

internal fun customCallComposable(
    navController: NavHostController,
    viewModel: MainViewModel
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    CustomCallScreen(navController = navController, mainViewModel = viewModel)
}
