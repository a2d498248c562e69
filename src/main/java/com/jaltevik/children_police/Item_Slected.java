/*
 * Shows a full-screen selection screen whose title uses a font loaded from assets, with back and
 * start image buttons. On creation it resets the "activityon" flag in the "aactivity" preferences
 * to false, then wires the buttons. Back, whether the button or the system key, opens
 * Child_Activities. Start plays a click animation and opens Loading with a delay value. Either
 * path finishes this activity.
 */
package com.jaltevik.children_police;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Item_Slected extends Activity implements View.OnClickListener {
	private static final String TAG = "Police";
	TextView titleView;
	ImageView backButton;
	ImageView startButton;
	Intent intent;
	RelativeLayout mainLayout;
	Bundle extras;
	String fontPath;
	int Active = 0;
	int time = 5000, value;
	Typeface typeface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.item__slected);
		SharedPreferences sharedPreferences = getSharedPreferences("aactivity",
				MODE_PRIVATE);
		// Writes only when the flag is true; commit() saves synchronously before the screen is
		// built.
		if (sharedPreferences.getBoolean("activityon", false)) {
			getSharedPreferences("aactivity", MODE_PRIVATE).edit()
					.putBoolean("activityon", false).commit();
		}
		
		initContent();
		// Must follow initContent, which assigns backButton and startButton; in the reverse order
		// both would be null and throw.
		initListeners();
		
	}

	public void initContent() {
		
		fontPath ="HSN_RAZAN_BOLD.TTF";
		typeface = Typeface.createFromAsset(getAssets(), fontPath);


		// The lowercase id back is the title text, separate from the Back image button.
		titleView = (TextView) findViewById(R.id.back);

		
		titleView.setTypeface(typeface);

		
		backButton = (ImageView) findViewById(R.id.Back);
		startButton = (ImageView) findViewById(R.id.Start);
		mainLayout = (RelativeLayout) findViewById(R.id.selectitem);

	}

	public void initListeners() {
		backButton.setOnClickListener(this);
		startButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.Back:
			startActivity(new Intent(getApplicationContext(), Child_Activities.class));
			finish();

			break;
		case R.id.Start:
			v.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.image_click));
			intent = new Intent(getApplicationContext(), Loading.class);
			// Loading always gets 5000 under "After".
			intent.putExtra("After", time);
			startActivity(intent);
			finish();
			break;

		default:
			break;

		}
	}

	@Override
	public void onBackPressed() {
		// Matches the Back button, so the system key opens Child_Activities rather than returning
		// to the previous screen.
		startActivity(new Intent(getApplicationContext(), Child_Activities.class));
		finish();

	}
}
