package com.jaltevik.children_police;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Mock incoming-call screen that loops a ringtone. Answer opens AnswerScreen; Decline and Back
 * return to MainActivity.
 */
public class CallingScreen extends Activity implements View.OnClickListener {
    ImageView mAnswer, mDecline;
    Intent intent;
    MediaPlayer mPlayer;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.calling__screen);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        initContent();
        initListeners();

        mFirebaseAnalytics.logEvent("open_CallingScreen", null);

    }

    public void initContent() {

        mAnswer = (ImageView) findViewById(R.id.Answer);
        mDecline = (ImageView) findViewById(R.id.Decline);

        // If create() returns null, the outer catch absorbs the NullPointerException, the screen
        // stays silent, and mPlayer remains null.
        mPlayer = null;

        try {

            try {

                mPlayer = MediaPlayer.create(CallingScreen.this, R.raw.ringtone);

                mPlayer.start();
            } catch (IllegalStateException e) {

                // One retry after an IllegalStateException from create or start.
                System.out.println("******************" + e.getMessage());

                if (mPlayer != null) mPlayer.release();

                mPlayer = MediaPlayer.create(CallingScreen.this, R.raw.ringtone);
                mPlayer.start();
            }

            // Looping is set after start, and the ring keeps going until one of the exit paths
            // stops it.
            mPlayer.setLooping(true);

        } catch (NullPointerException e) {

        }


    }

    public void initListeners() {
        mAnswer.setOnClickListener(this);
        mDecline.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.Answer:

                mFirebaseAnalytics.logEvent("action_AnswerCall", null);

                try {
                    intent = new Intent(getApplicationContext(), AnswerScreen.class);

                    // Every exit stops, resets, releases and then nulls the player, so later code
                    // never touches a released instance.
                    if (mPlayer != null) {
                        // If we have a MediaPlayer running
                        // stop it and release it
                        if (mPlayer.isPlaying()) {
                            mPlayer.stop();
                        }
                        // Un-initialize our MediaPlayer
                        // and set it free for public use
                        mPlayer.reset();
                        mPlayer.release();
                        mPlayer = null;
                    }

                    startActivity(intent);
                    finish();

                } catch (NullPointerException e) {
                    // Even if releasing throws, the call is still answered.
                    startActivity(new Intent(getApplicationContext(), AnswerScreen.class));
                    finish();

                }

                break;


            case R.id.Decline:

                mFirebaseAnalytics.logEvent("action_DeclineCall", null);

                // commit() writes synchronously, so the flag is stored before MainActivity starts.
                this.getSharedPreferences("decline", Context.MODE_PRIVATE).edit().putBoolean("from_decline", true).commit();

                if (mPlayer != null) {
                    // If we have a MediaPlayer running
                    // stop it and release it
                    if (mPlayer.isPlaying()) {
                        mPlayer.stop();
                    }
                    // Un-initialize our MediaPlayer
                    // and set it free for public use
                    mPlayer.reset();
                    mPlayer.release();
                    mPlayer = null;
                }

                startActivity(new Intent(getApplicationContext(), MainActivity.class));

                finish();

                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (mPlayer != null) {
            // If we have a MediaPlayer running
            // stop it and release it
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            // Un-initialize our MediaPlayer
            // and set it free for public use
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
        startActivity(new Intent(getApplicationContext(), MainActivity.class));

        finish();
    }

    @Override
    protected void onDestroy() {
        // Leaving by any other way, or being destroyed by the system, releases the ringtone too.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }
}
