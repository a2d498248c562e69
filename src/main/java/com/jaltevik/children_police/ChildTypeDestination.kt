/*
 * Adapts the child type screen to a navigation destination by handing its stored controller and
 * view model straight to the screen each time it composes.
 */
package com.jaltevik.children_police

import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jaltevik.children_police.ui.screens.ChildTypeScreen

/**
 * Destination: Child Type Screen
 */
class ChildTypeDestination(private val navController: NavHostController, private val viewModel: MainViewModel) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Compose may call this body again on recomposition, so the message can repeat within one
        // visit.
        Log.d("AppNavigation", "NavHost: Navigating to ChildTypeScreen")
        ChildTypeScreen(navController, viewModel)
    }
}
