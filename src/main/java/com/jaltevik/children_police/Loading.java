/*
 * Shows the weekday, date and time, then after a delay taken from the "After" extra opens
 * CallingScreen and passes the "play" extra on as "audio". Back during the wait cancels the
 * pending call screen and returns to ItemSlected.
 */
package com.jaltevik.children_police;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Loading extends Activity {

    /**
     * Wait in milliseconds; it stays 0 when the intent carries no extras, and the call screen is
     * then posted with no delay.
     */
    private int SPLASH_DISPLAY_LENGHT;
    TextView Date;
    int play_num;
    private final Handler handler = new Handler();




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);


        setContentView(R.layout.loading);

        //TextView for Date


        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        // The embedded newlines split the label, so it reads the weekday name, two spaces and the
        // date, then the time two lines lower.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd \n \nHH:mm:ss");
        String formattedDate = df.format(c.getTime());
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        String currentdate = sdf.format(new Date());


        Date=findViewById(R.id.Date);

        Date.setText(currentdate+"  "+formattedDate);



        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            SPLASH_DISPLAY_LENGHT = extras.getInt("After");
            // getInt returns 0 for an absent key, so a caller that sets only "After", as
            // ItemSlected does, gives audio 0.
            play_num = extras.getInt("play");

        }



        // A Handler with no arguments uses the looper of the current thread. The activity is
        // constructed on the main thread, so run() may start activities.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent i = new Intent(Loading.this,CallingScreen.class);
                i.putExtra("audio", play_num);
                startActivity(i);
                Loading.this.finish();
                finish();
            }
        }, SPLASH_DISPLAY_LENGHT);





    }

    @Override
    public void onBackPressed()
    {
        // Back before the delay ends cancels the pending call screen.
        handler.removeCallbacksAndMessages(null);
        startActivity(new Intent(getApplicationContext(), ItemSlected.class));

        finish();
    }
}
