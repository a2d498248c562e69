package com.jaltevik.children_police;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Inflates fragment_banner and places the single shared ad view from App.mInterstitialManager
 * into its layout_admob container.
 */
public class CustomView extends LinearLayout { 
     
    View rootView; 
     
    public CustomView(final Context context, AttributeSet attrs) {     
        super(context, attrs);     
        setOrientation(LinearLayout.VERTICAL);  
         
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        // With attachToRoot true, inflate returns this layout itself, so rootView is this view.
        rootView = mLayoutInflater.inflate(R.layout.fragment_banner, this, true);  
        init();
    } 
     
    private void init(){
         
        LinearLayout layout_admob = (LinearLayout)rootView.findViewById(R.id.layout_admob);
         
        // a view can only have one parent, so detach the shared ad first
        if( App.mInterstitialManager.adView.getParent() != null ){
        	((ViewGroup)App.mInterstitialManager.adView.getParent()).removeView( App.mInterstitialManager.adView );
        } 
         
        // The ad moves into the newest CustomView, so only the most recently built one shows it.
        layout_admob.addView( App.mInterstitialManager.adView );
         
    }
}
