/*
 * Plays the recorded message for a simulated answered call. onCreate decrypts the recording chosen
 * by getMusicName into a temp file, plays it from that path and starts the call timer. The message
 * ending, the Decline button or back stops the player and returns to MainActivity. Ending and
 * Decline also set from_decline in the decline preferences. onPause removes the temp directory
 * together with its decrypted file.
 */
package com.jaltevik.children_police;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AnswerScreen extends Activity {

    View Decline;
    FileOutputStream fos;
    /**
     * mPlayer is null whenever no player is held: before create, after create failed, and after
     * completion, Decline or back released it; each release path checks it and then nulls it.
     */
    MediaPlayer mPlayer;
    Uri fileuri;
    int play;
    Chronometer chronometer;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.answer__screen);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(AnswerScreen.this);

        // Decryption errors are only printed; playback below may then find no usable file, and the
        // screen stays silent.
        try {
            decrypt();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This path must match the one decrypt writes to. Both build it from getMusicName, which
        // reads preferences, so those must not change between the two calls.
        fileuri = Uri.parse(new File(getFilesDir() + "/temp/" + getMusicName() + ".mp3").getAbsolutePath());


        // The event name embeds the built name, for example play_khal_sleep.
        mFirebaseAnalytics.logEvent("play_" + getMusicName(), null);

        System.out.println("fileuri = " + getMusicName());
        mPlayer = null;


        chronometer = (Chronometer) findViewById(R.id.chronometer1);
        chronometer.start();

        try {
            // create() returns null when the file cannot be prepared, so start() throws
            // NullPointerException. The call then stays silent, and Decline still ends it.
            mPlayer = MediaPlayer.create(AnswerScreen.this, fileuri);

            mPlayer.start();
        } catch (NullPointerException e) {
        }

        if (mPlayer != null) mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                mFirebaseAnalytics.logEvent("action_PlayerCompleted", null);

                Log.i("Completion Listener", "mp3 Complete");
                // Releasing and nulling here keeps Decline and back from calling stop or reset on
                // a released player.
                mp.release();
                mPlayer = null;

                // from_decline is written when the message ends and on Decline.
                AnswerScreen.this.getSharedPreferences("decline", Context.MODE_PRIVATE).edit().putBoolean("from_decline", true).commit();

                startActivity(new Intent(getApplicationContext(), MainActivity.class));

                finish();

            }
        });

        Decline = findViewById(R.id.decline);

        //clicks
        Decline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mFirebaseAnalytics.logEvent("action_EndCall", null);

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

                AnswerScreen.this.getSharedPreferences("decline", Context.MODE_PRIVATE).edit().putBoolean("from_decline", true).commit();
            }
        });

        mFirebaseAnalytics.logEvent("open_AnswerScreen", null);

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
        // Back returns to MainActivity without writing from_decline.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));

        finish();
    }

    /**
     * Streams a raw resource through an AES cipher into filesDir/temp/<name>.mp3, creating the
     * temp directory first. The resource is looked up by the name getMusicName builds.
     * getIdentifier yields 0 for an unknown name, and opening id 0 throws NotFoundException, which
     * selects the fixed fallback recording.
     */
    void decrypt() throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        File tempDir = new File(getFilesDir() + "/" + "temp");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        InputStream is;
        String musicName = getMusicName();
        String decrypt_music = musicName + ".mp3";
        try {

            is = getResources().openRawResource(getResources().getIdentifier(
                    "raw/" + musicName, null, getPackageName()));


        } catch (Resources.NotFoundException e) {
            // Fall back to a default recording when no matching resource exists
            is = getResources().openRawResource(R.raw.khal_boy_doesnt_want_polite);

        }

        // Opening the output truncates any file left from an earlier call.
        fos = new FileOutputStream(tempDir + "/" + decrypt_music);

        String key = "YOUR_AES_KEY_16B";
        SecretKeySpec sks = new SecretKeySpec(key.getBytes(), "AES");
        // Plain "AES" leaves mode and padding to the provider's default, so the resources must
        // have been encrypted with that same transformation and key.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, sks);
        CipherInputStream cis = new CipherInputStream(is, cipher);
        int b;
        // The 8-byte buffer only sets how much is copied per read. read returns -1 once the cipher
        // stream, including its final block, is exhausted.
        byte[] d = new byte[8];
        while ((b = cis.read(d)) != -1) {
            fos.write(d, 0, b);
        }
        fos.flush();
        fos.close();
        cis.close();

    }

    @Override
    protected void onPause() {
        super.onPause();

        File root = Environment.getExternalStorageDirectory();

        File directory = new File(getFilesDir() + "/" + "temp");

        if (directory.exists()) {

            // File.delete removes only an empty directory, so while temp still holds the decrypted
            // file this returns false and deleteDirectory below does the removal.
            directory.delete();

            AnswerScreen.deleteDirectory(directory);
        }

    }


    /**
     * Deletes a directory tree depth-first, files before their parent, and returns whether the
     * directory itself was removed. If listFiles returns null because the path is not a readable
     * directory, it returns true without deleting anything.
     */
    public static boolean deleteDirectory(File directory) {
        if (directory.exists()) {
            File[] files = directory.listFiles();
            if (null == files) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (directory.delete());
    }


    /**
     * Builds the raw resource name from three saved choices: a language prefix, a category part
     * and an activity word. For example, language 0, category 2 and activity 5 give "khal_" +
     * "boy_doesnt_want_" + "polite", the same name as the fallback resource. An id outside a
     * switch adds nothing, so the default category 0 gives names such as "khal_sleep".
     */
    public String getMusicName() {
        String name = "";

        int languageID = getSharedPreferences("pressed_language", MODE_PRIVATE).getInt("pressed", 0);
        // Category and activity live in Preferences; ChildActivities writes activity as the tapped
        // grid position.
        int categoryID = getSharedPreferences("Preferences", MODE_PRIVATE).getInt("category", 0);
        int activityID = getSharedPreferences("Preferences", MODE_PRIVATE).getInt("activity", 0);

        switch (languageID) {
            case 0:
                name = name + "khal_";
                break;
            case 1:
                name = name + "jor_";
                break;
            case 2:
                name = name + "morr_";
                break;
            case 3:
                name = name + "egy_";
                break;
        }

        switch (categoryID) {
            case 1:
                name = name + "boy_wants_";
                break;
            case 2:
                name = name + "boy_doesnt_want_";
                break;
            case 3:
                name = name + "grl_wants_";
                break;
            case 4:
                name = name + "grl_doesnt_want_";
                break;

        }

        switch (activityID) {
            case 0:
                name = name + "sleep";
                break;
            case 1:
                name = name + "bath";
                break;
            case 2:
                name = name + "clean";
                break;
            case 3:
                name = name + "home";
                break;
            case 4:
                name = name + "truth";
                break;
            case 5:
                name = name + "polite";
                break;
            case 6:
                name = name + "food";
                break;
            case 7:
                name = name + "brush";
                break;
            case 8:
                name = name + "school";
                break;
        }

        return name;
    }
}
