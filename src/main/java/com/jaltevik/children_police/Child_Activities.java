/*
 * Builds the activity picker screen and routes each image tap to a saved activity code before
 * moving on. onCreate sets full screen, then initContent binds the ten images and eleven labels,
 * applies one asset font to the labels and copies the intent's "category" extra into
 * "Preferences". initListeners then wires the ten images to onClick, so initContent must run first
 * or the listener calls hit null fields. Every activity tap also sets "activityon" in "aactivity"
 * and finishes this screen.
 */
package com.jaltevik.children_police;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Lets the user pick an activity. Stores its code under "activity" in "Preferences", then opens
 * ItemSlected. The codes must match the activity switch in Answer_Screen.getMusicName.
 */
public class Child_Activities extends Activity implements View.OnClickListener {

	private static final String TAG = "Police";

	/**
	 * Category from the launching intent, 1 to 4 as Choose_Category sends it.
	 */
	int value;
	String fontPath;
	Typeface tf;
	ImageView mback, meat, msleep, mbath, mtidy, mschool, mhome, mpolite, mlier, mteeth;

	TextView back, activities, eat, sleep, bath, tidy, school, polite,
			home, lier, teeth;
	RelativeLayout mainLayout;
	Dialog_Tone dialogTone;
	
	/**
	 * Static, so one array of nine slots is shared by every instance of this screen and outlives
	 * any one of them.
	 */
	public static String [] play = new String[9];
	public static int [] id = new int[9];
	 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.child__activities);
		initContent();
		initListeners();
		// Shows an interstitial every time this screen is created. App.mInterstitialManager
		// must already be set by then.
		App.mInterstitialManager.showInterstitial(this);
	}

	/**
	 * Runs before initListeners; if an id is missing from child__activities, findViewById gives
	 * null and the setTypeface calls below throw.
	 */
	public void initContent() {
		
		mback = (ImageView) findViewById(R.id.Back);
		meat = (ImageView) findViewById(R.id.eat);
		msleep = (ImageView) findViewById(R.id.sleep);
		mbath = (ImageView) findViewById(R.id.bath);
		mtidy = (ImageView) findViewById(R.id.tidy);
		mschool = (ImageView) findViewById(R.id.school);
		mteeth = (ImageView) findViewById(R.id.teeth);
		mpolite = (ImageView) findViewById(R.id.Polite);
		mhome = (ImageView) findViewById(R.id.home);
		mlier = (ImageView) findViewById(R.id.lier);
		
		/******************************/
		fontPath = "HSN_RAZAN_BOLD.TTF";
		// One Typeface object is loaded from assets and shared by all eleven labels.
		tf = Typeface.createFromAsset(getAssets(), fontPath);
		back = (TextView) findViewById(R.id.back);
		activities = (TextView) findViewById(R.id.activities);
		eat = (TextView) findViewById(R.id.eat_text);
		sleep = (TextView) findViewById(R.id.sleep_text);
		bath = (TextView) findViewById(R.id.bath_text);
		tidy = (TextView) findViewById(R.id.tidy_text);
		school = (TextView) findViewById(R.id.school_text);
		polite = (TextView) findViewById(R.id.Polite_text);
		home = (TextView) findViewById(R.id.home_text);
		lier = (TextView) findViewById(R.id.lier_text);
		teeth = (TextView) findViewById(R.id.teeth_text);
		/******************************/

		back.setTypeface(tf);
		activities.setTypeface(tf);
		eat.setTypeface(tf);
		sleep.setTypeface(tf);
		bath.setTypeface(tf);
		tidy.setTypeface(tf);
		school.setTypeface(tf);
		polite.setTypeface(tf);
		home.setTypeface(tf);
		lier.setTypeface(tf);
		teeth.setTypeface(tf);

		
		// Only written when the intent has extras; getInt gives 0 for a missing "category" key,
		// and 0 adds no category part in getMusicName, e.g. "khal_sleep". Without extras the
		// stored category stays as it was.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			value = extras.getInt("category");
			getSharedPreferences("Preferences", 0).edit()
			.putInt("category", value).commit();
		}

		mainLayout = (RelativeLayout) findViewById(R.id.activites);
	}

	public void initListeners() {

		// Only the images are wired; taps on the text labels reach no handler here.
		mback.setOnClickListener(this);
		meat.setOnClickListener(this);
		msleep.setOnClickListener(this);
		mbath.setOnClickListener(this);
		mtidy.setOnClickListener(this);
		mschool.setOnClickListener(this);
		mteeth.setOnClickListener(this);
		mpolite.setOnClickListener(this);
		mhome.setOnClickListener(this);
		mlier.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each image stores the code that Answer_Screen.getMusicName maps to a word: eat 6 is
		// food, sleep 0, bath 1, tidy 2 is clean, home 3, lier 4 is truth, Polite 5, teeth 7 is
		// brush, school 8.
		switch (v.getId()) {
		case R.id.Back:
			// Back returns to ChooseCategory without touching any preference.
			startActivity(new Intent(getApplicationContext(),
					ChooseCategory.class));
			finish();
			break;
		case R.id.eat:
			// commit writes synchronously, so both values are stored before ItemSlected starts.
			getSharedPreferences("aactivity", 0).edit()
		    .putBoolean("activityon", true).commit();
			getSharedPreferences("Preferences", 0).edit()
			.putInt("activity", 6).commit();
			startActivity(new Intent(getApplicationContext(),
					ItemSlected.class));
			// Finishing removes this screen from the back stack, so a later return has to start it
			// anew.
			finish();
			break;
		case R.id.sleep:
			getSharedPreferences("aactivity", 0).edit()
		    .putBoolean("activityon", true).commit();
			getSharedPreferences("Preferences", 0).edit()
			.putInt("activity", 0).commit();
			startActivity(new Intent(getApplicationContext(),
					ItemSlected.class));
			finish();
			break;
		case R.id.bath:
			getSharedPreferences("aactivity", 0).edit()
		    .putBoolean("activityon", true).commit();
			getSharedPreferences("Preferences", 0).edit()
			.putInt("activity", 1).commit();
			startActivity(new Intent(getApplicationContext(),
					ItemSlected.class));
			finish();
			break;
		case R.id.tidy:
			getSharedPreferences("aactivity", 0).edit()
		    .putBoolean("activityon", true).commit();
			getSharedPreferences("Preferences", 0).edit()
			.putInt("activity", 2).commit();
			startActivity(new Intent(getApplicationContext(),
					ItemSlected.class));
			finish();
			break;

		// Codes follow getMusicName's switch, not the order of the cases here: school is 8 and
		// teeth is 7.
		case R.id.school:
			getSharedPreferences("aactivity", 0).edit()
		    .putBoolean("activityon", true).commit();
			getSharedPreferences("Preferences", 0).edit()
			.putInt("activity", 8).commit();
			startActivity(new Intent(getApplicationContext(),
					ItemSlected.class));
			finish();
			break;
		case R.id.teeth:
			getSharedPreferences("aactivity", 0).edit()
		    .putBoolean("activityon", true).commit();
			getSharedPreferences("Preferences", 0).edit()
			.putInt("activity", 7).commit();
			startActivity(new Intent(getApplicationContext(),
					ItemSlected.class));
			finish();
			break;
		case R.id.Polite:
			getSharedPreferences("aactivity", 0).edit()
		    .putBoolean("activityon", true).commit();
			getSharedPreferences("Preferences", 0).edit()
			.putInt("activity", 5).commit();
			startActivity(new Intent(getApplicationContext(),
					ItemSlected.class));
			finish();
			break;
		case R.id.home:
			getSharedPreferences("aactivity", 0).edit()
		    .putBoolean("activityon", true).commit();
			getSharedPreferences("Preferences", 0).edit()
			.putInt("activity", 3).commit();
			startActivity(new Intent(getApplicationContext(),
					ItemSlected.class));
			finish();
			break;
		case R.id.lier:
			getSharedPreferences("aactivity", 0).edit()
		    .putBoolean("activityon", true).commit();
			getSharedPreferences("Preferences", 0).edit()
			.putInt("activity", 4).commit();
			startActivity(new Intent(getApplicationContext(),
					ItemSlected.class));
			finish();
			break;
		}
	}
	
    /**
     * Back starts ChooseCategory, because the category screen finished itself when it opened this
     * one.
     */
    @Override
    public void onBackPressed() 
    {
        startActivity(new Intent(getApplicationContext(), ChooseCategory.class));
        finish();
    }
}
