/*
 * Records each emitted subscription type as a "Subscribe" Firebase Analytics event with status and
 * product, then runs the supplied callback.
 */
package com.jaltevik.children_police.ui.screens.dialogs

import android.os.Bundle
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.jaltevik.children_police.utils.SubscriptionType
import kotlinx.coroutines.flow.FlowCollector

class PurchaseSuccessCollector(private val onPurchaseSuccess: () -> Unit) : FlowCollector<SubscriptionType> {
    override suspend fun emit(value: SubscriptionType) {
        val bundle = Bundle()
        bundle.putString("status", "success")
        // The when has no else branch, so a new SubscriptionType case will not compile until it
        // gets a product string here.
        bundle.putString(
            "product",
            when (value) {
                SubscriptionType.YEARLY -> "yearly"
                SubscriptionType.MONTHLY -> "monthly"
                SubscriptionType.REMOVE_ADS -> "remove_ads"
            }
        )
        Firebase.analytics.logEvent("Subscribe", bundle)

        // Runs once for every emitted value, after the event is logged.
        onPurchaseSuccess()
    }
}
