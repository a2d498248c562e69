/*
 * Plays one encrypted voice clip, picked from three saved choices, while a chronometer runs, then
 * returns to MainActivity. onCreate first calls decrypt, which opens the raw resource named by
 * getMusicName, reads it through an AES CipherInputStream and writes the plain bytes to
 * files/temp/<name>.mp3. onCreate then rebuilds the same path from a second getMusicName call and
 * hands it to MediaPlayer.create, so both calls must see the same preferences. Clip completion,
 * Decline and back each release the player before starting MainActivity, and completion and
 * Decline also set "from_decline" in the "decline" preferences. onPause deletes the whole temp
 * directory.
 */
package com.jaltevik.children_police;

import android.app.Activity;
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

public class Answer_Screen extends Activity {

	MediaPlayer mPlayer;
	View Decline;
	Chronometer chronometer;
	int play;
	Uri fileuri;
	FileOutputStream fos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.answer__screen);
		try {
			// Must run before the player is created, since it writes the file opened below; any
			// failure is only printed, so the player may then find no file.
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
		
		// This is the path decrypt writes: for language 0, category 2 and activity 5 it is
		// files/temp/khal_boy_doesnt_want_polite.mp3.
		File cachefile = new File(this.getFilesDir() + "/temp/"
				+ getMusicName() + ".mp3");
		fileuri = Uri.parse(cachefile.getAbsolutePath());
		System.out.println("fileuri" + fileuri);
		mPlayer = null;
		chronometer = (Chronometer) findViewById(R.id.chronometer1);
		chronometer.start();
		try {
			mPlayer = MediaPlayer.create(this, fileuri);
			mPlayer.start();

		} catch (NullPointerException e) {
			// MediaPlayer.create returns null when the file can't be played; Decline still ends
			// the call.
		}
		// Nulling mPlayer after release keeps Decline and back from calling into a released
		// player.
		if (mPlayer != null) mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				Log.i("Completion Listener", "mp3 Complete");
				mp.release();
				mPlayer = null;
				getSharedPreferences("decline", 0).edit()
						.putBoolean("from_decline", true).commit();
				startActivity(new Intent(getApplicationContext(),
						MainActivity.class));
				finish();
			}
		});

		Decline = findViewById(R.id.decline);
		Decline.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mPlayer != null) {
					if (mPlayer.isPlaying()) {
						mPlayer.stop();
					}
					mPlayer.reset();
					mPlayer.release();
					mPlayer = null;
				}
				startActivity(new Intent(getApplicationContext(),
						MainActivity.class));
				finish();
				getSharedPreferences("decline", 0).edit()
						.putBoolean("from_decline", true).commit();
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Same teardown as Decline, but "from_decline" is not set on this path.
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

	void decrypt() throws IOException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException {
		File cachepath = new File(this.getFilesDir() + "/temp");
		if (!cachepath.exists()) {
			cachepath.mkdirs();
		}
		String Name = getMusicName();
		InputStream fin = null;
		String fname = Name + ".mp3";
		try {

			// getIdentifier returns 0 when no raw resource has that name, and openRawResource then
			// throws NotFoundException, which falls back to the khal_boy_doesnt_want_polite clip.
			fin = getResources().openRawResource(
					getResources().getIdentifier("raw/" + Name, null, getPackageName()));
				
		} catch (Resources.NotFoundException e) {
			fin = getResources().openRawResource(R.raw.khal_boy_doesnt_want_polite);
		}

		fos = new FileOutputStream(cachepath + "/" + fname);
		String s = "REPLACE_KEY_16CH";

		// The key is the string's bytes in the platform charset; AES accepts only 16, 24 or 32
		// bytes, otherwise init throws InvalidKeyException.
		SecretKeySpec sks = new SecretKeySpec(s.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, sks);
		CipherInputStream cis = new CipherInputStream(fin, cipher);
		byte[] d = new byte[8];

		int b;

		// read may return fewer than 8 bytes, so only b bytes are written; -1 marks the end of the
		// decrypted stream.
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
		Environment.getExternalStorageDirectory();

		File folder = new File(this.getFilesDir() + "/temp");
		if (folder.exists()) {
			// delete succeeds only on an empty directory, so deleteDirectory then removes the
			// contents and the folder itself.
			folder.delete();
			deleteDirectory(folder);
		}
	}

	/**
	 * Deletes children depth-first, then the directory itself; returns true without deleting
	 * anything when listFiles gives null, and returns false from delete when path does not exist.
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files == null) {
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
		return (path.delete());
	}
	

	
	/**
	 * Joins a language prefix, a category part and an activity word; a value outside a switch adds
	 * nothing, so the defaults 0, 0 and 0 give "khal_sleep".
	 */
	public String getMusicName() {
		String Name = "";
		int language =getSharedPreferences("pressed_language", 0).getInt("pressed", 0);
		int category = getSharedPreferences("Preferences", 0).getInt(
				"category", 0);
		
		int activity = getSharedPreferences("Preferences", 0).getInt(
				"activity", 0);
		switch (language) {
		case 0:
			Name += "khal_";
			break;
		case 1:
			Name += "jor_";
			break;
		case 2:
			Name += "morr_"; 
			break;
		case 3:
			Name += "egy_";
			break;
		}
		switch (category){
		case 1:
			Name += "boy_wants_";
			break;
		case 2:
			Name +="boy_doesnt_want_";	
			break;
		case 3:
			Name +="grl_wants_";
			break;
		case 4:
			Name +="grl_doesnt_want_";
			break;
		}
		
		switch (activity) {
		case 0:
			Name += "sleep";
			break;
		case 1:
			Name += "bath";
			break;
		case 2:
			Name += "clean";
			break;
		case 3:
			Name += "home";
			break;
		case 4:
			Name += "truth";
			break;
		case 5:
			Name += "polite";
			break; 
		case 6:
			Name += "food";
			break; 
		case 7:
			Name += "brush";
			break; 
		case 8:
			Name += "school";
			break; 
		}
		return Name;
	}
}
