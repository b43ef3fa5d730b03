/*
 * Home screen with three actions: open the recorder, open the gallery, or share a text message
 * through the system chooser. A static reference keeps the live instance reachable and is cleared
 * on destroy only if it still points to this instance, so a newer instance is not wiped by an
 * older one being destroyed. onCreate starts a scale animation on the record button, adds the
 * banner and starts StartupTask.
 */
package com.tormevio.funnyvoiceconverter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import unnamed.DeviceUtils;
import unnamed.ActivityNavigator;

public class MainActivity extends DBFragmentActivity implements View.OnClickListener {

	public static Activity currentActivity;
		
	public static final String TAG = MainActivity.class.getSimpleName();

	// widgets
	private Button recordButton, shareButton, galleryButton;

	// layout	
	private AdView adView;
	// fonts
	private Typeface starJediFont;
	private Typeface luckiestGuyFont;
	private TextView helpText;
	private Animation scaleAnimation, secondaryAnimation;
	
	/**
	 * Adds the release of both sound helpers to the parent's resource cleanup.
	 */
	@Override
	public void releaseResources() {		
		super.releaseResources();
		soundManager.release();
		soundPlayer.release();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		currentActivity = this;
		// attach to ui
		recordButton = findViewById(R.id.btn_record);
		shareButton = findViewById(R.id.btn_share);
		galleryButton = findViewById(R.id.btn_gallery);

		// create fonts
		
		starJediFont = Typeface.createFromAsset(currentActivity.getAssets(), "fonts/Starjedi.ttf");
		luckiestGuyFont = Typeface.createFromAsset(currentActivity.getAssets(), "fonts/LuckiestGuy.ttf");
		
		// HELP TEXT
		helpText = findViewById(R.id.tv_help);
		helpText.setTypeface(starJediFont);
		
		  // animations	  
	    scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.button_scale); 
	    recordButton.setAnimation(scaleAnimation);
	    // startNow runs the animation right away rather than waiting for the next layout pass.
	    scaleAnimation.startNow();
	    
	    // create banner ad	
	    
		setupAd();
		new StartupTask(this).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (scaleAnimation != null) scaleAnimation.cancel();
    	if (secondaryAnimation != null) secondaryAnimation.cancel();	  
		if (adView != null) adView.destroy();
		if (currentActivity == this) currentActivity = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_record: {
			
			// play button click sound 
			soundPlayer.play(this, R.raw.click);
			ActivityNavigator.navigate(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, new Intent(this, RecordActivity.class));
			break;
		}
		
		case R.id.btn_share:{
			
			    soundPlayer.play(this, R.raw.click);
			    Intent shareIntent = new Intent(Intent.ACTION_SEND);
			    shareIntent.setType("text/plain");
			    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.texto_share));
			    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.voiceapp");
			    startActivity(Intent.createChooser(shareIntent, "Share via"));

			break;
		}
		
		case R.id.btn_gallery: {
			

			soundPlayer.play(this, R.raw.click);
			ActivityNavigator.navigate(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, new Intent(this, GalleryActivity.class));
			break;
		}
		}
	}

	private void setupAd() {
		RelativeLayout layoutAd = findViewById(R.id.layout_ad);		
				
		if (DeviceUtils.isOnline(this)) {
			adView = new AdView(this);
			adView.setAdUnitId("YOUR_AD_UNIT_ID");
			adView.setAdSize(AdSize.SMART_BANNER);
			layoutAd.addView(adView);

			adView.loadAd(new AdRequest.Builder().build());
		} else {
			// INVISIBLE keeps the ad area's space in the layout, unlike the gallery screen, which
			// removes it with GONE.
			layoutAd.setVisibility(View.INVISIBLE);
		}
	}
}
