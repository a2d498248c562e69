package com.jaltevik.children_police.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    val `$lifecycleOwner`: LifecycleOwner,
    val `$observer`: LifecycleEventObserver,
) : DisposableEffectResult {

    override fun dispose() {
        // Detaches the observer on dispose so it stops receiving lifecycle events.
        `$lifecycleOwner`.lifecycle.removeObserver(`$observer`)
    }
}
