package com.jaltevik.children_police.utils.managers

import android.app.Activity
import android.util.Log
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

/**
 * Gathers ad consent through the User Messaging Platform: it updates the consent information,
 * shows the consent form if one is required, then reports whether ads may be requested.
 */
object ConsentManager {

    private const val TAG = "CONSENT_MANAGER"

    /**
     * Null until gatherConsent first runs, so canRequestAds answers false before that.
     */
    @Volatile private var consentInformation: ConsentInformation? = null

    fun gatherConsent(activity: Activity, onConsentGatheringCompleteListener: (Boolean) -> Unit) {
        val information = UserMessagingPlatform.getConsentInformation(activity)
        consentInformation = information

        val params = ConsentRequestParameters.Builder().build()
        information.requestConsentInfoUpdate(
            activity,
            params,
            {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                    // A form error still ends the flow; canRequestAds then tells whether the
                    // consent stored so far allows ads.
                    if (formError != null) {
                        Log.w(TAG, "consent_form_failed message=${formError.message}")
                    }
                    PrefsManager.set(PrefsManager.CONSENT_FLOW_SHOWN, true)
                    onConsentGatheringCompleteListener(information.canRequestAds())
                }
            },
            { requestConsentError ->
                // The flow did not complete, so CONSENT_FLOW_SHOWN is left as it is.
                Log.w(TAG, "consent_update_failed message=${requestConsentError.message}")
                onConsentGatheringCompleteListener(information.canRequestAds())
            }
        )
    }

    fun canRequestAds(): Boolean {
        return consentInformation?.canRequestAds() ?: false
    }
}
