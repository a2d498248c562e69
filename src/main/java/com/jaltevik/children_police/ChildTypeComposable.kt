/*
 * Returns navigation content for the child-type route. It passes the controller and view model
 * straight to ChildTypeScreen and does not read the back stack entry.
 */
package com.jaltevik.children_police

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jaltevik.children_police.ui.screens.ChildTypeScreen

internal fun childTypeComposable(
    navController: NavHostController,
    viewModel: MainViewModel
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    ChildTypeScreen(navController, viewModel)
}
