/*
 * Adapts the time selection screen to a navigation destination, passing the controller, activity
 * and view model to the screen on every composition.
 */
package com.jaltevik.children_police

import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jaltevik.children_police.ui.screens.TimeSelectionScreen

/**
 * Destination: Time Selection Screen
 */
class TimeSelectionDestination(private val navController: NavHostController, private val activity: MainActivity, private val viewModel: MainViewModel) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        Log.d("AppNavigation", "NavHost: Navigating to TimeSelectionScreen")
        // The view model comes from the constructor, not from the activity, so the code that
        // builds this destination decides which instance the screen gets.
        TimeSelectionScreen(navController, activity, viewModel)
    }
}
