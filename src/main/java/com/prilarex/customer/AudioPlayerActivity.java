/*
 * Plays one recorded audio file whose path arrives in the "call_record_path" extra, in a dimmed
 * window with a play/pause button, a seek bar and a remaining-time label. If the file is not
 * present locally, onCreate asks GDriveEachService to restore it and shows a blocking progress
 * dialog; NotiSyncComplete then starts playback on the completion broadcast or shows an alert on
 * "network_exception". startPlay prepares and starts the shared MediaPlayer, updatePosition
 * refreshes the seek bar and label every 500 ms through the handler, and stopPlay resets the
 * player so the next press of play goes back through startPlay. Playback also stops on completion,
 * on an unhandled player error and when the phone starts ringing.
 */
package com.prilarex.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilarex.customer.gdrive.GDriveEachService;
import com.prilarex.customer.util.Logger;

import java.io.File;
import java.io.IOException;

public class AudioPlayerActivity extends Activity {

	public static final String TAG ="[AudioPlayerActivity]";
	
	private TextView m_tvselelctedFile = null;
	private TextView m_tvDuration = null;
	private SeekBar m_seekbar = null;
	private MediaPlayer m_player = null;
	private ImageButton m_playButton = null;
	/**
	 * True while the player holds a prepared source that can be resumed with start(); stopPlay and
	 * a failed startPlay clear it so the play button reloads the file instead.
	 */
	private boolean isStarted = true;
	private String m_currentFile = "";
	/**
	 * Set only while the user drags the thumb, so the setProgress calls made by updatePosition and
	 * startPlay do not feed back into seekTo.
	 */
	private boolean isMoveingSeekBar = false;
	/**
	 * Track length in milliseconds, captured after prepare; the seek bar maximum and the
	 * remaining-time label use the same unit.
	 */
	private int m_nDuration = 0;	
	private final Handler handler = new Handler();
	
	private NotiSyncComplete mReceiver = new NotiSyncComplete();
	private boolean m_registrFlag = false;
	public ProgressDialog prDialog;
	private Button btBack;
	
	/**
	 * Assigned at the end of onCreate; the phone listener reads it, and that listener is only
	 * registered in onResume, which runs after onCreate.
	 */
	private AudioPlayerActivity mActivity =  null;

	TelephonyManager m_mgr = null;

	// Stops playback when an incoming call starts ringing
	PhoneStateListener mphoneStateListener = new PhoneStateListener(){
		
		  @Override
	      public void onCallStateChanged(int state, String incomingNumber)     {
		         
	         // Only the ringing state stops playback; other call state changes are just passed on
	         // to the superclass.
	         if(state == TelephonyManager.CALL_STATE_RINGING){
	        	 if(CustomerApp.mbDebug){
	        		 Logger.i(TAG, "[mphoneStateListener.onCallStateChanged] TelephonyManager.CALL_STATE_RINGING ");
	        	 }
	        	 mActivity.stopPlay();
	         }
	         
	         super.onCallStateChanged(state, incomingNumber);
		  }
	};

	/**
	 * Each run calls updatePosition, which posts this runnable again, forming the periodic refresh
	 * loop.
	 */
	private final Runnable updatePositionRunnable = new Runnable() {
		public void run() {
			updatePosition();			
		}
	};
	
	private MediaPlayer.OnCompletionListener onCompletion = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			stopPlay();
		}
	};

	private MediaPlayer.OnErrorListener onError = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning false tells MediaPlayer the error was not handled, so it then calls the
			// completion listener, which runs stopPlay.
			return false;
		}
	};

	private SeekBar.OnSeekBarChangeListener seekBarChanged = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
			isMoveingSeekBar = false;
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			isMoveingSeekBar = true;
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Seek bar progress is in milliseconds because its maximum is the track duration, so
			// the value goes straight to seekTo; dragging to 30000 seeks to 0:30.
			if (isMoveingSeekBar) {
				m_player.seekTo(progress);
				if(CustomerApp.mbDebug){
					Logger.i(TAG, "[OnSeekBarChangeListener] onProgressChanged");
				}
			}			
		}
	};

	private View.OnClickListener onButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.play:
				// Pausing cancels the refresh loop so the label and seek bar stay at the paused
				// position.
				if (m_player.isPlaying()) {
					handler.removeCallbacks(updatePositionRunnable);
					m_player.pause();
					m_playButton.setImageResource(R.drawable.media_player_btn);
				} else {
					// A paused track resumes from where it stopped; after stopPlay or a failed
					// load the file is prepared again from the start.
					if (isStarted) {
						m_player.start();
						m_playButton.setImageResource(R.drawable.media_pause_btn);
						updatePosition();	
					} else {
						startPlay(m_currentFile);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		if(CustomerApp.mbDebug){
			Logger.i(TAG, "[onCreate] ======== start ! ======== ");
		}
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.audio_player);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();  
		// Assigning rather than OR-ing replaces every flag previously set on these attributes with
		// FLAG_DIM_BEHIND alone.
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;  
		params.dimAmount = 0.8f;  
		getWindow().setAttributes(params); 

		m_tvDuration = (TextView) findViewById(R.id.tv_Duration);
		m_tvselelctedFile = (TextView) findViewById(R.id.selectedfile);
		m_seekbar = (SeekBar) findViewById(R.id.seekbar);
		m_playButton = (ImageButton) findViewById(R.id.play);
		btBack = (Button)findViewById(R.id.bt_back);
		m_player = new MediaPlayer();

		m_player.setOnCompletionListener(onCompletion);
		m_player.setOnErrorListener(onError);
		m_seekbar.setOnSeekBarChangeListener(seekBarChanged);
		setListener();
		
		m_playButton.setOnClickListener(onButtonClick);
		
		Intent intent = getIntent();
		if(intent != null && intent.hasExtra("call_record_path")){

			m_currentFile = intent.getStringExtra("call_record_path");
			
			if(CustomerApp.mbDebug){
				Logger.i(TAG, "[onCreate] m_currentFile =  "+m_currentFile);
			}
			File f = new File(m_currentFile);
			// A local copy plays at once; otherwise playback starts later from NotiSyncComplete
			// once the restore broadcast arrives.
			if(f.exists()){
				startPlay(m_currentFile);
			}else{
				// File is not local yet: request it from the drive service and wait for the broadcast
				Intent callIntent = new Intent(this,GDriveEachService.class);
				// These two extras tell the service which file to restore; the activity learns the
				// outcome only through the broadcasts registered in onResume.
				callIntent.putExtra("BackupOrRetore", "Restore");
				callIntent.putExtra("rec_file", m_currentFile);
				startService(callIntent);
				if (prDialog == null){
					
					if(CustomerApp.mbDebug){
						Logger.i(TAG, "[onCreate]  m_currentFile = "+m_currentFile);
					}
					
					prDialog = new ProgressDialog(this);

					if(!prDialog.isShowing()){
						prDialog.setOwnerActivity(this);
						// Not cancelable, so the dialog stays until a completion or
						// network_exception broadcast, or onDestroy, dismisses it.
						prDialog.setCancelable(false);
						prDialog.setMessage("Please wait...\nRecorded file is Loading...");
					    prDialog.show();
					}
				}
			}
	    }
		mActivity = this;
		if(CustomerApp.mbDebug){
			Logger.i(TAG, "[onCreate] ======== finish ! ======== ");
		}
	}
	
	protected void onResume() {
		
		if(CustomerApp.mbDebug){
			Logger.i(TAG, "[onResume] ======== called ! ======== ");
		}
		
		if(mReceiver == null){
			mReceiver = new NotiSyncComplete();
		}
		
		// The receiver stays registered while paused if the wait dialog is still showing, so the
		// restore result is not missed.
		if(!m_registrFlag){
			registerReceiver(mReceiver, new IntentFilter("network_exception"));
			registerReceiver(mReceiver, new IntentFilter("com.prilarex.action.syncDownloadeach.complete"));			
			m_registrFlag = true;
		}

		if(m_mgr == null){
			// The manager is fetched once and kept so onDestroy can detach the same listener.
			m_mgr = (TelephonyManager)AudioPlayerActivity.this.getSystemService(TELEPHONY_SERVICE);
		}
		if(m_mgr != null){
			m_mgr.listen(mphoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
		}
		
		super.onResume();
	}
	
	protected void onPause() {
		
		if(CustomerApp.mbDebug){
			Logger.d(TAG, "[onPause] called ! ========================");
		}
		
		if(mReceiver != null &&  m_registrFlag == true && (prDialog == null || !prDialog.isShowing())){	
			unregisterReceiver(mReceiver);
			m_registrFlag = false;
		}
		super.onPause();
		
		if(CustomerApp.mbDebug){
			Logger.d(TAG, "[onPause] finish ========================");
		}
		
	}

	protected void onDestroy() {
		super.onDestroy();
		// The refresh loop is cancelled before the player is released and nulled, so a pending
		// updatePosition cannot run against it.
		handler.removeCallbacks(updatePositionRunnable);
		m_player.stop();
		m_player.reset();
		m_player.release();
		m_player = null;
		
		if(prDialog !=null){
			prDialog.dismiss();
		}
		// Covers the case where onPause kept the receiver registered because the wait dialog was
		// showing.
		if(mReceiver != null &&  m_registrFlag == true){
			unregisterReceiver(mReceiver);
			m_registrFlag = false;
		}
		if(m_mgr != null){
			// LISTEN_NONE detaches the listener so ringing no longer reaches this destroyed
			// activity.
			m_mgr.listen(mphoneStateListener,PhoneStateListener.LISTEN_NONE);
		}
		
	}
	
	private void startPlay(String file){
		
		if(CustomerApp.mbDebug){
			Logger.i(TAG, "[startPlay] start ! ===== file = "+file);
		}
		
		m_tvselelctedFile.setText(file);
		m_seekbar.setProgress(0);
		// reset returns the player to the idle state that setDataSource requires, whatever state
		// the previous track left it in.
		m_player.stop();
		m_player.reset();

		// On failure the play icon is shown and the seek bar setup and refresh loop are skipped.
		boolean prepared = false;
		try {
			m_player.setDataSource(file);
			m_player.prepare();
			m_nDuration = m_player.getDuration();
			m_player.start();
			prepared = true;
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if(!prepared){
			m_playButton.setImageResource(R.drawable.media_player_btn);
			isStarted = false;
			return;
		}

		// The seek bar range equals the track length in milliseconds, matching the positions
		// updatePosition writes.
		m_seekbar.setMax(m_player.getDuration());
		m_playButton.setImageResource(R.drawable.media_pause_btn);
		
		updatePosition();
		isStarted = true;
		
		if(CustomerApp.mbDebug){
			Logger.i(TAG, "[startPlay] finish ! ");
		}
	}
	
	private void stopPlay(){
		
		if(CustomerApp.mbDebug){
			Logger.i(TAG, "[stopPlay] called ! ");
		}
		
		// After reset the player has no source, so resuming needs startPlay; clearing isStarted
		// routes the play button there.
		m_player.stop();
		m_player.reset();
		m_playButton.setImageResource(R.drawable.media_player_btn);
		handler.removeCallbacks(updatePositionRunnable);
		m_seekbar.setProgress(0);
		isStarted = false;		
	}
	
	private void updatePosition(){
		
		int progress = m_nDuration*m_player.getCurrentPosition()/100;
		
		if(CustomerApp.mbDebug){
			Logger.i(TAG, "[updatePosition] nDuration =  "+progress+" m_nDuration =  "+m_nDuration+" curPos =  + "+m_player.getCurrentPosition());
		}
		
		int  curPos = m_player.getCurrentPosition();
		
		// Removing first keeps at most one pending refresh, even when updatePosition is called
		// directly while one is already queued.
		handler.removeCallbacks(updatePositionRunnable);
		// The label shows time remaining: with a 125000 ms track at position 5000 it shows 2:00.
		m_tvDuration.setText(milliSecondsToTimer(m_nDuration-curPos));
		m_seekbar.setProgress(m_player.getCurrentPosition());		
		handler.postDelayed(updatePositionRunnable, UPDATE_FREQUENCY);

	}
	
	/**
	 * Refresh interval in milliseconds for the seek bar and remaining-time label.
	 */
	private final static int UPDATE_FREQUENCY = 500;
	
	private void setListener() {
		btBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Function to convert milliseconds time to Timer Format
	 * Hours:Minutes:Seconds
	 * */
	public String milliSecondsToTimer(long milliseconds){
		String finalTimerString = "";
		String secondsString = "";

		// Convert total duration into time
		int hours = (int)( milliseconds / (1000*60*60));
		// Worked example: 3725000 ms gives hours 1, minutes 125000 / 60000 = 2 and seconds 5,
		// producing 1:2:05, since only seconds are zero-padded.
		int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
		int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
		// Add hours if there
		if(hours > 0){
			finalTimerString = hours + ":";
		}
		
		// Prepending 0 to seconds if it is one digit
		if(seconds < 10){ 
			secondsString = "0" + seconds;
		}else{
			secondsString = "" + seconds;}
		
		finalTimerString = finalTimerString + minutes + ":" + secondsString;
		
		// return timer string
		return finalTimerString;
	}

	private class NotiSyncComplete extends BroadcastReceiver{
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			
			// The completion action means the restored file is now local, so playback starts from
			// the same path stored in onCreate.
			if(action.equalsIgnoreCase("com.prilarex.action.syncDownloadeach.complete")){
				
				if(CustomerApp.mbDebug){
					Logger.i(TAG, "[NotiSyncComplete.onReceive] CommonConst.Action.SYNC_COMPLETE_DOWNLOAD ========");
				}
				
				if (prDialog !=null){
					prDialog.dismiss();
				}
				
				startPlay(m_currentFile);
				
			}else if(action.equalsIgnoreCase("network_exception")){ 
				
				if(CustomerApp.mbDebug){
					Logger.i(TAG, "[NotiSyncComplete.onReceive] CommonConst.Action.NETWORK_EXCEPTION ========");
				}
				
				if (prDialog !=null){
					prDialog.dismiss();
				}	
				AlertDialog.Builder alert = new AlertDialog.Builder(AudioPlayerActivity.this);
				// The single button only closes the alert; playback is not retried.
				alert.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener(){					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}					
				});
				
				alert.setMessage("network error.");
				alert.show();
			}
		  }
	}
}
