/*
 * Shows Google Mobile Ads banners and interstitials behind the same gates: the SUBSCRIBED and
 * REMOVE_ADS preferences, ConsentManager.canRequestAds, network reachability and a WebView
 * provider. Both load paths go through ensureMobileAdsInitialized, which calls
 * MobileAds.initialize at most once per process and queues callers that arrive while it is
 * starting. showInterstitialAd loads a fresh interstitial through loadInterstitialAd, races it
 * against a ten-second timeout and reports the outcome through a delayed onAdDismissed. Banners
 * are tracked per container in adViews, and the last container is held weakly so reloadIfPending
 * can retry a failed banner.
 */
package com.jaltevik.children_police.utils.managers

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.widget.LinearLayoutCompat
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.jaltevik.children_police.utils.isNetworkAvailable
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("unused")
object AdsManager {

    private const val TAG = "ADS_MANAGER"

    private const val PRODUCTION_ID_BANNER = "ca-app-pub-0000000000000000/0000000000"
    private const val PRODUCTION_ID_INTER = "ca-app-pub-0000000000000000/1111111111"

    /**
     * Minimum gap in milliseconds between the last interstitial dismissal and the next show;
     * compared against the time since lastInterstitialShownAt.
     */
    private const val COOLDOWN_DURATION = 0L

    @Volatile private var isMobileAdsInitialized = false

    /**
     * Set on the first real initialize attempt and never cleared, so an attempt that threw is not
     * retried in this process.
     */
    @Volatile private var isMobileAdsInitializationAttempted = false

    /**
     * True between the initialize call and its completion callback; while set, new callers are
     * queued, and pendingInitCallbacks doubles as the lock for all flag changes.
     */
    @Volatile private var isMobileAdsInitializationInProgress = false
    private val pendingInitCallbacks = mutableListOf<() -> Unit>()

    /**
     * The most recently loaded interstitial; cleared once it is dismissed, fails to show or the
     * show times out.
     */
    private var mInterstitialAd: InterstitialAd? = null

    /**
     * SupervisorJob keeps one failed launch from cancelling the other work in this scope.
     */
    private val adsScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Wall-clock milliseconds of the last dismissal; 0 until then, so the first show passes the
     * cooldown check.
     */
    private var lastInterstitialShownAt: Long = 0

    /**
     * Banner currently owned by each container; reloadIfPending treats a missing key as needing a
     * new load.
     */
    private val adViews = mutableMapOf<LinearLayoutCompat, AdView>()

    /**
     * Weak, so this singleton does not keep the layout, and through it its Activity, alive.
     */
    private var sharedAdLayoutRef: WeakReference<LinearLayoutCompat>? = null

    /**
     * Adds the error entry only when one is given.
     */
    fun logAdEvent(type: String, status: String, error: String? = null) {
        val bundle = Bundle()
        bundle.putString("status", status)
        if (error != null) {
            bundle.putString("error", error)
        }
        Firebase.analytics.logEvent(type, bundle)
    }

    /**
     * Any throwable from the provider lookup counts as no WebView.
     */
    private fun isWebViewAvailable(activity: Activity): Boolean {
        return try {
            WebView.getCurrentWebViewPackage() != null
        } catch (e: Throwable) {
            Log.w(TAG, "webview_check_failed message=${e.message}")
            false
        }
    }

    /**
     * Runs onReady either immediately or after initialization completes. The consent and WebView
     * checks return without calling onReady, so callers then get no ad and no signal. The locked
     * block checks isMobileAdsInitialized again because another thread may finish initialization
     * between the fast path and the lock.
     */
    private fun ensureMobileAdsInitialized(activity: Activity, onReady: () -> Unit) {
        if (isMobileAdsInitialized) {
            onReady()
            return
        }

        if (!ConsentManager.canRequestAds()) {
            Log.w(TAG, "skip_mobile_ads_init consent_not_granted")
            return
        }

        if (!isWebViewAvailable(activity)) {
            Log.w(TAG, "skip_mobile_ads_init no_webview_provider")
            return
        }
        synchronized(pendingInitCallbacks) {
            if (isMobileAdsInitialized) {
                onReady()
                return
            }
            if (isMobileAdsInitializationInProgress) {
                pendingInitCallbacks.add(onReady)
                return
            }
            // Reaching here means the earlier attempt threw, so this caller is dropped rather than
            // retried.
            if (isMobileAdsInitializationAttempted) {
                Log.w(TAG, "skip_mobile_ads_init already_attempted_not_initialized")
                return
            }
            // The first caller queues itself too, so the completion callback runs it together with
            // later arrivals, in arrival order.
            pendingInitCallbacks.add(onReady)
            isMobileAdsInitializationInProgress = true
            isMobileAdsInitializationAttempted = true
        }

        try {
            val configuration = RequestConfiguration.Builder()
                .build()
            MobileAds.setRequestConfiguration(configuration)
            MobileAds.initialize(activity) {
                // Copying and clearing under the lock makes each queued callback run once, and
                // they run after the lock is released.
                val callbacksToRun = synchronized(pendingInitCallbacks) {
                    isMobileAdsInitialized = true
                    isMobileAdsInitializationInProgress = false
                    pendingInitCallbacks.toList().also { pendingInitCallbacks.clear() }
                }
                callbacksToRun.forEach { it.invoke() }
            }
        } catch (e: Throwable) {
            // Queued callers are dropped; the attempted flag stays set, so later calls take the
            // already_attempted branch.
            synchronized(pendingInitCallbacks) {
                isMobileAdsInitializationInProgress = false
                pendingInitCallbacks.clear()
            }
            Log.e(TAG, "mobile_ads_init_failed message=${e.message}", e)
        }
    }

    /**
     * Stores one interstitial in mInterstitialAd and calls onLoaded only on success; every skip or
     * failure is silent to the caller. Launching on Main.immediate lets a call from the main
     * thread run its checks before launch returns.
     */
    fun loadInterstitialAd(activity: Activity, onLoaded: () -> Unit) {
        adsScope.launch(Dispatchers.Main.immediate) {
            // A value of another type stored under this key reads as false instead of throwing.
            val isSubscribed = try {
                PrefsManager.preferences.getBoolean("SUBSCRIBED", false)
            } catch (e: ClassCastException) {
                false
            }
            if (isSubscribed) {
                return@launch
            }

            val removeAds = try {
                PrefsManager.preferences.getBoolean("REMOVE_ADS", false)
            } catch (e: ClassCastException) {
                false
            }
            if (removeAds) {
                return@launch
            }

            // Check network and consent before loading
            if (!isNetworkAvailable(activity)) {
                Log.d(TAG, "load_deferred no_network")
                return@launch
            }

            if (!ConsentManager.canRequestAds()) {
                Log.d(TAG, "load_deferred no_consent")
                return@launch
            }

            ensureMobileAdsInitialized(activity) {
                // Proceed to load interstitial ad now that SDK is initialized
                val adRequest = AdRequest.Builder().build()

                try {
                    InterstitialAd.load(
                        activity,
                        PRODUCTION_ID_INTER,
                        adRequest,
                        object : InterstitialAdLoadCallback() {
                            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                                mInterstitialAd = interstitialAd
                                Firebase.analytics.logEvent("Interstitial", Bundle().apply {
                                    putString("status", "loaded")
                                })
                                onLoaded()
                            }

                            // Only logs; onLoaded is not called.
                            override fun onAdFailedToLoad(adError: LoadAdError) {
                                Log.e(TAG, "onAdFailedToLoad: ${adError.message}")
                                Firebase.analytics.logEvent("Interstitial", Bundle().apply {
                                    putString("status", "failed")
                                    putString("error", adError.message)
                                })
                            }
                        }
                    )
                } catch (e: Throwable) {
                    Log.e(TAG, "load_exception message=${e.message}", e)
                }
            }
        }
    }

    /**
     * Always finishes by calling onAdDismissed: directly and without onAdLoading when a gate
     * rejects, otherwise through dispatchDismiss after a timeout, dismissal, show failure or an
     * empty result.
     */
    fun showInterstitialAd(
        activity: Activity,
        onAdDismissed: () -> Unit,
        onAdLoading: () -> Unit = {},
        onAdHideAnim: () -> Unit = {}
    ) {
        val mainHandler = Handler(Looper.getMainLooper())

        // Posts onAdDismissed 150 ms later on the main looper and logs any exception it throws
        // instead of letting it escape the handler.
        fun dispatchDismiss(reason: String) {
            Log.d(TAG, "dispatchDismiss reason=$reason postDelayed=150ms")
            mainHandler.postDelayed({
                try {
                    onAdDismissed()
                } catch (e: Exception) {
                    Log.e(TAG, "dispatchDismiss exception=${e.message}")
                }
            }, 150L)
        }

        val isSubscribed = try {
            PrefsManager.preferences.getBoolean("SUBSCRIBED", false)
        } catch (e: ClassCastException) {
            false
        }
        if (isSubscribed) {
            onAdDismissed()
            return
        }

        val removeAds = try {
            PrefsManager.preferences.getBoolean("REMOVE_ADS", false)
        } catch (e: ClassCastException) {
            false
        }
        if (removeAds) {
            onAdDismissed()
            return
        }

        if (!isNetworkAvailable(activity)) {
            onAdDismissed()
            return
        }

        if (!ConsentManager.canRequestAds()) {
            onAdDismissed()
            return
        }

        // For example, a dismissal at 1,000 and a call at 4,000 give 3,000, which shows only if
        // COOLDOWN_DURATION is at most 3,000.
        val counter = System.currentTimeMillis() - lastInterstitialShownAt
        if (counter < COOLDOWN_DURATION) {
            onAdDismissed()
            return
        }

        onAdLoading()
        // Shared by the timeout runnable and the load callback so that a load finishing after the
        // timeout is ignored.
        var isTimedOut = false
        val loadTimeoutRunnable = Runnable {
            Log.d(TAG, "Interstitial ad load timed out after 10000ms")
            // Mark as timed out and reset state
            isTimedOut = true
            mInterstitialAd = null
            onAdHideAnim()
            dispatchDismiss("timeout")
        }
        // loadInterstitialAd never calls back when it skips or fails, so this timeout is also how
        // those cases reach onAdDismissed.
        mainHandler.postDelayed(loadTimeoutRunnable, 10000L)

        loadInterstitialAd(activity) {
            // If already timed out, ignore this callback
            if (isTimedOut) {
                Log.d(TAG, "Ad loaded after timeout, ignoring callback")
                return@loadInterstitialAd
            }

            // Loading succeeded before timeout, cancel the timeout
            mainHandler.removeCallbacks(loadTimeoutRunnable)

            // Read from the field, not from a callback argument; the else branch covers it having
            // been cleared already.
            val ad = mInterstitialAd
            if (ad != null) {
                ad.fullScreenContentCallback =
                    object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            Log.d(TAG, "Ad dismissed")
                            mInterstitialAd = null
                            // Cooldown is measured from dismissal, not from when the ad appeared.
                            lastInterstitialShownAt = System.currentTimeMillis()
                            Firebase.analytics.logEvent("Interstitial", Bundle().apply {
                                putString("status", "dismissed")
                            })
                            onAdHideAnim()
                            dispatchDismiss("ad_dismissed")
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            mInterstitialAd = null
                            onAdHideAnim()
                            dispatchDismiss("show_failed")
                        }

                        // onAdHideAnim can run twice for one ad, here and again on dismissal, so
                        // it must tolerate repeated calls. Each shown ad counts towards
                        // SubscribeManager's subscribe prompt.
                        override fun onAdShowedFullScreenContent() {
                            // A missing count starts at 0, so the first shown ad stores 1.
                            val shown = PrefsManager.get(PrefsManager.INTERSTITIAL_NUMBER, 0) ?: 0
                            PrefsManager.set(PrefsManager.INTERSTITIAL_NUMBER, shown + 1)
                            onAdHideAnim()
                        }
                    }
                Log.d(TAG, "Showing interstitial ad")
                ad.show(activity)
            } else {
                // No ad returned
                Log.w(TAG, "show_no_ad")
                onAdHideAnim()
                dispatchDismiss("no_ad")
            }
        }
    }


    /**
     * Replaces the container's banner with a new adaptive banner and starts its load; returns
     * without touching the container when subscribed, ad-free or lacking consent. Network is not
     * checked here: a failed load drops the map entry so reloadIfPending can retry it.
     */
    suspend fun loadBannerAd(activity: Activity, adLayout: LinearLayoutCompat) {
        val isSubscribed = try {
            PrefsManager.preferences.getBoolean("SUBSCRIBED", false)
        } catch (e: ClassCastException) {
            false
        }
        if (isSubscribed) {
            return
        }

        val removeAds = try {
            PrefsManager.preferences.getBoolean("REMOVE_ADS", false)
        } catch (e: ClassCastException) {
            false
        }
        if (removeAds) {
            return
        }

        if (!ConsentManager.canRequestAds()) {
            return
        }

        // View changes and adViews access run on the main thread.
        withContext(Dispatchers.Main) {
            ensureMobileAdsInitialized(activity) {
                // The earlier banner for this container is detached and destroyed first, so two
                // AdViews never share it.
                adViews[adLayout]?.apply {
                    adLayout.removeView(this)
                    destroy()
                }
                adViews.remove(adLayout)

                val banner = AdView(activity)
                banner.adUnitId = PRODUCTION_ID_BANNER
                banner.setAdSize(getAdSize(activity))
                banner.adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        logAdEvent("Banner", "loaded")
                    }

                    override fun onAdFailedToLoad(error: LoadAdError) {
                        logAdEvent("Banner", "failed", error.message)
                        // The failed banner is destroyed and its map entry dropped; it stays in the
                        // layout until the next load or removeBannerView.
                        adViews.remove(adLayout)
                        banner.destroy()
                    }
                }
                (banner.parent as? ViewGroup)?.removeView(banner)
                // Registered before the load starts, so the failure callback removes this exact
                // entry.
                adViews[adLayout] = banner
                // Also clears a failed banner left in the container by an earlier load.
                adLayout.removeAllViews()
                adLayout.addView(banner)

                // Only the most recent container is remembered for reloadIfPending.
                sharedAdLayoutRef = WeakReference(adLayout)

                val adRequest = AdRequest.Builder().build()
                banner.loadAd(adRequest)
            }
        }
    }

    /**
     * Loads a banner again into the last banner layout when its earlier load failed, e.g. while
     * the device was offline.
     */
    fun reloadIfPending(context: Context) {
        // Retries only when the remembered layout is still alive, belongs to an Activity, has no
        // banner entry and the network is up; for example, after a failed load the key is missing
        // and the retry runs, while a loaded banner keeps its key and is left alone.
        adsScope.launch {
            val adLayout = sharedAdLayoutRef?.get() ?: return@launch
            val activity = adLayout.context as? Activity ?: return@launch
            if (adLayout !in adViews && isNetworkAvailable(context)) loadBannerAd(activity, adLayout)
        }
    }

    fun removeBannerView(adLayout: LinearLayoutCompat) {
        // Detaches and destroys the container's banner, empties the container and forgets the
        // entry, all on the main thread.
        adsScope.launch {
            withContext(Dispatchers.Main) {
                adViews[adLayout]?.apply {
                    adLayout.removeView(this)
                    destroy()
                }
                adLayout.removeAllViews()
                adViews.remove(adLayout)
            }
        }
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner; for example, 1080 px at
     * density 2.75 gives 392.7, truncated to 392 dp.
     */
    private fun getAdSize(activity: Activity): AdSize {
        val displayMetrics = DisplayMetrics()

        @Suppress("DEPRECATION")
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)

        val width = (displayMetrics.widthPixels / displayMetrics.density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, width)
    }
}
