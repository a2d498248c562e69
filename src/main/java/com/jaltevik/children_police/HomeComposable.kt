/*
 * Returns navigation content for the home route. The view model is read from the activity's
 * mainViewModel rather than passed in, and the share action calls shareApp with that activity.
 */
package com.jaltevik.children_police

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jaltevik.children_police.ui.screens.HomeScreen

internal fun homeComposable(
    navController: NavHostController,
    activity: MainActivity
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    HomeScreen(navController, activity.mainViewModel, { shareApp(activity) })
}
