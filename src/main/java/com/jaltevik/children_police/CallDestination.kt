/*
 * Adapts the call screen to a navigation destination. Only the activity and controller are stored,
 * and the view model is read from the activity each time it composes, so the screen gets the
 * activity's own instance.
 */
package com.jaltevik.children_police

import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jaltevik.children_police.ui.screens.CallScreen

/**
 * Destination: Call Screen
 */
class CallDestination(private val navController: NavHostController, private val activity: MainActivity) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Runs on every composition, including recompositions, and not just on the first arrival
        // at this route.
        Log.d("AppNavigation", "NavHost: Navigating to CallScreen")
        // The activity serves as both the context and the activity.
        CallScreen(navController, activity, activity, activity.mainViewModel)
    }
}
