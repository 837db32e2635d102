/*
 * Backs up this app's SQLite databases, SharedPreferences files and recordings to the Google Drive
 * app data area, and restores them, running as a started Android service. onStartCommand picks
 * backup or restore from the intent's BackupOrRetore extra. backupDataToGDrive and
 * restoreDataFromGDrive each do all their Drive work on a new worker thread that ends by posting
 * one result code to mHandler. The handler runs on the main thread and either finishes through
 * SyncComplete or reruns the same operation, and per-stage and per-file flags kept in fields let a
 * rerun skip work an earlier pass finished. Databases travel as password-encrypted zip archives
 * built by isb_zip and opened by isb_unzip. Preferences and recordings are sent as they are, in
 * Drive folders whose titles come from the device's phone number.
 */
package com.prilarex.customer.gdrive;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.prilarex.customer.CustomerApp;
import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.service.AlarmService;
import com.prilarex.customer.util.CommonUtil;
import com.prilarex.customer.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * Not bindable, because onBind returns null, so callers control it only through startService
 * intents and learn the outcome from the broadcasts that SyncComplete sends.
 */
public class GDriveService extends Service {

	private static final String TAG = "[GDriveService]";


	/**
	 * Drive MIME type that marks an entry as a folder; _createFolder sets it on new folders and
	 * _isFolderExists filters on it.
	 */
	private static final String MIME_FOLDER = "application/vnd.google-apps.folder";
	/**
	 * Every upload, whether a database zip, a preference file or a recording, is declared with
	 * this generic binary type rather than with its real type.
	 */
	private static final String MIME_TYPE = "application/octet-stream";
	/**
	 * Directory under external storage that holds recordings; RetrieveRecordListFromLocal lists it
	 * for backup and makeLocalPath creates it before the recordings stage of a restore.
	 */
	private static final String LOCAL_ROOT_REC		= "AdPhone";
	/**
	 * Server title that marks the main customer database. Restore sets nDBFound and
	 * mbFoundCustomerDB only when a restored zip's title matches it, and a restore pass without
	 * such a match ends with ERR_NOTFOUND_SERVER_DB.
	 */
	private static final String LOCAL_DB_ZIP = "Customer.db.zip";

	/**
	 * Shared by isb_zip and isb_unzip; an archive written with one value can only be opened with
	 * that same value, so changing it makes older server backups unreadable by restore.
	 */
	private static final String ZIP_PASS = "!QAZ2wsx";

	/**
	 * Created lazily by the Retrieve methods, restoreDataFromGDrive and wirteRestoreResult; used
	 * to reach this package's databases, files directory and data directory.
	 */
	private ContextWrapper 	mCtxW = null;
	/**
	 * Static, so it outlives a single service instance; onCreate replaces it each time, and backup
	 * and restore rebuild it from mCredential when it is null.
	 */
	private static Drive mService;
	/**
	 * OAuth2 credential limited to the Drive app data scope; its selected account is the Google id
	 * saved in CommonPrefs.
	 */
	private GoogleAccountCredential mCredential;

	static final int REQUEST_ACCOUNT_PICKER = 1;
	static final int REQUEST_AUTHORIZATION = 2;
	static final int REQUEST_AUTHORIZATION_FOLDER = 3;
	static final int REQUEST_AUTHORIZATION_FILE = 4;
	static final int REQUEST_AUTHORIZATION_SEARCH = 5;
	static final int REQUEST_AUTHORIZATION_GETFILE = 6;


	/**
	 * Counts handled failures in the current run. mHandler retries while it is below 3 and
	 * increments it after each failure, and backupDataToGDrive resets its per-file flags only
	 * while it is 0.
	 */
	private int mnRetoreRetryCnt = 0;
	
	private boolean mbisRunningPolling = false; /**< mbPollingisRunning 백업 현재 진행중인가 */
	/**
	 * Written by the worker thread at the start of each pass. mHandler reads it to pick which
	 * operation to retry, and SyncComplete reads it to pick which completion broadcast to send.
	 */
	private int mnRestoreOrBackup = 2; // 1:restore 2:backup
	
	/**
	 * The three Drive folder titles below are built by makeServerPath from the phone number plus
	 * _rec, _db or _pref, and folders are found by title through _isFolderExists.
	 */
	private String mstRecPathGDrive; 			// record file path in gdrive
	private String mstrDBPathGDrive; 			// db file path in gdrive
	/**
	 * Set by RetrieveDBListFromLocal to the app's files directory; restore downloads and unzips
	 * database archives there and downloads preference files there before copying them to their
	 * final folders.
	 */
	private String mstrDBPathGDriveLocalTmp; 	// temp path in local for downloaded files.
	private String mstrDBPathGDriveLocal; 		// db file path in local.
	private String mstRecPathGDriveLocal; 			// record file path in local
	private String mstrPrefPathGDrive; 			// SharedPreferences file path in gdrive
	/**
	 * Set by RetrieveSharedPrefFromLocal to the shared_prefs folder under the data directory;
	 * restore copies downloaded preference files into it.
	 */
	private String mstrSharedPreferencesPath; 	// SharedPreferences file path in local

	
	/**
	 * Only ever set to true, in the restore DB stage. Once true, a run whose last retry also fails
	 * is still reported as a success with the restore marker written.
	 */
	private boolean mbFoundCustomerDB = false;		/**< mbFoundCustomerDB 백업DB를 찾았는가 */	
	private boolean mbAutomaticBackup = true;	/**< mbAutomaticBackup  자동으로 백업하려는가 */
	/**
	 * Cleared by onStartCommand but not by handler retries, so a retried restore skips the DB loop
	 * once an earlier pass finished that stage.
	 */
	private boolean mbRestoreDBok = false;		/**< mbRestoreDBok DB복구완료했는가  */
	/**
	 * Same as mbRestoreDBok for the preference stage; set after the preference loop ends, so a
	 * retry goes straight to the recordings stage.
	 */
	private boolean mbRestoreEtcok = false;		/**< mbRestoreEtcok DB외의 복구(환경, 녹취파일들..) 완료했는가  */


	/**
	 * Stage reached by the current backup: 1 once the DB folder exists, 2 after the database
	 * uploads, 3 once the preference folder exists, 4 after the preference uploads; reset to 0
	 * only on the first attempt.
	 */
	private int mnSussesStep = 0;
	/**
	 * One flag per local database, by index in the RetrieveDBListFromLocal result; a true flag
	 * makes a retried backup skip that database. Allocated only when mnRetoreRetryCnt is 0, so
	 * retries keep the flags set by earlier passes.
	 */
	private boolean[] mpbUploadDBSuccess;
	/**
	 * Same as mpbUploadDBSuccess for the preference files listed by RetrieveSharedPrefFromLocal.
	 */
	private boolean[] mpbUploadPrefSuccess;
	
	/**
	 * Failure codes a worker thread puts in Message.arg1; all are negative, so none equals
	 * PROCESS_SUCCESS. In mHandler, ERR_GDRIVE_AUTH, the three not-found codes and all remaining
	 * codes each take a different path.
	 */
	static final int ERR_CREATE_SERVER_FOLDER = 			-1;
	static final int ERR_FIND_SERVER_FOLDER =				-2; /**< ERR_FIND_SERVER_FOLDER 서버에 백업용 폴더 없음 */
	static final int ERR_FIND_SERVER_FILE =					-3; /**< ERR_FIND_SERVER_FILE 서버에 백업 파일없음 */
	static final int ERR_DOWNLOAD_FROM_GDRIVE= 				-4;
	static final int ERR_FIND_SERVER_FILE_2 =				-5; /**< ERR_FIND_SERVER_FILE_2 서버 파일에 다운로드할 내용 없음 */
	static final int ERR_CREATE_LOCAL_FOLDER=-6;
	static final int ERR_GET_WRITE_PERMISSION=-7;
	static final int ERR_PROCESS_FIND_SERVER_FOLDER=-8;
	static final int ERR_PROCESS_CREATE_SERVER_FOLDER=-9;
	static final int ERR_UNCOMPRESS_FILE=-11;
	static final int ERR_GDRIVE_AUTH=-12;
	static final int ERR_PROCESS_FIND_SERVER_FILE=-13;
	static final int ERR_PROCESS_UPLOAD_DB=-14;
	static final int ERR_PROCESS_UPLOAD_DB2=-15;
	static final int ERR_PROCESS_UPDATE_DB=-16;
	static final int ERR_RESTORE_DB=-17;
	static final int ERR_NOTFOUND_SERVER_DB=-18;
	static final int ERR_DELETE_LOCAL_DB_TMP=-19;
	static final int ERR_COPY_DB=-20;

	static final int ERR_PROCESS_UPLOAD_PREF=-21;
	static final int ERR_PROCESS_UPLOAD_PREF2=-22;
	static final int ERR_DELETE_LOCAL_PREF_TMP=-23;
	static final int ERR_COPY_PREF=-24;
	static final int ERR_PROCESS_UPLOAD_REC=-25;
	static final int ERR_PROCESS_UPLOAD_REC2=-26;
	static final int ERR_COMPRESS_FILE=-10;

	/**
	 * Reported when a folder lookup in the restore thread throws something other than an auth
	 * error; mHandler retries it like any other unlisted code.
	 */
	static final int ERR_TRY_CATCHES=-999;



	/**
	 * The only positive result code; each method here that returns a status int uses it for
	 * success.
	 */
	static final int PROCESS_SUCCESS = 1;

	/**
	 * Ends a run on the main thread. It clears mbisRunningPolling so the next start intent is
	 * accepted, stops this service and AlarmService, and records the outcome in CommonPrefs.
	 * Success sends the upload or download broadcast chosen by mnRestoreOrBackup, stores the
	 * current time as the last update and sets the restore process value to 1. Failure sends
	 * network_exception and sets that value to 2. Both paths clear the update process flag that a
	 * restore start sets.
	 */
	private void SyncComplete(boolean isSucess) {

		if (CustomerApp.mbDebug == true) {
			Logger.i(TAG, "[SyncComplete] start ===== isSuccess : " + isSucess);
		}
		
		if( isSucess ){
			
			mbisRunningPolling = false;
			// stopSelf only asks the system to stop the service; the rest of this method still
			// runs before onDestroy.
			stopSelf();

			if( mnRestoreOrBackup == 2 ){
				sendBroadcast(new Intent("com.prilarex.action.syncUpload.complete"));
			}
			else{
				sendBroadcast(new Intent("com.prilarex.action.syncDownload.complete"));
			}

			// The time is taken here, after the work has ended, so the saved value marks
			// completion rather than the start.
			String GDruveUpdateTime = CommonUtil.getCurrentDateWithSec();
			CommonPrefs.saveGDriveUpdate(getApplicationContext(), GDruveUpdateTime);


			CommonPrefs.saveGDriveUpdateProcessSet(getApplicationContext(), false);
			CommonPrefs.saveGDriveRestoreProcessSet(getApplicationContext(), "1");
		}
		else{
			mbisRunningPolling = false;
			stopSelf();

			if (CustomerApp.mbDebug == true) {
				Logger.e(TAG, "[SyncComplete] Sync Fail!! ========== maybe network error!!!!");
			}

			sendBroadcast(new Intent("network_exception"));

			CommonPrefs.saveGDriveUpdateProcessSet(getApplicationContext(), false);
			CommonPrefs.saveGDriveRestoreProcessSet(getApplicationContext(), "2");

		}

		// stop service for polling ...
		Context ctx = getApplicationContext();
		// AlarmService is stopped on both outcomes; bret is false when it was not running.
		Boolean bret = ctx.stopService(new Intent(ctx,
			AlarmService.class));
		if (CustomerApp.mbDebug == true) {
			Logger.i(TAG,
				"[SyncComplete] [Calling AlaramSerivce] stopService for Alarmervice returned "
					+ bret);
		}
	

		if (CustomerApp.mbDebug == true) {
			Logger.i(TAG, "[SyncComplete] finsih ===== isSuccess : " + isSucess);
		}
	}


	/**
	 * Only feeds debug logs. It returns the MIME type the platform knows for the extension found
	 * in the path, or null when there is none.
	 */
	public String getMimeType(String url)
	{
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}
		return type;
	}

	/**
	 * Lists every entry, files and subdirectories alike, directly inside the external recordings
	 * directory, as absolute paths. It returns null when the directory is missing or cannot be
	 * listed, which backupDataToGDrive takes as no recordings and so skips the recordings stage;
	 * an existing empty directory gives an empty array instead.
	 */
	private String[] RetrieveRecordListFromLocal(){

		String[] strLocalRecList = null;
		
		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[RetrieveRecordListFromLocal]  start ====");
		}		
		
		String root_sd = Environment.getExternalStorageDirectory().toString();
		if( root_sd == null ) {
			return strLocalRecList;
		}
		
		File local_rec_root = new File( root_sd + "/" + LOCAL_ROOT_REC );
		if( local_rec_root == null) {
			return strLocalRecList;
		}
		
		// listFiles returns null for a missing path or for a path that is not a directory, which
		// is how a missing folder is detected here.
		File[] local_rec_list = local_rec_root. listFiles();
		if( local_rec_list == null ) {
			return strLocalRecList;
		}
		
		int nSize = local_rec_list.length;
		strLocalRecList = new String[nSize];
		for(int ix = 0 ; ix < nSize ; ix ++ ){
			strLocalRecList[ix] = local_rec_list[ix].getAbsolutePath() ;
			if( CustomerApp.mbDebug ) {
				Logger.i(TAG, "[RetrieveRecordListFromLocal] [" + ix + "]" + strLocalRecList[ix] + " mime type = " + getMimeType( strLocalRecList[ix]));
			}		
		}
		
		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[RetrieveRecordListFromLocal]  finish ====" );
		}		

		return strLocalRecList;
	}


	/**
	 * Builds the databases directory path from a fixed /data/data prefix and the package name,
	 * sets both local path fields, and leaves database names containing zip out of its result.
	 */
	private String[] RetrieveDBListFromLocal_old() {

		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[RetrieveDBListFromLocal]  start ====");
		}
		
		if( mCtxW == null ) {
			mCtxW = new ContextWrapper(GDriveService.this);
		}


		String strTmp = "/data/data/";
		mstrDBPathGDriveLocal = strTmp + mCtxW.getPackageName() + "/databases" ;
		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[RetrieveDBListFromLocal] mstrDBPathGDriveLocal=" + mstrDBPathGDriveLocal );
		}		
				
		mstrDBPathGDriveLocalTmp = mCtxW.getFilesDir().getAbsolutePath();				
		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[RetrieveDBListFromLocal] mstrDBPathGDriveLocalTmp=" + mstrDBPathGDriveLocalTmp );
		}		
		
		String[] strDBList = mCtxW.databaseList();
		if( strDBList == null ) {
			return null;
		}
		

		List<String> listCleanDBName = new ArrayList<String>();
		for(int ix = 0 ; ix < strDBList.length ; ix ++ ){

			if( strDBList[ix].matches(".*zip.*") ) {
				if( CustomerApp.mbDebug ) {
					Logger.i(TAG, "[RetrieveDBListFromLocal] zip db name found =" + strDBList[ix] );
				}
			} else {
				listCleanDBName.add(strDBList[ix]);
			}
		}
		
		String[] strDBPathList = new String[listCleanDBName.size()];
		for(int ix = 0 ; ix < strDBList.length ; ix ++ ){

			strDBPathList[ix] =  mCtxW.getDatabasePath(listCleanDBName.get(ix)).getAbsolutePath();
			if( CustomerApp.mbDebug ) {
				Logger.i(TAG, "[RetrieveDBListFromLocal] db path = " + strDBPathList[ix] + " mime type = " + getMimeType( strDBPathList[ix]));
			}		
		}
		
		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[RetrieveDBListFromLocal]  finish ====" );
		}		

		return strDBPathList;
	}


	/**
	 * Same path setup as RetrieveDBListFromLocal_old, but keeps every database, zip names
	 * included, each with .zip appended to its full path.
	 */
	private String[] RetrieveDBNameListFromLocal_old() {

		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[RetrieveDBListFromLocal]  start ====");
		}
		
		if( mCtxW == null ) {
			mCtxW = new ContextWrapper(GDriveService.this);
		}


		String strTmp = "/data/data/";
		mstrDBPathGDriveLocal = strTmp + mCtxW.getPackageName() + "/databases" ;
		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[RetrieveDBListFromLocal] mstrDBPathGDriveLocal=" + mstrDBPathGDriveLocal );
		}		
				
		mstrDBPathGDriveLocalTmp = mCtxW.getFilesDir().getAbsolutePath();				
		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[RetrieveDBListFromLocal] mstrDBPathGDriveLocalTmp=" + mstrDBPathGDriveLocalTmp );
		}		
		
		String[] strDBList = mCtxW.databaseList();
		if( strDBList == null ) {
			return null;
		}
		
		String[] strDBPathList = new String[strDBList.length];
		for(int ix = 0 ; ix < strDBList.length ; ix ++ ){
			strDBPathList[ix] =  mCtxW.getDatabasePath(strDBList[ix]).getAbsolutePath();
			strDBPathList[ix] +=  ".zip";
			if( CustomerApp.mbDebug ) {
				Logger.i(TAG, "[RetrieveDBListFromLocal] db.zip path = " + strDBPathList[ix] + " mime type = " + getMimeType( strDBPathList[ix]));
			}		
		}
		
		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[RetrieveDBListFromLocal]  finish ====" );
		}		

		return strDBPathList;
	}


	/**
	 * Maps each database path to the path of its archive by appending .zip, keeping indexes
	 * aligned with the input so backupDataToGDrive can pair them. For example,
	 * /data/.../databases/Customer.db becomes /data/.../databases/Customer.db.zip. Expects a
	 * non-null array, because its length is read without a check.
	 */
	private String[] RetrieveDBNameListFromLocal(String[] strDBlist) {

		int dix = strDBlist.length;
		String[] strDBZipNameList = new String[dix];
		for(int ix = 0 ; ix < dix ; ix ++ ){
			strDBZipNameList[ix] = strDBlist[ix];
			strDBZipNameList[ix] +=  ".zip";
			if( CustomerApp.mbDebug ) {
				Logger.i(TAG, "[RetrieveDBNameListFromLocal22] strDBZipNameList["+ix+"] = " + strDBZipNameList[ix] );
			}		
		}
		
		return strDBZipNameList;
	}

	/**
	 * Sets mstrDBPathGDriveLocal to the databases folder under the app data directory and
	 * mstrDBPathGDriveLocalTmp to the files directory, then returns the absolute paths of the
	 * app's databases. restoreDataFromGDrive calls it only for these two path fields, so it must
	 * run before the restore thread reads them.
	 */
	private String[] RetrieveDBListFromLocal() {

		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[RetrieveDBListFromLocal]  start ====");
		}
		
		if( mCtxW == null ) {
			mCtxW = new ContextWrapper(GDriveService.this);
		}


		String strTmp = mCtxW.getApplicationInfo().dataDir;
		mstrDBPathGDriveLocal = strTmp + "/databases" ;
		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[RetrieveDBListFromLocal] mstrDBPathGDriveLocal=" + mstrDBPathGDriveLocal );
		}		
				
		mstrDBPathGDriveLocalTmp = mCtxW.getFilesDir().getAbsolutePath();				
		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[RetrieveDBListFromLocal] mstrDBPathGDriveLocalTmp=" + mstrDBPathGDriveLocalTmp );
		}		
		
		// databaseList gives bare names, which are turned into full paths with getDatabasePath
		// below.
		String[] strDBList = mCtxW.databaseList();
		if( strDBList == null ) {
			return null;
		}
		

		List<String> listCleanDBName = new ArrayList<String>();
		for(int ix = 0 ; ix < strDBList.length ; ix ++ ){

			// Any name containing zip is dropped, so the .zip files that backup writes beside the
			// databases are not archived again. For example, from Customer.db, Customer.db-journal
			// and Customer.db.zip, the first two are kept.
			if( strDBList[ix].matches(".*zip.*") ) {
				if( CustomerApp.mbDebug ) {
					Logger.i(TAG, "[RetrieveDBListFromLocal] zip db name found =" + strDBList[ix] );
				}
			} else {
				listCleanDBName.add(strDBList[ix]);
			}
		}
		
		String[] strDBPathList = new String[listCleanDBName.size()];
		for(int ix = 0 ; ix < listCleanDBName.size() ; ix ++ ){

			strDBPathList[ix] =  mCtxW.getDatabasePath(listCleanDBName.get(ix)).getAbsolutePath();
			if( CustomerApp.mbDebug ) {
				Logger.i(TAG, "[RetrieveDBListFromLocal] db path[" + ix +"] = " + strDBPathList[ix] + " mime type = " + getMimeType( strDBPathList[ix]));
			}		
		}
		
		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[RetrieveDBListFromLocal]  finish ====" );
		}		

		return strDBPathList;
	}
	
	
	/**
	 * Sets mstrSharedPreferencesPath to shared_prefs under the app data directory, creating the
	 * folder when it is missing, and returns the absolute path of each entry in it. It returns
	 * null when the folder can be neither found nor created, or cannot be listed.
	 */
	private String[] RetrieveSharedPrefFromLocal(){

		String[] strDBPathList = null;
		
		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[RetrieveSharedPrefFromLocal]  start ====");
		}
		
		if( mCtxW == null ) {
			mCtxW = new ContextWrapper(GDriveService.this);
		}

		String strTmp = mCtxW.getApplicationInfo().dataDir;
		if (CustomerApp.mbDebug == true) {
			String fpath = mCtxW.getFilesDir().getPath();
			Logger.i(TAG, "[RetrieveSharedPrefFromLocal] file path is = " + fpath );

		}
		mstrSharedPreferencesPath = strTmp + "/shared_prefs" ;
		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[RetrieveSharedPrefFromLocal] mstrSharedPreferencesPath=" + mstrSharedPreferencesPath );
		}		

		File f = new File(mstrSharedPreferencesPath);
		// mkdir runs only when the path is not already a directory; if it fails, the method skips
		// the listing and returns null.
		if ((f.isDirectory() || f.mkdir())) {

			File[] fFileList = f.listFiles();
			if( fFileList == null ) {
				return strDBPathList;
			}

			strDBPathList = new String[fFileList.length];
			for(int ix = 0 ; ix < fFileList.length ; ix ++ ){
				strDBPathList[ix] =  fFileList[ix].getAbsolutePath();
				if( CustomerApp.mbDebug ) {
					Logger.i(TAG, "[RetrieveSharedPrefFromLocal] SharedPref path = " + strDBPathList[ix] + " mime type = " + getMimeType( strDBPathList[ix]));
				}		
			}
		
			if( CustomerApp.mbDebug ) {
				Logger.i(TAG, "[RetrieveSharedPrefFromLocal]  finish ====" );
			}		

		}
		
		return strDBPathList;
	}


	/**
	 * Builds a Drive client that sends requests through an Android-compatible HTTP transport,
	 * parses JSON with Gson and authorises requests with the given credential. No request is made
	 * here, so an account problem shows up only at the first execute.
	 */
	private Drive getDriveService(GoogleAccountCredential credential) {

		Drive d = null;
		d = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).build();
		if (  d == null) {
			Logger.e(TAG, "[getDriveService] ======== error ======== ");
		}
		return d;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		
		if( CustomerApp.mbDebug == true  ) {
			Logger.i(TAG,  "[onCreate] start ============ " );
		}

		mCredential = GoogleAccountCredential.usingOAuth2(this,
			Arrays.asList(new String[]{DriveScopes.DRIVE_APPDATA}));

		String strGoogleID = CommonPrefs.GetGoogleId(getApplicationContext());
		if (strGoogleID == null) {
			if (CustomerApp.mbDebug == true) {
				Logger.i(TAG,  "[onCreate] strGoogleID is null " );
			}
		} else {
			if (CustomerApp.mbDebug == true) {
				Logger.i(TAG,  "[onCreate] strGoogleID is " + strGoogleID );
			}
		}

		// A null Google id is only logged above; it is still passed on as the selected account
		// name.
		String accountName = strGoogleID;
		mCredential.setSelectedAccountName(accountName);
		mService = getDriveService(mCredential);
		// A fresh instance starts with no failures counted.
		mnRetoreRetryCnt = 0;

		if( CustomerApp.mbDebug == true  ) {
			Logger.i(TAG,  "[onCreate] finish ============ " );
		}
	}
	

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Starts at most one run at a time. An intent is acted on only when it carries BackupOrRetore
	 * and no run is active; any other intent only logs and returns START_STICKY. The value
	 * Restore, in any letter case, starts a restore, and any other value starts a backup. The
	 * restore completion flags are cleared on every non-null intent, even one that is then
	 * ignored.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if( CustomerApp.mbDebug == true  ) {
			Logger.i(TAG,  "[onStartCommand] start ========  mbisRunningPolling = " + mbisRunningPolling );
		}
		
		int result = START_STICKY;
		// A sticky service can be restarted with a null intent; nothing is started in that case.
		if( intent == null ) {
			if( CustomerApp.mbDebug == true  ) {
				Logger.i(TAG,  "[onStartCommand] 잘못호출됨.... " );
			}
			return result;
		}
		
		mbRestoreDBok = false;
		mbRestoreEtcok = false;
		
		if( intent.hasExtra("BackupOrRetore") == true && mbisRunningPolling == false ) {
			
			String strType = intent.getStringExtra("BackupOrRetore");
			if( CustomerApp.mbDebug == true  ) {
				Logger.i(TAG,  "[onStartCommand] localIntent.getStringExtra - CallType " );
			}
			
			mnRetoreRetryCnt = 0;
			
			// Set before the worker starts, so a second intent that arrives meanwhile is ignored;
			// only SyncComplete clears it.
			mbisRunningPolling = true;
			if (strType.equalsIgnoreCase("Restore")) {
				if( CustomerApp.mbDebug == true  ) {
					Logger.i(TAG,  "[onStartCommand] Restore call() !!!!!" );
				}

				// Marks a restore as in progress; SyncComplete clears the flag on either outcome.
				CommonPrefs.saveGDriveUpdateProcessSet(getApplicationContext(), true);
				restoreDataFromGDrive();				
			} else {
				if( CustomerApp.mbDebug == true  ) {
					Logger.i(TAG,  "[onStartCommand] Backup call() !!!!! " );
				}
				backupDataToGDrive();				
			}			
			if( CustomerApp.mbDebug == true  ) {
				Logger.i(TAG,  "[onStartCommand] finish ========  " );
			}
			// For accepted intents, the return value becomes whatever the base Service returns
			// instead of the START_STICKY set above.
			result = super.onStartCommand(intent, flags, startId);
		}
		else{
			if( mbisRunningPolling == true ) {
				if( CustomerApp.mbDebug == true  ) {
					Logger.i(TAG,  "[onStartCommand] Backup 진행중.....!!!!! " );
				}
			}			
		}
		
		return result;
	}

	/**
	 * Created when the service object is built, so it handles messages on that thread's looper,
	 * which is normally the main thread. Every worker result arrives here as one message with the
	 * code in arg1. Success finishes the run. ERR_GDRIVE_AUTH clears the saved Google id and fails
	 * the run. ERR_FIND_SERVER_FOLDER, ERR_FIND_SERVER_FILE and ERR_NOTFOUND_SERVER_DB write the
	 * restore marker and count as success. Any other code reruns the operation.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (CustomerApp.mbDebug){
				Logger.i(TAG,
					"[handleMessage] ============== start : message code : " + msg.arg1);
			}
				
			super.handleMessage(msg);
			if (msg.arg1 == PROCESS_SUCCESS) {
				SyncComplete(true);				
			} else if ( msg.arg1 == ERR_GDRIVE_AUTH ){
				// Clearing the saved Google id means the next service instance starts with no
				// saved account.
				CommonPrefs.saveGoogleId(getApplicationContext(), "");
				SyncComplete(false);				
				if (CustomerApp.mbDebug == true) {
					Logger.e(TAG, "[handleMessage] ============== error : message code : " + msg.arg1);
				}
			
			}
			else if( msg.arg1 == ERR_FIND_SERVER_FOLDER || msg.arg1 == ERR_FIND_SERVER_FILE || msg.arg1 == ERR_NOTFOUND_SERVER_DB ){				
					// An empty or missing server backup is treated as a finished restore: the
					// marker file is written and success is reported. During a backup,
					// ERR_FIND_SERVER_FILE also lands here and is likewise reported as success.
					wirteRestoreResult();
					SyncComplete(true);					
			}
			else{
				// Retries while the count is 0, 1 or 2, and the count is incremented after each
				// failure, so one run makes at most four attempts. The fourth failure goes to the
				// else branch.
				if( mnRetoreRetryCnt < 3 ){
					if (CustomerApp.mbDebug){
						Logger.e(TAG,
							"[handleMessage] ============== restore retry cnt="+mnRetoreRetryCnt);
					}
														
					// A retry calls the operation directly rather than through onStartCommand, so
					// mbRestoreDBok, mbRestoreEtcok and the backup upload flags keep their values
					// and finished work is skipped.
					if( mnRestoreOrBackup == 1 ) {
						restoreDataFromGDrive();				
					}
					else{
						backupDataToGDrive();				
					}					
				}
				else{
					
					if (CustomerApp.mbDebug){
						Logger.e(TAG,
							"[handleMessage] =============== get Message : PROCESS_FAIL!!!!!!.  ");
					}
								
					// If the customer database was restored in any pass, the run still ends as a
					// success with the marker written; this return skips the counter increment.
					if( mbFoundCustomerDB == true ){
						
						if (CustomerApp.mbDebug){
							Logger.e(TAG,
								"[handleMessage] =============== get Message : PROCESS_FAIL!!!!!!. (mbFoundCustomerDB == true) " );
						}						

						wirteRestoreResult();
						SyncComplete(true);
						return;						
					}					
					SyncComplete(false);
				}
				
				 // Runs after each retry and after a final failure that had no restored customer
				 // database.
				 mnRetoreRetryCnt++;
				
			}
			
			if (CustomerApp.mbDebug){
				Logger.i(TAG,
					"[handleMessage] ============== finish : message code : " + msg.arg1);
			}
			
		}
	};

	private String GetMyPhoneNumber()
	{
		TelephonyManager tMgr =(TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		String PhoneNumber = tMgr.getLine1Number();
		if(PhoneNumber == null)
			PhoneNumber="Backup";
		return PhoneNumber;
	}

	/**
	 * Derives the three Drive folder titles from the phone number; for example, Backup gives
	 * Backup_db, Backup_rec and Backup_pref. It must run before the worker thread reads them.
	 */
	private void makeServerPath(){
		
		
		String strNumber = GetMyPhoneNumber();
		
		mstrDBPathGDrive = strNumber + "_db" ;
		mstRecPathGDrive = strNumber + "_rec" ;
		mstrPrefPathGDrive = strNumber + "_pref" ;		
		
	}

	/**
	 * Makes sure the external recordings directory exists and is writable, setting
	 * mstRecPathGDriveLocal along the way. It returns PROCESS_SUCCESS, ERR_CREATE_LOCAL_FOLDER
	 * when mkdirs fails or throws, or ERR_GET_WRITE_PERMISSION for an existing directory it cannot
	 * write.
	 */
	private int makeLocalPath(){
		
		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[makeLocalPath] start ==== " );
		}
		
		String root_sd = Environment.getExternalStorageDirectory().toString();
		
		mstRecPathGDriveLocal = root_sd + "/" + LOCAL_ROOT_REC ;
		File dir = new File (mstRecPathGDriveLocal);
		if (!dir.exists())
		{
			try{
				// mkdirs also creates missing parent folders and returns false when the directory
				// still could not be made.
				if( !dir.mkdirs() ) {
					return ERR_CREATE_LOCAL_FOLDER;
				}
				if( CustomerApp.mbDebug ) {
					Logger.i(TAG, "[makeLocalPath] success mkdir = " + mstRecPathGDriveLocal );
				}		
			} 
			catch(Exception e) {
				if( CustomerApp.mbDebug ) {
					Logger.e(TAG, "[makeLocalPath] makeOutputFile unable to create directory "+dir+": "+e );
				}
				Toast t = Toast.makeText(getApplicationContext(), "It was unable to create the directory "+dir+" to store recordings: "+e, Toast.LENGTH_LONG);
				t.show();
				return ERR_CREATE_LOCAL_FOLDER;
			}
		}
		else if( !dir.canWrite() )
		{
			if( CustomerApp.mbDebug ) {
				Logger.e(TAG, "[makeLocalPath] makeOutputFile does not have write permission for directory: "+dir);
			}
			Toast t = Toast.makeText(getApplicationContext(), "It does not have write permission for the directory "+dir+" to store recordings", Toast.LENGTH_LONG);
			t.show();
			return ERR_GET_WRITE_PERMISSION;
		}

		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[makeLocalPath] finish ==== : mstRecPathGDriveLocal = " + mstRecPathGDriveLocal );
		}		
		
		return PROCESS_SUCCESS;
	}

	/**
	 * Collects the local file lists and server folder names on the calling thread, then uploads on
	 * a worker in three stages: databases as encrypted zips, then preference files as they are,
	 * then recordings. Each stage finds or creates its Drive folder, lists every file in it across
	 * all pages, and matches local files to server files by name. Any error ends the thread with
	 * one error code sent to mHandler, and reaching the end sends PROCESS_SUCCESS.
	 */
	private void backupDataToGDrive(){

		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[backupDataToGDrive] start ================================ ");
		}

		final String[] strLocalRecList = RetrieveRecordListFromLocal();
		final String[] strLocalDBList = RetrieveDBListFromLocal();
		final String[] strLocalPrefList = RetrieveSharedPrefFromLocal();
		final String[] strLocalDBZipList = RetrieveDBNameListFromLocal(strLocalDBList);

		// Per-file flags are reset only on the first attempt, so a retry after a partial failure
		// skips databases and preference files already uploaded.
		if( mnRetoreRetryCnt == 0 ) {
			
			mnSussesStep = 0;			
			mpbUploadDBSuccess = new boolean[strLocalDBList.length];
			mpbUploadPrefSuccess = new boolean[strLocalPrefList.length];

			int dix = strLocalDBList.length;
			for(int ix=0 ; ix < dix ; ix++) {
				mpbUploadDBSuccess[ix] = false;
			}
			
			dix = strLocalPrefList.length;
			for(int ix=0 ; ix < dix ; ix++) {
				mpbUploadPrefSuccess[ix] = false;
			}			
		}		

		if( mCredential == null ){
			if( CustomerApp.mbDebug ) {
				Logger.i(TAG, "[backupDataToGDrive] mCredential is null ");
			}						
		}
		
		if( mService == null) {
			mService = getDriveService(mCredential);
		}
		
		// 디바이스 번호로 서버위치 문자열 만들기...
		makeServerPath();
		
		// All network and file work runs on this new thread. Each return in run follows a
		// sendMessage, and that message is what ends or retries the run.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {							
				if( CustomerApp.mbDebug ) {
					Logger.i(TAG, "[backupDataToGDrive][run] start !! ================================ ");
				}		

				// A single Message per pass, sent once, at whichever step the pass ends.
				Message msg = mHandler.obtainMessage();
				List<com.google.api.services.drive.model.File> result = new ArrayList<com.google.api.services.drive.model.File>();
				List<com.google.api.services.drive.model.File> result_db = new ArrayList<com.google.api.services.drive.model.File>();
				List<com.google.api.services.drive.model.File> result_pref = new ArrayList<com.google.api.services.drive.model.File>();
				
				mbisRunningPolling = true;
				// Tells mHandler to retry with backupDataToGDrive and tells SyncComplete to send
				// the upload broadcast.
				mnRestoreOrBackup = 2;

				/////////////////////////////////////////////////////
				// 백업 DB 업로드
				/////////////////////////////////////////////////////
				
				com.google.api.services.drive.model.File folderDB;
				Drive.Files.List request;
				try {

					// _createFolder returns the existing folder with this title when there is one,
					// so repeated backups reuse the same folder.
					folderDB = _createFolder( mstrDBPathGDrive );
					if( folderDB == null ) {
						if( CustomerApp.mbDebug ) {
							Logger.e(TAG, "[backupDataToGDrive][run] Fail creating folder = " + mstrDBPathGDrive + " mnRetoreRetryCnt=" + mnRetoreRetryCnt);
						}						
						msg.arg1 = ERR_CREATE_SERVER_FOLDER;
						mHandler.sendMessage(msg);
						return;
					}


					if( CustomerApp.mbDebug ) {
						Logger.i(TAG, "[backupDataToGDrive][run] Folder : [title]=" + folderDB.getTitle() + " [id]=" + folderDB.getId() );
					}

					// 파일목록 요청객체 생성...
					request = mService.files().list().setQ("'" + folderDB.getId() + "' in parents ");
					mnSussesStep = 1;

				} catch (UserRecoverableAuthIOException ure)
				{
					if( CustomerApp.mbDebug ) {
						Logger.e(TAG, "[backupDataToGDrive][run] Fail auth for accessing gdrive : " + ure.toString());
					}						
					msg.arg1 = ERR_GDRIVE_AUTH;
					mHandler.sendMessage(msg);

					return;
				}
				catch( Exception e){
					if( CustomerApp.mbDebug ) {
						Logger.e("TAG", "[backupDataToGDrive][run] _createFolder( " + mstrDBPathGDrive + " ) try catch Error ====  mnRetoreRetryCnt=" + mnRetoreRetryCnt + "  " + e.toString());
					}						
					msg.arg1 = ERR_PROCESS_CREATE_SERVER_FOLDER;
					mHandler.sendMessage(msg);
										
					return;
				}

				// 요청객체를 이용하여 파일목록 요청...
				do {
					try {
						// Drive returns results in pages. Each pass adds one page and stores the
						// next page token, and the loop ends when the token is null or empty.
						FileList files = request.execute();
						if( files == null ) {
							if( CustomerApp.mbDebug) {
								Logger.e(TAG, "[backupDataToGDrive][run] files not found in  " + mstrDBPathGDrive + " mnRetoreRetryCnt=" + mnRetoreRetryCnt);
							}						
							msg.arg1 = ERR_FIND_SERVER_FILE;
							mHandler.sendMessage(msg);
							return;
						}
						
						if( CustomerApp.mbDebug) {
							Logger.i(TAG, "[backupDataToGDrive][run] files found in  " + mstrDBPathGDrive  );
						}						
						result_db.addAll(files.getItems());
						request.setPageToken(files.getNextPageToken());
					} catch (UserRecoverableAuthIOException ure)
					{
						if( CustomerApp.mbDebug ) {
							Logger.e(TAG, "[backupDataToGDrive][run] Fail auth for accessing gdrive : " + ure.toString());
						}						
						msg.arg1 = ERR_GDRIVE_AUTH;
						mHandler.sendMessage(msg);

						return;
					}
					catch( Exception e) {
						if( CustomerApp.mbDebug) {
							Logger.e("TAG", "[backupDataToGDrive][run] request.execute() try catch Error : GDrive db folder 안의 file list를 요청 ====  mnRetoreRetryCnt=" + mnRetoreRetryCnt + "  " + e.toString());
						}						
						msg.arg1 = ERR_PROCESS_FIND_SERVER_FILE;
						request.setPageToken(null);
						mHandler.sendMessage(msg);

						return;
					}
				} while (request.getPageToken() != null &&
					request.getPageToken().length() > 0);
				
				try{
					
					int nSize = result_db.size();
					if( CustomerApp.mbDebug) {
						Logger.i(TAG, "[backupDataToGDrive][run] server db file's cnt is " + nSize);
					}						
					
					com.google.api.services.drive.model.File serverfile = null;
					com.google.api.services.drive.model.File serverfile2 = null;
						
					int nLocalRecCnt = strLocalDBList.length;
					if( CustomerApp.mbDebug) {
						Logger.i(TAG, "[backupDataToGDrive][run] local db file's cnt= " + nLocalRecCnt );
					}						
										
					// For each local database not yet uploaded in this run, it looks for a server
					// file titled like its zip, builds a fresh zip, and then updates the matching
					// server file or inserts a new one.
					for(int ix = 0 ; ix < nLocalRecCnt ; ix ++ ){
						int nFound = 0;						
						String strLocalPath = strLocalDBList[ix];
						String strLocalZipPath = strLocalDBZipList[ix];
						
						if( mpbUploadDBSuccess[ix] == false ){

							for( int i = 0 ; i < nSize ; i ++ ){
								serverfile = result_db.get(i);
								// Compares the archive file name, such as Customer.db.zip, with
								// the server title; when several server files match, the last one
								// in the list is updated.
								if( new File(strLocalZipPath).getName().equals(serverfile.getTitle()) == true ){
									if( CustomerApp.mbDebug) {
										Logger.i(TAG, "[backupDataToGDrive][run] local file(DB.zip) equal to server file : file is  " + serverfile.getTitle() );
									}
									nFound = 1;
									serverfile2 = serverfile;
								}
							}
								
							if( CustomerApp.mbDebug) {
								Logger.i(TAG, "[backupDataToGDrive][run] local file= " + strLocalPath +"current/total="+ix + 1+"/" + nLocalRecCnt );
							}						
							
							// The zip is written beside the database and removed after the upload.
							// isb_zip deletes any older zip at that path first, so each upload
							// carries the current database.
							int nRet = isb_zip( strLocalPath, strLocalPath + ".zip" );
							if( nRet != PROCESS_SUCCESS ) {
								if( CustomerApp.mbDebug ) {
									Logger.e(TAG, "backupDataToGDrive][run] compress error !!!!");
								}						
								msg.arg1 = nRet;
								mHandler.sendMessage(msg);
								return;
							}

							File fileContent = new File(strLocalPath+".zip");
							FileContent mediaContent = new FileContent(MIME_TYPE, fileContent);
							com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
							body.setTitle(fileContent.getName());
							body.setMimeType(MIME_TYPE);
							body.setParents(Arrays.asList(new ParentReference()
								.setId(folderDB.getId())));
						
							if( nFound == 0 ){

								// insert creates a new file from the metadata in body with the zip
								// as its content; an existing match is updated instead, so
								// repeated backups keep one server file per database name.
								serverfile = mService.files().insert(body, mediaContent).execute();
								if( serverfile == null ) {
									if( CustomerApp.mbDebug ) {
										Logger.e(TAG, "[backupDataToGDrive][run] db uplaad fail : " + strLocalPath );
									}						
									msg.arg1 = ERR_PROCESS_UPLOAD_DB;
									mHandler.sendMessage(msg);
									return;
								}
								else{
									if( CustomerApp.mbDebug) {
										Logger.i(TAG, "[backupDataToGDrive][run] ======== db File upladed : " + serverfile.getTitle() );
									}		
								}

							}
							else{								
								// update replaces the content of the matched server file, found by
								// its id.
								serverfile = mService.files().update(serverfile2.getId(), body, mediaContent).execute();
								if( serverfile == null ) {
									if( CustomerApp.mbDebug ) {
										Logger.e(TAG, "[backupDataToGDrive][run] db update fail : " + strLocalPath );
									}						
									msg.arg1 = ERR_PROCESS_UPDATE_DB;
									mHandler.sendMessage(msg);
									return;
								}
								else{
									if( CustomerApp.mbDebug) {
										Logger.i(TAG, "[backupDataToGDrive][run] ============ db File updated : " + serverfile2.getTitle() + "fid=" + serverfile2.getId() );
									}		
								}

							}
							
							// A failed delete is not treated as an error; the leftover zip is
							// still filtered out by RetrieveDBListFromLocal on the next backup.
							boolean bret = fileContent.delete(); // 임시 zip파일 삭제.
							if( bret == true ){
								if( CustomerApp.mbDebug ) {
									Logger.i(TAG, "[backupDataToGDrive][run] zip file(tmp) deleted : " + fileContent.getAbsolutePath() );
								}		
							}
							
							// Set only after a successful upload, so a retry repeats the zip and
							// upload for this database.
							mpbUploadDBSuccess[ix] = true;
							
						}
						else{
							if( CustomerApp.mbDebug ) {
								Logger.i(TAG, "[backupDataToGDrive][run] 이전에 올렸음. strLocalPath[" + ix + "]=" + strLocalPath );
							}						
						}
					}
					
					mnSussesStep = 2;
				}
				catch( Exception e) {
					if( CustomerApp.mbDebug ) {
						Logger.e("TAG", "[backupDataToGDrive][run] db upload Error ====  mnRetoreRetryCnt=" + mnRetoreRetryCnt + "  " + e.toString());
					}						
					msg.arg1 = ERR_PROCESS_UPLOAD_DB2;
					mHandler.sendMessage(msg);
						
					return;
				}

				/////////////////////////////////////////////////
				// 환경변수파일(SharedPreferences) 업로드
				/////////////////////////////////////////////////
				
				com.google.api.services.drive.model.File folderPref;
				try {

					// The preference stage follows the same folder, listing and insert-or-update
					// steps as the database stage, but uploads each file without compressing it.
					folderPref = _createFolder( mstrPrefPathGDrive );
					if( folderPref == null ) {
						if( CustomerApp.mbDebug ) {
							Logger.e(TAG, "[backupDataToGDrive][run] Fail creating folder = " + mstrPrefPathGDrive + " mnRetoreRetryCnt=" + mnRetoreRetryCnt);
						}						
						msg.arg1 = ERR_CREATE_SERVER_FOLDER;
						mHandler.sendMessage(msg);
						return;
					}


					if( CustomerApp.mbDebug ) {
						Logger.i(TAG, "[backupDataToGDrive][run] Folder : [title]=" + folderPref.getTitle() + " [id]=" + folderPref.getId() );
					}

					// 파일목록 요청객체 생성...
					request = mService.files().list().setQ("'" + folderPref.getId() + "' in parents ");

					mnSussesStep = 3;

				} catch (UserRecoverableAuthIOException ure)
				{
					if( CustomerApp.mbDebug ) {
						Logger.e(TAG, "[backupDataToGDrive][run] Fail auth for accessing gdrive : " + ure.toString());
					}						
					msg.arg1 = ERR_GDRIVE_AUTH;
					mHandler.sendMessage(msg);

					return;
				}
				catch( Exception e){
					if( CustomerApp.mbDebug ) {
						Logger.e("TAG", "[backupDataToGDrive][run] _createFolder( " + mstrPrefPathGDrive + " ) try catch Error ====  mnRetoreRetryCnt=" + mnRetoreRetryCnt + "  " + e.toString());
					}						
					msg.arg1 = ERR_PROCESS_CREATE_SERVER_FOLDER;
					mHandler.sendMessage(msg);
				
					return;
				}

				// 요청객체를 이용하여 파일목록 요청...
				do {
					try {
						FileList files = request.execute();
						if( files == null ) {
							if( CustomerApp.mbDebug) {
								Logger.e(TAG, "[backupDataToGDrive][run] files not found in  " + mstrPrefPathGDrive + " mnRetoreRetryCnt=" + mnRetoreRetryCnt);
							}						
							msg.arg1 = ERR_FIND_SERVER_FILE;
							mHandler.sendMessage(msg);
							return;
						}
						
						if( CustomerApp.mbDebug) {
							Logger.i(TAG, "[backupDataToGDrive][run] files found in  " + mstrPrefPathGDrive  );
						}						
						result_pref.addAll(files.getItems());
						request.setPageToken(files.getNextPageToken());
					} catch (UserRecoverableAuthIOException ure)
					{
						if( CustomerApp.mbDebug ) {
							Logger.e(TAG, "[backupDataToGDrive][run] Fail auth for accessing gdrive : " + ure.toString());
						}						
						msg.arg1 = ERR_GDRIVE_AUTH;
						mHandler.sendMessage(msg);

						return;
					}
					catch( Exception e) {
						if( CustomerApp.mbDebug) {
							Logger.e("TAG", "[backupDataToGDrive][run] request.execute() try catch Error : GDrive pref folder 안의 file list를 요청 ====  mnRetoreRetryCnt=" + mnRetoreRetryCnt + "  " + e.toString());
						}						
						msg.arg1 = ERR_PROCESS_FIND_SERVER_FILE;
						request.setPageToken(null);
						mHandler.sendMessage(msg);

						return;
					}
				} while (request.getPageToken() != null &&
					request.getPageToken().length() > 0);
				
				try{
					
					int nSize = result_pref.size();
					if( CustomerApp.mbDebug) {
						Logger.i(TAG, "[backupDataToGDrive][run] server pref file's cnt is " + nSize);
					}						
					
					com.google.api.services.drive.model.File serverfile = null;
					com.google.api.services.drive.model.File serverfile2 = null;
						
					int nLocalRecCnt = strLocalPrefList.length;
					if( CustomerApp.mbDebug) {
						Logger.i(TAG, "[backupDataToGDrive][run] local pref file's cnt= " + nLocalRecCnt );
					}						
										
					for(int ix = 0 ; ix < nLocalRecCnt ; ix ++ ){
						int nFound = 0;						
						String strLocalPath = strLocalPrefList[ix];																		
						
						if( mpbUploadPrefSuccess[ix] == false ){							

							for( int i = 0 ; i < nSize ; i ++ ){
								serverfile = result_pref.get(i);
								if( new File(strLocalPath).getName().equals(serverfile.getTitle()) == true ){
									if( CustomerApp.mbDebug) {
										Logger.i(TAG, "[backupDataToGDrive][run] local file(pref) equal to server file : file is  " + serverfile.getTitle() );
									}
									nFound = 1;
									serverfile2 = serverfile;
									
								}
							}
								
							if( CustomerApp.mbDebug) {
								Logger.i(TAG, "[backupDataToGDrive][run] local file= " + strLocalPath );
							}						
																				
							File fileContent = new File(strLocalPath);
							FileContent mediaContent = new FileContent(MIME_TYPE, fileContent);
							com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
							body.setTitle(fileContent.getName());
							body.setMimeType(MIME_TYPE);
							body.setParents(Arrays.asList(new ParentReference()
								.setId(folderPref.getId())));
						
							if( nFound == 0 ){

								serverfile = mService.files().insert(body, mediaContent).execute();
								if( serverfile == null ) {
									if( CustomerApp.mbDebug ) {
										Logger.e(TAG, "[backupDataToGDrive][run] pref uplaad fail : " + strLocalPath );
									}						
									msg.arg1 = ERR_PROCESS_UPLOAD_PREF;
									mHandler.sendMessage(msg);
									return;
								}
								else{
									if( CustomerApp.mbDebug) {
										Logger.i(TAG, "[backupDataToGDrive][run] ======== pref File upladed : " + serverfile.getTitle() );
									}		
								}

							}
							else{								
								serverfile = mService.files().update(serverfile2.getId(), body, mediaContent).execute();
								if( serverfile == null ) {
									if( CustomerApp.mbDebug ) {
										Logger.e(TAG, "[backupDataToGDrive][run] pref update fail : " + strLocalPath );
									}						
									msg.arg1 = ERR_PROCESS_UPLOAD_PREF;
									mHandler.sendMessage(msg);
									return;
								}
								else{
									if( CustomerApp.mbDebug) {
										Logger.i(TAG, "[backupDataToGDrive][run] ============ db File updated : " + serverfile2.getTitle() + "fid=" + serverfile2.getId() );
									}		
								}

							}
							// Set only after success, so a retry skips this file but repeats any
							// later ones.
							mpbUploadPrefSuccess[ix] = true;														
						}
						else{
							if( CustomerApp.mbDebug ) {
								Logger.i(TAG, "[backupDataToGDrive][run] 이전에 올렸음(pref). strLocalPrefList[" + ix + "]=" + strLocalPath );
							}						
						}
					}
					
					mnSussesStep = 4;
				}
				catch( Exception e) {
					if( CustomerApp.mbDebug ) {
						Logger.e("TAG", "[backupDataToGDrive][run] pref upload Error ====  mnRetoreRetryCnt=" + mnRetoreRetryCnt + "  " + e.toString());
					}						
					msg.arg1 = ERR_PROCESS_UPLOAD_PREF2;
					mHandler.sendMessage(msg);
						
					return;
				}

				/////////////////////////////////////////////////////
				// 녹취파일 업로드
				/////////////////////////////////////////////////////
				if( strLocalRecList == null ){

					// With no recordings directory there is nothing more to upload, so the pass
					// succeeds without creating the recordings folder.
					msg.arg1 = PROCESS_SUCCESS;
					mHandler.sendMessage(msg);
					if( CustomerApp.mbDebug ) {
						Logger.i(TAG, "[backupDataToGDrive][run] finish(rec not found) !! ================================ ");
					}		
					return;
				}

				// 서버 디렉토리 작성
				com.google.api.services.drive.model.File folderRec;
				try {

					folderRec = _createFolder( mstRecPathGDrive );
					if( folderRec == null ) {
						if( CustomerApp.mbDebug ) {
							Logger.e(TAG, "[backupDataToGDrive][run] Fail creating folder = " + mstRecPathGDrive);
						}						
						msg.arg1 = ERR_CREATE_SERVER_FOLDER;
						mHandler.sendMessage(msg);
						return;
					}


					if( CustomerApp.mbDebug ) {
						Logger.i(TAG, "[backupDataToGDrive][run] Folder : [title]=" + folderRec.getTitle() + " [id]=" + folderRec.getId() );
					}

					// 파일목록 요청객체 생성...
					request = mService.files().list().setQ("'" + folderRec.getId() + "' in parents ");

				} catch (UserRecoverableAuthIOException ure)
				{
					if( CustomerApp.mbDebug ) {
						Logger.e(TAG, "[backupDataToGDrive][run] Fail auth for accessing gdrive : " + ure.toString());
					}						
					msg.arg1 = ERR_GDRIVE_AUTH;
					mHandler.sendMessage(msg);

					return;
				}
				catch( Exception e){
					if( CustomerApp.mbDebug ) {
						Logger.e("TAG", "[backupDataToGDrive][run] _createFolder( " + mstRecPathGDrive + " ) try catch Error ====  mnRetoreRetryCnt=" + mnRetoreRetryCnt + "  " + e.toString());
					}						
					msg.arg1 = ERR_PROCESS_CREATE_SERVER_FOLDER;
					mHandler.sendMessage(msg);

					return;
				}

				// 요청객체를 이용하여 파일목록 요청...
				do {
					try {
						FileList files = request.execute();
						if( files == null ) {
							if( CustomerApp.mbDebug) {
								Logger.e(TAG, "[backupDataToGDrive][run] files not found in  " + mstRecPathGDrive);
							}						
							msg.arg1 = ERR_FIND_SERVER_FILE;
							mHandler.sendMessage(msg);
							return;
						}
						
						if( CustomerApp.mbDebug) {
							Logger.i(TAG, "[backupDataToGDrive][run] files found in  " + mstRecPathGDrive  );
						}						
						result.addAll(files.getItems());
						if( CustomerApp.mbDebug) {
							Logger.i(TAG, "[backupDataToGDrive][run] result.addAll( files.getItems() );  " + mstRecPathGDrive  );
						}						
												
						request.setPageToken(files.getNextPageToken());
						if( CustomerApp.mbDebug) {
							Logger.i(TAG, "[backupDataToGDrive][run] request.setPageToken(files.getNextPageToken());  " + mstRecPathGDrive  );
						}						
					} catch (UserRecoverableAuthIOException ure)
					{
						if( CustomerApp.mbDebug ) {
							Logger.e(TAG, "[backupDataToGDrive][run] Fail auth for accessing gdrive : " + ure.toString());
						}						
						msg.arg1 = ERR_GDRIVE_AUTH;
						mHandler.sendMessage(msg);

						return;
					}
					catch( Exception e) {
						if( CustomerApp.mbDebug) {
							Logger.e("TAG", "[backupDataToGDrive][run] request.execute() try catch Error : GDrive rec folder 안의 file list를 요청 ====  mnRetoreRetryCnt=" + mnRetoreRetryCnt + "  " + e.toString());
						}						
						msg.arg1 = ERR_PROCESS_FIND_SERVER_FILE;
						request.setPageToken(null);
						mHandler.sendMessage(msg);

						return;
					}
				} while (request.getPageToken() != null &&
					request.getPageToken().length() > 0);
				
				try{
					
					int nSize = result.size();
					if( CustomerApp.mbDebug) {
						Logger.i(TAG, "[backupDataToGDrive][run] server file's cnt is " + nSize);
					}						
					
					com.google.api.services.drive.model.File serverfile = null;
						
					int nLocalRecCnt = strLocalRecList.length;
					if( CustomerApp.mbDebug) {
						Logger.i(TAG, "[backupDataToGDrive][run] local recoded file's cnt= " + nLocalRecCnt );
					}						
										
					// Recordings are only added, never replaced: a local file whose name already
					// exists on the server is skipped, so a recording whose content changed but
					// whose name did not is not uploaded again.
					for(int ix = 0 ; ix < nLocalRecCnt ; ix ++ ){
						int nFound = 0;						
						String strLocalPath = strLocalRecList[ix];
						for( int i = 0 ; i < nSize ; i ++ ){
							serverfile = result.get(i);
							if( new File(strLocalPath).getName().equals(serverfile.getTitle()) == true ){
								if( CustomerApp.mbDebug) {
									Logger.i(TAG, "[backupDataToGDrive][run] local file equal to server file : file is  " + serverfile.getTitle() );
								}
								nFound = 1;
							}
						}
							
						if( nFound != 1 ){
							if( CustomerApp.mbDebug) {
								Logger.i(TAG, "[backupDataToGDrive][run] local file(rec) = " + strLocalPath );
							}						
																				
							File fileContent = new File(strLocalPath);
							FileContent mediaContent = new FileContent(MIME_TYPE, fileContent);
							com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
							body.setTitle(fileContent.getName());
							body.setMimeType(MIME_TYPE);
							body.setParents(Arrays.asList(new ParentReference()
								.setId(folderRec.getId())));
						
							// 파일 업로드
							serverfile = mService.files().insert(body, mediaContent).execute();
							if( serverfile == null ) {
								if( CustomerApp.mbDebug ) {
									Logger.e(TAG, "[backupDataToGDrive][run] rec uplaad fail : " + strLocalPath );
								}						
								msg.arg1 = ERR_PROCESS_UPLOAD_REC;
								mHandler.sendMessage(msg);
								return;
							}	
							else{
								if( CustomerApp.mbDebug) {
									Logger.i(TAG, "[backupDataToGDrive][run] ======== rec File upladed : " + serverfile.getTitle() );
								}		
							}
						}
						
					}
				}
				catch( Exception e) {
					if( CustomerApp.mbDebug ) {
						Logger.e("TAG", "[backupDataToGDrive][run] rec upload Error ====  mnRetoreRetryCnt=" + mnRetoreRetryCnt + "  " + e.toString());
					}						
					msg.arg1 = ERR_PROCESS_UPLOAD_REC2;
					mHandler.sendMessage(msg);
						
					return;
				}

				// Reached only after all three stages; this is the success message of a full
				// backup.
				msg.arg1 = PROCESS_SUCCESS;
				mHandler.sendMessage(msg);
				if( CustomerApp.mbDebug ) {
					Logger.i(TAG, "[backupDataToGDrive][run] finish !! ================================ ");
				}		
					
			}
		});
		t.start();
		
		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[backupDataToGDrive] Finish ================================ ");
		}
	}

	/**
	 * Restores in three stages on a worker thread. Database zips are downloaded to the files
	 * directory, unzipped there and copied into the databases folder. Preference files are
	 * downloaded there and copied into shared_prefs. Recordings missing locally are downloaded
	 * straight into the external recordings folder. A missing server folder ends the run with a
	 * code mHandler treats as success, while most other failures are retried. After all stages,
	 * the restore marker is written and PROCESS_SUCCESS is sent.
	 */
	private void restoreDataFromGDrive() {

		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[restoreDataFromGDrive] start ==== " );
		}

		if( mService == null) {
			mService = getDriveService(mCredential);
		}

		// Called for their side effects: they set the local database, temporary and preference
		// paths that the thread uses.
		RetrieveDBListFromLocal();		// 로컬 DB 경로를 설정한다...
		RetrieveSharedPrefFromLocal();	// 로컬 환경파일 경로를 설정한다...

		makeServerPath();	//디바이스 번호로 서버위치 문자열 만들기...

		if( mCtxW == null ) {
			mCtxW = new ContextWrapper(GDriveService.this);
		}

		
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {	

				if( CustomerApp.mbDebug ) {
					Logger.i(TAG, "[restoreDataFromGDrive][run] start !! ");
				}		
					
				List<com.google.api.services.drive.model.File> result = new ArrayList<com.google.api.services.drive.model.File>();
				List<com.google.api.services.drive.model.File> result_db = new ArrayList<com.google.api.services.drive.model.File>();
				List<com.google.api.services.drive.model.File> result_pref = new ArrayList<com.google.api.services.drive.model.File>();
				
				Message msg = mHandler.obtainMessage();

				mbisRunningPolling = true; // 복구 진행중. 그래서 백업이 기동되지 않게. 
				// Tells mHandler to retry with this method and tells SyncComplete to send the
				// download broadcast.
				mnRestoreOrBackup = 1;

				/////////////////////////////////////////////////
				// DB 복구 
				/////////////////////////////////////////////////				
					
				// 서버 DB 폴더 검색.
				com.google.api.services.drive.model.File folderDB;
				Drive.Files.List request;
				try {
					
					// Unlike backup, restore only looks folders up and never creates them; null
					// means no backup folder exists on the server.
					folderDB = _isFolderExists( mstrDBPathGDrive );
					if( folderDB == null ) {
							
						if( CustomerApp.mbDebug ) {
							Logger.e(TAG, "[restoreDataFromGDrive][run] folder not found : " + mstrDBPathGDrive + " mnRetoreRetryCnt=" + mnRetoreRetryCnt );
						}						
							
						msg.arg1 = ERR_FIND_SERVER_FOLDER;
						mHandler.sendMessage(msg);

						return;
					}

					if( CustomerApp.mbDebug ){
						Logger.i(TAG, "[restoreDataFromGDrive][run] Folder found : [title]=" + folderDB.getTitle() + " [id]=" + folderDB.getId() );
					}

					// DB 폴더 내에 있는 파일정보 요청객체 생성...
					request = mService.files().list().setQ("'" + folderDB.getId() + "' in parents ");
				} catch (UserRecoverableAuthIOException ure)
				{
					if( CustomerApp.mbDebug ) {
						Logger.e(TAG, "[backupDataToGDrive][run] Fail auth for accessing gdrive : " + ure.toString());
					}						
					msg.arg1 = ERR_GDRIVE_AUTH;
					mHandler.sendMessage(msg);

					return;
				}
				catch( Exception e ){
					if( CustomerApp.mbDebug ) {
						Logger.e(TAG, "[restoreDataFromGDrive][run] Error in _isFolderExists(mstrDBPathGDrive) mnRetoreRetryCnt=" + mnRetoreRetryCnt + " " + e.toString());
					}						
					msg.arg1 = ERR_TRY_CATCHES;
					mHandler.sendMessage(msg);

					return;
				}				

				// DB 폴더 내에 있는 파일정보를 요청...
				do {
					try {

						FileList files = request.execute();
						if( files == null ) {
							if( CustomerApp.mbDebug) {
								Logger.e(TAG, "[restoreDataFromGDrive][run] files not found in  " + mstrDBPathGDrive + " mnRetoreRetryCnt=" + mnRetoreRetryCnt );
							}						
							msg.arg1 = ERR_FIND_SERVER_FILE;
							mHandler.sendMessage(msg);
							return;
						}
						
						if( CustomerApp.mbDebug) {
							Logger.i(TAG, "[restoreDataFromGDrive][run] files found in  " + mstrDBPathGDrive  );
						}						
						
						result_db.addAll(files.getItems());
												
						request.setPageToken(files.getNextPageToken());
					} catch (UserRecoverableAuthIOException ure)
					{
						if( CustomerApp.mbDebug ) {
							Logger.e(TAG, "[backupDataToGDrive][run] Fail auth for accessing gdrive : " + ure.toString());
						}						
						msg.arg1 = ERR_GDRIVE_AUTH;
						mHandler.sendMessage(msg);

						return;
					}
					catch( Exception e ){
						if( CustomerApp.mbDebug ) {
							Logger.e(TAG, "[restoreDataFromGDrive][run] Error in FileList files = request.execute()  mnRetoreRetryCnt=" + mnRetoreRetryCnt + " " + e.toString());
						}						
						request.setPageToken(null);
						msg.arg1 = ERR_PROCESS_FIND_SERVER_FILE;
						mHandler.sendMessage(msg);

						return;
					}
				} while (request.getPageToken() != null &&
					request.getPageToken().length() > 0);
				
				int nSize = result_db.size();
				if( CustomerApp.mbDebug) {
					Logger.i(TAG, "[restoreDataFromGDrive][run] result size is " + nSize + " mnRetoreRetryCnt=" + mnRetoreRetryCnt );
				}	
				


				boolean nDBFound = false;
				
				// 서버 DB 파일 이름 검색
				for( int i = 0 ; i < nSize && mbRestoreDBok == false ; i ++ ){
					
					// The loop runs only while mbRestoreDBok is false, so a retry after the DB
					// stage completed downloads no database again.
					com.google.api.services.drive.model.File file = result_db.get(i);					
					if( CustomerApp.mbDebug) {
						Logger.i(TAG, "[restoreDataFromGDrive][run] Title: " + file.getTitle() );
					}						
					
					// Each server title becomes a file name in the temporary folder; isPathInside
					// rejects titles such as ../x that would resolve outside it, and the file is
					// skipped.
					String strLocalPath = mstrDBPathGDriveLocalTmp +"/"+ file.getTitle();			
					String strServerFName = file.getTitle();

					if( isPathInside( mstrDBPathGDriveLocalTmp, strLocalPath ) == false ) {
						if( CustomerApp.mbDebug) {
							Logger.e(TAG, "[restoreDataFromGDrive][run] skip invalid file name : " + strServerFName );
						}
						continue;
					}
					
					File checkFile = new File(strLocalPath);
					// A file left by an earlier attempt is deleted first, and failing to delete it
					// ends the pass with ERR_DELETE_LOCAL_DB_TMP.
					boolean bPartialFile = checkFile.exists();
					
					int nRet = 0;
					if( bPartialFile == true ) {
						if( CustomerApp.mbDebug) {
							Logger.i(TAG, "[restoreDataFromGDrive][run] strLocalPath exits : " + strLocalPath + " mnRetoreRetryCnt=" + mnRetoreRetryCnt  );
						}																						

						boolean bret = checkFile.delete();

						if( bret == false ){
							if( CustomerApp.mbDebug) {
								Logger.e(TAG, "[restoreDataFromGDrive][run] fail delete local file : " + strLocalPath + " mnRetoreRetryCnt=" + mnRetoreRetryCnt  );							
							}

							msg.arg1 = ERR_DELETE_LOCAL_DB_TMP;
							mHandler.sendMessage(msg);
							return;
						}
						else{

							if( CustomerApp.mbDebug) {
								Logger.i(TAG, "[restoreDataFromGDrive][run] success delete local file : " + strLocalPath + " mnRetoreRetryCnt=" + mnRetoreRetryCnt  );
							}

							if( CustomerApp.mbDebug) {
								Logger.i(TAG, "[restoreDataFromGDrive][run] strLocalPath deleted!!!! : " + strLocalPath + " mnRetoreRetryCnt=" + mnRetoreRetryCnt  );
							}

							nRet = downloadFromGDrive(file,strLocalPath);
						}
					} else {
						nRet = downloadFromGDrive(file,strLocalPath);
					}
					
					if( nRet != PROCESS_SUCCESS ) {
						if( CustomerApp.mbDebug) {
							Logger.e(TAG, "[restoreDataFromGDrive][run] fail download & save : file is " + strLocalPath + " mnRetoreRetryCnt=" + mnRetoreRetryCnt  );
						}
	
						msg.arg1 = nRet;
						mHandler.sendMessage(msg);
						
						return;
					}
					
					// isb_unzip returns the name of the last entry it extracted, which is taken as
					// the database file name. It returns null on a zip error, on an entry outside
					// the folder, or for an archive with no entries.
					String strUncompName = isb_unzip( strLocalPath, mstrDBPathGDriveLocalTmp + "/" );// Zip 파일을 푼다...
					if( strUncompName == null ) {
						if( CustomerApp.mbDebug ) {
							Logger.e(TAG, "[restoreDataFromGDrive][run] uncompress error !!!!");
						}						
						msg.arg1 = ERR_UNCOMPRESS_FILE;
						mHandler.sendMessage(msg);
						return;
					}
					else{
						if( CustomerApp.mbDebug ) {
							Logger.e(TAG, "[restoreDataFromGDrive][run] uncompress success !!!!");
						}						
					}

					// The extracted name is checked again, this time against the databases folder,
					// because it comes from inside the archive rather than from the server title.
					if( isPathInside( mstrDBPathGDriveLocal, mstrDBPathGDriveLocal + "/" + strUncompName ) == false ) {
						if( CustomerApp.mbDebug ) {
							Logger.e(TAG, "[restoreDataFromGDrive][run] invalid db file name : " + strUncompName );
						}
						msg.arg1 = ERR_COPY_DB;
						mHandler.sendMessage(msg);
						return;
					}

					File sourceFile1 = new File( mstrDBPathGDriveLocalTmp + "/" + strUncompName );
					// copyFile overwrites the database file in the databases folder with the
					// extracted bytes.
					boolean bcopy_success = copyFile( sourceFile1, mstrDBPathGDriveLocal + "/" + strUncompName );
					if( bcopy_success == false ){
						if( CustomerApp.mbDebug ) {
							Logger.e(TAG, "[restoreDataFromGDrive][run] uncompress error !!!!");
						}						
						msg.arg1 = ERR_COPY_DB;
						mHandler.sendMessage(msg);
						return;
					}
					else{
						
						// The constant is used inside a regular expression, so its dots match any
						// character; a match records that the customer database was restored.
						if( strServerFName.matches(".*"+LOCAL_DB_ZIP+".*") == true ){
							nDBFound = true;
							mbFoundCustomerDB = true;
						}
						
						if( CustomerApp.mbDebug ) {
							Logger.i(TAG, "[restoreDataFromGDrive][run] success copy " + mstrDBPathGDriveLocalTmp + "/" + strUncompName + " to " + mstrDBPathGDriveLocal + "/" + strUncompName );
						}						
					}
					
					if( CustomerApp.mbDebug) {
						Logger.i(TAG, "[restoreDataFromGDrive][run] succes download & save : ============ strLocalPath  : " + strLocalPath + " mnRetoreRetryCnt=" + mnRetoreRetryCnt );
					}
					
				}
				
				
				// The stage passes if the customer database was found in this pass or the stage
				// was completed in an earlier pass. Otherwise the pass ends with
				// ERR_NOTFOUND_SERVER_DB, which mHandler reports as success after writing the
				// marker.
				if( nDBFound == false && mbRestoreDBok == false ){
					
					if( CustomerApp.mbDebug) {
						Logger.e(TAG, "[restoreDataFromGDrive][run] not found server db in GDrive  mnRetoreRetryCnt=" + mnRetoreRetryCnt  );
					}

					msg.arg1 = ERR_NOTFOUND_SERVER_DB;
					mHandler.sendMessage(msg);
					return;
				}
				else{
					
					mbRestoreDBok = true;
					
				}
				
				
				/////////////////////////////////////////////////
				// 환경파일(SharedPreferences ) 복구 
				/////////////////////////////////////////////////
				
				// 서버 환경파일 폴더 검색.
				com.google.api.services.drive.model.File folderPref;
				try {
					
					// A missing preference folder also ends the pass with ERR_FIND_SERVER_FOLDER,
					// so the recordings stage is skipped but mHandler still reports success.
					folderPref = _isFolderExists( mstrPrefPathGDrive );
					if( folderPref == null ) {
							
						if( CustomerApp.mbDebug ) {
							Logger.e(TAG, "[restoreDataFromGDrive][run] folder not found : " + mstrPrefPathGDrive + " mnRetoreRetryCnt=" + mnRetoreRetryCnt );
						}						
							
						msg.arg1 = ERR_FIND_SERVER_FOLDER;
						mHandler.sendMessage(msg);

						return;
					}

					if( CustomerApp.mbDebug ){
						Logger.i(TAG, "[restoreDataFromGDrive][run] Folder found : [title]=" + folderPref.getTitle() + " [id]=" + folderPref.getId() );
					}

					// 환경파일 폴더 내에 있는 파일정보 요청객체 생성...
					request = mService.files().list().setQ("'" + folderPref.getId() + "' in parents ");
				} catch (UserRecoverableAuthIOException ure)
				{
					if( CustomerApp.mbDebug ) {
						Logger.e(TAG, "[backupDataToGDrive][run] Fail auth for accessing gdrive : " + ure.toString());
					}						
					msg.arg1 = ERR_GDRIVE_AUTH;
					mHandler.sendMessage(msg);

					return;
				}
				catch( Exception e ){
					if( CustomerApp.mbDebug ) {
						Logger.e(TAG, "[restoreDataFromGDrive][run] Error in _isFolderExists(mstrPrefPathGDrive) mnRetoreRetryCnt=" + mnRetoreRetryCnt + " " + e.toString());
					}						
					// Unlike the DB stage, an exception here is reported with the folder-creation
					// code; mHandler retries either way.
					msg.arg1 = ERR_PROCESS_CREATE_SERVER_FOLDER;
					mHandler.sendMessage(msg);

					return;
				}				

				// 환경파일 폴더 내에 있는 파일정보를 요청...
				do {
					try {

						FileList files = request.execute();
						if( files == null ) {
							if( CustomerApp.mbDebug) {
								Logger.e(TAG, "[restoreDataFromGDrive][run] files not found in  " + mstrPrefPathGDrive + " mnRetoreRetryCnt=" + mnRetoreRetryCnt );
							}						
							msg.arg1 = ERR_FIND_SERVER_FILE;
							mHandler.sendMessage(msg);
							return;
						}
						
						if( CustomerApp.mbDebug) {
							Logger.i(TAG, "[restoreDataFromGDrive][run] files found in  " + mstrPrefPathGDrive  );
						}						
												
						result_pref.addAll(files.getItems());
						request.setPageToken(files.getNextPageToken());
					} catch (UserRecoverableAuthIOException ure)
					{
						if( CustomerApp.mbDebug ) {
							Logger.e(TAG, "[backupDataToGDrive][run] Fail auth for accessing gdrive : " + ure.toString());
						}						
						msg.arg1 = ERR_GDRIVE_AUTH;
						mHandler.sendMessage(msg);

						return;
					}
					catch( Exception e ){
						if( CustomerApp.mbDebug ) {
							Logger.e(TAG, "[restoreDataFromGDrive][run] Error in FileList(pref) files = request.execute()  mnRetoreRetryCnt=" + mnRetoreRetryCnt + " " + e.toString());
						}						
						request.setPageToken(null);
						msg.arg1 = ERR_PROCESS_FIND_SERVER_FILE;
						mHandler.sendMessage(msg);

						return;
					}
				} while (request.getPageToken() != null &&
					request.getPageToken().length() > 0);
				
				nSize = result_pref.size();
				if( CustomerApp.mbDebug) {
					Logger.i(TAG, "[restoreDataFromGDrive][run] result_pref size is " + nSize + " mnRetoreRetryCnt=" + mnRetoreRetryCnt );
				}						

				String strLocalPath = null;
				
				// 서버 환경파일 이름 검색
				for( int i = 0 ; i < nSize && mbRestoreEtcok == false ; i ++ ){
					
					// The whole loop is skipped once mbRestoreEtcok is true from an earlier pass
					// of this run.
					com.google.api.services.drive.model.File file = result_pref.get(i);
					if( CustomerApp.mbDebug) {
						Logger.i(TAG, "[restoreDataFromGDrive][run] Title: " + file.getTitle() );
					}					

					strLocalPath = mstrDBPathGDriveLocalTmp +"/"+ file.getTitle();			
					File checkFile = new File(strLocalPath);
					boolean bPartialFile = checkFile.exists();
					
					int nRet = 0;

					// The title must stay inside both the temporary folder and shared_prefs,
					// because it names both the download and the final copy; a title that fails
					// either check is skipped rather than failing the pass.
					if( isPathInside( mstrDBPathGDriveLocalTmp, strLocalPath ) == false
						|| isPathInside( mstrSharedPreferencesPath, mstrSharedPreferencesPath + "/" + file.getTitle() ) == false ) {
						if( CustomerApp.mbDebug) {
							Logger.e(TAG, "[restoreDataFromGDrive][run] skip invalid file name-pref : " + file.getTitle() );
						}
						continue;
					}

					if ( bPartialFile == true ) {
						if( CustomerApp.mbDebug) {
							Logger.i(TAG, "[restoreDataFromGDrive][run] strLocalPath-pref exits : " + strLocalPath + " mnRetoreRetryCnt=" + mnRetoreRetryCnt  );
						}						

						boolean bret = checkFile.delete();

						if( bret == false ){
							if( CustomerApp.mbDebug) {
								Logger.e(TAG, "[restoreDataFromGDrive][run] fail delete local file-pref : " + strLocalPath + " mnRetoreRetryCnt=" + mnRetoreRetryCnt  );							
							}

							msg.arg1 = ERR_DELETE_LOCAL_PREF_TMP;
							mHandler.sendMessage(msg);
							return;
						}
						else{

							if( CustomerApp.mbDebug) {
								Logger.i(TAG, "[restoreDataFromGDrive][run] success delete local file-pref : " + strLocalPath + " mnRetoreRetryCnt=" + mnRetoreRetryCnt  );
							}

							if( CustomerApp.mbDebug) {
								Logger.i(TAG, "[restoreDataFromGDrive][run] strLocalPath-pref deleted!!!! : " + strLocalPath + " mnRetoreRetryCnt=" + mnRetoreRetryCnt  );
							}

							nRet = downloadFromGDrive(file,strLocalPath);
						}
					} else {
						nRet = downloadFromGDrive(file,strLocalPath);
					}
					
					if( nRet != PROCESS_SUCCESS ) {
						if( CustomerApp.mbDebug) {
							Logger.e(TAG, "[restoreDataFromGDrive][run] download(pref) error : " + strLocalPath );
						}

						msg.arg1 = nRet;
						mHandler.sendMessage(msg);
							
						return;
					}
					
				
					File sourceFile1 = new File( strLocalPath );
					// Overwrites the preference file in shared_prefs with the downloaded copy.
					boolean bcopy_success = copyFile( sourceFile1, mstrSharedPreferencesPath + "/" + file.getTitle() );
					if( bcopy_success == false ){
						if( CustomerApp.mbDebug ) {
							Logger.e(TAG, "[restoreDataFromGDrive][run] copy error !!!!");
						}						
						msg.arg1 = ERR_COPY_PREF;
						mHandler.sendMessage(msg);
						return;
					}
					else{
						if( CustomerApp.mbDebug ) {
							Logger.i(TAG, "[restoreDataFromGDrive][run] success copy " + strLocalPath + " to " + mstrSharedPreferencesPath + "/" + file.getTitle() );
						}						
						// Preferences already loaded in this process would write their old values
						// back over the restored file: have them read it again.
						getSharedPreferences( file.getTitle().replaceAll( "\\.xml$", "" ), Context.MODE_MULTI_PROCESS );
					}						
				}
				
				if( CustomerApp.mbDebug) {
					Logger.i(TAG, "[restoreDataFromGDrive][run] succes download & save : ============ strLocalPath  : " + strLocalPath + " mnRetoreRetryCnt=" + mnRetoreRetryCnt );
				}
				// Set even when the server folder held no files, so a retry skips this stage.
				mbRestoreEtcok = true;

				
				/////////////////////////////////////////////////
				// 녹취파일 복구 
				/////////////////////////////////////////////////
				
				// 로컬 녹취파일 디렉토리 작성
				int nRet = makeLocalPath();
				// makeLocalPath also sets mstRecPathGDriveLocal, from which the download paths
				// below are built; its failure code is passed to mHandler unchanged.
				if( nRet != PROCESS_SUCCESS ) {
						
					if( CustomerApp.mbDebug ) {
						Logger.e(TAG, "[restoreDataFromGDrive][run] fail makeLocalPath()" );
					}						
					msg.arg1 = nRet;
					mHandler.sendMessage(msg);
						
					return;
				}
								
				// 서버 녹취파일 폴더 검색
				com.google.api.services.drive.model.File folder;
				try {
					
					folder = _isFolderExists( mstRecPathGDrive );
					if( folder == null ) {
							
						if( CustomerApp.mbDebug ) {
							Logger.e(TAG, "[restoreDataFromGDrive][run] folder not found : " + mstRecPathGDrive );
						}						
							
						msg.arg1 = ERR_FIND_SERVER_FOLDER;
						mHandler.sendMessage(msg);

						return;
					}

					if( CustomerApp.mbDebug ){
						Logger.i(TAG, "[restoreDataFromGDrive][run] Folder found : [title]=" + folder.getTitle() + " [id]=" + folder.getId() );
					}

					// 녹취파일 폴더 내에 있는 파일정보 요청객체 생성...
					request = mService.files().list().setQ("'" + folder.getId() + "' in parents ");
				} catch (UserRecoverableAuthIOException ure)
				{
					if( CustomerApp.mbDebug ) {
						Logger.e(TAG, "[backupDataToGDrive][run] Fail auth for accessing gdrive : " + ure.toString());
					}						
					msg.arg1 = ERR_GDRIVE_AUTH;
					mHandler.sendMessage(msg);

					return;
				}
				catch( Exception e ){
					if( CustomerApp.mbDebug ) {
						Logger.e(TAG, "[restoreDataFromGDrive][run] Error in _isFolderExists()", e);
					}						
					msg.arg1 = ERR_TRY_CATCHES;
					mHandler.sendMessage(msg);

					return;
				}				

				// 녹취파일 폴드 내에 있는 파일정보를 요청...
				do {
					try {

						FileList files = request.execute();
						if( files == null ) {
							if( CustomerApp.mbDebug) {
								Logger.e(TAG, "[restoreDataFromGDrive][run] files not found in  " + mstRecPathGDrive);
							}						
							msg.arg1 = ERR_FIND_SERVER_FILE;
							mHandler.sendMessage(msg);
							return;
						}
						
						if( CustomerApp.mbDebug) {
							Logger.i(TAG, "[restoreDataFromGDrive][run] files found in  " + mstRecPathGDrive  );
						}						
						
						result.addAll(files.getItems());
						
						request.setPageToken(files.getNextPageToken());
					} catch (UserRecoverableAuthIOException ure)
					{
						if( CustomerApp.mbDebug ) {
							Logger.e(TAG, "[backupDataToGDrive][run] Fail auth for accessing gdrive : " + ure.toString());
						}						
						msg.arg1 = ERR_GDRIVE_AUTH;
						mHandler.sendMessage(msg);

						return;
					}
					catch( Exception e ){
						if( CustomerApp.mbDebug ) {
							Logger.e(TAG, "[restoreDataFromGDrive][run] Error in FileList(rec) files = request.execute() ", e);
						}						
						request.setPageToken(null);
						msg.arg1 = ERR_PROCESS_FIND_SERVER_FILE;
						mHandler.sendMessage(msg);

						return;
					}
				} while (request.getPageToken() != null &&
					request.getPageToken().length() > 0);
				
				nSize = result.size();
				if( CustomerApp.mbDebug) {
					Logger.i(TAG, "[restoreDataFromGDrive][run] result size is " + nSize );
				}						
				
				
				// 서버녹취파일 파일 이름 검색
				for( int i = 0 ; i < nSize ; i ++ ){
					
					// Recordings already present locally under the same name are kept as they are
					// and not downloaded.
					com.google.api.services.drive.model.File file = result.get(i);
										
					if( CustomerApp.mbDebug) {
						Logger.i(TAG, "[restoreDataFromGDrive][run] Title: " + file.getTitle() );
					}						
					
					strLocalPath = mstRecPathGDriveLocal +"/"+ file.getTitle();
										
					File checkFile = new File(strLocalPath);
					boolean bPartialFile = checkFile.exists();
					
					if( isPathInside( mstRecPathGDriveLocal, strLocalPath ) == false ) {
						if( CustomerApp.mbDebug) {
							Logger.e(TAG, "[restoreDataFromGDrive][run] skip invalid file name-rec : " + file.getTitle() );
						}
						continue;
					}

					// When the file exists, nRet keeps its previous value, which is
					// PROCESS_SUCCESS from makeLocalPath or from an earlier successful download,
					// so the check below passes.
					if ( bPartialFile == false ) {
						nRet = downloadFromGDrive(file,strLocalPath);						
					}
					else{
						if( CustomerApp.mbDebug) {
							Logger.i(TAG, "[restoreDataFromGDrive][run] strLocalPath exits : " + strLocalPath );
						}						
					}
					
					if( nRet != PROCESS_SUCCESS ) {
						if( CustomerApp.mbDebug) {
							Logger.e(TAG, "[restoreDataFromGDrive][run] download(rec) error : " + strLocalPath );
						}						
						msg.arg1 = nRet;
						mHandler.sendMessage(msg);

						return;
					}
										
				}
				
				// The marker is written only after all three stages finish.
				wirteRestoreResult();
				
				msg.arg1 = PROCESS_SUCCESS;
				mHandler.sendMessage(msg);

				if( CustomerApp.mbDebug ) {
					Logger.i(TAG, "[restoreDataFromGDrive][run] finish !! " );
				}						
				
			}
		});
		
		t.start();
		

		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[restoreDataFromGDrive] Finish ==== " );
		}		
		
	}

	/**
	 * Streams a Drive file's content from its download URL into strLocalPath, creating or
	 * overwriting that file. It returns PROCESS_SUCCESS, ERR_DOWNLOAD_FROM_GDRIVE on any
	 * IOException, or ERR_FIND_SERVER_FILE_2 when the file or its download URL is null or empty.
	 */
	private int downloadFromGDrive(com.google.api.services.drive.model.File file, String strLocalPath) {
		
		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[downloadFromGDrive] start ==== " );
		}				
		
		if (file != null && file.getDownloadUrl() != null && file.getDownloadUrl().length() > 0) {
			if( CustomerApp.mbDebug ) {
				Logger.i(TAG, "[downloadFromGDrive] strLocalPath=" + strLocalPath);
			}						
				
			try {
				GenericUrl downloadUrl = new GenericUrl(file.getDownloadUrl());
				// The request comes from the Drive client's own request factory, so it is
				// authorised with the same credential as the other Drive calls.
				HttpResponse resp =
					mService.getRequestFactory().buildGetRequest(downloadUrl)				
						.execute();
				InputStream inputStream = null;
				FileOutputStream fileOutput = null;
				try {
					inputStream = resp.getContent();
					File savefile = new File( strLocalPath );
					fileOutput = new FileOutputStream(savefile);

			        //create a buffer...
			        byte[] buffer = new byte[1024];
			        int bufferLength = 0;

					int downloadedSize = 0;

					// Copies 1 KB at a time until read returns -1 at the end of the stream.
					while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
			        	
						fileOutput.write(buffer, 0, bufferLength);
            			downloadedSize += bufferLength;
					}
					
			        //close the output stream when complete //
					fileOutput.close();
					
					if( CustomerApp.mbDebug ) {
						// Integer division: 3000 bytes is logged as 2 kbytes.
						Logger.i(TAG, "[downloadFromGDrive] Success downloading from GDrive : size is " + downloadedSize/1024 + " kbytes" + " strLocalPath= " + strLocalPath);
					}						
				} finally {
					// Runs even after the explicit close above; closing a FileOutputStream a
					// second time has no further effect.
					if (inputStream != null) {
						inputStream.close();
					}
					if (fileOutput != null) {
						fileOutput.close();
					}
				}
			} catch (IOException e) {
				
				if( CustomerApp.mbDebug ) {
					Logger.e(TAG, "[downloadFromGDrive] finish(error) : An error occurred. ");
				}						
				
				e.printStackTrace();
				
				return ERR_DOWNLOAD_FROM_GDRIVE;
			}
			
			if( CustomerApp.mbDebug ) {
				Logger.i(TAG, "[downloadFromGDrive] finish ==== " );
			}
			
			return PROCESS_SUCCESS;
		} else {
			// The file doesn't have any content stored on Drive.
			if( CustomerApp.mbDebug ) {
				Logger.i(TAG, "[downloadFromGDrive] finish(error) :  The file doesn't have any content stored on Drive. ");
			}						
			
			return ERR_FIND_SERVER_FILE_2;
		}

		
	}

	/**
	 * Writes the single character 2 into install.dat in the app's files directory, creating the
	 * file if needed and replacing any earlier content. Any exception is only printed, so callers
	 * go on as if the write worked.
	 */
	private void wirteRestoreResult(){

		if( mCtxW == null ) {
			mCtxW = new ContextWrapper(GDriveService.this);
		}

			
		File fdir = mCtxW.getFilesDir();		
		String strInstallCheckFile = fdir.getAbsolutePath() + "/" + "install.dat";
		byte[] buffer = new byte[1];

		
		try {
			File installCheckFile = new File(strInstallCheckFile);			
			if( installCheckFile.exists() == false ){
				// If createNewFile returns false, nothing is written and the failure is only
				// logged.
				boolean bret = installCheckFile.createNewFile();
				if( bret == true ) {
					if( CustomerApp.mbDebug ) {
						Logger.i(TAG, "[wirteRestoreResult]File created: " + strInstallCheckFile );
					}
					FileOutputStream fileOutput = new FileOutputStream( installCheckFile );
					buffer[0] = '2';
					fileOutput.write(buffer);
					fileOutput.close();

				} else {
					if( CustomerApp.mbDebug ) {
						Logger.i(TAG, "[wirteRestoreResult]Fail creating file : " + strInstallCheckFile);
					}
				}				
			}
			else{

				if( CustomerApp.mbDebug ) {
					Logger.i(TAG, "[wirteRestoreResult]File write: " + strInstallCheckFile );
				}
				
				FileOutputStream fileOutput = new FileOutputStream( installCheckFile );

				buffer[0] = '2';
				fileOutput.write(buffer);
				
				fileOutput.close();				
			}
		} catch (Exception e ) {
			e.printStackTrace();
		}		

	}
	

	private void createFolder(final String strFolderName) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				if( mService == null) {
					mService = getDriveService(mCredential);
				}
				try {
					com.google.api.services.drive.model.File folder = _createFolder( "iksal" );
					if( folder != null ) {
						showToast( "Folder created : [title]=" + folder.getTitle() + " [id]=" + folder.getId() );
					}
				} catch (UserRecoverableAuthIOException e) {
					e.getIntent();
				} catch (IOException e) {
					if( CustomerApp.mbDebug ) {
						Logger.e(TAG, "Error in create folder", e);
					}						
				}
			}
		});
		t.start();
	}

	/**
	 * Returns the first folder that _isFolderExists finds with this title, or creates one under
	 * appdata, the parent alias for the app's Drive data folder, and returns that. Drive errors
	 * are passed to the caller, which tells an authorisation failure apart from other errors.
	 */
	private com.google.api.services.drive.model.File _createFolder(String strFolderName) throws UserRecoverableAuthIOException,  IOException {

		
		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[_createFolder] start ! == strFolderName : " + strFolderName );
		}
		
		com.google.api.services.drive.model.File folder = _isFolderExists(strFolderName);
		if( folder == null ){
			com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
			
			if( CustomerApp.mbDebug ) {
				Logger.i(TAG, "[_createFolder] strFolderName2 : " + strFolderName );
			}					
			
			body.setTitle(strFolderName);
			
			if( CustomerApp.mbDebug ) {
				Logger.i(TAG, "[_createFolder] strFolderName3 : " + strFolderName );
			}						
			
			body.setMimeType(MIME_FOLDER);
			
			if( CustomerApp.mbDebug ) {
				Logger.i(TAG, "[_createFolder] strFolderName4 : " + strFolderName );
			}						
			
			body.setParents(Arrays.asList(new ParentReference().setId("appdata")));
			
			if( CustomerApp.mbDebug ) {
				Logger.i(TAG, "[_createFolder] strFolderName5 : " + strFolderName );
			}						
			
			// insert without media content creates a metadata-only entry, which becomes a folder
			// because of its folder MIME type.
			folder = mService.files().insert(body).execute();

			if( CustomerApp.mbDebug ) {
				Logger.i(TAG, "[_createFolder] finish ! ");
			}						
			
		}

		return folder;
	}

	/**
	 * Queries Drive for folders with exactly this title and returns the first one listed, or null
	 * when none is listed; only the first page of results is read.
	 */
	private com.google.api.services.drive.model.File _isFolderExists(String strFolderName) throws UserRecoverableAuthIOException,  IOException {
		
		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[_isFolderExists] start ! == strFolderName : " + strFolderName );
		}
		
		Drive.Files.List request = mService.files().list()
			.setQ("mimeType = '" + MIME_FOLDER + "' and title = '"+strFolderName+"' ");
		
		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[_isFolderExists] start ! == strFolderName2 : " + strFolderName );
		}						
		
		FileList files = request.execute();
		
		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[_isFolderExists] start ! == strFolderName3 : " + strFolderName );
		}						
		
		if( files != null ) {
		
			request.clear();
			// Returns inside the loop, so when several folders share the title, the first one in
			// the response is used.
			for (com.google.api.services.drive.model.File file : files.getItems()) {
				if( CustomerApp.mbDebug ) {
					Logger.i(TAG, "[_isFolderExists] Folder exists [title]=" + file.getTitle() + " [id]=" + file.getId() );
				}						
				return file;
			}		
		}
		else{
			if( CustomerApp.mbDebug ) {
				Logger.i(TAG, "[_isFolderExists] Folder not found ="+strFolderName );
			}						
		}

		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[_isFolderExists] finish ! ");
		}						
		return null;
	}


	public void showToast(final String toast) {
		Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDestroy() {	//서비스가 멈출 때 호출
		super.onDestroy();

		if( CustomerApp.mbDebug == true  ) {
			Logger.i(TAG, "onDestroy()" );
		}
	}

	/*
	 * unzip(String,String) 압축된 파일을 푸는 함수
	 * 입력값 : 압축파일명, 풀 경로
	 * 리턴값 : 압축 해제된 파일명, 실패 : null
	 */
	private String isb_unzip(String strZipFile, String strDstFolder){
		
		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[isb_unzip]  start ====");
		}		
		
		// Holds the name of the last entry seen. With several entries the last name is returned,
		// and with none it stays null, so the caller sees a failure.
		String strFileName = null;
		try{
			ZipFile zipFile = new ZipFile(strZipFile);    // 압축풀 zip 파일명
			// Archives from isb_zip are encrypted, so the shared password is needed; an
			// unencrypted archive is read without one.
			if (zipFile.isEncrypted()) {
				zipFile.setPassword(ZIP_PASS);				// zip 파일 암호
			}

			@SuppressWarnings("unchecked")
			List<FileHeader> fileHeaderList = zipFile.getFileHeaders();

			for (int i = 0; i < fileHeaderList.size(); i++) {
				FileHeader fileHeader = (FileHeader)fileHeaderList.get(i);
				strFileName= fileHeader.getFileName();
				// Each entry name is resolved against the target folder and checked before it is
				// extracted, so an entry such as ../../x makes the whole call return null. Entries
				// before it stay extracted.
				if( isPathInside( strDstFolder, new File( strDstFolder, strFileName ).getPath() ) == false ) {
					if( CustomerApp.mbDebug ) {
						Logger.i(TAG, "[isb_unzip]  finish(fail) ==== : invalid entry name="+strFileName);
					}
					return null;
				}
				zipFile.extractFile(fileHeader, strDstFolder);
			}

		}catch(ZipException e){
			e.printStackTrace();
			
			if( CustomerApp.mbDebug ) {
				Logger.i(TAG, "[isb_unzip]  finish(fail) ==== : error="+e.toString());
			}
			
			return null;
		}
		
		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[isb_unzip]  finish ====");
		}		
		
		return strFileName;

	}

	/**
	 * Writes strSrcFile as the only entry of a new deflate-compressed archive with standard zip
	 * encryption at strDestZIP. It returns PROCESS_SUCCESS, or ERR_COMPRESS_FILE when zip4j throws
	 * ZipException.
	 */
	private int isb_zip(String strSrcFile, String strDestZIP )
	{
		int nRet = PROCESS_SUCCESS;
		
		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[isb_zip]  start ====");
		}		
		
		try {
			
			File f= new File (strDestZIP);
			// An existing archive is removed first, because addFiles on an existing zip file adds
			// to the old archive instead of starting a new one.
			if( f.exists() == true ){
				f.delete();
			}	
			
			ZipFile zipFile = new ZipFile( strDestZIP );
			ArrayList filesToAdd = new ArrayList();
			filesToAdd.add(new File( strSrcFile ));			
			ZipParameters parameters = new ZipParameters();
			
			
			parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); // set compression method to deflate compression
			parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL); // set compression level to normal compression

			// Set the encryption flag to true
			parameters.setEncryptFiles(true);

			// Set the encryption method to Standard Zip Encryption
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);

			parameters.setPassword(ZIP_PASS);
			zipFile.addFiles(filesToAdd, parameters);
			
			
		} catch (ZipException e) {
			e.printStackTrace();
			
			if( CustomerApp.mbDebug ) {
				Logger.i(TAG, "[isb_zip]  finish(fail) ==== : error="+e.toString());
			}
			
			return ERR_COMPRESS_FILE;
		}
		
		if( CustomerApp.mbDebug ) {
			Logger.i(TAG, "[isb_zip]  finish(Success) ====" );
		}
		
		return nRet;
	}

	/**
	 * Resolves both paths to canonical form, which removes . and .. and follows symbolic links,
	 * and requires the target to begin with the base plus a separator, so the base itself does not
	 * count. For example, with base /d/files, /d/files/a.zip is inside but /d/files/../db is not.
	 * An IOException while resolving returns false.
	 */
	private boolean isPathInside(String strBaseDir, String strPath) {
		try {
			String strBase = new File(strBaseDir).getCanonicalPath();
			String strTarget = new File(strPath).getCanonicalPath();
			return strTarget.startsWith(strBase + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Copies file byte for byte to save_file, creating or truncating the destination. It returns
	 * false when the source is null or missing or when any exception occurs; after an error, the
	 * destination may hold a partial copy.
	 */
	private boolean copyFile(File file , String save_file){  //복사할 파일과 저장할 경로를 매개변수로 받는다
		boolean result;  
		InputStream newIn = null;  
		OutputStream newOut = null;  
		try {  
			if(file != null && file.exists()){  
				newIn = new FileInputStream(file);  
				newOut = new FileOutputStream(save_file);  
				byte[] buffer = new byte[1024];  
				int readcount=0;  
				while((readcount = newIn.read(buffer,0,1024))!= -1){  
					newOut.write(buffer,0,readcount);  
				}  
				newOut.close();  
				newIn.close();  
				// Setting the streams to null after closing them keeps the finally block from
				// closing them again.
				newIn = null;  
				newOut = null;   
				result = true;  
			}else{  
				result = false;  
			}  
		} catch (Exception e) {  
			e.printStackTrace();  
			result = false;  
		} finally {
			try { if (newIn != null) newIn.close(); } catch (IOException ioe) {}
			try { if (newOut != null) newOut.close(); } catch (IOException ioe) {}
		}  
		return result;  
	}

}
