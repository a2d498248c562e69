/*
 * Exposes BillingManager's product details, entitlement and purchase-completed values to the UI
 * and forwards user actions to it. The three properties hold the manager's own objects, so
 * observers see its updates directly. Product queries and purchase launches are called straight
 * away on the caller's thread. Restoring purchases runs in viewModelScope, so it is cancelled when
 * the view model is cleared.
 */
package com.jaltevik.children_police.ui.viewmodel

import dagger.hilt.android.lifecycle.HiltViewModel
import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jaltevik.children_police.utils.SubscriptionType
import com.jaltevik.children_police.utils.managers.BillingManager
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class BillingViewModel @Inject constructor(
    private val billingManager: BillingManager
) : ViewModel() {

    val productDetails = billingManager.productDetails
    val entitlement = billingManager.entitlement
    val purchaseCompleted = billingManager.purchaseCompleted

    fun queryProductDetails() {
        billingManager.queryProductDetails()
    }

    /**
     * Only calls launchPurchaseFlow and starts no connection here.
     */
    fun startConnectionAndPurchase(activity: Activity, subscriptionType: SubscriptionType) {
            billingManager.launchPurchaseFlow(activity, subscriptionType)

    }

    fun restorePurchases() {
        viewModelScope.launch {
            billingManager.restorePurchases()
        }
    }

}
