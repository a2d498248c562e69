/*
 * Adapts the languages screen to a navigation destination, forwarding the stored controller and
 * view model to the screen on each composition.
 */
package com.jaltevik.children_police

import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jaltevik.children_police.ui.screens.LanguagesScreen

/**
 * Destination: Languages Screen
 */
class LanguagesDestination(private val navController: NavHostController, private val viewModel: MainViewModel) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Compose can execute this body more than once per visit, so the log may repeat on
        // recomposition.
        Log.d("AppNavigation", "NavHost: Navigating to LanguagesScreen")
        LanguagesScreen(navController, viewModel)
    }
}
