/*
 * Wraps the Play Billing client for two subscriptions and one one-time remove-ads product. It
 * keeps the user's entitlement in a StateFlow and mirrors it to PrefsManager under SUBSCRIBED and
 * REMOVE_ADS. startConnection is the gate: once setup succeeds it refreshes product details and
 * then restores purchases, and queryProductDetails and launchPurchaseFlow run their work through
 * it. Purchases reach handlePurchase either from the update listener (user flow) or from
 * restorePurchases, and are acknowledged before grantEntitlement sets flags. primeFromCache can
 * seed the entitlement from preferences before any connection, and restorePurchases later
 * overwrites both flags.
 */
package com.jaltevik.children_police.utils.managers

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.jaltevik.children_police.utils.SubscriptionType
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * A single instance per injection graph, so every caller shares the billing client, the retry
 * counter and the flows.
 */
@Singleton
class BillingManager @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    companion object {
        private const val TAG = "BillingManager"
    }

    /**
     * Two independent flags, both false until primeFromCache, restorePurchases or grantEntitlement
     * sets them.
     */
    data class Entitlement(val subscribed: Boolean = false, val removeAds: Boolean = false)

    /**
     * SupervisorJob keeps one failed billing coroutine from cancelling the others launched here,
     * and the work runs on Dispatchers.Default rather than the main thread.
     */
    private val managerScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // Store product IDs per subscription type
    private val productIds: Map<SubscriptionType, String> = mapOf(
        SubscriptionType.MONTHLY to "kidspolice.subscription.monthly",
        SubscriptionType.YEARLY to "kidspolice.subscription.yearly",
        SubscriptionType.REMOVE_ADS to "com.jaltevik.children_police.removeads"
    )

    /**
     * fetchProductDetails replaces this map as a whole, so a type is absent whenever the store
     * returned no details for its ID.
     */
    private val _productDetails = MutableStateFlow<Map<SubscriptionType, ProductDetails>>(emptyMap())
    val productDetails: StateFlow<Map<SubscriptionType, ProductDetails>> =
        _productDetails.asStateFlow()

    private val _entitlement = MutableStateFlow(Entitlement())
    val entitlement: StateFlow<Entitlement> = _entitlement.asStateFlow()

    // One-shot signal when user flow completes
    private val _purchaseCompleted =
        MutableSharedFlow<SubscriptionType>(extraBufferCapacity = 1)
    /**
     * Emitted only for purchases that come through the update listener and are granted. With zero
     * replay, a value emitted while nothing collects is not kept, and the one extra buffer slot
     * lets tryEmit succeed for a slow collector.
     */
    val purchaseCompleted: SharedFlow<SubscriptionType> = _purchaseCompleted.asSharedFlow()

    /**
     * Receives the results of purchase flows. On OK each purchase is handled in its own coroutine
     * with fromUserFlow = true, so acknowledgment and analytics apply, and a null list does
     * nothing. Cancels and other codes only log.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                purchases?.forEach { purchase ->
                    managerScope.launch { handlePurchase(purchase, fromUserFlow = true) }
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                Log.d(TAG, "User canceled purchase")
                logEvent("purchase_canceled")
            }
            else -> {
                Log.e(TAG, "Purchase error: ${billingResult.debugMessage}")
                logEvent("purchase_failed", "error" to billingResult.debugMessage)
            }
        }
    }
    /**
     * Pending one-time purchases are enabled, so a remove-ads purchase can arrive as PENDING and
     * be granted later once it shows PURCHASED, for example on a later restore.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(context)
        .setListener(purchasesUpdatedListener)
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
        )
        .build()

    /**
     * Reads the cached flags synchronously. A stored value that is not a boolean makes getBoolean
     * throw ClassCastException, which is treated as false. Needs no billing connection, so the
     * entitlement can have a value before restorePurchases runs.
     */
    fun primeFromCache() {
        val subscribed = try {
            PrefsManager.preferences.getBoolean("SUBSCRIBED", false)
        } catch (e: ClassCastException) {
            false
        }
        val removeAds = try {
            PrefsManager.preferences.getBoolean("REMOVE_ADS", false)
        } catch (e: ClassCastException) {
            false
        }
        _entitlement.value = Entitlement(subscribed, removeAds)
    }
    // Reconnect attempts after the billing service disconnects
    private var connectRetryCount = 0

    // Runs onReady once the billing client is connected
    fun startConnection(onReady: (() -> Unit)? = null) {
        // When already connected, the callback runs at once on the caller's thread and no refresh
        // of details or purchases is started.
        if (billingClient.isReady) {
            onReady?.invoke()
            return
        }
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    connectRetryCount = 0
                    // Details and then purchases are refreshed in order in one coroutine, while
                    // onReady below runs without waiting for either.
                    managerScope.launch {
                        fetchProductDetails()
                        restorePurchases()
                    }
                    onReady?.invoke()
                } else {
                    // On a failed setup onReady is not invoked and no retry is scheduled here;
                    // retries only follow a disconnect.
                    Log.e(TAG, "Billing setup failed: ${billingResult.debugMessage}")
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.w(TAG, "Billing service disconnected")
                // Retry up to three times with a growing delay
                if (connectRetryCount < 3) {
                    connectRetryCount++
                    managerScope.launch {
                        // Delays grow linearly: 10 s, 20 s, then 30 s for the first, second and
                        // third retry. After the third, a disconnect only logs until a successful
                        // setup resets the count.
                        delay(10_000L * connectRetryCount)
                        startConnection(onReady)
                    }
                }
            }
        })
    }

    /**
     * Public refresh of the details map. The fetch sits inside the startConnection callback so it
     * runs only after the connection is ready.
     */
    fun queryProductDetails() {
        // Ensure connection first
        startConnection {
            managerScope.launch { fetchProductDetails() }
        }
    }

    /**
     * Queries the subscriptions and the one-time product separately, one query per product type,
     * and merges the results keyed by SubscriptionType.
     */
    private suspend fun fetchProductDetails() {
        val detailsMap = mutableMapOf<SubscriptionType, ProductDetails>()
        // 1) Subscriptions
        val subsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(SubscriptionType.MONTHLY, SubscriptionType.YEARLY).map { type ->
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productIds.getValue(type))
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                }
            )
            .build()

        val subscriptionResult = billingClient.queryProductDetails(subsParams)
        subscriptionResult.productDetailsList?.forEach { pd ->
            val type = productIds.entries.firstOrNull { it.value == pd.productId }?.key
            // Returned details are mapped back to their type by a reverse lookup on productIds,
            // and an unknown ID is dropped.
            if (type != null) detailsMap[type] = pd
        }
        // 2) Non-consumable INAPP
        val inAppParams = QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productIds.getValue(SubscriptionType.REMOVE_ADS))
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                )
            )
            .build()

        val inAppResult = billingClient.queryProductDetails(inAppParams)
        inAppResult.productDetailsList?.forEach { pd ->
            if (pd.productId == productIds[SubscriptionType.REMOVE_ADS]) {
                detailsMap[SubscriptionType.REMOVE_ADS] = pd
            }
        }
        // Publishing once at the end means collectors see no half-filled map. For example, if only
        // MONTHLY and REMOVE_ADS come back, YEARLY is missing from the new map even if an earlier
        // fetch had it.
        _productDetails.value = detailsMap
    }

    /**
     * Rebuilds the entitlement from the store's current purchases rather than adding to it. Both
     * flags start false, so with no owned purchases the cache and flow are reset to false. Each
     * purchase also goes through handlePurchase so unacknowledged ones get acknowledged.
     */
    suspend fun restorePurchases() {
        var subscribed = false
        var removeAds = false
        // Subscriptions
        val activeSubsResult = billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        )
        activeSubsResult.purchasesList.forEach { purchase ->
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                // Only PURCHASED purchases of the monthly or yearly ID count; PENDING ones leave
                // the flag false.
                if (purchase.products.any { it == productIds[SubscriptionType.MONTHLY] || it == productIds[SubscriptionType.YEARLY] }) {
                    subscribed = true
                }
            }
            handlePurchase(purchase, fromUserFlow = false)
        }
        // INAPP
        val inAppResult = billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP)
                .build()
        )
        inAppResult.purchasesList.forEach { purchase ->
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED &&
                purchase.products.contains(productIds[SubscriptionType.REMOVE_ADS])
            ) {
                removeAds = true
            }
            handlePurchase(purchase, fromUserFlow = false)
        }
        // Written after both queries so the cache and the flow end with the same pair of values.
        PrefsManager.set("SUBSCRIBED", subscribed)
        PrefsManager.set("REMOVE_ADS", removeAds)
        _entitlement.value = Entitlement(subscribed, removeAds)
        Log.d(TAG, "Restored entitlement: subscribed=$subscribed removeAds=$removeAds")
    }

    /**
     * Returns at once. The purchase result arrives later through purchasesUpdatedListener, and
     * purchaseCompleted signals a granted purchase.
     */
    fun launchPurchaseFlow(
        activity: Activity,
        subscriptionType: SubscriptionType,
    ) {
        // Ensure connection BEFORE refetch
        startConnection {
            managerScope.launch {
                queryAndLaunch(activity, subscriptionType)
            }
        }
    }

    /**
     * Fetches fresh details for the single product instead of using the cached map, so the flow
     * can start even if the startup fetch has not finished.
     */
    private suspend fun queryAndLaunch(
        activity: Activity,
        subscriptionType: SubscriptionType,
    ) {
        // Re-query target product
        val type =
            if (subscriptionType == SubscriptionType.REMOVE_ADS)
                // REMOVE_ADS is the one-time product; every other type is a subscription.
                BillingClient.ProductType.INAPP else BillingClient.ProductType.SUBS

        val queryDetails = QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productIds[subscriptionType] ?: return)
                        .setProductType(type)
                        .build()
                )
            ).build()

        val detailsResult = billingClient.queryProductDetails(queryDetails)
        // Only one product was requested, so the first entry is the target.
        val details = detailsResult.productDetailsList?.firstOrNull()

        if (details == null) {
            logEvent(
                "purchase_failed",
                "product" to subscriptionType.name,
                "error" to "no_product_details"
            )
            return
        }
        val offerToken = if (subscriptionType == SubscriptionType.REMOVE_ADS){
             null
        } else {
            // Subscriptions need an offer token. The first offer is used, and if none exists the
            // method returns without logging. One-time products take no token, so null skips
            // setOfferToken below.
            details.subscriptionOfferDetails?.firstOrNull()?.offerToken ?: return
        }
        val productParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details)
        offerToken?.let { token ->
            productParamsBuilder.setOfferToken(token)
        }
        val productParams = productParamsBuilder
                 .build()
        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productParams))
            .build()
        val launch = billingClient.launchBillingFlow(activity, flowParams)
        // OK here only means the billing screen was shown, not that anything was bought.
        if (launch.responseCode != BillingClient.BillingResponseCode.OK) {
            logEvent(
                "purchase_flow_launch_failed",
                "product" to subscriptionType.name,
                "error" to launch.debugMessage
            )
        } else {
            logEvent("purchase_flow_launched", "product" to subscriptionType.name)
        }
    }

    /**
     * Shared by the listener and restorePurchases; fromUserFlow decides only whether analytics and
     * the purchaseCompleted signal fire.
     */
    private suspend fun handlePurchase(
        purchase: Purchase,
        fromUserFlow: Boolean,
    ) {
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                // An unacknowledged purchase is acknowledged before anything is granted. If that
                // fails, the method returns and this call grants nothing.
                if (!purchase.isAcknowledged) {
                    val ackResult = acknowledge(purchase)
                    if (ackResult.responseCode != BillingClient.BillingResponseCode.OK) {
                        Log.e(TAG, "Failed to acknowledge purchase: ${ackResult.debugMessage}")
                        if (fromUserFlow) logEvent(
                            "purchase_ack_failed",
                            "error" to ackResult.debugMessage
                        )
                        return
                    }
                }
                grantEntitlement(purchase)
                if (fromUserFlow) {
                    val productId = purchase.products.firstOrNull()
                    // Only the first product ID picks the type. A purchase whose first ID is not
                    // in productIds is granted but not signalled or logged as completed.
                    val pType = productIds.entries.firstOrNull { it.value == productId }?.key
                    if (pType != null) {
                        _purchaseCompleted.tryEmit(pType)
                        logPurchaseCompleted(purchase, pType)
                    }
                }
            }
            // PENDING grants nothing; the purchase counts only once a later restore or update
            // shows it PURCHASED.
            Purchase.PurchaseState.PENDING -> {
                // Pending (deferred / awaiting payment)
                Log.d(TAG, "Purchase pending: ${purchase.products}")
                if (fromUserFlow) logEvent("purchase_pending", "product" to (purchase.products.firstOrNull() ?: "unknown"))
            }
            else -> {
                // UNSPECIFIED/UNKNOWN
                // No-op
            }
        }
    }

    /**
     * Turns the callback API into a suspend call that resumes with the result whatever the
     * response code. Cancelling the waiting coroutine does not withdraw the request.
     */
    private suspend fun acknowledge(purchase: Purchase) =
        suspendCancellableCoroutine<com.android.billingclient.api.BillingResult> { cont ->
            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            billingClient.acknowledgePurchase(params) { result ->
                cont.resume(result, null)
            }
        }

    private fun grantEntitlement(purchase: Purchase) {
        // The remove-ads ID is checked first, so a purchase holding it sets only removeAds. copy
        // keeps the other flag as it was.
        if (purchase.products.contains(productIds[SubscriptionType.REMOVE_ADS])) {
            PrefsManager.set("REMOVE_ADS", true)
            _entitlement.value = _entitlement.value.copy(removeAds = true)
        } else if (purchase.products.any {
                it == productIds[SubscriptionType.MONTHLY] ||
                        it == productIds[SubscriptionType.YEARLY]
            }
        ) {
            PrefsManager.set("SUBSCRIBED", true)
            _entitlement.value = _entitlement.value.copy(subscribed = true)
        }
        // Called after every grant, even when the purchase matched none of the three IDs.
        SubscribeManager.reFreshState()
    }

    // --- Analytics helpers ---
    private fun logPurchaseCompleted(purchase: Purchase, subscriptionType: SubscriptionType) {
        // Names and prices are fixed here in USD rather than read from ProductDetails, so they
        // stay as written whatever the store charges.
        val (name, price) = when (subscriptionType) {
            SubscriptionType.REMOVE_ADS -> "Remove Ads" to 5.0
            SubscriptionType.MONTHLY -> "Premium Monthly Subscription" to 2.99
            SubscriptionType.YEARLY -> "Premium Yearly Subscription" to 17.99
        }
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.TRANSACTION_ID, purchase.orderId)
            putString(FirebaseAnalytics.Param.ITEM_ID, purchase.products.firstOrNull())
            putString(FirebaseAnalytics.Param.ITEM_NAME, name)
            putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "subscription")
            putString(FirebaseAnalytics.Param.CURRENCY, "USD")
            putDouble(FirebaseAnalytics.Param.PRICE, price)
            putDouble(FirebaseAnalytics.Param.VALUE, price)
        }
        // Three events are logged per completed purchase: the standard purchase event, a
        // parameterless purchase_succeed, and a Subscribe event carrying the type name.
        Firebase.analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle)

        Firebase.analytics.logEvent("purchase_succeed",null)


        val subscribeBundle = Bundle().apply {
            putString("status", "purchaseSucceeded")
            putString("product", subscriptionType.name)
        }
        Firebase.analytics.logEvent("Subscribe", subscribeBundle)
    }

    /**
     * Every parameter is stored as a string; with no pairs the event is logged with an empty
     * bundle.
     */
    private fun logEvent(name: String, vararg params: Pair<String, String>) {
        val bundle = Bundle()
        for (p in params) bundle.putString(p.first, p.second)
        Firebase.analytics.logEvent(name, bundle)
    }

    /**
     * Closes the client; the flows keep their last values and managerScope is not cancelled here.
     */
    fun endConnection() {
        billingClient.endConnection()
    }
}
