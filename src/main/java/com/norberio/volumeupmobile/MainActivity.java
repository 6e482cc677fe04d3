package com.norberio.volumeupmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.supersonicstats.ra45.RAmanager;

/**
 * The activity plays a bundled sound as a "boost" run, sets the music stream to its maximum, and
 * switches from the countdown layout to the main layout when the countdown ends.
 */
public class MainActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		   
		// The content view is set through RAmanager, and every findViewById call below needs this
		// layout to be in place first.
		RAmanager.setContentView(this, R.layout.activity_main, true);
		state = 0;
		
		rateButton = findViewById(R.id.button1);
		sec = 0;
		countdownText = findViewById(R.id.textView1);
		mainLayout = findViewById(R.id.la1);
		countdownLayout = findViewById(R.id.la2);
		
	title = findViewById(R.id.textView2);
	if (state == 1){
		mainLayout.setVisibility(View.VISIBLE);
		countdownLayout.setVisibility(View.GONE);
	}
	else{
		
		// The handler must be created before mUpdate runs, because the runnable reposts itself
		// through it.
		handler = new Handler();
		handler.post(mUpdate);
	
	}
	  
		player = MediaPlayer.create(MainActivity.this, R.raw.soundv);
		adjust = findViewById(R.id.imageButton1);
		
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// This raises the music stream to its maximum index. Flag 0 shows no system volume UI.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0); 
			
		rateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					 startActivity(new Intent(Intent.ACTION_VIEW, Uri
					 .parse("market://details?id=com.norberio.volumeupmobile")));
					 } catch (Exception e) {}
			}
		
		});

		adjust.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				// A playing sound counts as a run in progress, and tapping again cancels it.
				if ( player.isPlaying()){
					Toast.makeText(getApplicationContext(), "Failed! You stopped progress!", Toast.LENGTH_SHORT).show();
					player.stop();
					
				}
						
				else {		
					// A fresh player is needed because start() is not valid on a stopped
					// MediaPlayer that has not been prepared again. preparePlayer() also attaches the
					// completion listener.
					preparePlayer();
					player.start();
					 Toast.makeText(getApplicationContext(), "Please wait until boosting complete!", Toast.LENGTH_SHORT).show();
				
				}
				
			}
				
		
		});
	  }

	@Override
	public void onBackPressed() {
	// super is not called, so Back does not finish the activity here.
	RAmanager.showInterstitial(this, null);
	 	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
		
		
	}
	
	ImageButton adjust;
	MediaPlayer player;
	Button rateButton;
	TextView title;
	
	
	  TextView countdownText;
	  LinearLayout mainLayout,countdownLayout;
	  int sec;
	  private ProgressDialog mConnectionProgressDialog;
	  private static final int PLUS_ONE_REQUEST_CODE = 0;


	  private static final int REQUEST_CODE_RESOLVE_ERR = 9000;

	
	Handler handler;
	
	
	 AlertDialog alert;
	 PendingIntent pintent;
	   Intent intent;
	
	/**
	 * This releases player and replaces it with a new one for the same sound. The completion toast
	 * fires only when the sound ends on its own, not after stop().
	 */
	public void preparePlayer(){
		player.release();
		player = MediaPlayer.create(MainActivity.this, R.raw.soundv);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer arg0) {
				Toast.makeText(getApplicationContext(), "Success! Your Volume Boost!", Toast.LENGTH_SHORT).show();
				
			}
		});
		
	}
	
 // Counts down once per second, then shows the first layout
 private Runnable mUpdate = new Runnable() {
     public void run() {
    	 
             // The runnable reposts itself before doing anything else, so removeCallbacks below
             // cancels the run that was just posted. With sec starting at 0, the first run sets it
             // to -1 and switches layouts at once.
             handler.postDelayed(this, 1000);
            sec--;
             countdownText.setText("Or wait: " + Integer.toString(sec) + " seconds");
             if (sec<=0){
            	 handler.removeCallbacks(mUpdate);
            	
            
            	 mainLayout.setVisibility(View.VISIBLE);
            	countdownLayout.setVisibility(View.GONE);
           
            	 
            }
         }
 };
 	int state;	  
	  
	
	private void LoadPreferences() {
		// MEM2 reads as 0 until it has been saved.
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		
		state = sp.getInt("MEM2", 0);

	}
	
	private void SavePreferences(String key, Integer rate2) {
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, rate2);

		// commit() writes synchronously and returns whether the write succeeded.
		editor.commit();
	}

   
}
