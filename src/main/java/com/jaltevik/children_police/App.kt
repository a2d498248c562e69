package com.jaltevik.children_police

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.FirebaseApp
import com.jaltevik.children_police.utils.managers.BillingManager
import com.jaltevik.children_police.utils.managers.NetworkMonitor
import com.jaltevik.children_police.utils.managers.PrefsManager
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

/**
 * Field injection by Hilt fills billingManager before onCreate runs, so it is ready for the calls
 * below.
 */
@HiltAndroidApp
class App : Hilt_App() {
    @Inject lateinit var billingManager: BillingManager

    /** The legacy screens' interstitial manager; Java reads it as getAdsManager(). */
    val adsManager by lazy { AdsManager(this) }

    override fun onCreate() {
        super.onCreate()
        val context: Context = this
        // Prefs are set up before billing is primed or any pref is written.
        PrefsManager.init(context)

        billingManager.primeFromCache()
        NetworkMonitor(context).start()

        // A null result means Firebase did not start; startup still goes on.
        if (FirebaseApp.initializeApp(context) == null) {
            Log.e("App", "FirebaseApp failed to initialize")
        }
        // The legacy screens also reach the same manager statically.
        mInterstitialManager = adsManager

        // Connect to billing on the main thread once startup has finished.
        Handler(Looper.getMainLooper()).post {
            billingManager.startConnection()
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        // Resets the stored interstitial time to zero when the app terminates.
        PrefsManager.set("LAST_INTERSTITIAL_TIME", 0L)
        billingManager.endConnection()
    }

    companion object {
        /** The App's adsManager, set in onCreate, for legacy screens that read it statically. */
        @JvmField var mInterstitialManager: AdsManager? = null
    }
}
