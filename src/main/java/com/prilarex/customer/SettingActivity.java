/*
 * Lets the user view and change the app's Y/N settings and start a backup to Google Drive. Each
 * toggle click reads the settings row through DbOpenHelper, flips one field, and writes it back to
 * the database. It then copies the row into CommonPrefs and redraws the buttons. For a backup, the
 * button checks the network against the mobile-data setting and asks for a Google account if none
 * is stored. A worker thread then looks up the "<number>_db" Drive folder and posts its outcome to
 * mHandler, which stores the account and starts GDriveService. The service's result comes back as
 * a broadcast to NotiSyncComplete, which updates the progress bar, the backup date and mnIsUpdate.
 */
package com.prilarex.customer;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.data.SettingData;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.gdrive.GDriveService;
import com.prilarex.customer.util.CommonUtil;
import com.prilarex.customer.util.Logger;
import com.prilarex.customer.util.StringUtil;

import java.io.IOException;
import java.util.Arrays;

public class SettingActivity extends SherlockActivity {

	public static final String TAG = "[SettingActivity]";
	private SettingActivity mActivity;
	private EditText etServAddr;

	private Button cbPopup;
	private Button cbEdit;
	private Button cbReg;
	private Button btNowSync;
	private Button btBack;
	private Button btBackupServer;
	private TextView tvSyncDate;

	private Button btLogout;

	/**
	 * Public and static, so other code can read it; onCreate applies it before super.onCreate so
	 * the views are inflated with this theme.
	 */
	public static int THEME = R.style.Theme_Sherlock_Light_DarkActionBar;

	// -- sec1
	private Button cbSec1Set1;
	private Button cbSec1Set2;
	private Button cbSec1Set3;
	// -- sec3
	private Button cbSec3Set1;
	// -- sec4
	private Button cbSec4Set1;

	private Button cbHideCallHistory;

	private Button cbSec5Set2;
	
	private TextView tvBackupDate;
	private ProgressBar progressbar;
	
	/**
	 * Backup display state. It is 0 when no backup is running, 2 while GDriveService is backing
	 * up, 1 after the completion broadcast and 3 after a network_exception broadcast. onResume
	 * recomputes it as 2 or 0 from the stored in-progress flag.
	 */
	private int mnIsUpdate = 0;
	
	/**
	 * Google account name cached from CommonPrefs. A non-empty value lets ProcessBackup skip the
	 * account chooser, and it is shown in brackets above the backup date.
	 */
	private String mstrGoogleID = null;

	/**
	 * Registered in onResume for two actions. m_registrFlag records that registration, so onPause
	 * unregisters only once per resume.
	 */
	private NotiSyncComplete mReceiver = new NotiSyncComplete();
	private boolean m_registrFlag = false;
	// -- facebook
	private UiLifecycleHelper uiHelper;
	/**
	 * Handed to UiLifecycleHelper, which calls it on each Facebook session change; it only
	 * forwards to onSessionStateChange for analytics.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
	private LoginButton bt_FBLogin;
	private DbOpenHelper mDbOpenHelper;

	private View.OnClickListener mCbListenr;
	/**
	 * Request codes for startActivityForResult. In onActivityResult only REQUEST_ACCOUNT_PICKER,
	 * REQUEST_AUTHORIZATION and REQUEST_CODE_RECOVER_PLAY_SERVICES have cases.
	 */
	static final int REQUEST_ACCOUNT_PICKER = 1;
	static final int REQUEST_AUTHORIZATION = 2;
	static final int REQUEST_AUTHORIZATION_FOLDER = 3;
	static final int REQUEST_AUTHORIZATION_FILE = 4;
	static final int REQUEST_AUTHORIZATION_SEARCH = 5;
	static final int REQUEST_AUTHORIZATION_GETFILE = 6;
	
	static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;
	private GoogleAccountCredential mCredential;
	private static final boolean DBFILE_COPY_TO_SDCARD = false;
	private String mstrDBPathGDrive ;
	private String mstRecPathGDrive ;

	/**
	 * Result codes carried in Message.arg1 to mHandler. The worker threads here post
	 * ERR_TRY_CATCHES, ERR_FIND_SERVER_FOLDER or PROCESS_SUCCESS; any other value would fall into
	 * the handler's default retry branch.
	 */
	static final int ERR_TRY_CATCHES			= -999;

	static final int ERR_CREATE_SERVER_FOLDER	= -1;
	static final int ERR_FIND_SERVER_FOLDER		= -2;
	static final int ERR_FIND_SERVER_FILE		= -3;
	static final int ERR_DOWNLOAD_FROM_GDRIVE 	= -4;
	static final int ERR_FIND_SERVER_FILE_2		= -5;
	static final int ERR_CREATE_LOCAL_FOLDER 	= -6;
	static final int ERR_GET_WRITE_PERMISSION	= -7;
	static final int ERR_PROCESS_FIND_SERVER_FOLDER	= -8;
	static final int ERR_PROCESS_CREATE_SERVER_FOLDER = -9;
	static final int ERR_COMPRESS_FILE 			= -10;
	static final int ERR_UNCOMPRESS_FILE 		= -11;
	
	static final int PROCESS_SUCCESS			= 1;

	/**
	 * Static, so a built Drive client outlives this activity instance. It is rebuilt lazily when
	 * null, and onActivityResult nulls it after a new account is picked so the next check uses
	 * that account.
	 */
	private static Drive mService;

	/**
	 * MIME type Drive gives folders; the folder query filters on it so plain files with the same
	 * title are not matched.
	 */
	private static final String MIME_FOLDER = "application/vnd.google-apps.folder";
	private boolean mbBackPressed = false;
	public boolean mbIsBacupOK		= false;
	private String mAccountName = null;
	
	/**
	 * Written by the worker thread just before it posts. mHandler reads it to choose which check
	 * to retry and whether success starts the backup (false) or only shows the cellular dialog
	 * (true).
	 */
	private boolean mbIam3G4GCall = false;
	
	/**
	 * Retry counter for the folder check in mHandler, capped at 3. It is only incremented in this
	 * class, so the cap counts failures over the whole life of the activity instance.
	 */
	private int mnRetoreRetryCnt = 0;

	/**
	 * Builds a new Drive v2 client each call, from the Android-compatible HTTP transport, Gson
	 * JSON parsing and the OAuth2 credential; callers cache the result in mService.
	 */
	private Drive getDriveService(GoogleAccountCredential credential) {
		return new Drive.Builder(AndroidHttp.newCompatibleTransport(),
				new GsonFactory(), credential).build();
	}

	/**
	 * Reads the SIM's line number to use as the Drive folder name prefix. When the telephony
	 * service returns null it falls back to the literal "Backup".
	 */
	private String GetMyPhoneNumber() {
		TelephonyManager tMgr = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		String PhoneNumber = tMgr.getLine1Number();
		if(PhoneNumber == null) {
			return "Backup";
		}
		return PhoneNumber;
	}

	/**
	 * Must run before a check thread starts, because the thread reads mstrDBPathGDrive. Example:
	 * with no line number the folders are named "Backup_db" and "Backup_rec".
	 */
	private void makeServerPath() {
		String strNumber = GetMyPhoneNumber();
		mstrDBPathGDrive = strNumber + "_db";
		mstRecPathGDrive = strNumber + "_rec";
	}
	
	/**
	 * Runs a blocking Drive query, so it is only called from the worker threads. It returns the
	 * first folder whose title equals strFolderName, or null if the list has no items. It throws
	 * UserRecoverableAuthIOException when the account still needs the user's consent.
	 */
	private File _isFolderExists(String strFolderName) throws UserRecoverableAuthIOException, IOException {

		if (CustomerApp.mbDebug) {
			Logger.i(TAG, "[_isFolderExists] start ! == strFolderName : "	+ strFolderName);
		}

		// The title is matched exactly, and the MIME clause limits results to folders.
		String strTargetQuery = "mimeType = '" + MIME_FOLDER + "' and title = '" + strFolderName + "' ";
		Drive.Files.List request = mService.files().list().setQ(strTargetQuery);
		FileList files = request.execute();
		if (files != null) {
			request.clear();
			// Returns on the first item, so if several folders share the title, only the first in
			// Drive's result order is used.
			for (File file : files.getItems()) {
				if (CustomerApp.mbDebug) {
					Logger.i(TAG, "[_isFolderExists] Folder exists [title]=" + file.getTitle() + " [id]=" + file.getId());
				}
				return file;
			}
		} else {
			if (CustomerApp.mbDebug) {
				Logger.i(TAG, "[_isFolderExists] Folder not found ="	+ strFolderName);
			}
		}

		if (CustomerApp.mbDebug) {
			Logger.i(TAG, "[_isFolderExists] finish ! ");
		}

		return null;
	}

	private void checkGDrive() {

		if (CustomerApp.mbDebug) {
			Logger.i(TAG, "[checkGDrive] start ==== ");
		}
		
		// Reuses the static client if one exists. It is null on the first call or after an account
		// change, and then it is built from mCredential, which must already hold the selected
		// account.
		if (SettingActivity.mService == null) {

			SettingActivity.mService = getDriveService(mCredential);

		}

		makeServerPath(); // mstrDBPathGDrive, mstRecPathGDrive

		// The Drive call runs on a new thread because network I/O on the main thread is not
		// allowed. Each outcome is handed back through mHandler, which runs on the main thread.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				if (CustomerApp.mbDebug) {
					Logger.i(TAG, "[checkGDrive][run] start !! ");
				}

				// Taken from the handler's message pool. Each path below sends it once, except the
				// consent path, which instead starts the consent screen.
				Message msg = mHandler.obtainMessage();

				try {

					File folderDB = _isFolderExists(mstrDBPathGDrive);

					if (folderDB != null) {

						if (CustomerApp.mbDebug) {
							Logger.i(TAG, "[checkGDrive][run] Folder found : [title]="+ folderDB.getTitle()+ " [id]="+ folderDB.getId());
						}

						// -- create query for selecting files in folderDB
						String strTargetQ = "'"	+ folderDB.getId() + "' in parents ";
						SettingActivity.mService.files().list().setQ(strTargetQ);
					} else {
						if (CustomerApp.mbDebug) {
							Logger.e(TAG, "[checkGDrive][run] folder not found : " + mstrDBPathGDrive);
						}
						msg.arg1 = ERR_FIND_SERVER_FOLDER;
						mHandler.sendMessage(msg);
						return;
					}

				} catch (UserRecoverableAuthIOException authEx) {
					if (CustomerApp.mbDebug) {
						Logger.e(TAG, "[checkGDrive][run] Fail auth for accessing gdrive : "+ authEx.toString());
					}
					
					// The exception carries the consent screen's intent. onActivityResult's
					// REQUEST_AUTHORIZATION case then saves the account and starts the backup on
					// OK, or reopens the chooser otherwise.
					SettingActivity.this.startActivityForResult(authEx.getIntent(), REQUEST_AUTHORIZATION);
					return;
				}
				catch (Exception e) {
					if (CustomerApp.mbDebug) {
						Logger.e(TAG, "[checkGDrive][run] Error in _isFolderExists(mstrDBPathGDrive) mnRetoreRetryCnt=" + mnRetoreRetryCnt + " " + e.toString());
					}
					
					// Marks the failure as a normal-mode check, so mHandler retries through
					// checkGDrive rather than the 3G/4G variant.
					mbIam3G4GCall = false;
					
					msg.arg1 = ERR_TRY_CATCHES;
					mHandler.sendMessage(msg);
					return;
				}

				// The folder was found. mHandler will store mAccountName as the Google ID and
				// start the backup service.
				mbIam3G4GCall = false;
				msg.arg1 = PROCESS_SUCCESS;
				mHandler.sendMessage(msg);

			} // end of run
		});

		t.start();

		if (CustomerApp.mbDebug) {
			Logger.i(TAG, "[checkGDrive] Finish ==== ");
		}

	}

	
	/**
	 * Same folder check as checkGDrive, but each outcome sets mbIam3G4GCall to true. Its retries
	 * loop back here, and on success mHandler only shows the cellular dialog instead of starting
	 * the backup.
	 */
	private void checkGDriveFor3G_4G() {

		if (CustomerApp.mbDebug) {
			Logger.i(TAG, "[checkGDriveFor3G_4G] start ==== ");
		}
		
		if (SettingActivity.mService == null) {

			SettingActivity.mService = getDriveService(mCredential);

		}

		makeServerPath(); // mstrDBPathGDrive, mstRecPathGDrive

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				if (CustomerApp.mbDebug) {
					Logger.i(TAG, "[checkGDriveFor3G_4G][run] start !! ");
				}

				Message msg = mHandler.obtainMessage();

				try {

					File folderDB = _isFolderExists(mstrDBPathGDrive);

					if (folderDB != null) {

						if (CustomerApp.mbDebug) {
							Logger.i(TAG, "[checkGDriveFor3G_4G][run] Folder found : [title]="+ folderDB.getTitle()+ " [id]="+ folderDB.getId());
						}

						// -- create query for selecting files in folderDB
						String strTargetQ = "'"	+ folderDB.getId() + "' in parents ";
						SettingActivity.mService.files().list().setQ(strTargetQ);
					} else {
						if (CustomerApp.mbDebug) {
							Logger.e(TAG, "[checkGDriveFor3G_4G][run] folder not found : " + mstrDBPathGDrive);
						}
						msg.arg1 = ERR_FIND_SERVER_FOLDER;
						mHandler.sendMessage(msg);
						return;
					}

				} catch (UserRecoverableAuthIOException authEx) {
					if (CustomerApp.mbDebug) {
						Logger.e(TAG, "[checkGDriveFor3G_4G][run] Fail auth for accessing gdrive : "+ authEx.toString());
					}
					
					SettingActivity.this.startActivityForResult(authEx.getIntent(), REQUEST_AUTHORIZATION);
					return;
				}
				catch (Exception e) {
					if (CustomerApp.mbDebug) {
						Logger.e(TAG, "[checkGDriveFor3G_4G][run] Error in _isFolderExists(mstrDBPathGDrive) mnRetoreRetryCnt=" + mnRetoreRetryCnt + " " + e.toString());
					}
					
					// Keeps a failed check in 3G/4G mode so mHandler's retry calls this method
					// again.
					mbIam3G4GCall = true;
					msg.arg1 = ERR_TRY_CATCHES;
					mHandler.sendMessage(msg);
					return;
				}

				mbIam3G4GCall = true;
				msg.arg1 = PROCESS_SUCCESS;
				mHandler.sendMessage(msg);

			} // end of run
		});

		t.start();

		if (CustomerApp.mbDebug) {
			Logger.i(TAG, "[checkGDriveFor3G_4G] Finish ==== ");
		}

	}
	
	
	
	@Override
	public void onBackPressed() {

		if (CustomerApp.mbDebug) {
			Logger.d(TAG, "[onBackPressed] called!!===== ");
		}

		mbBackPressed = true;

		super.onBackPressed();
	}

	/**
	 * Only sends analytics: "on" when the Facebook session opens and "off" when it closes. Other
	 * states, such as opening, send nothing.
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// -- send tracker
		Tracker t = ((CustomerApp) mActivity.getApplication())
				.getTracker(CustomerApp.TrackerName.APP_TRACKER);

		if (state.equals(SessionState.OPENED)) {
			t.send(new HitBuilders.EventBuilder().setCategory("Setting")
					.setAction("on").setLabel("sign_in_facebook").build());

			if (CustomerApp.mbDebug) {
				Logger.i(TAG, "[onSessionStateChange] SessionState.OPENED ! ======== ");
			}

		} else if (state.isClosed()) {
			// -- log out
			if (CustomerApp.mbDebug) {
				Logger.i(TAG, "[onSessionStateChange] SessionState.CLOSED ! ======== ");
			}
			t.send(new HitBuilders.EventBuilder().setCategory("Setting")
					.setAction("off").setLabel("sign_in_facebook").build());
		}

	}

	/**
	 * The action bar's up/home item is handled exactly like the Back key. True is returned for
	 * every item, so no item is passed on for further handling.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:

			if (CustomerApp.mbDebug) {
				Logger.i(TAG, "[onMenuItemSelected] R.id.home ========");
			}

			onBackPressed();
			break;

		default:

			break;
		}
		return true;
	}

	/**
	 * Scans all running services for GDriveService by class name. onResume uses the result to tell
	 * whether a stored "backup in progress" flag still has a live service behind it.
	 */
	private boolean isMyServiceRunning() {

		if (CustomerApp.mbDebug) {
			Logger.i(TAG, "[isMyServiceRunning] ======== start ! ======== ");
		}

	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

	    	if (CustomerApp.mbDebug) {
	    		Logger.i(TAG, "[isMyServiceRunning] service name = " + service.service.getClassName() );
	    	}

	        if (GDriveService.class.getName().equals(service.service.getClassName())) {

	    		if (CustomerApp.mbDebug) {
	    			Logger.i(TAG, "[isMyServiceRunning] ======== finish(found) ! ======== : name = " + service.service.getClassName());
	    		}
	        	
	            return true;
	        }
	        
	    }

	    if (CustomerApp.mbDebug) {
	    	Logger.i(TAG, "[isMyServiceRunning] ======== finish(fail) ! ======== ");
	    }
	    
	    return false;
	}	
	
	/**
	 * Order matters: the theme is set before super.onCreate, and the views are looked up before
	 * setListener wires them. Listeners only touch mDbOpenHelper and mActivity when clicked, so
	 * setting both later in this method is enough.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		if (CustomerApp.mbDebug) {
			Logger.i(TAG, "[onCreate] ======== start ! ======== ");
		}
		
		setTheme(THEME);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_activity);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		ActionBar bar;
		bar = getSupportActionBar();
		// -- get color
		int iColor = Color.parseColor("#33b5e5");
		// -- define ui
		bar.setBackgroundDrawable(new ColorDrawable(iColor));
		bar.setIcon(R.drawable.ic_home2);

		this.setTitle(R.string.setting_main_title);

		// --- initialize objects

		// -- sec 1
		cbSec1Set1 = (Button) findViewById(R.id.cb_sec1_set1);
		cbSec1Set2 = (Button) findViewById(R.id.cb_sec1_set2);
		cbSec1Set3 = (Button) findViewById(R.id.cb_sec1_set3);

		// -- sec 3
		cbSec3Set1 = (Button) findViewById(R.id.cb_sec3_set1);

		// -- sec 4
		cbSec4Set1 = (Button) findViewById(R.id.cb_sec4_set1);

		cbSec5Set2 = (Button) findViewById(R.id.cb_sec5_set2);
		cbHideCallHistory = (Button) findViewById(R.id.cb_setting_hide);
		btBackupServer = (Button) findViewById(R.id.cb_sec5_set1);
		tvBackupDate = (TextView) findViewById(R.id.tv_set5_backupdate);
		progressbar = (ProgressBar) findViewById(R.id.progressBar_back);
		// Hidden until onResume decides from the stored backup state whether a backup is running.
		progressbar.setVisibility(View.INVISIBLE);
		

		cbPopup = (Button) findViewById(R.id.cb_setting_popup);
		cbEdit = (Button) findViewById(R.id.cb_setting_edit);
		cbReg = (Button) findViewById(R.id.cb_setting_reg);

		etServAddr = (EditText) findViewById(R.id.et_setting_server_addr);
		btNowSync = (Button) findViewById(R.id.bt_setting_sync);
		btBack = (Button) findViewById(R.id.bt_setting_back);
		tvSyncDate = (TextView) findViewById(R.id.tv_setting_sync_contents);
		btLogout = (Button) findViewById(R.id.bt_setting_logout);

		// --- add facebook button
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		bt_FBLogin = (LoginButton) findViewById(R.id.FBLoginButton2);
		// Makes the Facebook login button use the SDK's web dialog instead of single sign-on
		// through the Facebook app.
		bt_FBLogin.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);

		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			// -- logged in
			if (CustomerApp.mbDebug) {
				Logger.i(TAG, "[onCreate] facebook session is opened!! ");
			}
		}

		// -- set listener
		setListener();
		// --- initialize db
		onInit();

		// -- send tracker
		mActivity = this;
		Tracker t = ((CustomerApp) mActivity.getApplication())
				.getTracker(CustomerApp.TrackerName.APP_TRACKER);
		t.setScreenName("Setting");
		t.send(new HitBuilders.AppViewBuilder().setNewSession().build());
		if (CustomerApp.mbDebug) {
			Logger.i(TAG, "[onCreate] ======== finish ! ======== ");
		}
		
	}

	/**
	 * Re-registers the broadcast receiver and fills missing defaults in the settings row. It
	 * redraws the toggles and rebuilds the backup area from stored preferences, so the screen
	 * reflects a backup that started before the activity was recreated.
	 */
	@Override
	protected void onResume() {

		if (CustomerApp.mbDebug) {
			Logger.i(TAG, "[onResume] ======== start ! ======== ");
		}

		if (mReceiver == null) {
			mReceiver = new NotiSyncComplete();
		}
		this.registerReceiver(mReceiver, new IntentFilter(
				"network_exception"));
		this.registerReceiver(mReceiver, new IntentFilter(
				"com.prilarex.action.syncUpload.complete"));
		m_registrFlag = true;

		SettingData data = mDbOpenHelper.getSetting();
		if (CustomerApp.mbDebug) {
			Logger.i(TAG, "[onResume] data.sec5_set2= " + data.sec5_set2);
		}
		// updateSetting calls equalsIgnoreCase on these fields, so a null would throw. The row is
		// given "N" for mobile-data backup and "Y" for hide-history before display.
		if (data.sec5_set2 == null) {
			// -- db setting
			data.sec5_set2 = "N";
			data.hide_history = "Y";
			mDbOpenHelper.updateSetting(data);
		}
		if (data.hide_history == null) {
			data.hide_history = "Y";
			mDbOpenHelper.updateSetting(data);
		}
		// -- display db
		updateSetting(data);

		// If the service is not running, a leftover in-progress flag (for example, after the
		// process was killed) is cleared so the screen does not stay stuck showing progress.
		if (!isMyServiceRunning()) {
			CommonPrefs.saveGDriveUpdateProcessSet(getApplicationContext(), false);
			if (CustomerApp.mbDebug) {
				Logger.i(TAG, "[onResume] isMyServiceRunning() == false : 서비스가 안돌고 있음... ");
			}
		}
		
		checkNetwork();

		// Example: a backup was started and the service is still running, so the flag is true and
		// mnIsUpdate becomes 2, which shows the progress bar and hides the backup button.
		boolean bRet = CommonPrefs.getGDriveUpdateProcessSet(getApplicationContext());
		if (bRet)
		{
			mnIsUpdate = 2;
		} else {
			mnIsUpdate = 0;
		}
		
		mstrGoogleID = CommonPrefs.GetGoogleId(getApplicationContext());
		if (CustomerApp.mbDebug) {
			Logger.i(TAG, "[onResume] mstrGoogleID : " + mstrGoogleID);
		}
		
		if (CustomerApp.mbDebug) {
			Logger.i(TAG, "[onResume] mnIsUpdate : " + mnIsUpdate);
		}

		
		if (mnIsUpdate == 2) {
			progressbar.setVisibility(View.VISIBLE);
			tvBackupDate.setText(R.string.setting_update_process);
			btBackupServer.setEnabled(false);
			btBackupServer.setVisibility(View.GONE);
		} else if (mnIsUpdate == 3){
			tvBackupDate.setText(R.string.setting_update_fail);
		} else {
			String strDate = CommonPrefs.GetGDriveUpdate(getApplicationContext());
			if (strDate == null || strDate.isEmpty()) {
				tvBackupDate.setText(R.string.setting_update_date);
			} else {
				// The stored date uses the "yyyyMMddHHmmss" layout and is reformatted to
				// "yyyy.MM.dd HH:mm" under the bracketed account name.
				tvBackupDate.setText("[" + mstrGoogleID + "]\n" + CommonUtil.formattedDate(strDate, "yyyyMMddHHmmss", "yyyy.MM.dd HH:mm"));
			}
			progressbar.setVisibility(View.INVISIBLE);
			btBackupServer.setEnabled(true);
			btBackupServer.setVisibility(View.VISIBLE);
		}
		
		if (mActivity == null) {
			mActivity = this;
		}

		super.onResume();

		uiHelper.onResume();

		if (CustomerApp.mbDebug) {
			Logger.i(TAG, "[onResume] ======== finish ! ======== ");
		}
		
	}

	/**
	 * Unregisters only when onResume registered the receiver. It then copies the server address,
	 * which the TextWatcher saves to CommonPrefs on every edit, into the database row.
	 */
	@Override
	protected void onPause() {
		if (mReceiver != null && m_registrFlag == true) {
			this.unregisterReceiver(mReceiver);
			m_registrFlag = false;
		}
		// -- get server ip
		SettingData data = mDbOpenHelper.getSetting();
		data.server_ip = CommonPrefs.GetServerIp(getApplicationContext());
		mDbOpenHelper.updateSetting(data);

		super.onPause();

		uiHelper.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);

	}

	private void setListener() {

		// --- set server listener
		etServAddr.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, so CommonPrefs always holds the field's current text,
				// including partial input.
				CommonPrefs.saveServerIp(getApplicationContext(),
						s.toString());
			}
		});

		// -- checked box listener

		mCbListenr = new View.OnClickListener() {
			// One listener serves all toggles. Each click reads a fresh row, flips the field
			// matching the clicked view's id, then saves it to the database, copies it to
			// CommonPrefs and redraws. Any value other than a case-insensitive "Y" flips to "Y";
			// for example, "y" becomes "N" and "N" becomes "Y".
			@Override
			public void onClick(View buttonView) {
				SettingData setData = mDbOpenHelper.getSetting();
				// -- get tracker
				Tracker t = ((CustomerApp) mActivity.getApplication())
						.getTracker(CustomerApp.TrackerName.APP_TRACKER);
				switch (buttonView.getId()) {

				// Shown-call-info toggle; like most cases, it mirrors the new value in the
				// button's selected state and sends an on/off analytics event.
				case R.id.cb_sec1_set1:
					// -- toggle Y/N
					if (setData.view.equalsIgnoreCase("Y")) {
						setData.view = "N";
						buttonView.setSelected(false);
						t.send(new HitBuilders.EventBuilder()
								.setCategory("Setting").setAction("off")
								.setLabel("show_incomming_call_info").build());
					} else /* N */{
						setData.view = "Y";
						buttonView.setSelected(true);
						t.send(new HitBuilders.EventBuilder()
								.setCategory("Setting").setAction("on")
								.setLabel("show_incomming_call_info").build());
					}
					break;
				case R.id.cb_sec1_set2:
					// -- toggle Y/N
					if (setData.sec1_set2.equalsIgnoreCase("Y")) {
						setData.sec1_set2 = "N";
						buttonView.setSelected(false);
						t.send(new HitBuilders.EventBuilder()
								.setCategory("Setting").setAction("off")
								.setLabel("search_unknown_phone").build());
					} else /* N */{
						setData.sec1_set2 = "Y";
						buttonView.setSelected(true);
						t.send(new HitBuilders.EventBuilder()
								.setCategory("Setting").setAction("on")
								.setLabel("search_unknown_phone").build());
					}
					break;
				case R.id.cb_sec1_set3:
					// -- toggle Y/N
					if (setData.sec1_set3.equalsIgnoreCase("Y")) {
						setData.sec1_set3 = "N";
						buttonView.setSelected(false);
						t.send(new HitBuilders.EventBuilder()
								.setCategory("Setting").setAction("off")
								.setLabel("show_outcomming_call_info").build());
					} else /* N */{
						setData.sec1_set3 = "Y";
						buttonView.setSelected(true);
						t.send(new HitBuilders.EventBuilder()
								.setCategory("Setting").setAction("on")
								.setLabel("show_outcomming_call_info").build());
					}
					break;
				case R.id.cb_setting_popup:
					// -- toggle Y/N
					if (setData.edit_pupup.equalsIgnoreCase("Y")) {
						setData.edit_pupup = "N";
						buttonView.setSelected(false);
					} else /* N */{
						setData.edit_pupup = "Y";
						buttonView.setSelected(true);
					}
					break;

				case R.id.cb_setting_edit:
					// -- toggle Y/N
					if (setData.edit.equalsIgnoreCase("Y")) {
						setData.edit = "N";
						buttonView.setSelected(false);
						t.send(new HitBuilders.EventBuilder()
								.setCategory("Setting").setAction("off")
								.setLabel("show_callnote_for_contact").build());
					} else /* N */{
						setData.edit = "Y";
						buttonView.setSelected(true);
						t.send(new HitBuilders.EventBuilder()
								.setCategory("Setting").setAction("on")
								.setLabel("show_callnote_for_contact").build());
					}
					break;
				case R.id.cb_setting_reg:
					// -- toggle Y/N
					if (setData.not_reg_client.equalsIgnoreCase("Y")) {
						setData.not_reg_client = "N";
						buttonView.setSelected(false);
						t.send(new HitBuilders.EventBuilder()
								.setCategory("Setting").setAction("off")
								.setLabel("show_callnote_for_unknown").build());
					} else /* N */{
						setData.not_reg_client = "Y";
						buttonView.setSelected(true);
						t.send(new HitBuilders.EventBuilder()
								.setCategory("Setting").setAction("on")
								.setLabel("show_callnote_for_unknown").build());
					}
					break;
				case R.id.cb_setting_hide:
					// -- toggle Y/N
					if (setData.hide_history.equalsIgnoreCase("Y")) {
						setData.hide_history = "N";
						buttonView.setSelected(false);
						t.send(new HitBuilders.EventBuilder()
								.setCategory("Setting").setAction("off")
								.setLabel("hide_history").build());
					} else /* N */{
						setData.hide_history = "Y";
						buttonView.setSelected(true);
						t.send(new HitBuilders.EventBuilder()
								.setCategory("Setting").setAction("on")
								.setLabel("hide_history").build());
					}
					break;
				// Clears the stored login fields to empty strings and opens LoginActivity. Because
				// it falls through to the shared save below, the unchanged row is still written.
				case R.id.bt_setting_logout:
					// -- web site logout
					CommonPrefs.saveUserId(getApplicationContext(), "");
					CommonPrefs.saveUserPwd(getApplicationContext(), "");
					CommonPrefs.saveCompanyCode(getApplicationContext(), "");
					
					Intent intent = new Intent(SettingActivity.this,
							LoginActivity.class);
					startActivity(intent);
					break;
				case R.id.cb_sec3_set1:
					if (setData.sec3_set1.equalsIgnoreCase("Y")) {
						setData.sec3_set1 = "N";
						buttonView.setSelected(false);
					} else /* N */{
						setData.sec3_set1 = "Y";
						buttonView.setSelected(true);
					}
					break;
				case R.id.cb_sec4_set1:
					if (setData.sec4_set1.equalsIgnoreCase("Y")) {
						setData.sec4_set1 = "N";
						buttonView.setSelected(false);
					} else /* N */{
						setData.sec4_set1 = "Y";
						buttonView.setSelected(true);
					}
					break;
				case R.id.cb_sec5_set2:
					if (setData.sec5_set2.equalsIgnoreCase("Y")) {
						setData.sec5_set2 = "N";
						buttonView.setSelected(false);
					} else /* N */{
						setData.sec5_set2 = "Y";
						buttonView.setSelected(true);
					}
					break;

				default:
					break;
				}
				// Database first, then CommonPrefs, then the UI, so other readers of CommonPrefs,
				// such as the backup button's mobile-data check, see the new value.
				mDbOpenHelper.updateSetting(setData);
				// -- for listener
				LoadSetting(setData);
				// -- for display
				updateSetting(setData);
			}
		};

		// -- set view listener
		cbSec1Set1.setOnClickListener(mCbListenr);
		cbSec1Set2.setOnClickListener(mCbListenr);
		cbSec1Set3.setOnClickListener(mCbListenr);
		// -- sec3
		cbSec3Set1.setOnClickListener(mCbListenr);
		// -- sec4
		cbSec4Set1.setOnClickListener(mCbListenr);

		cbSec5Set2.setOnClickListener(mCbListenr);
		cbHideCallHistory.setOnClickListener(mCbListenr);

		cbPopup.setOnClickListener(mCbListenr);
		cbEdit.setOnClickListener(mCbListenr);
		cbReg.setOnClickListener(mCbListenr);
		btLogout.setOnClickListener(mCbListenr);

		btNowSync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Chooses the route from the mobile-data preference. With "Y", it backs up over Wi-Fi if
		// connected, warns if neither network is available, and otherwise backs up over mobile
		// data. With anything else, it backs up only over Wi-Fi and shows the Wi-Fi warning if
		// Wi-Fi is off.
		btBackupServer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CustomerApp.mbDebug) {
					Logger.i(TAG, "[btBackupServer.setOnClickListener] call backup service!!!!! ============");
				}
				
				Context context = SettingActivity.this.getApplicationContext();
				String strDataNetworkUse = CommonPrefs.getSettingSec5Set2(context);
				
				// The mobile NetworkInfo is null-checked before use because the connectivity
				// service returns null for a network type the device lacks.
				ConnectivityManager connec =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	
				if (CustomerApp.mbDebug) {
					Logger.i(TAG, "[btBackupServer.setOnClickListener]  wifi.isConnected()=" + wifi.isConnected() + " mobile.isConneted() = " + (mobile != null && mobile.isConnected()) + "strDataNetworkUse=" + strDataNetworkUse);
				}
			
				if (strDataNetworkUse.equalsIgnoreCase("Y")) {
					
					if (wifi.isConnected()) {
						if (CustomerApp.mbDebug) {
							Logger.i(TAG, "[btBackupServer.setOnClickListener] 3g/4g설정 켜져 있음. wi-fi를 통해서 백업을 시작한다.... ");
						}
						
						ProcessBackup();
					
					} else if (mobile == null || !mobile.isConnected()) {
						
						if (CustomerApp.mbDebug) {
							Logger.i(TAG, "[btBackupServer.setOnClickListener] 3g/4g설정 켜져 있음. 3g/4g 폰꺼져 있음. wi-fi 폰 꺼져 있음 ");
						}
						celluar_message();
						
					} else{
						
						if (CustomerApp.mbDebug) {
							Logger.i(TAG, "[btBackupServer.setOnClickListener] 3g/4g를 통해서 백업을 시작한다.... ");
						}
						
						ProcessBackup();
					}

				} else {
					if (wifi.isConnected()) {
					
						if (CustomerApp.mbDebug) {
							Logger.i(TAG, "[btBackupServer.setOnClickListener] wi-fi를 통해서 백업을 시작한다(설정에는 3G/4G네트웍을 이용 선택안함....) ");
						}
						
						ProcessBackup();
					
					} else {
						
						if (CustomerApp.mbDebug) {
							Logger.i(TAG, "[btBackupServer.setOnClickListener] wi-fi 폰 꺼져 있음.. (설정에는 3G/4G네트웍을 이용 선택안함....) ");
						}
						
						wifi_message();
						
					}
					
				}

			}
		});
	}
	

	/**
	 * Informational dialog whose only button dismisses it. It is shown when neither network is
	 * available, and on success of a check in 3G/4G mode.
	 */
	void celluar_message() {
		int THEME = R.style.Theme_Sherlock_Light_DarkActionBar;
		ContextThemeWrapper ctw = new ContextThemeWrapper(this, THEME);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
		
		alert.setPositiveButton(R.string.setting_3g4gnetwork_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		alert.setMessage(R.string.setting_3g4g_diconnected);
		alert.show();						
	}
	
	/**
	 * Informational dialog shown when only Wi-Fi is allowed for backup and Wi-Fi is not connected.
	 */
	void wifi_message() {
		int THEME = R.style.Theme_Sherlock_Light_DarkActionBar;
		ContextThemeWrapper ctw = new ContextThemeWrapper(this, THEME);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
		
		alert.setPositiveButton(R.string.setting_3g4gnetwork_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		alert.setMessage(R.string.setting_Wi_Fi_diconnected);
		alert.show();						
	}	

	
	/**
	 * Confirmation dialog for backing up over mobile data: "yes" runs ProcessBackup and "no"
	 * cancels. setCancelable(false) means Back or an outside tap cannot dismiss it without a
	 * choice.
	 */
	void backup_3g4g_message() {
		int THEME = R.style.Theme_Sherlock_Light_DarkActionBar;
		ContextThemeWrapper ctw = new ContextThemeWrapper(this, THEME);
		
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(ctw);
		alt_bld.setMessage(R.string.setting_3g4gnetwork)
				.setCancelable(false)
				.setPositiveButton(R.string.setting_3g4gnetwork_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								if (CustomerApp.mbDebug) {
									Logger.i(TAG, "[backup_3g4g_message] click yes : 3G/4G 네트웍을 통해서 백업한다....");
								}

								ProcessBackup();
							}
						})
				.setNegativeButton(R.string.setting_3g4gnetwork_no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								if (CustomerApp.mbDebug) {
									Logger.i(TAG, "[backup_3g4g_message] click yes : 3G/4G 네트웍을 통해서 백업하지 않는다...");
								}

								dialog.cancel();
								
							}
						});
		AlertDialog alert = alt_bld.create();
		// Title for AlertDialog
		alert.setTitle(R.string.setting_3g4gnetwork_title);
		// Icon for AlertDialog
		alert.setIcon(R.drawable.icon);
		alert.show();
	}
	
	/**
	 * Refreshes mstrGoogleID from CommonPrefs and returns true only when it is non-null and
	 * non-empty.
	 */
	boolean checkGoogleID() {
		
		boolean bRet = false;
		
		mstrGoogleID = CommonPrefs.GetGoogleId(getApplicationContext());
		if (CustomerApp.mbDebug) {
			Logger.i(TAG, "[onResume] mstrGoogleID : " + mstrGoogleID);
		}

		if ((mstrGoogleID != null) && (!mstrGoogleID.isEmpty()))
			return true;
		
		return bRet;
	}

	/**
	 * Puts the screen into the in-progress state and sends the analytics event. It persists the
	 * in-progress flag, then starts GDriveService with the "BackUp" extra. The result arrives
	 * later as a broadcast handled by NotiSyncComplete.
	 */
	void ProcessBackupNew() {
		
		Tracker t = ((CustomerApp) mActivity.getApplication()).getTracker(CustomerApp.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory("Setting")
				.setAction("on").setLabel("bcakup_data").build());
		progressbar.setVisibility(View.VISIBLE);
		btBackupServer.setEnabled(false);
		btBackupServer.setVisibility(View.GONE);
		mnIsUpdate = 2;
		if (CustomerApp.mbDebug) {
			Logger.i(TAG, "[ProcessBackupNew] mnIsUpdate : " + mnIsUpdate);
		}
		tvBackupDate.setText(R.string.setting_update_process);
		
		// Persisted so onResume can restore the in-progress display after the activity is
		// recreated while the service is still working.
		CommonPrefs.saveGDriveUpdateProcessSet(getApplicationContext(), true);
		Intent callIntent = new Intent(this, GDriveService.class);
		callIntent.putExtra("BackupOrRetore", "BackUp");
		startService(callIntent);
		
	}
	
	/**
	 * Entry point for every backup route. With a stored Google ID it starts the service directly;
	 * otherwise it opens the account chooser, and the rest of the flow continues in
	 * onActivityResult.
	 */
	void ProcessBackup() {
		
		if (!checkGoogleID()) {
			
			try {

				// The credential asks only for Drive's app-data scope. It is kept in mCredential
				// because onActivityResult and checkGDrive depend on it after the chooser returns.
				mCredential = GoogleAccountCredential.usingOAuth2(this,
						Arrays.asList(new String[] { "https://www.googleapis.com/auth/drive.appdata" }));
				startActivityForResult(mCredential.newChooseAccountIntent(),REQUEST_ACCOUNT_PICKER);
				return;

			}

			catch (Exception e) {
				// If the credential or chooser intent cannot be created, the whole settings screen
				// is closed.
				finish();
				return;
			}  // end of catch(Exception) 

		}
		
		ProcessBackupNew();
	}

	/**
	 * Forwards every result to the Facebook helper first so its login results are processed. It
	 * then handles the Google account chooser and consent results that drive the backup flow.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case REQUEST_ACCOUNT_PICKER:
			if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				if (accountName != null) {
					if (CustomerApp.mbDebug) {
						Logger.i(TAG, "[onActivityResult] case REQUEST_ACCOUNT_PICKER : accountName =" + accountName + " resultCode= " + resultCode);
					}
					
					mAccountName = accountName;
					
					mCredential.setSelectedAccountName(mAccountName);
					// Drops the cached client so checkGDrive builds a new one for the chosen
					// account.
					SettingActivity.mService = null;
					
					checkGDrive();
				} 
				
			} else {
				
				// On cancellation or a missing result, the stored Google ID is cleared, so the
				// next backup click opens the chooser again.
				CommonPrefs.saveGoogleId(getApplicationContext(), "");
				
				if (CustomerApp.mbDebug) {
					Logger.i(TAG, "[onActivityResult] case REQUEST_ACCOUNT_PICKER(etc) : accountName =" + mAccountName + " resultCode= " + resultCode);
				}
			}

			break;

		case REQUEST_AUTHORIZATION:
			if (resultCode == Activity.RESULT_OK) {

				if (CustomerApp.mbDebug) {			
					Logger.i(TAG, "[onActivityResult] case REQUEST_AUTHORIZATION: resultCode == Activity.RESULT_OK ");
				}
				
				// Consent granted: the account picked earlier is stored so later backups skip the
				// chooser. mAccountName must still hold the chooser's result at this point.
				CommonPrefs.saveGoogleId(getApplicationContext(), mAccountName);
				
				mCredential.setSelectedAccountName(mAccountName);
				ProcessBackupNew();
			} else {
				if (CustomerApp.mbDebug) {	
					Logger.i(TAG, "[onActivityResult] case REQUEST_AUTHORIZATION: resultCode != Activity.RESULT_OK ");
				}
				// Consent refused: the chooser reopens with the same credential, so the flow
				// restarts at REQUEST_ACCOUNT_PICKER.
				startActivityForResult(mCredential.newChooseAccountIntent(),REQUEST_ACCOUNT_PICKER);
			}

			break;

		// Only a cancel result gets feedback, as a short toast; other results are ignored.
		case REQUEST_CODE_RECOVER_PLAY_SERVICES:
			if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(this, getString(R.string.gdrivebackup_msg_restart), Toast.LENGTH_SHORT).show();
			}

			break;

		} // case문 끝
		

	}  // 함수 끝

	/**
	 * Copies every field of the row into CommonPrefs, one setter per field. Code that reads the
	 * preferences instead of the database, such as the backup button's mobile-data check, depends
	 * on this copy being refreshed after each change.
	 */
	private void LoadSetting(SettingData settingData) {
		Context context = getApplicationContext();
		// -- section 1
		CommonPrefs.saveSettingView(context, settingData.view);
		CommonPrefs.saveSettingPopup(context, settingData.edit_pupup);
		CommonPrefs.saveSettingEdit(context, settingData.edit);
		CommonPrefs.saveSettingNotReg(context, settingData.not_reg_client);
		// -- section 1
		CommonPrefs.saveSettingSec1Set2(context, settingData.sec1_set2);
		CommonPrefs.saveSettingSec1Set3(context, settingData.sec1_set3);
		// -- section 3
		CommonPrefs.saveSettingSec3Set1(context, settingData.sec3_set1);
		// -- section 4
		CommonPrefs.saveSettingSec4Set1(context, settingData.sec4_set1);
		// -- section 5
		CommonPrefs.saveSettingSec5Set2(context, settingData.sec5_set2);

		CommonPrefs.saveSettingHideHistory(context, settingData.hide_history);
	}

	/**
	 * Obtains the shared DbOpenHelper instance that every settings read and write in this class
	 * uses; the isCompany branches only log.
	 */
	private void onInit() {

		if (CustomerApp.mbDebug) {
			Logger.d(TAG, "[onInit] start ============ ");
		}

		// -- db
		mDbOpenHelper = DbOpenHelper.getInstance(getApplicationContext());

		if (CustomerApp.isCompany) {
			if (CustomerApp.mbDebug) {
				Logger.d(TAG, "[onInit] CustomerApp.isCompany = true !!!!");
			}
		} else {
			if (CustomerApp.mbDebug) {
				Logger.d(TAG, "[onInit] CustomerApp.isCompany = false !!!!");		
			}
		}

		if (CustomerApp.mbDebug) {
			Logger.d(TAG, "[onInit] finsih ============ ");
		}

	}

	/**
	 * Draws each flag as the selected state of its button, where only a case-insensitive "Y"
	 * counts as selected. Every field compared here must be non-null, or equalsIgnoreCase throws.
	 */
	private void updateSetting(SettingData data) {
		// -- for section 1

		if (data.view.equalsIgnoreCase("Y")) {
			cbSec1Set1.setSelected(true);
		} else {
			cbSec1Set1.setSelected(false);
			
		}

		if (data.sec1_set2.equalsIgnoreCase("Y")) {
			cbSec1Set2.setSelected(true);
		} else {
			cbSec1Set2.setSelected(false);
		}

		if (data.sec1_set3.equalsIgnoreCase("Y")) {
			cbSec1Set3.setSelected(true);
		} else {
			cbSec1Set3.setSelected(false);
		}

		// -- for section 3
		if (data.sec3_set1.equalsIgnoreCase("Y")) {
			cbSec3Set1.setSelected(true);
		} else {
			cbSec3Set1.setSelected(false);
		}

		// -- for section 4
		if (data.sec4_set1.equalsIgnoreCase("Y")) {
			cbSec4Set1.setSelected(true);
		} else {
			cbSec4Set1.setSelected(false);
		}

		// -- for section 5
		if (data.sec5_set2.equalsIgnoreCase("Y")) {
			cbSec5Set2.setSelected(true);
		} else {
			cbSec5Set2.setSelected(false);
		}

		// -- hide call history
		if (data.hide_history.equalsIgnoreCase("Y")) {
			cbHideCallHistory.setSelected(true);
		} else {
			cbHideCallHistory.setSelected(false);
		}

		if (data.edit_pupup.equalsIgnoreCase("Y")) {
			cbPopup.setSelected(true);
		} else {
			cbPopup.setSelected(false);
		}

		if (data.edit.equalsIgnoreCase("Y")) {
			cbEdit.setSelected(true);
		} else {
			cbEdit.setSelected(false);
		}

		if (data.not_reg_client.equalsIgnoreCase("Y")) {
			cbReg.setSelected(true);
		} else {
			cbReg.setSelected(false);
		}

		// Setting this text also fires the TextWatcher, which writes the same address back to
		// CommonPrefs.
		if (!StringUtil.isNull(data.server_ip)) {
			etServAddr.setText(data.server_ip);
		}

		// The last sync time is stored as "yyyyMMddHHmmss" and inserted, reformatted, into a
		// format string resource; without one, a fixed string resource is shown.
		String lastUpdateDate = CommonPrefs
				.GetLastUpdate(getApplicationContext());
		if (!StringUtil.isNull(lastUpdateDate)) {
			tvSyncDate.setText(String.format(
					getString(R.string.setting_sync_time_format),
					CommonUtil.formattedDate(lastUpdateDate, "yyyyMMddHHmmss",
							"yyyy.MM.dd HH:mm")));
		} else {
			tvSyncDate.setText(getString(R.string.setting_sync_time));
		}
	}
	
	/**
	 * Receives the two broadcasts registered in onResume. On the upload-complete action it records
	 * the current time as the backup date before updating the screen with type 2; on
	 * "network_exception" it uses type 3.
	 */
	private class NotiSyncComplete extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equalsIgnoreCase("com.prilarex.action.syncUpload.complete")) {
				if (CustomerApp.mbDebug) {
					Logger.i(TAG, "[NotiSyncComplete.onReceive] CommonConst.Action.SYNC_COMPLETE_UPLOAD ========");
				}
				
				CommonPrefs.saveGDriveUpdate(getApplicationContext(), CommonUtil.getCurrentDateWithSec());
				
				setresult(2);
			} else if (action.equalsIgnoreCase("network_exception")) {
				if (CustomerApp.mbDebug) {
					Logger.i(TAG, "[NotiSyncComplete.onReceive] CommonConst.Action.NETWORK_EXCEPTION ========");
				}

				setresult(3);
			}
		}
	}
		
	/**
	 * Marks the activity result as OK for any type. Types 2 and 3 restore the backup button and
	 * hide the progress bar, showing either the new date or the failure text. The stored
	 * in-progress flag is not cleared here; onResume clears it once the service is no longer
	 * running.
	 */
	private void setresult(int type) {
		setResult(Activity.RESULT_OK);

		if (type == 2) {
			
			String strDate = CommonPrefs.GetGDriveUpdate(getApplicationContext());
			tvBackupDate.setText("[" + mstrGoogleID + "]\n" + CommonUtil.formattedDate(strDate, "yyyyMMddHHmmss", "yyyy.MM.dd HH:mm"));
			progressbar.setVisibility(View.INVISIBLE);
			btBackupServer.setEnabled(true);
			btBackupServer.setVisibility(View.VISIBLE);
			mnIsUpdate = 1; // 종결
			
			if (CustomerApp.mbDebug) {
				Logger.i(TAG, "[SYNC_COMPLETE_UPLOAD.setresult()] mnIsUpdate : " + mnIsUpdate);
			}

		} else if (type == 3) {
			progressbar.setVisibility(View.INVISIBLE);
			tvBackupDate.setText(R.string.setting_update_fail);
			btBackupServer.setEnabled(true);
			btBackupServer.setVisibility(View.VISIBLE);			
			mnIsUpdate = 3;
			if (CustomerApp.mbDebug) {
				Logger.i(TAG, "[NETWORKERROR.setresult()] mnIsUpdate : " + mnIsUpdate);
			}

		}
		
	} // end of function setresult

	/**
	 * Reads Wi-Fi and mobile connectivity and only logs them in debug builds; nothing is stored or
	 * returned.
	 */
	private void checkNetwork() {
		ConnectivityManager connec =  (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (CustomerApp.mbDebug) {
			Logger.i(TAG, "wifi.isConnected()=" + wifi.isConnected()
					+ " mobile.isConneted() = " + mobile.isConnected());
		}
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * update views and show dialogs posted by the worker threads.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.arg1) {

			// Example: the counter is 0, 1, then 2 on three failures, and each retry repeats the
			// check in the failing mode. On the fourth failure the error dialog appears; its
			// button closes the activity, and the stored Google ID is cleared so the next backup
			// asks for an account again.
			case ERR_TRY_CATCHES: {
				if ((mnRetoreRetryCnt < 3) && (mbIam3G4GCall == false)) {
					
					if (CustomerApp.mbDebug) {
						Logger.e(TAG, "[handleMessage] ERR_TRY_CATCHES ============== checkGDrive retry cnt=" + mnRetoreRetryCnt);
					}

					checkGDrive();
				} else if ((mnRetoreRetryCnt < 3) && (mbIam3G4GCall == true)) {
					checkGDriveFor3G_4G();
				}
				else {
					// error 메시지 표시
					if (CustomerApp.mbDebug) {
						Logger.e(TAG,"[handleMessage] ERR_TRY_CATCHES =============== get Message : PROCESS_FAIL!!!!!!. I will call FBLoginActivity.class ");
					}
					
					AlertDialog.Builder alert = new AlertDialog.Builder(
							SettingActivity.this);
					alert.setPositiveButton(getApplicationContext().getString(
							R.string.gdrivebackup_msg_network_yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();
								}
							});

					alert.setMessage(getApplicationContext().getString(
							R.string.gdrivebackup_msg_auth_error));
					alert.show();
					
					// Clearing the ID means ProcessBackup's checkGoogleID fails next time, forcing
					// a new account choice.
					CommonPrefs.saveGoogleId(getApplicationContext(), "");
					break;
				}
				
				mnRetoreRetryCnt++;
				break;
			}
			
			// A missing backup folder is not treated as an error here; the account is stored, as
			// on success, for the backup service to use, and the service is started anyway.
			case ERR_FIND_SERVER_FOLDER: {

				
				if (CustomerApp.mbDebug) {
					Logger.i(TAG, "[handleMessage] get Message : ERR_FIND_SERVER_FOLDER."
							+ "  I will call ProcessBackupNew() ");
				}
				CommonPrefs.saveGoogleId(getApplicationContext(), mAccountName);
				ProcessBackupNew();
				
				break;
			}

			// In normal mode, the checked account is stored and the backup starts. In 3G/4G mode,
			// the cellular dialog is shown and no backup is started from this message.
			case PROCESS_SUCCESS: {

				if (CustomerApp.mbDebug) {
					Logger.i(TAG, "[handleMessage] get Message : PROCESS_SUCCESS."
							+ " I will call ProcessBackupNew() ");
				}

				if (mbIam3G4GCall == false) {
					CommonPrefs.saveGoogleId(getApplicationContext(), mAccountName);
					if (CustomerApp.mbDebug) {
						Logger.i(TAG, "[handleMessage] get Message : PROCESS_SUCCESS. mAccountName= " + mAccountName);
					}
					ProcessBackupNew();
				}
				else {
					celluar_message();				
				}

				break;
			}

			// Any unexpected code is retried through the normal-mode check up to the same limit of
			// 3, and then fails with the same dialog and Google ID reset as ERR_TRY_CATCHES.
			default: {

				if (mnRetoreRetryCnt < 3) {

					if (CustomerApp.mbDebug) {
						Logger.e(TAG, "[handleMessage] default= " + msg.arg1 + "============== checkGDrive retry cnt=" + mnRetoreRetryCnt);
					}

					checkGDrive();
					mnRetoreRetryCnt++;
				}

				else {
					// error 메시지 표시
					if (CustomerApp.mbDebug) {
						Logger.e(TAG, "[handleMessage] =============== get Message : PROCESS_FAIL!!!!!!. I will call FBLoginActivity.class ");
					}

					AlertDialog.Builder alert = new AlertDialog.Builder(
							SettingActivity.this);
					alert.setPositiveButton(getApplicationContext().getString(
							R.string.gdrivebackup_msg_network_yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();
								}
							});

					alert.setMessage(getApplicationContext().getString(
							R.string.gdrivebackup_msg_auth_error));
					alert.show();
					
					CommonPrefs.saveGoogleId(getApplicationContext(), "");
				}
				break;

			}

			} // switch문의 끝..

		}
	};


}
