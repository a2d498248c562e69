/*
 * Shows four child categories and a back button, then passes the chosen category on to
 * Child_Activities. onCreate clears the "playon" flag in "play" before building the screen;
 * initContent binds the views and font, and initListeners wires the four category images and Back
 * to onClick. Each category tap sets "categoryon" in "category" and sends its code as the
 * "category" extra, which Child_Activities stores in "Preferences". getJSON is a standalone
 * blocking HTTP GET helper.
 */
package com.jaltevik.children_police;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Choose_Category extends Activity implements View.OnClickListener {

	private static final String TAG = "Police";
	ImageView GoodBoy, BadBoy, GoodGirl, BadGirl;
	RelativeLayout mainLayout;
	String fontPath;
	Typeface tf;
	TextView mback;
	ImageView Back;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.choose__category);
		// The flag is reset only when it was true, so every visit here leaves "playon" cleared.
		if (getSharedPreferences("play", 0).getBoolean("playon", false)) {
			Log.v("heeere", "Im");
			getSharedPreferences("play", 0).edit()
					.putBoolean("playon", false).commit();

		}
		initContent();
		initListeners();
	}

	public void initContent() {
		fontPath = "HSN_RAZAN_BOLD.TTF";
		tf = Typeface.createFromAsset(getAssets(), fontPath);
		mback = (TextView) findViewById(R.id.back);
		mback.setTypeface(tf);
		GoodBoy = (ImageView) findViewById(R.id.goodboy);
		BadBoy = (ImageView) findViewById(R.id.badboy);
		GoodGirl = (ImageView) findViewById(R.id.goodgirl);
		BadGirl = (ImageView) findViewById(R.id.badgirl);
		Back = (ImageView) findViewById(R.id.Back);
		mainLayout = (RelativeLayout) findViewById(R.id.choose);
	}

	public void initListeners() {
		GoodBoy.setOnClickListener(this);
		BadBoy.setOnClickListener(this);
		GoodGirl.setOnClickListener(this);
		BadGirl.setOnClickListener(this);
		Back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Back:
			intent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			finish();
			break;
		// Codes match getMusicName's category switch: 1 boy_wants_, 2 boy_doesnt_want_, 3
		// grl_wants_, 4 grl_doesnt_want_.
		case R.id.goodboy:
			getSharedPreferences("category", 0).edit()
			.putBoolean("categoryon", true).commit();
			intent = new Intent(getApplicationContext(), Child_Activities.class);
			intent.putExtra("category", 1);
			startActivity(intent);
			finish();
			break;
		case R.id.badboy:
			getSharedPreferences("category", 0).edit()
			.putBoolean("categoryon", true).commit();
			intent = new Intent(getApplicationContext(), Child_Activities.class);
			intent.putExtra("category", 2);
			startActivity(intent);
			finish();
			break;
		case R.id.goodgirl:
			getSharedPreferences("category", 0).edit()
			.putBoolean("categoryon", true).commit();
			intent = new Intent(getApplicationContext(), Child_Activities.class);
			intent.putExtra("category", 3);
			startActivity(intent);
			finish();
			break;
		case R.id.badgirl:
			getSharedPreferences("category", 0).edit()
			.putBoolean("categoryon", true).commit();
			intent = new Intent(getApplicationContext(), Child_Activities.class);
			intent.putExtra("category", 4);
			startActivity(intent);
			finish();
			break;

		}
	}

	@Override
	public void onBackPressed() {
		// Back goes to MainActivity, the same as the Back image.
		startActivity(new Intent(getApplicationContext(), MainActivity.class));
		finish();
	}

	/**
	 * Blocks the calling thread until the whole body is read; returns the body only for status
	 * 200, and an empty string for other statuses or when the request throws before any line is
	 * read.
	 */
	public String getJSON(String url) {
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);

		try {
			HttpResponse response = client.execute(get);
			StatusLine st = response.getStatusLine();
			if (st.getStatusCode() == 200) {
				InputStream content = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line;
				// readLine drops line breaks, so body lines "ab" and "cd" come back joined as
				// "abcd".
				while ((line = reader.readLine()) != null) {
					builder.append(line);

				}
			} else
				Log.e(MainActivity.class.toString(), "Failedet JSON object");

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return builder.toString();
	}
}
