package com.jaltevik.children_police;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Hosts an anchored adaptive banner as wide as the screen and requests it again after every failed
 * load.
 */
public class BannerFragment extends Fragment{


    private AdView adView;
    private FrameLayout adContainerView;
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        View child = inflater.inflate ( R.layout.banner_view, container, false );



        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adContainerView = (FrameLayout) child.findViewById(R.id.adView_container);

        // Create an AdView and set the ad unit ID on it.
        adView = new AdView(getActivity());
        // The unit id and the size are both set before loadAd. The SDK accepts each only once, and
        // only before the first load.
        adContainerView.addView(adView);
        adView.setAdUnitId(getActivity().getResources().getString(R.string.Banner_id));
        loadBanner();

        return child;
    }

    @Override
    public void onDestroyView() {
        // The banner, its pending loads and its listener go with the view.
        adView.destroy();
        super.onDestroyView();
    }

    private void loadBanner() {

        // Mark requests as child-directed and set the content rating to G
        RequestConfiguration.Builder mRequestConfigurationBuilder = MobileAds.getRequestConfiguration().toBuilder();
        mRequestConfigurationBuilder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
        mRequestConfigurationBuilder.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G);
        MobileAds.setRequestConfiguration(mRequestConfigurationBuilder.build());

        final AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize ();

        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        // loadAd completes asynchronously, so a listener attached right after it still receives
        // this load's callbacks.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.

                mFirebaseAnalytics.logEvent("BannerAdClicked", null);
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.v("Banner", "FailedToLoad"+adError.getMessage());

                mFirebaseAnalytics.logEvent("BannerAdFailedToLoad", null);

                // Retries at once with the same request. There is no delay or limit, so a lasting
                // failure keeps requesting.
                adView.loadAd(adRequest);
            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.

                Log.v("Banner", "Loaded");

                mFirebaseAnalytics.logEvent("BannerAdLoaded", null);

            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.

                mFirebaseAnalytics.logEvent("BannerAdOpened", null);

            }
        });

    }

    private AdSize getAdSize () {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The width is converted to dp for the adaptive size. For example, 1080 px at density 3.0
        // gives 360.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }
}
