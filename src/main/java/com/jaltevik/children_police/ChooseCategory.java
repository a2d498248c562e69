/*
 * Shows four category images and a back image on a full-screen layout, and turns each tap into
 * navigation. When it opens, it clears the "playon" flag in the "play" preferences, finds the
 * views, then makes this activity the one click listener for all of them. A category tap records
 * that a category was chosen and stores its number, 1 to 4, under "category" in "Preferences". It
 * then logs an analytics event and opens ChildActivities with that number and a text key as
 * extras. Back, by image or system key, reopens MainActivity, and every exit finishes this
 * activity.
 */
package com.jaltevik.children_police;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ChooseCategory extends FragmentActivity implements View.OnClickListener
{
    /**
     * Shared by every click branch; it only holds the last intent built.
     */
    Intent i;
    ImageView BadBoy,GoodBoy,GoodGirl,BadGirl,Back;
    TextView  mback;
    RelativeLayout mainLayout;
    private FirebaseAnalytics mFirebaseAnalytics;
    private static final String TAG = "Police";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.choose__category);



        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        SharedPreferences Active = getSharedPreferences("play", 0); // 0 - for private mode
        boolean playOn  = Active.getBoolean("playon", false);
         // The flag is written back only when it is true, so after this block "playon" is false
         // whatever it was before.
         if (playOn)
         {
            Log.v("heeere","Im" );




             SharedPreferences Active3 = getSharedPreferences("play", 0);
             SharedPreferences.Editor v3 = Active3.edit();
             v3.putBoolean("playon", false);
             v3.commit();
         }



        // initContent must run before initListeners, because the listeners are set on fields that
        // it fills; in the other order the first setOnClickListener call would throw a
        // NullPointerException.
        initContent();
        initListeners();

        mFirebaseAnalytics.logEvent("open_ChooseCategory", null);

    }

    /**
     * Looks up views by id in the layout set in onCreate; mback and mainLayout are found here but
     * get no listener in initListeners.
     */
    public void initContent()
    {

        mback=findViewById(R.id.back);
        GoodBoy=findViewById(R.id.goodboy);
        BadBoy=findViewById(R.id.badboy);
        GoodGirl=findViewById(R.id.goodgirl);
        BadGirl=findViewById(R.id.badgirl);
        Back=findViewById(R.id.Back);
        mainLayout=findViewById(R.id.choose);




    }

    public void initListeners()
    {
        GoodBoy.setOnClickListener(this);
        BadBoy.setOnClickListener(this);
        GoodGirl.setOnClickListener(this);
        BadGirl.setOnClickListener(this);
        Back.setOnClickListener(this);

    }


    @Override
    public void onClick(View v)
    {

        // One handler serves all five images, told apart by view id; goodboy, badboy, goodgirl and
        // badgirl map to the numbers 1, 2, 3 and 4.
        switch (v.getId())
        {
            case R.id.Back:


                i= new Intent(getApplicationContext(), MainActivity.class);

                startActivity(i);
                finish();

                break;

            case R.id.goodboy:


                // commit writes synchronously, so both preference files hold the new values before
                // ChildActivities starts and may read them.
                SharedPreferences Active1 = getSharedPreferences("category", 0); // 0 - for private mode
                SharedPreferences.Editor v1 = Active1.edit();
                v1.putBoolean("categoryon", true);
                v1.commit();

                SharedPreferences Active3 = getSharedPreferences("Preferences", 0);
                SharedPreferences.Editor v3 = Active3.edit();
                // The same number goes both into preferences and into the intent extra, so the
                // next screen can read it from either place.
                v3.putInt("category", 1);
                v3.commit();


                mFirebaseAnalytics.logEvent("select_goodboy", null);

                i= new Intent(getApplicationContext(), ChildActivities.class);

                i.putExtra("category",1);

                // The text key travels with the number; in this branch category 1 pairs with
                // "goodboy".
                i.putExtra("selected_item","goodboy");


                startActivity(i);

                // Because this activity finishes, Back from ChildActivities cannot return here
                // through the back stack.
                finish();



                break;



            // Repeats the goodboy steps with number 2 and key "badboy"; a change to one branch
            // usually needs the same change in the other three.
            case R.id. badboy:


                SharedPreferences Active2 = getSharedPreferences("category", 0); // 0 - for private mode
                SharedPreferences.Editor v24 = Active2.edit();
                v24.putBoolean("categoryon", true);
                v24.commit();

                SharedPreferences Active4= getSharedPreferences("Preferences", 0);
                SharedPreferences.Editor v4 = Active4.edit();
                v4.putInt("category", 2);
                v4.commit();


                mFirebaseAnalytics.logEvent("select_badboy", null);

                i= new Intent(getApplicationContext(), ChildActivities.class);

                i.putExtra("category",2);

                i.putExtra("selected_item","badboy");

                startActivity(i);

                finish();



                break;


            // Number 3 with key "goodgirl", following the same four steps.
            case R.id. goodgirl:


                SharedPreferences Active5 = getSharedPreferences("category", 0); // 0 - for private mode
                SharedPreferences.Editor v5 = Active5.edit();
                v5.putBoolean("categoryon", true);
                v5.commit();

                SharedPreferences Active7= getSharedPreferences("Preferences", 0);
                SharedPreferences.Editor v6 = Active7.edit();
                v6.putInt("category", 3);
                v6.commit();


                mFirebaseAnalytics.logEvent("select_goodgirl", null);

                i= new Intent(getApplicationContext(), ChildActivities.class);

                i.putExtra("category",3);

                i.putExtra("selected_item","goodgirl");

                startActivity(i);

                finish();



                break;


            // Number 4 with key "badgirl", following the same four steps.
            case R.id. badgirl:


                SharedPreferences Active6 = getSharedPreferences("category", 0); // 0 - for private mode
                SharedPreferences.Editor v7 = Active6.edit();
                v7.putBoolean("categoryon", true);
                v7.commit();

                SharedPreferences Active8 = getSharedPreferences("Preferences", 0);
                SharedPreferences.Editor v8 = Active8.edit();
                v8.putInt("category", 4);
                v8.commit();


                mFirebaseAnalytics.logEvent("select_badgirl", null);


                i= new Intent(getApplicationContext(), ChildActivities.class);

                i.putExtra("category",4);

                i.putExtra("selected_item","badgirl");

                startActivity(i);
                finish();
                break;




        }
    }

    /**
     * Replaces the default pop, so the system back key acts like the Back image and opens
     * MainActivity instead of whatever lies below on the stack.
     */
    @Override
    public void onBackPressed()
    {

        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

}
