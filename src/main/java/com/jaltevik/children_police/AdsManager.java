/*
 * Loads one interstitial ad at a time and keeps it in mInterstitialAd, where callers can show it
 * directly or through showInterstitial. Loading first initializes the Mobile Ads SDK, then
 * requests an ad for the unit id from the string resources. Success stores the ad and failure
 * clears the field, and each outcome is logged as an analytics event. Callers also read and clear
 * the field themselves, so it is state shared with them.
 */
package com.jaltevik.children_police;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AdsManager {

    Context mContext;
    InterstitialAd mInterstitialAd;
    FirebaseAnalytics mFirebaseAnalytics;

    public AdsManager(Context context){
        mContext=context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    /**
     * Each call initializes the SDK again and starts a new request; the result arrives later
     * through the callback, so the field is still unchanged when this returns.
     */
    public void loadInterstitial() {

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(mContext, mContext.getResources().getString(R.string.Interstitial_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;

                        mFirebaseAnalytics.logEvent("InterstitialAdIsLoaded", null);
                        Log.v("Interstitial","AdLoaded");

                    }



                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        // Clearing the field on failure makes the next showInterstitial call start
                        // another load instead of trying to show.
                        mFirebaseAnalytics.logEvent("InterstitialAdFailedToLoad", null);

                        Log.v("Interstitial", "AdFailedLoaded"+loadAdError.getMessage());

                        // Handle the error
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Shows the loaded interstitial over the activity, or starts loading one for a later call.
     */
    public void showInterstitial(Activity activity) {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(activity);
        } else {
            loadInterstitial();
        }
    }

}
