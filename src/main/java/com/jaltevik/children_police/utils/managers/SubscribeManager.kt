package com.jaltevik.children_police.utils.managers

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object SubscribeManager {
    // ---------------------------------------------------------------------------------------------
    // --- STATE FLOW ---
    // ---------------------------------------------------------------------------------------------
    // Internal mutable flow holding (subscribed, ads removed)
    private val _subscriptionState = MutableStateFlow(getCurrentState())

    // Public read-only view of the subscription state
    val subscriptionState: StateFlow<Pair<Boolean, Boolean>> = _subscriptionState


    private fun getCurrentState(): Pair<Boolean, Boolean> {
        val preferences = PrefsManager.preferences
        // A value stored with another type falls back to the default
        val isSubscribed = try {
            preferences.getBoolean("SUBSCRIBED", false)
        } catch (e: ClassCastException) {
            false
        }
        val isRemoveAds = try {
            preferences.getBoolean("REMOVE_ADS", false)
        } catch (e: ClassCastException) {
            false
        }
        return Pair(isSubscribed, isRemoveAds)
    }


    /**
     * After startup the flow changes only here. StateFlow emits nothing when the pair is
     * unchanged.
     */
    fun reFreshState() {
        _subscriptionState.value = getCurrentState()
    }

    /**
     * showDialog is called exactly once per call, with true only when a window is newly reached.
     * Counts below 10 or above 30 never show it.
     */
    fun checkAndShowSubscribeDialog(showDialog: (Boolean) -> Unit) {
        val preferences = PrefsManager.preferences
        // A value stored with another type falls back to the default
        val isReviewDone = try {
            preferences.getBoolean("REVIEW_DONE", false)
        } catch (e: ClassCastException) {
            false
        }
        val laterReviewDate = try {
            preferences.getLong("LATER_REVIEW_DATE", 0)
        } catch (e: ClassCastException) {
            0L
        }
        val interstitialNumber = try {
            preferences.getInt("INTERSTITIAL_NUMBER", 0)
        } catch (e: ClassCastException) {
            0
        }
        val isShown10_20 = try {
            preferences.getBoolean("subscribe_shown_10_20", false)
        } catch (e: ClassCastException) {
            false
        }
        val isShown20_30 = try {
            preferences.getBoolean("subscribe_shown_20_30", false)
        } catch (e: ClassCastException) {
            false
        }

        // Don't show unless review is done or 'later' is chosen
        if (!isReviewDone && laterReviewDate == 0L) {
            showDialog(false)
            return
        }

        // Shown once while the interstitial count is 10..20
        if (interstitialNumber in 10..20 && !isShown10_20) {
            PrefsManager.set("subscribe_shown_10_20", true)
            showDialog(true)
            return
        }

        // Shown once while the interstitial count is 21..30
        if (interstitialNumber in 21..30 && !isShown20_30) {
            PrefsManager.set("subscribe_shown_20_30", true)
            showDialog(true)
            return
        }

        showDialog(false)
    }
}
