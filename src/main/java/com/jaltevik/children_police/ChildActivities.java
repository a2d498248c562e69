/*
 * Shows the grid of child activities for the chosen category and passes the pick on. onCreate
 * takes the application's shared AdsManager and builds the grid through GridAdapter. It then shows
 * an interstitial if one is loaded, or requests one otherwise. Tapping a cell saves its position
 * as the activity preference, which AnswerScreen later reads to pick a recording, and opens
 * ItemSlected. Back and the back key return to ChooseCategory, and each of these paths finishes
 * this activity as it starts the next.
 */
package com.jaltevik.children_police;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltevik.adapters.GridAdapter;

public class ChildActivities extends FragmentActivity implements View.OnClickListener {


    public static String[] play = new String[9];
    public static int[] id = new int[9];

    TextView back;
    ImageView mback;
    DialogTone dialogTone;
    GridView mGrid;
    int value;

    RelativeLayout mainLayout;
    AdsManager adsManager;
    private FirebaseAnalytics mFirebaseAnalytics;

    private static final String TAG = "Police";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.child__activities);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The application class must be App. Its single AdsManager lets an ad loaded on one
        // visit be shown on a later one.
        adsManager = ((App) getApplicationContext()).getAdsManager();

        initContent();

        initListeners();

        showInterstitial();

        mFirebaseAnalytics.logEvent("open_ChildActivities", null);
    }

    public void initContent() {

        mGrid = (GridView) findViewById(R.id.activitiesGrid);

        // The adapter only counts this array; the cells read their images, titles and tags from
        // their own resource arrays by position.
        GridAdapter adap = new GridAdapter(ChildActivities.this, getResources().getStringArray(R.array.activities_array_imgs));
        mGrid.setAdapter(adap);

        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> lv, View v, int position, long rowId) {

                String category;

                // The selected_item extra is optional. Without it the click skips the event and
                // the saved selection but still records the activity.
                if (getIntent().getExtras().getString("selected_item") != null) {
                    category = getIntent().getExtras().getString("selected_item");

                    // v.getTag() is the activities_array entry the adapter set on that cell, so
                    // the event names category and activity together.
                    String eventPath = category + "-activity-" + v.getTag();

                    System.out.println("category selected is = " + eventPath);
                    getSharedPreferences("selected_item", MODE_PRIVATE).edit().putString("selected", "" + getIntent().getExtras().getString("selected_item")).commit();

                    mFirebaseAnalytics.logEvent("select_" + eventPath, null);
                }

                ChildActivities.this.getSharedPreferences("aactivity", Context.MODE_PRIVATE).edit().putBoolean("activityon", true).commit();

                // The grid position is saved unchanged, so positions 0 to 8 map to the activity
                // words in AnswerScreen.getMusicName; for example, position 1 becomes "bath".
                ChildActivities.this.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putInt("activity", position).commit();

                Intent it = new Intent(getApplicationContext(), ItemSlected.class);

                startActivity(it);

                finish();
            }
        });
        mback = (ImageView) findViewById(R.id.Back);

        back = (TextView) findViewById(R.id.back);
        // Unlike AnswerScreen, which falls back to 0, a missing category reads as 1 here; value is
        // only printed below.
        value = getSharedPreferences("Preferences", Context.MODE_PRIVATE).getInt("category", 1);

        System.out.println("category" + value);
        mainLayout=(RelativeLayout)findViewById(R.id.activites);
    }

    public void initListeners() {
        mback.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.Back:
                startActivity(new Intent(getApplicationContext(), ChooseCategory.class));
                finish();
                break;

        }

    }



    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), ChooseCategory.class));
        finish();
    }


    /**
     * Called once per onCreate, so each visit to this screen either shows the shared ad or starts
     * loading one for a later visit.
     */
    public void showInterstitial() {
        // Show the ad if it's ready, otherwise start loading one.
        if (adsManager.mInterstitialAd != null) {


            adsManager.mInterstitialAd.show(ChildActivities.this);

            adsManager.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                    Log.d(TAG, "Ad was clicked.");

                    mFirebaseAnalytics.logEvent("ActivitiesInterstitialAdClicked", null);

                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed; load the next one.
                    Log.d(TAG, "Ad dismissed fullscreen content.");

                    mFirebaseAnalytics.logEvent("ActivitiesInterstitialAdDismissed", null);

                    // Loading again after dismissal gives a later visit a new ad to show.
                    adsManager.loadInterstitial();

                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.

                    mFirebaseAnalytics.logEvent("ActivitiesInterstitialAdFailedToShow", null);


                    Log.e(TAG, "Ad failed to show fullscreen content.");
                    // Clearing the shared field makes the next visit take the load branch instead
                    // of retrying this ad.
                    adsManager.mInterstitialAd = null;
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    Log.d(TAG, "Ad recorded an impression.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    Log.d(TAG, "Ad showed fullscreen content.");

                    mFirebaseAnalytics.logEvent("ActivitiesInterstitialAdShowed", null);

                }
            });

        } else {

            mFirebaseAnalytics.logEvent("ActivitiesInterstitialAdNotReady", null);

            Log.d("TAG", "The interstitial ad wasn't ready yet.");
            // loadInterstitial returns at once, so the ad it loads can only be shown on a later
            // visit, not on this one.
            adsManager.loadInterstitial();

        }
    }
}
