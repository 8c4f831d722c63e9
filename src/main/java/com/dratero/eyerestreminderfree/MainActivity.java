/*
 * Shows whether the reminder is on, lets the user toggle it, and starts MainService while it is
 * on. The state is stored in the "Preferences" file under "general_on", which MainService also
 * reads; when the service sees it turn false, it stops itself. On resume the activity may first
 * open SplashActivity for a result, at most once every 15 minutes. Any result other than OK closes
 * the activity.
 */
package com.dratero.eyerestreminderfree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.a.a.a.p;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends SherlockActivity implements View.OnClickListener {
	/**
	 * Mirrors "general_on" and defaults to true, so a first launch starts the service.
	 */
	boolean running;
	TextView statusText;
	Button control, fullVersion;
	SharedPreferences prefs;
	/**
	 * Set when the splash returns, so the onResume that follows does not open it again. onResume
	 * clears the flag afterwards.
	 */
	boolean splashReturned;
	AdView adView;
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
	    switch (requestCode) {
		    case 1:
		    	splashReturned = true;
		    	// Any result other than OK, such as backing out of the splash, also closes this
		    	// screen.
		    	if (resultCode != RESULT_OK) {
		    		finish();
	    		}
	    		break;
	    }
    }
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    		case R.id.info_status_button:
	    		SharedPreferences.Editor editor = prefs.edit();
				// Only switching on starts the service here. Switching off works through the saved
				// preference, which MainService listens to.
				running = !running;
				editor.putBoolean("general_on", running);
				editor.commit();
				if (running) {
					startService(new Intent(this, MainService.class));
				}
				updateStatus();
				p.b().a("UI Action", "Button Press", "On/Off Button - MainActivity", 0L);
				break;
    		case R.id.get_the_full_version_button:
    			FullVersionLauncher.open(this);
    			break;
    	}
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        statusText = (TextView) findViewById(R.id.info_status_text);
        (control = (Button) findViewById(R.id.info_status_button)).setOnClickListener(this);
        (fullVersion = (Button) findViewById(R.id.get_the_full_version_button)).setOnClickListener(this);
        prefs = getSharedPreferences("Preferences", MODE_PRIVATE);
        running = prefs.getBoolean("general_on", true);
        updateStatus();
        if (running) {
        	startService(new Intent(this, MainService.class));
        }
        adView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder()
	    	.build();
	    adView.loadAd(adRequest);
    }
    public boolean canShowInterstitial() {
    	if (prefs != null) {
    		long lastShownTime = prefs.getLong("last_interstitial_shown", 0);
    		// True if the splash has never been shown (stored time 0) or was shown more than
    		// 900000 ms (15 minutes) ago. False while prefs is still null.
    		if (lastShownTime == 0 || lastShownTime + 1000L * 60 * 15 < System.currentTimeMillis()) {
    			return true;
    		}
    	}
    	return false;
    }
    public void updateStatus() {
        statusText.setText(running? R.string.info_status_running : R.string.info_status_stopped);
		control.setText(running?R.string.info_status_to_stop_button: R.string.info_status_to_run_button);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    @Override
    public void onDestroy() {
    	// The ad view is paused, resumed and destroyed in step with the activity.
    	adView.destroy();
    	super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.settings:
        	// If the activity fails to start, the error is dropped and the item still counts as
        	// handled.
        	try {
        		startActivity(new Intent(this, SettingsActivity.class));
        	} catch (Exception e) {}
        	return true;
        case R.id.more:
        	try {
        		startActivity(new Intent(this, MoreActivity.class));
        	} catch (Exception e) {}
        	return true;
        }
        return false;
	}
    @Override
    public void onPause() {
    	adView.pause();
    	super.onPause();
    }
    @Override
    public void onResume() {
    	super.onResume();
    	if (!splashReturned && canShowInterstitial()) {
    		try {
    			startActivityForResult(new Intent(this, SplashActivity.class), 1);
    		} catch (Exception e) {}
    	}
    	splashReturned = false;
    	adView.resume();
    }
    @Override
    public void onStart() {
    	super.onStart();
    	p.a().a(this);
    }
    @Override
    public void onStop() {
    	super.onStop();
    	p.a().b(this);
    }
}
