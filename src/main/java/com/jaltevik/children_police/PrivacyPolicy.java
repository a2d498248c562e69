/*
 * Shows the policy page bundled in the app's assets in a WebView and waits for agreement. Tapping
 * the agree button sets "IsFirstTime" to false in the "Fake_Call" preferences with a synchronous
 * commit. It then opens MainActivity and finishes, so this screen is not kept on the back stack.
 */
package com.jaltevik.children_police;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class PrivacyPolicy extends Activity
{

    Button Agree;
    WebView TermsWeb;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        TermsWeb=(WebView)findViewById(R.id.web);





        TermsWeb.loadUrl("file:///android_asset/fakecall_privacy.html");

        Agree=(Button)findViewById(R.id.IAgree);

        Agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                SharedPreferences appdatalocation = getSharedPreferences("Fake_Call", 0);
                appdatalocation.edit().putBoolean("IsFirstTime", false).commit();




                Intent popUp=new Intent(PrivacyPolicy.this,MainActivity.class);
                startActivity(popUp);
                finish();


            }
        });




    }
}
