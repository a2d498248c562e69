/*
 * Hosts settings actions behind images: showing the bundled privacy page in place, opening the
 * tone picker, rating the app and going back. The Privacy image and the Agree button switch
 * between two states, privacy image shown with the policy hidden or the reverse. The tone picker
 * starts without this screen finishing, so closing it returns here. Back, by image or system key,
 * opens MainActivity and finishes.
 */
package com.jaltevik.children_police;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Settings extends Activity {

    ImageView Change_tone,Back,Rate;
    Button Agree;
    WebView web;
    ImageView Privacy;
    RelativeLayout mPolicy;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Package id appended to the store address in the Rate action.
     */
    private static final String APP_PNAME = "com.jaltevik.children_police";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


       setContentView(R.layout.settings);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        initContent();
        initListeners();

        mFirebaseAnalytics.logEvent("open_Settings", null);

        }

        public void initContent()
        {

            Agree=findViewById(R.id.Agree);
            mPolicy = (RelativeLayout) findViewById(R.id.privacy_layout);
            web = (WebView) findViewById(R.id.webview);
            Privacy = (ImageView) findViewById(R.id.privacy_button);
            // These two listeners are set while views are still being found, so mPolicy and web
            // are bound above this point and are ready before any tap.
            Privacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mFirebaseAnalytics.logEvent("select_Privacy", null);


                    Privacy.setVisibility(View.INVISIBLE);
                    mPolicy.setVisibility(View.VISIBLE);
                    web.setVisibility(View.VISIBLE);
                    // The page is loaded again on every Privacy tap, not once.
                    web.loadUrl("file:///android_asset/fakecall_privacy.html");

                }
            });
            Agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Undoes the Privacy branch exactly, so repeated taps alternate between the
                    // two states.
                    Privacy.setVisibility(View.VISIBLE);
                    mPolicy.setVisibility(View.INVISIBLE);
                    web.setVisibility(View.INVISIBLE);


                }
            });
            Change_tone=findViewById(R.id.change_tone);

            Back=findViewById(R.id.Back);

            Rate=findViewById(R.id.Rate);


        }

        /**
         * Relies on initContent having filled Change_tone, Rate and Back; if called first, these
         * would still be null.
         */
        public void initListeners()
        {


            Change_tone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    mFirebaseAnalytics.logEvent("select_ChangeTone", null);
                    startActivity(new Intent(getApplicationContext(),DialogTone.class));

                }
            });


            Rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    mFirebaseAnalytics.logEvent("select_Rate", null);
                    // ACTION_VIEW on an http address lets the system choose a handler, such as the
                    // store app or a browser; with no handler, startActivity throws
                    // ActivityNotFoundException.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+APP_PNAME)));
                }
            });

            Back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();


                }
            });
        }


        @Override
        public void onBackPressed()
        {
            // Same path as the Back image, so both leave through MainActivity rather than the back
            // stack.
            startActivity(new Intent(getApplicationContext(), MainActivity.class));

            finish();

        }


}
