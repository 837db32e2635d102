/*
 * Shows a customer's mobile Facebook page in a WebView with a spinner over it. onCreate reads the
 * ID and name from the intent and loads the page over Wi‑Fi, or over mobile data only when the
 * data-use setting is "Y". In every other case it loads nothing and clears mbViewInternet. It then
 * starts a thread that sleeps five seconds and posts a message to mHandler, which hides the
 * loading views; a finished page load hides them too, whichever comes first. onDestroy raises
 * mbDestroyed, interrupts that thread and drops pending messages, so the handler never touches
 * views after teardown.
 */
package com.prilarex.customer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.prilarex.customer.common.CommonConst;
import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.util.Logger;

public class ViewFacebookActivity extends SherlockActivity {

	public static final String TAG = "[ViewFacebookActivity]";
	private WebView mFBWebView;
	private boolean mbBackPressed = false;
	private boolean mbViewInternet = true;
	private String mStrFaceBookID = null;
	private String mStrName = null;
	private int mnBackCnt = 0;
	public static int THEME = R.style.Theme_Sherlock_Light_DarkActionBar;
	private ProgressBar progressbar;
	private Button mbtWebViewLoading;
	private Thread mWaitThread;
	private boolean mbDestroyed = false;
	
	/**
	 * Codes carried in Message.arg1 from the wait thread to mHandler.
	 */
	static final int PROCESS_SUCCESS = 1;
	static final int ERR_TRY_CATCHES = -999;
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Returns true for every item, so all menu selections count as handled; only the
		// action-bar home item acts on it, as a back press.
		int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			onBackPressed();
			break;
			
		default:

			break;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView, or the inflated views
		// would not use it.
		setTheme(THEME ); 

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_facebook);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33b5e5")));
		bar.setIcon(R.drawable.ic_home2);		

		progressbar = (ProgressBar)findViewById(R.id.progressBar1);
		mFBWebView = (WebView)this.findViewById(R.id.FBwebView);
		mbtWebViewLoading = (Button)this.findViewById(R.id.bt_webview_loading);		
		
		mFBWebView.getSettings().setJavaScriptEnabled(true);
		mFBWebView.setVerticalScrollbarOverlay(true);
		mFBWebView.getSettings().setSavePassword(false);
		mFBWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mFBWebView.getSettings().setAppCacheEnabled(true);
		mFBWebView.getSettings().setSupportMultipleWindows(true);
		mFBWebView.getSettings().supportZoom();
		mFBWebView.getSettings().setJavaScriptEnabled(true);
		// The loading views are hidden by whichever fires first: this page-finished callback or
		// the five-second timer's message.
		mFBWebView.setWebViewClient(new CustomWebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (CustomerApp.mbDebug)
					Logger.i("CustomWebViewClient","[onPageFinished:CallBlockActivity] =========================== called !!");
				mbtWebViewLoading.setVisibility(View.GONE);
				progressbar.setVisibility(View.GONE);
			} 
		});	


		mbtWebViewLoading.setVisibility(View.GONE);

		Intent intent = getIntent();		
		if ( intent != null && intent.hasExtra(CommonConst.EXTRAKEY.FACEBOOKID) ){
			mStrFaceBookID = intent.getStringExtra(CommonConst.EXTRAKEY.FACEBOOKID);
		}
		
		if ( intent.hasExtra(CommonConst.EXTRAKEY.CUSTOMER_NAME) ){
			mStrName = intent.getStringExtra(CommonConst.EXTRAKEY.CUSTOMER_NAME);
			setTitle(mStrName);
		}			

		Context ctx = (Context)getApplicationContext();
		// Compared case-insensitively with "Y" below, so "y" also allows loading over mobile data.
		String strDataNetworkUse = CommonPrefs.getSettingSec3Set1(ctx);
		ConnectivityManager connec =  (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (CustomerApp.mbDebug) Logger.i(TAG, "wifi.isConnected()=" + wifi.isConnected() +  " mobile.isConneted() = "+ (mobile != null && mobile.isConnected())+ "strDataNetworkUse="+strDataNetworkUse);
		
		// Reset to true here, then cleared on each path where no URL is loaded: no ID, an empty
		// ID, or no allowed network.
		mbViewInternet = true;
		
		if ( mStrFaceBookID != null){
			
			if ( mStrFaceBookID.isEmpty() == false ){
				if (CustomerApp.mbDebug) 
					Logger.i(TAG, "[onCreate] mFBWebView.loadUrl()  https://m.facebook.com/"+mStrFaceBookID);				
				// Wi‑Fi wins outright. Without it, a connected mobile network loads the page only
				// if the setting equals "Y"; with mobile data up and the setting "N", nothing
				// loads.
				if ( wifi.isConnected()) {
					mFBWebView.loadUrl("https://m.facebook.com/"+mStrFaceBookID);
				} else if ( mobile != null && mobile.isConnected() && strDataNetworkUse.equalsIgnoreCase("Y") ){
					mFBWebView.loadUrl("https://m.facebook.com/"+mStrFaceBookID);
				} else {
					mbViewInternet = false;
				}				
			} else {
				mbViewInternet = false;
			}
			
		} else {
			mbViewInternet = false;
		}
		
		// Runs even when no page was loaded, so the spinner still disappears after five seconds.
		monitoringWait();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views. Until the activity is destroyed, every arg1 value ends with both loading views hidden;
	 * the cases differ only in what they log.
	 */
	public Handler mHandler = new Handler()
    {
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (mbDestroyed)
				return;
			
			switch(msg.arg1)
			{
			case PROCESS_SUCCESS:
				if (CustomerApp.mbDebug) Logger.i( TAG,"[handleMessage] get Message : PROCESS_SUCCESS. I will hide wait icon. " );				
				mbtWebViewLoading.setVisibility(View.GONE);
				progressbar.setVisibility(View.GONE);
				
				break;
			case ERR_TRY_CATCHES:
				if (CustomerApp.mbDebug) Logger.e( TAG,"[handleMessage] =============== get Message : PROCESS_FAIL!!!!!!.  " );
				mbtWebViewLoading.setVisibility(View.GONE);
				progressbar.setVisibility(View.GONE);
				
				break;
			default:
				if (CustomerApp.mbDebug) Logger.e( TAG,"[handleMessage] =============== get Message : unknown!!!.  " );				
				mbtWebViewLoading.setVisibility(View.GONE);
				progressbar.setVisibility(View.GONE);			
				break;
			}
		}
    };
    
	public void monitoringWait()
	{
		// The message is obtained before sleeping. If the sleep is interrupted, as onDestroy does,
		// the thread sends ERR_TRY_CATCHES instead; by then mbDestroyed is set, so the handler
		// ignores it.
		final Thread t = new Thread(new Runnable() {

			@Override
			public void run() {			

				Message msg = mHandler.obtainMessage();
				try {

					Thread.sleep(5000);
				} catch (Exception ie) {
					if (CustomerApp.mbDebug) Logger.e("TAG","[monitoringWait][run]  Error :  "  + ie.toString());
					msg.arg1 = ERR_TRY_CATCHES;
					mHandler.sendMessage(msg);
					return;
				}	
				if (CustomerApp.mbDebug) Logger.i("TAG","[monitoringWait][run]  Finish monitoring wait() ");

				msg.arg1 = PROCESS_SUCCESS;
				mHandler.sendMessage(msg);
			}
		});
		t.start();
		// Kept so onDestroy can interrupt the sleep. It is only set here, and onCreate is the only
		// caller shown.
		mWaitThread = t;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[onKeyDown] ======== start !!! ");
		boolean bRet;
		if ((keyCode == KeyEvent.KEYCODE_BACK) ) {  
			if (CustomerApp.mbDebug)
				Logger.i(TAG, "[onKeyDown] ======== KeyEvent.KEYCODE_BACK !!! ");
			// While the WebView has history, Back goes back one page inside it; only on the first
			// page does it reach onBackPressed and close the activity.
			if(mFBWebView.canGoBack()) {
				if (CustomerApp.mbDebug)
					Logger.i(TAG, "[onKeyDown] web-view back !!!!!! ");
				bRet = false;
				mFBWebView.goBack();
			}  else {
				bRet = true;
				onBackPressed();
			}
		} else {
			if (CustomerApp.mbDebug)
				Logger.i(TAG, "[onKeyDown] ======== finish !!! ");
			bRet = super.onKeyDown(keyCode, event);			
		}
		
		return bRet;
	}	

	
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity before the flag is set.
		super.onBackPressed();
		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[onBackPressed] start ========");

		mbBackPressed = true;
		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[onBackPressed] finish ========");
	}	

	@Override
	protected void onPause() {
		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[onPause] start ========");
		super.onPause();
		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[onPause] finish ========");
	}

	@Override
	protected void onDestroy() {
		// The flag is raised first, so a message delivered before the removal below is still
		// ignored. The removal with a null token clears every pending message and callback on this
		// handler.
		mbDestroyed = true;
		if (mWaitThread != null)
			mWaitThread.interrupt();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
