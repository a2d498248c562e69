/*
 * Adapts the home screen to a navigation destination. The view model is read from the stored
 * activity, and the same activity backs the share action.
 */
package com.jaltevik.children_police

import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jaltevik.children_police.ui.screens.HomeScreen

/**
 * Destination: Home Screen
 */
class HomeDestination(private val navController: NavHostController, private val activity: MainActivity) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        Log.d("AppNavigation", "NavHost: Navigating to HomeScreen")
        // The lambda only holds the share call; shareApp runs with the activity when the screen
        // fires the tap, not during composition.
        HomeScreen(navController, activity.mainViewModel, onShareClick = { shareApp(activity) })
    }
}
