/*
 * Shows a full-screen call screen that loops a ringtone until the user answers, declines or
 * presses back. onCreate builds the views and the player before the listeners are attached. Each
 * exit stops and releases the shared mPlayer, sets it to null and finishes, so onDestroy's null
 * check skips a second release. Answer opens AnswerScreen; decline and back return to
 * MainActivity, and decline also stores a flag in the "decline" preferences.
 */
package com.jaltevik.children_police;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class Calling_Screen extends Activity implements View.OnClickListener {

    ImageView mAnswer, mDecline;
    Intent i;
    MediaPlayer mPlayer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar while the call screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.calling__screen);
        initContent();
        initListeners();
    }

    public void initContent() {
        mAnswer = (ImageView) findViewById(R.id.Answer);
        mDecline = (ImageView) findViewById(R.id.Decline);
        mPlayer = null;

        try {
            // If create or start throws IllegalStateException, the player is released and created
            // once more; a null from create makes start throw NullPointerException, which the
            // outer catch swallows, leaving mPlayer null and the screen silent.
            try {
                mPlayer = MediaPlayer.create(this, R.raw.ringtone);
                mPlayer.start();
            } catch (IllegalStateException e) {
                System.out.println("******************" + e.getMessage());
                if (mPlayer != null) mPlayer.release();
                mPlayer = MediaPlayer.create(this, R.raw.ringtone);
                mPlayer.start();
            }
            // Looping is set after start, so the ringtone repeats until a button or back stops it.
            mPlayer.setLooping(true);
        } catch (NullPointerException e) {
        }
    }

    public void initListeners() {
        mAnswer.setOnClickListener(this);
        mDecline.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Answer:
                try {
                    i = new Intent(getApplicationContext(), AnswerScreen.class);
                    // Stop only runs while playing; reset and release then free the player, and
                    // nulling it keeps onDestroy from releasing it again.
                    if (mPlayer != null) {
                        if (mPlayer.isPlaying()) {
                            mPlayer.stop();
                        }
                        mPlayer.reset();
                        mPlayer.release();
                        mPlayer = null;
                    }
                    startActivity(i);

                    finish();

                } catch (NullPointerException e) {
                    // Even when a NullPointerException cuts the steps above short, AnswerScreen is
                    // still opened and this screen closed.
                    startActivity(new Intent(getApplicationContext(), AnswerScreen.class));
                    finish();
                }
                break;
            case R.id.Decline:
                SharedPreferences prefss = getSharedPreferences("decline", Activity.MODE_PRIVATE);
                SharedPreferences.Editor decline = prefss.edit();
                // commit writes the flag synchronously, so it is stored before MainActivity is
                // started.
                decline.putBoolean("from_decline", true).commit();
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        mPlayer.stop();
                    }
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
        // Back behaves like decline but leaves the from_decline flag unset.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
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
