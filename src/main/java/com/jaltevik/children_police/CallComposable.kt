/*
 * Returns navigation content for the call route and ignores the back stack entry. The same
 * activity instance fills two separate CallScreen parameters, followed by the view model.
 */
package com.jaltevik.children_police

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jaltevik.children_police.ui.screens.CallScreen

internal fun callComposable(
    navController: NavHostController,
    activity: MainActivity,
    viewModel: MainViewModel
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    CallScreen(
        navController,
        activity,
        activity,
        viewModel
    )
}
