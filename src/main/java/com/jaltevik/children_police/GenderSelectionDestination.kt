/*
 * Adapts the gender selection screen to a navigation destination. The constructor fixes the
 * controller and view model, and every composition passes both, unchanged, to the screen.
 */
package com.jaltevik.children_police

import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jaltevik.children_police.ui.screens.GenderSelectionScreen

/**
 * Destination: Gender Selection Screen
 */
class GenderSelectionDestination(private val navController: NavHostController, private val viewModel: MainViewModel) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Because composables can re-run on recomposition, expect this line to log several times
        // for a single visit.
        Log.d("AppNavigation", "NavHost: Navigating to GenderSelectionScreen")
        GenderSelectionScreen(navController, viewModel)
    }
}
