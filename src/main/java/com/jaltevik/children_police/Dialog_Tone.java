/*
 * Language picker: each of the four images saves its code under "pressed" in "pressed_language"
 * and closes the screen. getMusicName turns the code into the clip prefix: 0 khal_, 1 jor_, 2
 * morr_, 3 egy_.
 */
package com.jaltevik.children_police;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class Dialog_Tone extends Activity implements View.OnClickListener {

	ImageView mGulf, mMiddle, mEygpt, mMorocan;
	Intent intent;
	TextView mChange, mChoose;
	/**
	 * -1 until a tap; it is never saved, because each case sets 0 to 3 before the commit.
	 */
	int pressed = -1;
	Typeface tf;
	String fontPath;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dialog_tone);
		initContent();
		initListeners();
	}

	public void initContent() {

		fontPath = "HSN_RAZAN_BOLD.TTF";
		tf = Typeface.createFromAsset(getAssets(), fontPath);
		mChange = (TextView) findViewById(R.id.choose_lang);
		mChoose = (TextView) findViewById(R.id.message);

		mChange.setTypeface(tf);
		mChoose.setTypeface(tf);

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
		switch (v.getId()) {

		// Gulf 0, Middle 1, Morocan 2, Eygpt 3; commit writes synchronously, so the value is
		// stored before this screen closes.
		case R.id.Gulf:
			pressed = 0;
			getSharedPreferences("pressed_language", 0).edit()
					.putInt("pressed", pressed).commit();
			finish();
			break;
		case R.id.Middle:
			pressed = 1;
			getSharedPreferences("pressed_language", 0).edit()
					.putInt("pressed", pressed).commit();
			finish();
			break;
		case R.id.Morocan:
			pressed = 2;
			getSharedPreferences("pressed_language", 0).edit()
					.putInt("pressed", pressed).commit();
			finish();
			break;
		case R.id.Eygpt:
			pressed = 3;
			getSharedPreferences("pressed_language", 0).edit()
					.putInt("pressed", pressed).commit();
			finish();
			break;

		}
	}

	// back is ignored so a language has to be picked
	@Override
	public void onBackPressed() {

	}
}
