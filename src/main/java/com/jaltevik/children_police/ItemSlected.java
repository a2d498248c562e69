/*
 * Clears the "activityon" flag in the "aactivity" preferences when it opens, then wires the Start
 * and Back images to one click handler. Start plays a click animation and hands the delay held in
 * time to Loading under "After". Back, by image or system key, goes through Back(), which rebuilds
 * the ChildActivities intent from a stored string. Both paths finish this activity.
 */
package com.jaltevik.children_police;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Shown after an activity is chosen. Start opens Loading, and Back returns to ChildActivities
 * with the saved selection.
 */
public class ItemSlected extends FragmentActivity implements View.OnClickListener
{

    /**
     * Only these two images get listeners; the TextView back and mainLayout are looked up but not
     * wired.
     */
    ImageView Start,mBack;

    int value;

    RelativeLayout  mainLayout;

    int Active=0;
    /**
     * Delay in milliseconds passed to Loading as "After": 5000 ms is 5 seconds.
     */
    int time =5000;

    TextView back;
    Intent i;
    Bundle extras;
    private FirebaseAnalytics mFirebaseAnalytics;
    private static final String TAG = "Police";





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.item__slected);




        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        SharedPreferences Active = getSharedPreferences("aactivity", 0); // 0 - for private mode
         // Written back only when true, so after this block the flag is false whatever it was
         // before.
         if (Active.getBoolean("activityon", false))

        {

            SharedPreferences Active4=getSharedPreferences("aactivity", 0);
            SharedPreferences.Editor v4 = Active4.edit();
            v4.putBoolean("activityon", false);
            v4.commit();

        }



        initContent();
        initListeners();
        mFirebaseAnalytics.logEvent("open_ItemSlected", null);


    }

    public void initContent()
    {


        back=findViewById(R.id.back);
        mBack=findViewById(R.id.Back);
        Start=findViewById(R.id.Start);
        mainLayout=findViewById(R.id.selectitem);


    }



    public void initListeners()
    {
        mBack.setOnClickListener(this);
        Start.setOnClickListener(this);


    }




    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
            case R.id.Back:

                Back();

                break;


            case R.id.Start:

                Animation animation = AnimationUtils.loadAnimation(this, R.anim.image_click);
                v.startAnimation(animation);

                i= new Intent(getApplicationContext(),Loading.class);

                // Loading reads this under "After" as its wait; no "play" extra is added, so
                // Loading's getInt("play") yields 0.
                i.putExtra("After",time);

                startActivity(i);
                finish();
                break;


        }
    }

    /**
     * Routed through Back() so the system key and the Back image take exactly the same path.
     */
    @Override
    public void onBackPressed()
    {

       Back();
    }


    public void Back()
    {
        Intent intent = new Intent(getApplicationContext(), ChildActivities.class);
        SharedPreferences sharedpreferences = getSharedPreferences
                ("selected_item", Context.MODE_PRIVATE);
        // Falls back to "badboy" when nothing is stored under "selected", so ChildActivities
        // always receives a non-empty key.
        String selected = sharedpreferences.getString("selected", "badboy");
        // Passed under "selected_item", the same extra key that ChooseCategory sets when it opens
        // ChildActivities.
        intent.putExtra("selected_item", selected + "");

        startActivity(intent);
        finish();


    }

}
