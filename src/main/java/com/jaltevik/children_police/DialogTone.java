/*
 * Offers four tone choices as images and stores the tapped one as a code from 0 to 3 before
 * closing. Each tap sets the pressed field and writes it under "pressed" in the "pressed_language"
 * preferences. It then logs an analytics event and finishes, so the screen that started this one
 * resumes. The system back key is overridden, so picking an image is the only way the code shown
 * here leaves the screen.
 */
package com.jaltevik.children_police;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

public class DialogTone extends Activity implements View.OnClickListener
{

    /**
     * Holds -1 until a tap; it is set and saved within the same click, and nothing here reads it
     * back.
     */
    int pressed = -1;
    ImageView mGulf, mMiddle, mMorocan, mEygpt;
    TextView mChange, mChoose;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_tone);


        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        initContent();
        initListeners();
        mFirebaseAnalytics.logEvent("open_DialogTone", null);

    }

    /**
     * Fetches the analytics instance a second time, then binds the two labels and the four images;
     * it must run before initListeners, which uses these fields.
     */
    public void initContent() {

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mChange = (TextView) findViewById(R.id.choose_lang);
        mChoose = (TextView) findViewById(R.id.message);
        mGulf = (ImageView) findViewById(R.id.Gulf);
        mMiddle = (ImageView) findViewById(R.id.Middle);
        mMorocan = (ImageView) findViewById(R.id.Morocan);
        mEygpt = (ImageView) findViewById(R.id.Eygpt);

    }

    public void initListeners() {

        mGulf.setOnClickListener(this);
        mMiddle.setOnClickListener(this);
        mMorocan.setOnClickListener(this);
        mEygpt.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Codes follow the order Gulf 0, Middle 1, Morocan 2, Eygpt 3; any code that reads
        // "pressed" has to use the same mapping.
        switch (v.getId()) {

            case R.id.Gulf:
                pressed = 0;

                SharedPreferences sharedpreferences = getSharedPreferences
                        ("pressed_language", Context.MODE_PRIVATE);
                // commit completes the write before finish runs, so the resumed caller can already
                // read the new code.
                sharedpreferences.edit().putInt("pressed", pressed).commit();

                mFirebaseAnalytics.logEvent("select_Gulf_language", null);

                finish();
                break;


            case R.id.Middle:

                pressed = 1;

                SharedPreferences sharedpreferences1 = getSharedPreferences
                        ("pressed_language", Context.MODE_PRIVATE);
                sharedpreferences1.edit().putInt("pressed", pressed).commit();

                mFirebaseAnalytics.logEvent("select_Middle_language", null);


                finish();
                break;


            case R.id.Morocan:

                pressed = 2;

                SharedPreferences sharedpreferences2 = getSharedPreferences
                        ("pressed_language", Context.MODE_PRIVATE);
                sharedpreferences2.edit().putInt("pressed", pressed).commit();


                mFirebaseAnalytics.logEvent("select_Morocan_language", null);

                finish();
                break;

            case R.id.Eygpt:

                pressed = 3;

                SharedPreferences sharedpreferences3 = getSharedPreferences
                        ("pressed_language", Context.MODE_PRIVATE);
                sharedpreferences3.edit().putInt("pressed", pressed).commit();


                mFirebaseAnalytics.logEvent("select_Eygpt_language", null);

                finish();

                break;

        }


    }

    /**
     * The body is empty, so the back key neither closes this screen nor writes a code.
     */
    @Override
    public void onBackPressed() {

    }
}
