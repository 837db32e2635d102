/*
 * Starts the app with a paged guide, a Facebook login button and a skip button, and moves the user
 * on to HomeActivity. In onCreate it builds the pager and the Facebook UiLifecycleHelper, then
 * leaves at once if a session is already open or the stored settings row has sec4_set1 "N".
 * Otherwise the screen stays until the session callback reports OPENED, or until the user taps
 * skip and confirms the dialog. Both of those paths send an "Install" analytics event and save
 * sec4_set1 "N" through CommonPrefs. The lifecycle overrides pass each event to uiHelper, as the
 * Facebook SDK's helper expects.
 */
package com.prilarex.customer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.data.SettingData;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.util.Logger;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * FB 연동 로그인 화면. 페이스북 로그인을 하지 않은 사용자의 경우 가이드 이미지로 시작됨
 */
public class FBLoginActivity extends BaseSampleActivity {
	public final static String TAG = "[FBLoginActivity]"; 
	
	private LoginButton bt_FBLogin;
	private Button bt_SkipLogin;
	private TextView tvMessage;
	private DbOpenHelper mDbOpenHelper;
	/**
	 * Set to this in onCreate; used to reach the application's analytics tracker, and its null
	 * check skips the event if onCreate has not yet run.
	 */
	private FBLoginActivity mActivity;
	
	private UiLifecycleHelper uiHelper;
	/**
	 * Given to UiLifecycleHelper, which calls it on every session state change; it passes each
	 * change to onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
	
	/**
	 * Theme wrapped around the skip dialog's context in facebook_message; it is public, static and
	 * not final, so other code can replace it.
	 */
	public static int THEME = R.style.Theme_Sherlock_Light_DarkActionBar;
	
	/**
	 * Sends the "skip_facebook" event when the dialog is shown, not when it is confirmed. The only
	 * button saves sec4_set1 "N" and sets the user-leave flag to false, opens HomeActivity and
	 * finishes, then dismisses the dialog.
	 */
	void facebook_message()
	{
		if(mActivity != null) {
    		Tracker t = ((CustomerApp) mActivity.getApplication()).getTracker(CustomerApp.TrackerName.APP_TRACKER);
    		t.send(new HitBuilders.EventBuilder()
    				.setCategory("Install")
    				.setAction("on")
    				.setLabel("skip_facebook")
    				.build());
    	}
		
		ContextThemeWrapper context = new ContextThemeWrapper(this, THEME);

		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setPositiveButton(R.string.setting_3g4gnetwork_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CommonPrefs.saveSettingSec4Set1(getApplicationContext(), "N");
				CommonPrefs.SaveUserLeave(getApplicationContext(), false);
				Intent intent = new Intent(FBLoginActivity.this, HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				dialog.dismiss();
			}
		});
		
		alert.setMessage(R.string.fblogin_messgage);
		alert.show();
		
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate] ======== start ! ======== ");
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fblogin);

		mActivity = this;
		mDbOpenHelper= DbOpenHelper.getInstance(getApplicationContext());
		// mAdapter, mPager and mIndicator are not declared here and so come from
		// BaseSampleActivity; the guide pages are attached before the early-exit checks below.
		mAdapter = new TestFragmentAdapter(getSupportFragmentManager());
		mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        mIndicator .setViewPager(mPager);
		
		// Created before any early exit, because onResume, onPause, onDestroy, onActivityResult
		// and onSaveInstanceState all call uiHelper without a null check.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		
		tvMessage = (TextView) findViewById(R.id.tv_FB_Message);
		
		bt_FBLogin = (LoginButton) findViewById(R.id.FBLoginButton);
		// SUPPRESS_SSO makes the login button use the SDK's web dialog instead of signing in
		// through an installed Facebook app.
		bt_FBLogin.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
		
		bt_SkipLogin = (Button) findViewById(R.id.buttonSkip);
		bt_SkipLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CustomerApp.mbDebug) Logger.i(TAG,"[bt_SkipLogin.onClick] called !!!");
				
				// The settings row is read on every tap. The dialog appears when there is no row,
				// or when sec4_set1 equals "Y" ignoring case; with any other value the tap does
				// nothing.
				SettingData data = mDbOpenHelper.getSetting();
			    
			    // 세팅값중에 레코드가 없으면 아래 절차 수행
			    if(data == null) {
			    	facebook_message();
			    }else if(data != null && data.sec4_set1.equalsIgnoreCase("Y")){  
			    	facebook_message();
			    }
			}
		});
		
		// An open session, or a stored sec4_set1 of "N", sends the user straight to HomeActivity,
		// where SINGLE_TOP reuses that activity if it is already on top. Only when neither holds
		// does the guide stay on screen.
		Session session = Session.getActiveSession();
		if(session != null && session.isOpened()) {
			if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate] facebook session is opened!! ");
			CommonPrefs.SaveUserLeave(getApplicationContext(),false); // 유저가 FBLoginActivity 를 한번이라도 거쳐가면 무조건  false 로 셋팅해 줌 
			Intent intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else {
			SettingData data = mDbOpenHelper.getSetting();
			if(data != null && data.sec4_set1.equalsIgnoreCase("N")) {
				CommonPrefs.SaveUserLeave(getApplicationContext(),false); // 유저가 FBLoginActivity 를 한번이라도 거쳐가면 무조건  false 로 셋팅해 줌 
				Intent intent = new Intent(this, HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			} else {
				if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate] ======== finish ! ======== ");
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}
	
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// Only OPENED moves on: it hides the login controls, saves "N" and goes home. A closed
		// state is only logged, and every other state is ignored.
		if (state.equals(SessionState.OPENED)) {
			if(mActivity != null) {
	    		Tracker t = ((CustomerApp) mActivity.getApplication()).getTracker(CustomerApp.TrackerName.APP_TRACKER);
	    		t.send(new HitBuilders.EventBuilder()
	    				.setCategory("Install")
	    				.setAction("on")
	    				.setLabel("connect_facebook")
	    				.build());
	    	}
			
			if(CustomerApp.mbDebug) Logger.i(TAG, "[onSessionStateChange] SessionState.OPENED ! ======== ");
			bt_FBLogin.setVisibility(View.GONE);
			bt_SkipLogin.setVisibility(View.GONE);
			tvMessage.setVisibility(View.GONE);
			CommonPrefs.saveSettingSec4Set1(getApplicationContext(), "N");
			if(CustomerApp.mbDebug) Logger.i(TAG, "[onSessionStateChange] CommonPrefs.saveSettingSec4Set1(N) ======== ");
			Intent intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else if (state.isClosed()) {
			if(CustomerApp.mbDebug) Logger.i(TAG, "[onSessionStateChange] SessionState.CLOSED ! ======== ");
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "[onActivityResult] Start ! ======== ");
		super.onActivityResult(requestCode, resultCode, data);
		// Handing the result to uiHelper lets the SDK finish a login that ran in another activity,
		// after which callback reports the new session state.
		uiHelper.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "[onActivityResult] finish ! ======== ");
	}
	
	@Override
	public void onResume() {
		Log.i(TAG, "[onResume] Start ! ======== ");
		super.onResume();
		// uiHelper must see onResume, onPause, onDestroy and onSaveInstanceState alongside the
		// activity so the SDK can track the session across the lifecycle.
		uiHelper.onResume();
		Log.i(TAG, "[onResume] finish ! ======== ");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}
}
