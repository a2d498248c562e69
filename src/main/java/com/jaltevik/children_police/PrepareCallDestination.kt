/*
 * Adapts the prepare call screen to a navigation destination. It holds only the controller and
 * view model, passing both to the screen every time it composes.
 */
package com.jaltevik.children_police

import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jaltevik.children_police.ui.screens.PrepareCallScreen

/**
 * Destination: Prepare Call Screen
 */
class PrepareCallDestination(private val navController: NavHostController, private val viewModel: MainViewModel) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Re-executed on each recomposition, so this message is not a reliable count of visits.
        Log.d("AppNavigation", "NavHost: Navigating to PrepareCallScreen")
        PrepareCallScreen(navController, viewModel)
    }
}
