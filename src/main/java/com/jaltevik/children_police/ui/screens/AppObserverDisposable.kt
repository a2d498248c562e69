/*
 * Returned from a Compose DisposableEffect; when the effect leaves composition it detaches the
 * given observer from the app-wide process lifecycle.
 */
package com.jaltevik.children_police.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner

internal class AppObserverDisposable(
    private val appObserver: LifecycleEventObserver
) : DisposableEffectResult {

    override fun dispose() {
        // Runs on the main thread, which lifecycle observer removal requires.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(appObserver)
    }
}
