/*
 * Runs the Google Drive restore step in a dimmed activity that ignores the back key. onCreate
 * checks Google Play services. With a saved Google account it starts GDriveService with a Restore
 * extra; otherwise it opens the account picker, and checkPermission routes the picked account to a
 * Wi-Fi or mobile Drive check on a worker thread. Worker threads report a result code in
 * Message.arg1 to mHandler, which starts the service, asks about cellular data, retries or opens
 * FBLoginActivity. A receiver registered in onResume and unregistered in onPause ends the flow on
 * sync-complete or network-error broadcasts.
 */
package com.prilarex.customer;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.gdrive.GDriveService;
import com.prilarex.customer.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * Most Drive work runs on short-lived worker threads that read the fields below and write
 * mbIam3G4GCall. Their results reach the main thread only through mHandler messages, and UI work
 * from those threads goes through showToast or the handler.
 */
@SuppressWarnings("ALL")
public class GDriveBackupActivity extends Activity {

    /**
     * Prefix for every Logger call in this class. Every log call here is guarded by
     * CustomerApp.mbDebug, so nothing is logged when that flag is false.
     */
    private static final String TAG = "[GDriveBackupActivity]";
    /**
     * Both views are looked up in onCreate from the activity_gdrive layout; onCreate must run
     * setContentView before these lookups or they return null.
     */
    private ProgressBar progressbar;
    private TextView tv_msg;
    /**
     * Created lazily around this activity by whichever local-path or result-writing method runs
     * first. It then supplies the package name, the database list, the files directory and the
     * cache directory.
     */
    private ContextWrapper mCtxW = null;
    /**
     * Retry counter for mHandler. The ERR_TRY_CATCHES branch and the default branch retry while it
     * is below 3 and show the error dialog once it reaches 3.
     */
    private int mnRetoreRetryCnt = 0;
    /**
     * Built with the activity; onResume rebuilds it only if it has been set to null, so one
     * receiver object is normally reused across pause and resume.
     */
    private NotiSyncComplete mReceiver = new NotiSyncComplete();
    /**
     * Set in selectGoogleAcctoun only when no account id is saved. checkPermission selects the
     * account on it, and getDriveService wraps it, so any Drive call needs both steps first.
     */
    private GoogleAccountCredential mCredential;
    /**
     * True between the registrations in onResume and the unregister in onPause. It keeps onPause
     * from unregistering a receiver that is not registered, which Android rejects with an
     * IllegalArgumentException.
     */
    private boolean m_registrFlag = false;
    /**
     * Account being restored for: the saved id, or the name returned by the account picker. The
     * handler and the receiver write it back to CommonPrefs once the Drive check or the sync
     * succeeds.
     */
    private String mAccountName = null;
    /**
     * Records which network check produced the last result. checkGDrive sets it false and
     * checkGDriveFor3G_4G sets it true before they send a success or exception code. mHandler
     * reads it to choose between starting the service at once and asking about cellular use, and
     * to choose which check to retry.
     */
    private boolean mbIam3G4GCall = false;
    private boolean mbViewErrDlgGPlay = false;

    // restore file info
    private static Uri mFileUri;
    /**
     * Static, so it is shared by every instance of this activity. The Drive checks rebuild it from
     * the current mCredential; other uses build it only when it is still null.
     */
    private static Drive mService;
    /**
     * Drive folder title for databases: the phone number, or "Backup" when none is available,
     * followed by "_db". Set by makeServerPath and CheckFolders before any lookup uses it.
     */
    private String mstrDBPathGDrive;
    /**
     * Absolute local database directory, /data/data/<package>/databases. Restore writes each
     * downloaded file here under its Drive title, replacing a local file with the same name.
     */
    private String mstrDBPathGDriveLocal;
    /**
     * Drive folder title for recordings: the same phone-number prefix followed by "_rec". Set by
     * makeServerPath and CheckFolders.
     */
    private String mstRecPathGDrive;
    /**
     * Local recordings directory, the external storage root plus "/AdPhone". Set by makeLocalPath.
     */
    private String mstRecPathGDriveLocal;

    /**
     * Request codes for startActivityForResult. onActivityResult has cases only for
     * REQUEST_ACCOUNT_PICKER, REQUEST_AUTHORIZATION and REQUEST_CODE_RECOVER_PLAY_SERVICES;
     * results for the other codes match no case.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1;
    static final int REQUEST_AUTHORIZATION = 2;
    static final int REQUEST_AUTHORIZATION_FOLDER = 3;
    static final int REQUEST_AUTHORIZATION_FILE = 4;
    static final int REQUEST_AUTHORIZATION_SEARCH = 5;
    static final int REQUEST_AUTHORIZATION_GETFILE = 6;
    static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;
    /**
     * Negative result codes sent in Message.arg1. mHandler has its own case only for
     * ERR_FIND_SERVER_FOLDER and ERR_TRY_CATCHES; any other code, these included, goes to the
     * default branch, which retries with checkGDrive.
     */
    static final int ERR_CREATE_SERVER_FOLDER = -1;
    static final int ERR_FIND_SERVER_FOLDER = -2;
    static final int ERR_FIND_SERVER_FILE = -3;
    static final int ERR_DOWNLOAD_FROM_GDRIVE = -4;
    static final int ERR_FIND_SERVER_FILE_2 = -5;
    static final int ERR_CREATE_LOCAL_FOLDER = -6;
    static final int ERR_GET_WRITE_PERMISSION = -7;
    static final int ERR_PROCESS_FIND_SERVER_FOLDER = -8;
    static final int ERR_PROCESS_CREATE_SERVER_FOLDER = -9;
    /**
     * Sent when an exception other than a consent request aborts a Drive lookup. The handler
     * retries the same kind of check, Wi-Fi or mobile, according to mbIam3G4GCall.
     */
    static final int ERR_TRY_CATCHES = -999;
    static final int ERR_COMPRESS_FILE = -10; // 압축 실패
    static final int ERR_UNCOMPRESS_FILE = -11; // 압축 풀기 실패

    /**
     * The one positive result code, so it cannot collide with the negative error codes that share
     * Message.arg1.
     */
    static final int PROCESS_SUCCESS = 1;

    // db name
    private static final String LOCAL_DB = "Customer.db";
    /**
     * Name of the recordings directory directly under the external storage root. Local listing and
     * makeLocalPath both build their paths from it.
     */
    private static final String LOCAL_ROOT_REC = "AdPhone";

    /**
     * Content type given to database and recording uploads, both for the FileContent stream and
     * the Drive metadata.
     */
    private static final String MIME_TYPE = "application/octet-stream";
    private static final String MIME_TEXT_PLAIN = "text/plain";
    /**
     * Drive's folder type. _isFolderExists filters on it and _createFolder sets it, so only
     * folders match lookups by title.
     */
    private static final String MIME_FOLDER = "application/vnd.google-apps.folder";

    /**
     * Password that isb_zip applies to every archive. isb_unzip applies it only when the archive
     * reports itself encrypted.
     */
    private static final String ZIP_PASS = "ZIP_PASSWORD_PLACEHOLDER";

    /**
     * Style for the ContextThemeWrapper that selectBackupAccout builds its dialog with.
     */
    public static int THEME = R.style.Theme_Sherlock_Light_DarkActionBar;


    /**
     * Looks up a MIME type from the extension of a path or URL through Android's MimeTypeMap.
     * Returns null when no extension is found or the map has no type for it. Only debug log lines
     * call it.
     */
    public String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    // 로컬에 녹취 파일 리스트 가져 오기
    private String[] RetrieveRecordListFromLocal() {
        // Lists the absolute paths of every entry under <external storage>/AdPhone, in the order
        // listFiles gives, with no filter, so subdirectories are included. Returns null when
        // nothing can be listed; backupDataToGDrive treats null as "skip the recording backup".
        String[] strLocalRecList = null;
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[RetrieveRecordListFromLocal]  start ====");

        String root_sd = Environment.getExternalStorageDirectory().toString();
        if (root_sd == null) return strLocalRecList;
        File local_rec_root = new File(root_sd + "/" + LOCAL_ROOT_REC);
        if (local_rec_root == null) return strLocalRecList;

        // listFiles returns null when the directory does not exist or is not a directory. That is
        // the normal way to reach a null result here.
        File[] local_rec_list = local_rec_root.listFiles();
        if (local_rec_list == null) return strLocalRecList;

        int nSize = local_rec_list.length;
        // The array matches the listing exactly: for example, three entries under AdPhone give
        // three absolute paths.
        strLocalRecList = new String[nSize];
        for (int i = 0; i < nSize; i++) {
            strLocalRecList[i] = local_rec_list[i].getAbsolutePath();
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[RetrieveRecordListFromLocal] [" + i + "]" + strLocalRecList[i] + " mime type = " + getMimeType(strLocalRecList[i]));
        }

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[RetrieveRecordListFromLocal]  finish ====");
        return strLocalRecList;
    }

    // 로컬에서 db file list 가져 오기
    private String[] RetrieveDBListFromLocal() {
        // Returns the absolute path of every name that databaseList reports for this app. As a
        // side effect it sets mstrDBPathGDriveLocal, which later download paths are built from.
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[RetrieveDBListFromLocal]  start ====");

        if (mCtxW == null)
            mCtxW = new ContextWrapper(this);

        // db path 얻기
        String strTmp = "/data/data/";
        // The directory is built by hand from the package name, while the returned paths come from
        // getDatabasePath just below.
        mstrDBPathGDriveLocal = strTmp + mCtxW.getPackageName() + "/databases";
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[RetrieveDBListFromLocal] mstrDBPathGDriveLocal=" + mstrDBPathGDriveLocal);

        // databaseList returns bare file names; getDatabasePath below turns each into the full
        // path that uploads need.
        String[] strDBList = mCtxW.databaseList();
        if (strDBList == null) return null;
        String[] strDBPathList = new String[strDBList.length];
        for (int i = 0; i < strDBList.length; i++) {
            strDBPathList[i] = mCtxW.getDatabasePath(strDBList[i]).getAbsolutePath();
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[RetrieveDBListFromLocal] db path = " + strDBPathList[i] + " mime type = " + getMimeType(strDBPathList[i]));
        }
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[RetrieveDBListFromLocal]  finish ====");
        return strDBPathList;
    }

    @SuppressWarnings("unused")
    public void GetDirs() {
        // 로컬 파일
        int nFlag = 1;
        String[] local_rec_list;
        String[] local_db_list;

        // Collects both local lists. The database call also resets mstrDBPathGDriveLocal.
        local_rec_list = RetrieveRecordListFromLocal();
        local_db_list = RetrieveDBListFromLocal();
        // debug
        if (nFlag == 1)
            return;


        if (mCtxW == null)
            mCtxW = new ContextWrapper(this);

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "data path = /data/data/" + mCtxW.getPackageName() + "/");

        File file = mCtxW.getDatabasePath(LOCAL_DB);
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "Customer.db =  " + file.getAbsolutePath());

        String[] dbList = mCtxW.databaseList();
        for (int i = 0; i < dbList.length; i++) {
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "db name = " + dbList[i]);
        }

        String[] fileLists = mCtxW.fileList();
        for (int i = 0; i < fileLists.length; i++) {
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "file name = " + fileLists[i]);
        }

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "getFilesDir=" + mCtxW.getFilesDir().getAbsolutePath());

        String root_sd = Environment.getExternalStorageDirectory().toString();
        File file_rec = new File(root_sd + "/" + LOCAL_ROOT_REC);
        File[] list_rec = file_rec.listFiles();
        for (int i = 0; i < list_rec.length; i++) {
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "file = " + list_rec[i].getAbsolutePath());
        }

        // 전화 번호 가져 오기
        TelephonyManager tMgr = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String mPhoneNumber = tMgr.getLine1Number();
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "my phone number = " + mPhoneNumber);
    }

    // 파일 복사
    private boolean copyFile(File file, String save_file) {
        // Copies file to the path save_file in 1024-byte chunks, creating or truncating the
        // target. Returns false when the source is null or does not exist.
        boolean result;
        if (file != null && file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                FileOutputStream newfos = new FileOutputStream(save_file);
                int readcount = 0;
                // Only the readcount bytes filled by each read are written, so a final partial
                // chunk is not padded.
                byte[] buffer = new byte[1024];
                while ((readcount = fis.read(buffer, 0, 1024)) != -1) {
                    newfos.write(buffer, 0, readcount);
                }
                newfos.close();
                fis.close();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                result = true;
            }
        } else {
            try {
                result = false;
            } catch (Exception e) {
                e.printStackTrace();
                result = true;
            }
        }
        return result;
    }

    ///////////////////////
    // 파일 압축 풀기
    ///////////////////////
    private int isb_unzip(String strZipFile, String strDstFolder) {
        // Extracts every entry of strZipFile into strDstFolder using zip4j. Returns
        // PROCESS_SUCCESS, or -11 (the value of ERR_UNCOMPRESS_FILE) when zip4j throws a
        // ZipException.
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[isb_unzip]  start ====");
        try {
            ZipFile zipFile = new ZipFile(strZipFile);
            // The password is set only for encrypted archives, so a plain archive also extracts.
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(ZIP_PASS);// password 는 variable 로 선언한다.
            }
            List fileHeaderList = zipFile.getFileHeaders();
            // Each header is extracted on its own; an exception on any entry stops the loop and
            // leaves the entries already extracted on disk.
            for (int i = 0; i < fileHeaderList.size(); i++) {
                FileHeader fileHeader = (FileHeader) fileHeaderList.get(i);
                zipFile.extractFile(fileHeader, strDstFolder);
            }
        } catch (ZipException e) {
            e.printStackTrace();
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[isb_unzip]  finish(fail) ==== : error=" + e.toString());
            return -11;
        }
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[isb_unzip]  finish ====");
        return PROCESS_SUCCESS;
    }


    /////////////////////
    // 파일 압축하기
    ////////////////////
    private int isb_zip(String strSrcFile, String strDestZIP) {
        // Writes strSrcFile as the single entry of the archive at strDestZIP, deflated at normal
        // level and protected by Standard Zip Encryption with ZIP_PASS. Returns ERR_COMPRESS_FILE
        // on a ZipException. For example, "/sdcard/Customer.db" with "/sdcard/Customer.db.zip"
        // yields one encrypted entry named Customer.db.
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[isb_zip]  start ====");
        int nRet = PROCESS_SUCCESS;

        // strSrcFile : src file path
        // strDestZip : dest zip file path

        try {
            // zip4j's ZipFile only wraps the path here; the archive is written when addFiles runs
            // at the end.
            ZipFile zipFile = new ZipFile(strDestZIP);

            // Initiate Zip Parameters which define various properties such
            // as compression method, etc.
            ArrayList filesToAdd = new ArrayList();
            // zip4j takes a list of files; here it holds exactly one.
            filesToAdd.add(new File(strSrcFile));

            // Encryption must be switched on for the password below to be used. isb_unzip depends
            // on that, because it supplies the password only when isEncrypted reports true.
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); // set compression method to deflate compression

            // Set the compression level
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

            // Set the encryption flag to true
            parameters.setEncryptFiles(true);

            // Set the encryption method to Standard Zip Encryption
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);

            // Set password
            parameters.setPassword(ZIP_PASS);

            // Now add files to the zip file
            zipFile.addFiles(filesToAdd, parameters);
        } catch (ZipException e) {
            e.printStackTrace();
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[isb_zip]  finish(fail) ==== : error=" + e.toString());
            nRet = ERR_COMPRESS_FILE;
            return nRet;
        }
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[isb_zip]  finish(Success) ====");
        return nRet;
    }

    /**
     * Round-trips a database copy on external storage through the zip helpers. It logs the cache
     * directory and the app's database paths. Then it zips <external root>/Customer.db into
     * Customer.db.zip beside it and extracts that archive into getFilesDir. Failures are logged
     * only.
     */
    private void DBCopyJustDebug() {
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[DBCopyJustDebug]  start ====");

        if (mCtxW == null)
            mCtxW = new ContextWrapper(this);

        // The cache directory is read for the log line below.
        File f = mCtxW.getCacheDir();
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[DBCopyJustDebug] webcache= " + f.getAbsolutePath());

        // db path 얻기
        String strTmp = "/data/data/";
        mstrDBPathGDriveLocal = strTmp + mCtxW.getPackageName() + "/databases";

        // db 이름 얻기
        String[] strDBList = mCtxW.databaseList();
        if (strDBList == null) return;
        String[] strDBPathList = new String[strDBList.length];
        for (int i = 0; i < strDBList.length; i++) {
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[RetrieveDBListFromLocal] db name = " + strDBList[i]);
            strDBPathList[i] = mCtxW.getDatabasePath(strDBList[i]).getAbsolutePath();
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[RetrieveDBListFromLocal] db path = " + strDBPathList[i]);
        }

        String root_sd = Environment.getExternalStorageDirectory().toString();
        if (root_sd == null) return;
        // The source here is the copy on the external storage root, not the app's private database
        // file.
        File local_rec_root = new File(root_sd + "/" + LOCAL_DB);
        if (local_rec_root == null) return;

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[DBCopyJustDebug] tmp " + LOCAL_DB + " = " + local_rec_root.getAbsolutePath());

        // 압축
        String[] strDBExtractList = new String[1];
        strDBExtractList[0] = local_rec_root.getAbsolutePath();
        // With root /sdcard this zips /sdcard/Customer.db into /sdcard/Customer.db.zip.
        int nRet = isb_zip(local_rec_root.getAbsolutePath(), local_rec_root.getAbsolutePath() + ".zip");
        if (nRet != PROCESS_SUCCESS) {
            if (CustomerApp.mbDebug)
                Logger.e(TAG, "[DBCopyJustDebug] compress error !!!!");
        }
        // 압축 해제
        nRet = isb_unzip(local_rec_root.getAbsolutePath() + ".zip", mCtxW.getFilesDir().getAbsolutePath() + "/");
        if (nRet != PROCESS_SUCCESS) {
            if (CustomerApp.mbDebug)
                Logger.e(TAG, "[DBCopyJustDebug] uncompress error !!!!");
        }

        // 로컬 경로 얻기
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[DBCopyJustDebug] getFilesDir=" + mCtxW.getFilesDir().getAbsolutePath());
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[DBCopyJustDebug]  finish ====");
    }

    // 뒤로 가기 무시
    @Override
    public void onBackPressed() {
        // The override does not call super, so the back key never closes this screen; the flow
        // leaves it only through finish() calls in dialogs, handlers and the receiver.
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[onBackPressed] ======== !! ");
    }

    // 서비스 즉 날파 데이터 전송 하고 있는지 체크
    private boolean isMyServiceRunning() {
        // Walks the running-service list and returns true on the first entry whose class name
        // equals GDriveService's fully qualified name; false when none matches.
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[isMyServiceRunning] ======== start ! ======== ");
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list rather than a truncated one.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[isMyServiceRunning] service name = " + service.service.getClassName());
            if (GDriveService.class.getName().equals(service.service.getClassName())) {
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[isMyServiceRunning] ======== finish(found) ! ======== : name = " + service.service.getClassName());
                return true;
            }
        }
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[isMyServiceRunning] ======== finish(fail) ! ======== ");
        return false;
    }

    @Override
    protected void onResume() {
        // The receiver is registered here, before the saved restore state is checked below, so the
        // broadcast sent for a finished restore reaches this same activity.
        super.onResume();

        if (mReceiver == null) mReceiver = new NotiSyncComplete();
        // 에러 처리
        registerReceiver(mReceiver, new IntentFilter("network_exception"));
        // 날파 데이터 복구 완료시
        registerReceiver(mReceiver, new IntentFilter("com.prilarex.action.syncDownload.complete"));
        m_registrFlag = true;

        // Saved restore state: "1" means a restore finished while the screen was away, "2" means
        // one failed. Any other value leaves the flow to whatever onCreate started.
        String strResult = CommonPrefs.getGDriveRestoreProcessSet(getApplicationContext());
        if (strResult.equalsIgnoreCase("1")) // success
        {
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[onResume]  복구성공하고 잠시 화면 꺼졌다가 시작됨..");
            // Re-sends the completion action, so NotiSyncComplete saves the account and moves to
            // FBLoginActivity exactly as for a live completion.
            sendBroadcast(new Intent("com.prilarex.action.syncDownload.complete"));
        } else if (strResult.equalsIgnoreCase("2")) // fail
        {
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[onResume]  복구실패하고 잠시 화면 꺼졌다가 시작됨..");
            // Resets the failed state to "0" and clears the saved account id, so the next
            // selectGoogleAcctoun call opens the account picker again.
            CommonPrefs.saveGDriveRestoreProcessSet(getApplicationContext(), "0");
            CommonPrefs.saveGoogleId(getApplicationContext(), "");
        }

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[onResume]  checkPlayServices() ==== ");
    }

    @Override
    protected void onPause() {
        if (CustomerApp.mbDebug)
            Logger.d(TAG, "[onPause] start ========================");
        // unregist receiver
        if (mReceiver != null && m_registrFlag) {
            unregisterReceiver(mReceiver);
            m_registrFlag = false;
        }
        super.onPause();
        if (CustomerApp.mbDebug)
            Logger.d(TAG, "[onPause] finish ========================");
    }

    // 구글 계정 선택 또는 복구 서비스 실행
    public void selectGoogleAcctoun() {
        // Decides between picking an account and restoring directly. A null or empty saved id
        // builds a credential and opens the picker, whose answer arrives in onActivityResult under
        // REQUEST_ACCOUNT_PICKER. A non-empty id skips the Drive check and starts GDriveService
        // with the Restore extra.
        String strGoogleID = CommonPrefs.GetGoogleId(getApplicationContext());

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[selectGoogleAcctoun] google id : " + strGoogleID);

        // The null case and the empty case both open the picker; they are tested separately
        // because isEmpty cannot be called on null.
        if (strGoogleID == null) {
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[selectGoogleAcctoun] google id is null");
            try {
                // The drive.appdata scope limits the token to the app data folder. That matches
                // the "appdata" parent that _createFolder and the uploads use.
                mCredential = GoogleAccountCredential.usingOAuth2(this, Arrays.asList(new String[]{"https://www.googleapis.com/auth/drive.appdata"}));

                startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
            } catch (Exception e) {
                finish();
            }
        } else {
            // After launching the picker this branch returns, so the service below starts only for
            // a non-empty saved id.
            if (strGoogleID.isEmpty()) {
                try {
                    mCredential = GoogleAccountCredential.usingOAuth2(this, Arrays.asList(new String[]{"https://www.googleapis.com/auth/drive.appdata"}));

                    startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
                    return;
                } catch (Exception e) {
                    finish();
                }
            }

            // 구글 계정이 등록되어 있으면 데이터 복구 서비스 시작하자.
            mAccountName = strGoogleID;
            // The service receives the mode as the string "Restore" under the key
            // "BackupOrRetore"; both are spelled exactly as the other starts of GDriveService here
            // spell them.
            final Intent callIntent;
            callIntent = new Intent(this, GDriveService.class);
            callIntent.putExtra("BackupOrRetore", "Restore"); // 복구하다고 보냄
            startService(callIntent);
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[selectGoogleAcctoun] ======== finish ========");
            return;
        }
    }

    /**
     * Created by a field initializer, so it binds to the main thread's Looper, and handleMessage
     * runs on the main thread. That lets worker threads hand over results that need dialogs,
     * activity starts or finish().
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dispatches on arg1, the single result code each worker thread puts in its message.
            switch (msg.arg1) {
                // No backup folder exists on Drive, so there is nothing to restore. The handler
                // writes '2' to install.dat, marks the first-install prefs and moves on to
                // FBLoginActivity. restoreDataFromGDrive also sends this code when a local file
                // cannot be deleted, so that case ends here too.
                case ERR_FIND_SERVER_FOLDER:
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[handleMessage] get Message : ERR_FIND_SERVER_FOLDER. I will call FBLoginActivity.class ");
                    // Here is error for " 복구할 데이터 없음 "
                    wirteRestoreResult();

                    // 데이터 백업 첨 실행 체크
                    CommonPrefs.SavePBupdate(getApplicationContext(), true);
                    CommonPrefs.saveIsFirstInstall(getApplicationContext(), true);// 데이터 백업 첨 실행 체크

                    // finish() follows the start so this activity does not stay in the back stack
                    // behind the login screen.
                    Intent intent2 = new Intent(GDriveBackupActivity.this, FBLoginActivity.class);
                    startActivity(intent2);
                    finish();
                    break;
                // The Drive check found the backup folder. On Wi-Fi the account is saved and the
                // restore service starts at once. On mobile data celluar_message asks first; the
                // account is then saved later, by NotiSyncComplete, when the sync completes.
                case PROCESS_SUCCESS:
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[handleMessage] get Message : PROCESS_SUCCESS. I will call GDriveService.class ");

                    if (mbIam3G4GCall == false) {
                        CommonPrefs.saveGoogleId(getApplicationContext(), mAccountName);
                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[handleMessage] get Message : PROCESS_SUCCESS. mAccountName= " + mAccountName);
                        final Intent callIntent;
                        callIntent = new Intent(GDriveBackupActivity.this, GDriveService.class);
                        callIntent.putExtra("BackupOrRetore", "Restore"); // 복구하다고 보냄
                        startService(callIntent);
                    } else {
                        // 3G/4G 연결 환경 체크 메시지가 있어야 할 경우
                        celluar_message();
                    }
                    break;
                // Retry path. The counter is checked before it is incremented: failures at counts
                // 0, 1 and 2 retry and leave it at 1, 2 and 3, so the fourth failure shows the
                // error dialog, for three retries in all.
                case ERR_TRY_CATCHES:
                    if (mnRetoreRetryCnt < 3 && mbIam3G4GCall == false) {
                        if (CustomerApp.mbDebug)
                            Logger.e(TAG, "[handleMessage] ERR_TRY_CATCHES ============== checkGDrive retry cnt=" + mnRetoreRetryCnt);
                        checkGDrive();
                    } else if (mnRetoreRetryCnt < 3 && mbIam3G4GCall == true) {
                        checkGDriveFor3G_4G();
                    } else {
                        if (CustomerApp.mbDebug)
                            Logger.e(TAG, "[handleMessage] ERR_TRY_CATCHES =============== get Message : PROCESS_FAIL!!!!!!. I will call FBLoginActivity.class ");

                        // 네트워크 문제 alert 센드
                        AlertDialog.Builder alert = new AlertDialog.Builder(GDriveBackupActivity.this);
                        // OK closes the dialog and finishes the activity; the dialog is the only
                        // way out once retries run out.
                        alert.setPositiveButton(getApplicationContext().getString(R.string.gdrivebackup_msg_network_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        alert.setMessage(getApplicationContext().getString(R.string.gdrivebackup_msg_auth_error));
                        alert.show();

                        // 구글 아이디 클리어
                        CommonPrefs.saveGoogleId(getApplicationContext(), "");
                        // This break skips the increment below, so the counter stays at 3 after
                        // the dialog is shown.
                        break;
                    }
                    // Incremented after the retry thread has been started; the new thread does not
                    // read the counter before its own failure log.
                    mnRetoreRetryCnt++;
                    break;

                // 다시 퍼미션 요청
                default:
                    // Any other code retries with the Wi-Fi variant, whatever network is in use,
                    // and shares the same counter and limit of 3 with the ERR_TRY_CATCHES path.
                    if (mnRetoreRetryCnt < 3) {
                        if (CustomerApp.mbDebug)
                            Logger.e(TAG, "[handleMessage] default= " + msg.arg1 + "============== checkGDrive retry cnt=" + mnRetoreRetryCnt);
                        checkGDrive();
                        mnRetoreRetryCnt++;
                    } else {
                        if (CustomerApp.mbDebug)
                            Logger.e(TAG, "[handleMessage] =============== get Message : PROCESS_FAIL!!!!!!. I will call FBLoginActivity.class ");

                        // 네트워크 문제 alert 센드
                        AlertDialog.Builder alert = new AlertDialog.Builder(GDriveBackupActivity.this);
                        alert.setPositiveButton(getApplicationContext().getString(R.string.gdrivebackup_msg_network_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        alert.setMessage(getApplicationContext().getString(R.string.gdrivebackup_msg_auth_error));
                        alert.show();

                        // 구글 아이디 클리어
                        CommonPrefs.saveGoogleId(getApplicationContext(), "");
                    }
                    break;
            }
        }
    };

    // 구글 플레이 서비스 확인후 실행되는 함수
    void confirmRule() {
        // 정책 확인 했으면 서비스 실행 시키자.
        selectGoogleAcctoun();
    }

    // 클라우드 스토리지 선택 창 띄우기
    public void selectBackupAccout() {
        // Shows the notice text in a dialog with a single Yes button that leads into
        // selectGoogleAcctoun; the wrapper applies THEME to the dialog.
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, THEME);
        AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
        alert.setPositiveButton(R.string.setting_3g4gnetwork_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 구글계정 선택하게 한다
                selectGoogleAcctoun();
                dialog.dismiss();
            }
        });
        alert.setMessage(R.string.gdrivebackup_notice);
        // Not cancelable, so the back key and outside touches cannot close it, and Yes is the only
        // way forward.
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Returns a parallel array with ".zip" appended to each entry, for example
     * ".../databases/Customer.db" becomes ".../databases/Customer.db.zip". The input must not be
     * null.
     */
    private String[] RetrieveDBNameListFromLocal22(String[] strDBlist) {
        int dix = strDBlist.length;
        String[] strDBZipNameList = new String[dix];
        for (int i = 0; i < dix; i++) {
            strDBZipNameList[i] = strDBlist[i] + ".zip";
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[RetrieveDBNameListFromLocal22] strDBZipNameList[" + i + "] = " + strDBZipNameList[i]);
        }
        return strDBZipNameList;
    }

    // 로컬에서 db file list 가져 오기
    private String[] RetrieveDBListFromLocal22() {
        // Same listing as RetrieveDBListFromLocal, but first drops every database name containing
        // "zip". Like that method it also sets mstrDBPathGDriveLocal.
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[RetrieveDBListFromLocal]  start ====");

        if (mCtxW == null)
            mCtxW = new ContextWrapper(this);

        // db path 얻기
        String strTmp = "/data/data/";
        mstrDBPathGDriveLocal = strTmp + mCtxW.getPackageName() + "/databases";
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[RetrieveDBListFromLocal] mstrDBPathGDriveLocal=" + mstrDBPathGDriveLocal);

        // A null list returns null, not an empty array, so callers must check it.
        String[] strDBList = mCtxW.databaseList();
        if (strDBList == null) return null;
        List<String> listCleanDBName = new ArrayList();

        for (int i = 0; i < strDBList.length; i++) {
            // The regex matches "zip" anywhere and is case-sensitive: "Customer.db.zip" is
            // dropped, "Customer.db" is kept, and a name containing "ZIP" is also kept.
            if (strDBList[i].matches(".*zip.*")) {
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[RetrieveDBListFromLocal] zip db name found =" + strDBList[i]);
            } else {
                listCleanDBName.add(strDBList[i]);
            }
        }

        // The array is sized only after filtering, which is why the names pass through a List
        // first.
        String[] strDBPathList = new String[listCleanDBName.size()];
        for (int i = 0; i < listCleanDBName.size(); i++) {
            strDBPathList[i] = mCtxW.getDatabasePath(listCleanDBName.get(i)).getAbsolutePath();
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[RetrieveDBListFromLocal] db path = " + strDBPathList[i] + " mime type = " + getMimeType(strDBPathList[i]));
        }
        RetrieveDBNameListFromLocal22(strDBPathList);
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[RetrieveDBListFromLocal]  finish ====");
        return strDBPathList;
    }

    /**
     * Returns true only when Play services report SUCCESS. On a user-recoverable error it shows
     * Google's fix-up dialog, whose outcome comes back under REQUEST_CODE_RECOVER_PLAY_SERVICES.
     * On any other error it shows a toast and finishes.
     */
    private boolean checkPlayServices() {
        boolean result = true;

        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (status != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                showErrorDialog(status);
            } else {
                Toast.makeText(this, getString(R.string.gdrivebackup_msg_notDevice), Toast.LENGTH_LONG).show();
                finish();
            }
            // Both failure paths return false, so onCreate does not start account selection while
            // Play services are unusable.
            result = false;
        }

        return result;
    }

    /**
     * Shows the Play services error dialog for code. Resolving it comes back to onActivityResult
     * with REQUEST_CODE_RECOVER_PLAY_SERVICES; cancelling it shows a toast and ends the activity.
     */
    void showErrorDialog(int code) {
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[showErrorDialog] ======== start ========");
        // The cancel listener covers the back key or an outside touch; in that case
        // onActivityResult is not involved.
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(code, this, REQUEST_CODE_RECOVER_PLAY_SERVICES, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(getApplicationContext(), getString(R.string.gdrivebackup_msg_cancelinstall), Toast.LENGTH_LONG).show();
                finish();
            }
        });
        dialog.show();
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[showErrorDialog] ======== finish ========");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[onCreate] ======== start ========");
        // Sets up a title-less window dimmed behind, then checks Play services and, only if they
        // are usable, moves on to account selection.
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView; Android rejects the request
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gdrive);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Assigning flags replaces the existing window flags with FLAG_DIM_BEHIND alone; dimAmount
        // 0.8 darkens whatever is underneath to 80 percent.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.8f;
        getWindow().setAttributes(params);

        tv_msg = (TextView) findViewById(R.id.tv_msg);
        progressbar = (ProgressBar) findViewById(R.id.progressBar1);

        ////////////////////////
        // 구글 플레이 존재 체크
        ////////////////////////
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[onCreate] checkPlayServices() before ");

        // When Play services need fixing, this call is skipped and the flow resumes from
        // onActivityResult instead.
        if (checkPlayServices()) {
            confirmRule();
        }

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[onCreate] checkPlayServices() after ");

    }


    /**
     * A dismiss-only notice with the same text as selectBackupAccout's dialog, but cancelable and
     * with no follow-up action.
     */
    void notice_message() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setPositiveButton(R.string.setting_3g4gnetwork_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.setMessage(R.string.gdrivebackup_notice);
        alert.show();
    }

    /**
     * Asks before restoring over mobile data. Yes starts GDriveService in Restore mode and the
     * dialog closes itself, as AlertDialog buttons do; No cancels and finishes. Being
     * non-cancelable, it must be answered with one of the two buttons.
     */
    void celluar_message() {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setMessage(R.string.gdrivebackup_3g4gnetwork).setCancelable(false).setPositiveButton(R.string.setting_3g4gnetwork_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // 3G/4G 인질 경우 서비스 시작하자.
                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[celluar_message] click yes : 3G/4G 네트웍을 통해서 복구한다....");
                        final Intent callIntent;
                        callIntent = new Intent(GDriveBackupActivity.this, GDriveService.class);
                        callIntent.putExtra("BackupOrRetore", "Restore"); // 복구하다고 보냄
                        startService(callIntent);
                    }
                }).setNegativeButton(R.string.setting_3g4gnetwork_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[celluar_message] click yes : 3G/4G 네트웍을 통해서 복구하지 않는다...");
                // cancel() closes the dialog before finish() ends the activity.
                dialog.cancel();
                finish();
            }
        });
        AlertDialog alert = alt_bld.create();
        alert.setTitle(R.string.gdrivebackup_msg_3g4gnetwork_title);
        alert.setIcon(R.drawable.icon);
        alert.show();
    }

    /**
     * Shown by checkPermission when neither Wi-Fi nor mobile data is connected. OK clears the
     * saved account id, so the next attempt starts with the account picker.
     */
    void celluar_disconnect_message() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setPositiveButton(R.string.setting_3g4gnetwork_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // 구글 아이디 클리어
                CommonPrefs.saveGoogleId(getApplicationContext(), "");
                // The saved id is cleared before finish(), so onResume of a later launch finds no
                // account.
                finish();
            }
        });
        alert.setMessage(R.string.gdrivebackup__diconnected);
        alert.show();
    }

    /**
     * Looks up the backup folder over Wi-Fi. It rebuilds the shared Drive client from mCredential,
     * sets the server paths, then a worker thread sends one result: ERR_FIND_SERVER_FOLDER,
     * PROCESS_SUCCESS or ERR_TRY_CATCHES. A consent request instead opens Google's consent screen
     * under REQUEST_AUTHORIZATION. mCredential must already have an account selected.
     */
    private void checkGDrive() {
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[checkGDrive] start ==== ");
        // Always rebuilt rather than reused, so an account chosen since the last call is the one
        // used for the request.
        mService = getDriveService(mCredential);

        // 서버 경로 설정
        makeServerPath();

        // Network calls cannot run on the main thread, so the lookup runs here and reports back
        // through mHandler.
        Thread t = new Thread(new Runnable() {
            @SuppressWarnings("null")
            @Override
            public void run() {
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[checkGDrive][run] start !! ");
                com.google.api.services.drive.model.File folderDB = null;
                // obtainMessage takes a message already targeted at mHandler; each path below
                // sends it at most once and returns.
                Message msg = mHandler.obtainMessage();

                // 1. db 먼저 복구하기 위해서 DB 폴더 목록 가져옴
                try {
                    // With phone number prefix "Backup", this looks for a folder titled
                    // "Backup_db" on Drive.
                    folderDB = _isFolderExists(mstrDBPathGDrive);
                    if (folderDB == null) {
                        if (CustomerApp.mbDebug)
                            Logger.e(TAG, "[checkGDrive][run] folder not found : " + mstrDBPathGDrive);
                        msg.arg1 = ERR_FIND_SERVER_FOLDER;
                        mHandler.sendMessage(msg);
                        return;
                    } else {
                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[checkGDrive][run] Folder found : [title]=" + folderDB.getTitle() + " [id]=" + folderDB.getId());
                    }
                    mService.files().list().setQ("'" + folderDB.getId() + "' in parents ");
                } catch (UserRecoverableAuthIOException e) {
                    if (CustomerApp.mbDebug)
                        Logger.e(TAG, "[checkGDrive][run] Fail auth for accessing gdrive : " + e.toString());
                    // The consent intent is launched straight from the worker thread. No handler
                    // message is sent, so the flow continues from onActivityResult's
                    // REQUEST_AUTHORIZATION case.
                    startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
                    // 액티비티 리절트의 REQUEST_AUTHORIZATION 에서 처리해줌.
                    return;
                } catch (Exception e) {
                    if (CustomerApp.mbDebug)
                        Logger.e(TAG, "[checkGDrive][run] Error in _isFolderExists(mstrDBPathGDrive) mnRetoreRetryCnt=" + mnRetoreRetryCnt + " " + e.toString());
                    mbIam3G4GCall = false;
                    // The flag is set before sending, so the handler retries with this same Wi-Fi
                    // check.
                    msg.arg1 = ERR_TRY_CATCHES;
                    mHandler.sendMessage(msg);
                    return;
                }
                // Written before sendMessage, so handleMessage sees false for this success and
                // starts the service without asking about cellular use.
                mbIam3G4GCall = false;
                msg.arg1 = PROCESS_SUCCESS;
                mHandler.sendMessage(msg);
            }
        });
        t.start();
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[checkGDrive] Finish ==== ");
    }

    /**
     * Same lookup as checkGDrive, but the success and exception paths set mbIam3G4GCall to true.
     * The handler then asks before using mobile data and retries through this method.
     */
    private void checkGDriveFor3G_4G() {
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[checkGDriveFor3G_4G] start ==== ");
        // Rebuilt from mCredential on every call, like checkGDrive, so the selected account
        // applies.
        mService = getDriveService(mCredential);

        // 서버 경로 설정
        makeServerPath();

        Thread t = new Thread(new Runnable() {
            @SuppressWarnings("null")
            @Override
            public void run() {
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[checkGDriveFor3G_4G][run] start !! ");
                com.google.api.services.drive.model.File folderDB = null;
                Message msg = mHandler.obtainMessage();

                // 1. db 먼저 복구하기 위해서 DB 폴더 목록 가져옴
                try {
                    folderDB = _isFolderExists(mstrDBPathGDrive);
                    if (folderDB == null) {
                        if (CustomerApp.mbDebug)
                            Logger.e(TAG, "[checkGDriveFor3G_4G][run] folder not found : " + mstrDBPathGDrive);
                        msg.arg1 = ERR_FIND_SERVER_FOLDER;
                        mHandler.sendMessage(msg);
                        return;
                    } else {
                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[checkGDriveFor3G_4G][run] Folder found : [title]=" + folderDB.getTitle() + " [id]=" + folderDB.getId());
                    }

                    mService.files().list().setQ("'" + folderDB.getId() + "' in parents ");
                } catch (UserRecoverableAuthIOException e) {
                    if (CustomerApp.mbDebug)
                        Logger.e(TAG, "[checkGDriveFor3G_4G][run] Fail auth for accessing gdrive : " + e.toString());
                    startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
                    // 액티비티 리절트의 REQUEST_AUTHORIZATION 에서 처리해줌.
                    return;
                } catch (Exception e) {
                    if (CustomerApp.mbDebug)
                        Logger.e(TAG, "[checkGDriveFor3G_4G][run] Error in _isFolderExists(mstrDBPathGDrive) mnRetoreRetryCnt=" + mnRetoreRetryCnt + " " + e.toString());
                    mbIam3G4GCall = true;
                    msg.arg1 = ERR_TRY_CATCHES;
                    mHandler.sendMessage(msg);
                    return;
                }
                // 3G/4G 인질 경우 서비스 시작하자.
                mbIam3G4GCall = true;
                // mbIam3G4GCall is already true here, so the handler will call celluar_message
                // rather than start the service directly.
                msg.arg1 = PROCESS_SUCCESS;
                mHandler.sendMessage(msg);
            }
        });
        t.start();
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[checkGDriveFor3G_4G] Finish ==== ");
    }

    /**
     * Selects the account on the shared credential, remembers it, and picks the Drive check by
     * network state. Wi-Fi wins when both networks are connected; with neither connected the user
     * is told and the saved id is cleared.
     */
    void checkPermission(final String strGoogleID) {
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[checkPermission] start ==== ");
        // Must come before any Drive call. checkGDrive builds mService from this same credential
        // object.
        mCredential.setSelectedAccountName(strGoogleID);
        // Kept so the handler and receiver can save the id after a success.
        mAccountName = strGoogleID;

        // Wi-Fie 네트웍 상태 체크
        ConnectivityManager connec = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the connection state of each network type is read; no network request is made here.
        NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The mobile entry is null-checked below because a device without mobile data has no such
        // network.
        NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[onActivityResult]  wifi.isConnected()=" + wifi.isConnected() + " mobile.isConneted() = " + (mobile != null && mobile.isConnected()));

        // For example, Wi-Fi and mobile data both connected: Wi-Fi is tested first, so checkGDrive
        // runs and the cellular prompt never appears.
        if (wifi.isConnected()) {
            checkGDrive();
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[checkPermission] finish ==== : wifi.isConnected() == true ");
        } else if (mobile != null && mobile.isConnected() == true) {
            checkGDriveFor3G_4G();
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[checkPermission] finish2 ====  : mobile.isConnected() == true ");
        } else {
            // Shown when neither network is connected; no Drive check runs.
            celluar_disconnect_message(); // 3G/4G 네트웍이 디스콘 됬을시 알려줌.
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[checkPermission] finish3 ==== :  Wi-Fie 미연결... 3G/4G 네트웍 미연결....");
        }
    }

    @Override
    protected void onActivityResult(//
                                    final int requestCode, // 요청 코드
                                    final int resultCode, // 결과 코드
                                    final Intent data) { // 전달된 데이터
        // Handles the answers from the account picker, Google's consent screen and the Play
        // services fix-up. Other request codes match no case and are ignored.
        switch (requestCode) {
            // 액티비티 호출시
            case REQUEST_ACCOUNT_PICKER:
                // A usable pick needs RESULT_OK and an Intent carrying extras; a null account name
                // in the extras does nothing at all.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    final String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[onActivityResult] case REQUEST_ACCOUNT_PICKER : accountName =" + accountName + " resultCode= " + resultCode);
                        mAccountName = accountName;
                        // The id is saved before the Drive check, so a restarted activity takes
                        // the direct-restore path in selectGoogleAcctoun.
                        CommonPrefs.saveGoogleId(getApplicationContext(), accountName);
                        checkPermission(accountName);
                    }
                } else {
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[onActivityResult] case REQUEST_ACCOUNT_PICKER(etc) : resultCode : " + resultCode);

                    CommonPrefs.saveGoogleId(getApplicationContext(), "");
                    // 다시 이동
                    Intent intent = new Intent(this, HomeActivity.class);
                    // Cancelling the picker clears the saved id and returns to HomeActivity.
                    // SINGLE_TOP reuses HomeActivity if it is already on top instead of stacking a
                    // new instance.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }
                break; // requestCode:REQUEST_ACCOUNT_PICKER
            case REQUEST_AUTHORIZATION:
                // After consent the same account is saved and checkPermission runs again, so the
                // Drive check restarts with the new grant.
                if (resultCode == RESULT_OK) {
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[onActivityResult] case REQUEST_AUTHORIZATION: resultCode == Activity.RESULT_OK ");
                    // 구글 계정 저장
                    CommonPrefs.saveGoogleId(getApplicationContext(), mAccountName);

                    // Consent granted, so the Drive check runs again.
                    checkPermission(mAccountName);
                } else {
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[onActivityResult] case REQUEST_AUTHORIZATION: resultCode != Activity.RESULT_OK ");
                    // Refused consent reopens the picker with the existing credential, letting the
                    // user choose another account.
                    startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
                }
                break;

            // 구글 플레이 등록
            case REQUEST_CODE_RECOVER_PLAY_SERVICES:
                // A result code of 0 equals RESULT_CANCELED: the Play services fix-up was
                // declined, so a restart notice is shown and the activity ends. RESULT_OK resumes
                // at account selection; any other code is ignored.
                if (resultCode == 0) {
                    Toast.makeText(this, getString(R.string.gdrivebackup_msg_restart), Toast.LENGTH_SHORT).show();
                    finish();
                } else if (resultCode == RESULT_OK) {
                    confirmRule();
                }
                break;
        }
    }

    /**
     * Points the static mFileUri at AlarmLog.txt on the external storage root, then starts the
     * database restore. saveFileToDrive and createFile upload from this URI.
     */
    private void setFileUri() {
        java.io.File mediaStorageDir =
                new java.io.File(Environment.getExternalStorageDirectory().getPath());
        // File.separator joins the root and the file name; the URI uses the file scheme.
        mFileUri = Uri.fromFile(new java.io.File(mediaStorageDir + java.io.File.separator
                + "AlarmLog.txt"));
        restoreDataFromGDrive();
    }

    /**
     * Uploads the file at mFileUri as text/plain into the Drive app data folder on a worker
     * thread. mService must already be built, because this method does not create it.
     */
    private void saveFileToDrive() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    java.io.File fileContent = new java.io.File(mFileUri.getPath());
                    FileContent mediaContent = new FileContent("text/plain", fileContent);

                    com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
                    body.setTitle(fileContent.getName());
                    body.setMimeType("text/plain");
                    // "appdata" is Drive's alias for the application data folder, the only place
                    // the drive.appdata scope reaches.
                    body.setParents(Arrays.asList(new ParentReference().setId("appdata")));

                    com.google.api.services.drive.model.File file = mService.files().insert(body, mediaContent)
                            .execute();
                    if (file != null) {
                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[saveFileToDrive] file paht = " + mFileUri.getPath());
                        showToast("text file uploaded: " + file.getTitle());
                    }
                } catch (UserRecoverableAuthIOException e) {
                    // A consent request opens Google's consent screen; onActivityResult's
                    // REQUEST_AUTHORIZATION case then reruns checkPermission.
                    startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * Uploads mFileUri as text/plain into the phone-number "_db" folder, creating that folder
     * under appdata first when needed. Runs on a worker thread and builds mService only if it is
     * still null.
     */
    private void createFile() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                if (mService == null) mService = getDriveService(mCredential);
                try {
                    String strFolderName = GetMyPhoneNumber();
                    if (strFolderName == null) strFolderName = "Backup";
                    // With no phone number this becomes "Backup_db", the same title makeServerPath
                    // produces.
                    strFolderName += "_db";
                    // 폴더 가져옴.
                    com.google.api.services.drive.model.File folder = _createFolder(strFolderName);

                    java.io.File fileContent = new java.io.File(mFileUri.getPath());
                    FileContent mediaContent = new FileContent("text/plain", fileContent);

                    com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
                    body.setTitle(fileContent.getName());
                    body.setMimeType("text/plain");
                    // Parenting the upload to the folder's id is what places it inside that folder
                    // instead of the appdata root.
                    body.setParents(Arrays.asList(new ParentReference().setId(folder.getId())));

                    com.google.api.services.drive.model.File file = mService.files().insert(body, mediaContent)
                            .execute();
                    if (file != null) {
                        showToast("File created: " + file.getTitle());
                    }
                } catch (UserRecoverableAuthIOException e) {
                    Intent intent = e.getIntent();
                    // Consent for this upload is requested under REQUEST_AUTHORIZATION_FILE.
                    startActivityForResult(intent, REQUEST_AUTHORIZATION_FILE);
                } catch (IOException e) {
                    if (CustomerApp.mbDebug)
                        Logger.e("TAG", "Error in upload", e);
                }
            }
        });
        t.start();
    }

    // 전화번호 가져 오기
    private String GetMyPhoneNumber() {
        // Reads the line-1 number from TelephonyManager and falls back to "Backup" when it is
        // null. Every Drive folder title here starts with this value, so a device without a number
        // shares the "Backup_db" and "Backup_rec" folders.
        TelephonyManager tMgr = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String PhoneNumber = tMgr.getLine1Number();
        // Callers append "_db" or "_rec" to this value without checking it for null.
        if (PhoneNumber == null) PhoneNumber = "Backup";
        return PhoneNumber;
    }

    // 폴더 체크
    // Backup_db // DB 폴더 생성
    // Backup_rec // 녹취 폴더 생성
    private int CheckFolders() {
        // Makes sure both backup folders exist on Drive, creating each under appdata when missing
        // and showing a toast on creation. It records both titles in the path fields, as
        // makeServerPath does. Returns -1 when a creation returns null.
        int nRet = -1; // 임시 save
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[CheckFolders] start ! ==== ");
        try {

            // 전화 번호 가져 오기
            String strFolderName = GetMyPhoneNumber();

            // db 폴더 이름 만들기
            strFolderName += "_db";
            // Recorded before the lookup, so the field holds the title even if the Drive calls
            // below fail.
            mstrDBPathGDrive = strFolderName;
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[CheckFolders] strFolderName= " + strFolderName);
            // 폴더 가져옴.
            com.google.api.services.drive.model.File folder = _isFolderExists(strFolderName);
            // A missing folder goes through _createFolder, which looks it up once more before
            // inserting it.
            if (folder == null) {
                folder = _createFolder(strFolderName);
                if (folder == null) {
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[backupDataToGDrive] Fail creating folder = " + strFolderName);
                    return nRet;
                }
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[backupDataToGDrive] Folder created : " + "[title]=" + folder.getTitle() + " [id]=" + folder.getId());
                showToast("Folder created : " + "[title]=" + folder.getTitle() + " [id]=" + folder.getId());
            } else {
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[backupDataToGDrive] Folder exits!! : " + "[title]=" + folder.getTitle() + " [id]=" + folder.getId());
            }

            // rec 폴더 이름 만들기
            strFolderName = GetMyPhoneNumber();
            strFolderName += "_rec";
            // The recordings title is rebuilt from a fresh GetMyPhoneNumber call rather than from
            // the "_db" string.
            mstRecPathGDrive = strFolderName;
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[CheckFolders] strFolderName= " + strFolderName);
            // 폴더 가져옴.
            folder = _isFolderExists(strFolderName);
            if (folder == null) {
                folder = _createFolder(strFolderName);
                if (folder == null) {
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[backupDataToGDrive] Fail creating folder = " + strFolderName);
                    return nRet;
                }
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[backupDataToGDrive] Folder created : " + "[title]=" + folder.getTitle() + " [id]=" + folder.getId());
                showToast("Folder created : " + "[title]=" + folder.getTitle() + " [id]=" + folder.getId());
            } else {
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[backupDataToGDrive] Folder exits!! : " + "[title]=" + folder.getTitle() + " [id]=" + folder.getId());
            }
        } catch (UserRecoverableAuthIOException e) {
            Intent intent = e.getIntent();
            startActivityForResult(intent, REQUEST_AUTHORIZATION_SEARCH);
        } catch (Exception e) {
            if (CustomerApp.mbDebug)
                Logger.e("TAG", "[CheckFolders] Error in CheckFolders", e);
        }
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[CheckFolders] finish ! ==== ");
        return PROCESS_SUCCESS;
    }

    // 폴더 파일들을 가져 온다.
    private FileList retrieveFilesFromServer(String strServerFolderName) {
        // Finds the folder titled strServerFolderName, then lists its text/plain children and logs
        // each one. Returns that single page of results, or null when the folder does not exist or
        // any call throws.
        FileList files = null;
        try {
            com.google.api.services.drive.model.File folder = _isFolderExists(strServerFolderName);
            if (folder != null) {
                // Only text/plain children whose parents include this folder's id are listed.
                Drive.Files.List request = mService.files().list().setQ("mimeType = 'text/plain' and '" + folder.getId() + "' in parents ");
                files = request.execute();
                if (files != null) {
                    for (com.google.api.services.drive.model.File file : files.getItems()) {
                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[retrieveFilesFromServer]" + "Folder : " + "[title]=" + folder.getTitle() + " [id]=" + folder.getId() + " File : " + "[title]=" + file.getTitle() + " [id]=" + file.getId());
                    }
                    return files;
                }
            }
        } catch (Exception e) {
            if (CustomerApp.mbDebug)
                Logger.e("TAG", "Error in upload", e);
        }
        // Reached with null when the folder is missing or an exception was logged.
        return files;
    }

    // 파일 체크
    private int CheckFiles() {
        // Returns PROCESS_SUCCESS without doing any check.
        return PROCESS_SUCCESS;
    }

    // 서버 경로 만들기
    // 전화번호 + "_rec" -> 녹취 파일
    // 전화번호 + "_db"  -> DB 파일
    private void makeServerPath() {
        // 전화 번호 가져 오기
        String strNumber = GetMyPhoneNumber();

        // db 폴더 이름 만들기
        mstrDBPathGDrive = strNumber + "_db";
        // rec 폴더 이름 만들기
        mstRecPathGDrive = strNumber + "_rec";
    }

    // 로컬 경로 만들기 ( AdPhone -> mounted )
    private int makeLocalPath() {
        // Sets mstRecPathGDriveLocal to <external root>/AdPhone and creates that directory when it
        // is missing. Returns ERR_GET_WRITE_PERMISSION with a toast when the directory exists but
        // cannot be written, ERR_CREATE_LOCAL_FOLDER when creating it throws, and PROCESS_SUCCESS
        // otherwise.
        int nRet = PROCESS_SUCCESS;
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[makeLocalPath] start ==== ");

        // local path 설정
        String root_sd = Environment.getExternalStorageDirectory().toString();
        // The directory is the same one RetrieveRecordListFromLocal lists.
        mstRecPathGDriveLocal = root_sd + "/" + LOCAL_ROOT_REC;
        File dir = new File(mstRecPathGDriveLocal);

        // local path 생성
        if (dir.exists() == false) {
            // mkdirs also creates any missing parent directories.
            try {
                dir.mkdirs();
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[makeLocalPath] success mkdir = " + mstRecPathGDriveLocal);
            } catch (Exception e) {
                if (CustomerApp.mbDebug)
                    Logger.e(TAG, "[makeLocalPath] makeOutputFile unable to create directory " + dir + ": " + e);
                Toast t = Toast.makeText(getApplicationContext(), "It was unable to create the directory " + dir + " to store recordings: " + e, Toast.LENGTH_LONG);
                t.show();
                return ERR_CREATE_LOCAL_FOLDER;
            }
        }
        else if (dir.canWrite() == false) {
            // A directory that exists but cannot be written fails here, before any download would
            // try to write into it.
            if (CustomerApp.mbDebug)
                Logger.e(TAG, "[makeLocalPath] makeOutputFile does not have write permission for directory: " + dir);
            Toast t = Toast.makeText(getApplicationContext(), "It does not have write permission for the directory " + dir + " to store recordings", Toast.LENGTH_LONG);
            t.show();
            return ERR_GET_WRITE_PERMISSION;
        }
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[makeLocalPath] finish ==== : mstRecPathGDriveLocal = " + mstRecPathGDriveLocal);
        return nRet;
    }

    // DB 는 GDrive 에 업데이트 한다.
    private void backupDataToGDrive() {
        // Backs up databases and recordings to Drive. Both local lists are gathered on the calling
        // thread. The worker then gets or creates the "_db" folder and updates or inserts the
        // local files matching Customer.db. After that it gets or creates the "_rec" folder and
        // inserts only recordings not yet on Drive.
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[backupDataToGDrive] start ================================ ");

        // 1. Local 경로에서 녹취 & db 파일 목록 가져옴
        String[] strLocalRecList = RetrieveRecordListFromLocal();
        // Also resets mstrDBPathGDriveLocal as a side effect.
        String[] strLocalDBList = RetrieveDBListFromLocal();

        // Built only if missing, so a client left over from an earlier check is reused together
        // with its account.
        if (mService == null) mService = getDriveService(mCredential);

        // 서버 경로 설정
        makeServerPath();

        // The local arrays are captured by this thread, which reads them after the main thread has
        // moved on.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[backupDataToGDrive][run] start !! ================================ ");
                // result collects the recordings folder's children and result_db the database
                // folder's children, each across all listing pages.
                List<com.google.api.services.drive.model.File> result = new ArrayList<com.google.api.services.drive.model.File>();
                List<com.google.api.services.drive.model.File> result_db = new ArrayList<com.google.api.services.drive.model.File>();
                com.google.api.services.drive.model.File folderDB = null;
                com.google.api.services.drive.model.File folderRec = null;
                Message msg = mHandler.obtainMessage();
                Drive.Files.List request = null;
                // 1. db 먼저 업데이트 하기 위해서 DB 폴더 목록 가져옴
                try {
                    // Get-or-create: an existing "_db" folder is returned as found, a missing one
                    // is inserted under appdata.
                    folderDB = _createFolder(mstrDBPathGDrive);
                    if (folderDB == null) {
                        if (CustomerApp.mbDebug)
                            Logger.e(TAG, "[backupDataToGDrive][run] Fail creating folder = " + mstrDBPathGDrive);
                        msg.arg1 = ERR_CREATE_SERVER_FOLDER;
                        mHandler.sendMessage(msg);
                        return;
                    } else {
                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[backupDataToGDrive][run] Folder : " + "[title]=" + folderDB.getTitle() + " [id]=" + folderDB.getId());
                    }
                    // The request is only built here; it runs inside the paging loop below.
                    request = mService.files().list().setQ("'" + folderDB.getId() + "' in parents ");
                } catch (UserRecoverableAuthIOException e) {
                    Intent intent = e.getIntent();
                    startActivityForResult(intent, REQUEST_AUTHORIZATION_SEARCH);
                    // 목록 요청이 없으므로 여기서 끝냄
                    return;
                } catch (Exception e) {
                    if (CustomerApp.mbDebug)
                        Logger.e("TAG", "[backupDataToGDrive][run] _createFolder( mstrDBPathGDrive ) Error ==== ", e);
                    msg.arg1 = ERR_PROCESS_CREATE_SERVER_FOLDER;
                    mHandler.sendMessage(msg);
                    return;
                }
                // Pages through the folder's children. Each page's next token is copied onto the
                // request, and the loop runs again while that token is non-empty: a folder with
                // two pages runs twice, and on the last page the token is null, which ends the
                // loop.
                while (true) {
                    try {
                        // DB 폴더를 가져옴
                        FileList files_db = request.execute();
                        if (files_db == null) {
                            if (CustomerApp.mbDebug)
                                Logger.e(TAG, "[backupDataToGDrive][run] files not found in  " + mstrDBPathGDrive);
                            msg.arg1 = ERR_FIND_SERVER_FILE;
                            mHandler.sendMessage(msg);
                            return;
                        } else {
                            if (CustomerApp.mbDebug)
                                Logger.i(TAG, "[backupDataToGDrive][run] files found in  " + mstrDBPathGDrive);
                        }
                        // Items from each page are appended, so result_db holds the whole folder
                        // once the loop ends.
                        result_db.addAll(files_db.getItems());
                        request.setPageToken(files_db.getNextPageToken());
                    } catch (UserRecoverableAuthIOException e) {
                        Intent intent = e.getIntent();
                        startActivityForResult(intent, REQUEST_AUTHORIZATION_SEARCH);
                    } catch (Exception e) {
                        if (CustomerApp.mbDebug)
                            Logger.e("TAG", "[backupDataToGDrive][run] request.execute() Error ==== ", e);
                    }
                    // An exception leaves the request's page token unchanged, so this test decides
                    // whether the same page is requested again.
                    if (request.getPageToken() != null && request.getPageToken().length() > 0) {
                        continue;
                    } else {
                        break;
                    }
                }
                // 2. server file check ... 필요 없을수도 있음.(기존 백업과 일치하면서 delete insert로 해도 될 것 같은데)
                try {
                    int nSize = result_db.size();
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[backupDataToGDrive][run] server db file's cnt is " + nSize);

                    int nLocalRecCnt = strLocalDBList.length;
                    com.google.api.services.drive.model.File serverfile = null;
                    com.google.api.services.drive.model.File serverfile2 = null;

                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[backupDataToGDrive][run] local db file's cnt= " + nLocalRecCnt);
                    for (int ix = 0; ix < nLocalRecCnt; ix++) {
                        boolean nFound = false;
                        String strLocalPath = strLocalDBList[ix];
                        // The pattern is a regex in which "." matches any character; a local path
                        // such as ".../databases/Customer.db" matches, while other databases are
                        // not uploaded.
                        if (strLocalPath.matches(".*Customer.db.*")) {
                            for (int i = 0; i < nSize; i++) {
                                serverfile = result_db.get(i);
                                // The server title is used as a regex inside ".*...*": title
                                // "Customer.db" matches the local path
                                // ".../databases/Customer.db", so that file counts as already on
                                // Drive.
                                if (strLocalPath.matches(".*" + serverfile.getTitle() + ".*")) {
                                    // 일치 하는게 존재함.
                                    if (CustomerApp.mbDebug)
                                        Logger.i(TAG, "[backupDataToGDrive][run] local file equal to server file : " + "file is  " + serverfile.getTitle());
                                    nFound = true;
                                    // The last matching server file is the one kept for the update
                                    // below.
                                    serverfile2 = serverfile;
                                }
                            }

                            if (CustomerApp.mbDebug)
                                Logger.i(TAG, "[backupDataToGDrive][run] local file= " + strLocalPath);
                            java.io.File fileContent = new java.io.File(strLocalPath);
                            FileContent mediaContent = new FileContent(MIME_TYPE, fileContent);

                            com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
                            body.setTitle(fileContent.getName());
                            body.setMimeType(MIME_TYPE);
                            body.setParents(Arrays.asList(new ParentReference().setId(folderDB.getId())));

                            // 서버에 없으면 새로 올리고, 있으면 업데이트 한다.
                            if (nFound == false) {
                                // A database with no matching title is inserted as a new Drive
                                // file under the "_db" folder.
                                com.google.api.services.drive.model.File file = mService.files().insert(body, mediaContent).execute();
                                if (file == null) {
                                    if (CustomerApp.mbDebug)
                                        Logger.e(TAG, "[backupDataToGDrive][run] db uplaad fail : " + strLocalPath);
                                }
                                if (CustomerApp.mbDebug)
                                    Logger.i(TAG, "[backupDataToGDrive][run] ======== db File upladed : " + file.getTitle());
                            } else {
                                if (CustomerApp.mbDebug)
                                    Logger.i(TAG, "[backupDataToGDrive][run] ======== server db File updated !!! : " + serverfile2.getTitle() + "fid=" + serverfile2.getId());
                                // A matching title updates that Drive file's content in place,
                                // keeping its id.
                                mService.files().update(serverfile2.getId(), body, mediaContent).execute();
                            }
                        }
                    }
                } catch (Exception e) {
                    if (CustomerApp.mbDebug)
                        Logger.e("TAG", "[backupDataToGDrive][run] db upload Error ==== ", e);
                }

                // 녹취 백업 부분.
                if (strLocalRecList != null) {
                    // 3. 녹취를 update 하기 위해서 녹취 폴더 목록 가져옴
                    try {
                        // Recordings go to the "_rec" folder, fetched or created the same way as
                        // the database folder.
                        folderRec = _createFolder(mstRecPathGDrive);
                        if (folderRec == null) {
                            if (CustomerApp.mbDebug)
                                Logger.e(TAG, "[backupDataToGDrive][run] Fail creating folder = " + mstRecPathGDrive);
                            msg.arg1 = ERR_CREATE_SERVER_FOLDER;
                            mHandler.sendMessage(msg);
                            return;
                        } else {
                            if (CustomerApp.mbDebug)
                                Logger.i(TAG, "[backupDataToGDrive][run] Folder : " + "[title]=" + folderRec.getTitle() + " [id]=" + folderRec.getId());
                        }
                        request = mService.files().list().setQ("'" + folderRec.getId() + "' in parents ");
                    } catch (UserRecoverableAuthIOException e) {
                        Intent intent = e.getIntent();
                        startActivityForResult(intent, REQUEST_AUTHORIZATION_SEARCH);
                    } catch (Exception e) {
                        if (CustomerApp.mbDebug)
                            Logger.e("TAG", "[backupDataToGDrive][run] _createFolder() Error ==== ", e);
                    }
                    while (true) {
                        try {
                            // 녹취 폴더를 가져옴
                            FileList files_rec = request.execute();
                            if (files_rec == null) {
                                if (CustomerApp.mbDebug)
                                    Logger.e(TAG, "[backupDataToGDrive][run] files not found in  " + mstRecPathGDrive);
                                msg.arg1 = ERR_FIND_SERVER_FILE;
                                mHandler.sendMessage(msg);
                                return;
                            } else {
                                if (CustomerApp.mbDebug)
                                    Logger.i(TAG, "[backupDataToGDrive][run] files found in  " + mstRecPathGDrive);
                            }
                            result.addAll(files_rec.getItems());
                            if (CustomerApp.mbDebug)
                                Logger.i(TAG, "[backupDataToGDrive][run] result.addAll( files.getItems() );  " + mstRecPathGDrive);

                            request.setPageToken(files_rec.getNextPageToken());

                            if (CustomerApp.mbDebug)
                                Logger.i(TAG, "[backupDataToGDrive][run] request.setPageToken(files.getNextPageToken());  " + mstRecPathGDrive);
                        } catch (UserRecoverableAuthIOException e) {
                            Intent intent = e.getIntent();
                            startActivityForResult(intent, REQUEST_AUTHORIZATION_SEARCH);
                        } catch (Exception e) {
                            if (CustomerApp.mbDebug)
                                Logger.e("TAG", "[backupDataToGDrive][run] request.execute() Error ==== ", e);
                        }
                        if (request.getPageToken() != null && request.getPageToken().length() > 0) {
                            continue;
                        } else {
                            break;
                        }
                    }

                    // 4. server file check ... 필요 없을수도 있음.(기존 백업과 일치하면서 delete insert로 해도 될 것 같은데)
                    try {
                        int nSize = result.size();
                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[backupDataToGDrive][run] server file's cnt is " + nSize);

                        int nLocalRecCnt = strLocalRecList.length;
                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[backupDataToGDrive][run] local recoded file's cnt= " + nLocalRecCnt);
                        for (int ix = 0; ix < nLocalRecCnt; ix++) {
                            boolean nFound = false;
                            String strLocalPath = strLocalRecList[ix];
                            for (int i = 0; i < nSize; i++) {
                                com.google.api.services.drive.model.File serverfile = result.get(i);
                                // Same title-as-regex test as for databases: a recording counts as
                                // backed up when any server title matches inside its local path.
                                if (strLocalPath.matches(".*" + serverfile.getTitle() + ".*")) {
                                    // 일치 하는게 존재함.
                                    if (CustomerApp.mbDebug)
                                        Logger.i(TAG, "[backupDataToGDrive][run] local file equal to server file : " + "file is  " + serverfile.getTitle());
                                    nFound = true;
                                }
                            }

                            // 5. 일치 하는게 없는 경우 업데이트 한다.
                            if (nFound == false) {
                                if (CustomerApp.mbDebug)
                                    Logger.i(TAG, "[backupDataToGDrive][run] local file= " + strLocalPath);
                                // Only recordings without a match are uploaded; recordings already
                                // on Drive are never updated.
                                java.io.File fileContent = new java.io.File(strLocalPath);
                                FileContent mediaContent = new FileContent(MIME_TYPE, fileContent);

                                com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
                                body.setTitle(fileContent.getName());
                                body.setMimeType(MIME_TYPE);
                                body.setParents(Arrays.asList(new ParentReference().setId(folderRec.getId())));

                                com.google.api.services.drive.model.File file = mService.files().insert(body, mediaContent).execute();
                                if (file == null) {
                                    if (CustomerApp.mbDebug)
                                        Logger.e(TAG, "[backupDataToGDrive][run] uplaad fail : " + strLocalPath);
                                }
                                if (CustomerApp.mbDebug)
                                    Logger.i(TAG, "[backupDataToGDrive][run] ======== File upladed : " + file.getTitle());
                            }
                        }
                    } catch (Exception e) {
                        if (CustomerApp.mbDebug)
                            Logger.e("TAG", "[backupDataToGDrive][run] Error ==== ", e);
                    }
                    // The final PROCESS_SUCCESS is sent only from inside the recordings branch.
                    msg.arg1 = PROCESS_SUCCESS;
                    mHandler.sendMessage(msg);
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[backupDataToGDrive][run] finish !! ================================ ");
                }
            }
        });
        t.start();
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[backupDataToGDrive] Finish ================================ ");
    }

    // 서버에서 로컬로 복구
    private void restoreDataFromGDrive() {
        // Restores the database files from Drive. It builds mService if needed, sets the server
        // paths and fixes the local database directory. The worker then finds the "_db" folder,
        // lists all its children and downloads each one into the database directory under its
        // Drive title. When the downloads are done it writes install.dat and sends
        // PROCESS_SUCCESS.
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[restoreDataFromGDrive] start ==== ");

        // Built only when missing, so the client must already carry the right account.
        if (mService == null) mService = getDriveService(mCredential);

        // 서버 경로 설정
        makeServerPath();

        // db path 얻기: 바로 바뀌므로 경로가 유동적이면 안됨.
        if (mCtxW == null)
            mCtxW = new ContextWrapper(this);
        // Restored files replace the live databases, so the absolute directory is fixed here
        // rather than taken from a per-call lookup.
        mstrDBPathGDriveLocal = "/data/data/" + mCtxW.getPackageName() + "/databases";


        // Network and file work run off the main thread; results go back through mHandler.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[restoreDataFromGDrive][run] start !! ");
                List<com.google.api.services.drive.model.File> result = new ArrayList<com.google.api.services.drive.model.File>();
                final List<com.google.api.services.drive.model.File> result_db = new ArrayList<com.google.api.services.drive.model.File>();
                int nRet;
                Message msg = mHandler.obtainMessage();
                Drive.Files.List request = null;
                // 1. db 폴더 목록 가져옴
                try {
                    // A missing "_db" folder means there is nothing to restore;
                    // ERR_FIND_SERVER_FOLDER sends the handler to the first-install path.
                    com.google.api.services.drive.model.File folderDB = _isFolderExists(mstrDBPathGDrive);
                    if (folderDB == null) {
                        if (CustomerApp.mbDebug)
                            Logger.e(TAG, "[restoreDataFromGDrive][run] folder not found : " + mstrDBPathGDrive);
                        msg.arg1 = ERR_FIND_SERVER_FOLDER;
                        mHandler.sendMessage(msg);
                        return;
                    } else {
                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[restoreDataFromGDrive][run] Folder found : " + "[title]=" + folderDB.getTitle() + " [id]=" + folderDB.getId());
                    }
                    // Lists every child of the folder regardless of type; each child becomes one
                    // local file.
                    request = mService.files().list().setQ("'" + folderDB.getId() + "' in parents ");
                } catch (UserRecoverableAuthIOException e) {
                    Intent intent = e.getIntent();
                    // Consent for this lookup is requested under REQUEST_AUTHORIZATION_GETFILE.
                    startActivityForResult(intent, REQUEST_AUTHORIZATION_GETFILE);
                    // 목록 요청이 없으므로 여기서 끝냄
                    return;
                } catch (Exception e) {
                    if (CustomerApp.mbDebug)
                        Logger.e(TAG, "[restoreDataFromGDrive][run] Error in _isFolderExists(mstrDBPathGDrive)", e);
                    msg.arg1 = ERR_TRY_CATCHES;
                    mHandler.sendMessage(msg);
                    return;
                }
                // 2. 파일 목록을 가져온다.
                while (true) {
                    try {
                        // Same paging pattern as the backup: pages accumulate into result_db until
                        // the next-page token is null or empty.
                        FileList files_db = request.execute();
                        if (files_db == null) {
                            if (CustomerApp.mbDebug)
                                Logger.e(TAG, "[restoreDataFromGDrive][run] files not found in  " + mstrDBPathGDrive);
                            msg.arg1 = ERR_FIND_SERVER_FILE;
                            mHandler.sendMessage(msg);
                            return;
                        } else {
                            if (CustomerApp.mbDebug)
                                Logger.i(TAG, "[restoreDataFromGDrive][run] files found in  " + mstrDBPathGDrive);
                        }

                        // db 파일 제목 set
                        result_db.addAll(files_db.getItems());
                        // The token from this page drives the loop test below.
                        request.setPageToken(files_db.getNextPageToken());
                    } catch (UserRecoverableAuthIOException e) {
                        Intent intent = e.getIntent();
                        startActivityForResult(intent, REQUEST_AUTHORIZATION_GETFILE);
                    } catch (Exception e) {
                        if (CustomerApp.mbDebug)
                            Logger.e(TAG, "[restoreDataFromGDrive][run] Error in FileList files = request.execute() ", e);
                        // On an error the token is cleared and ERR_TRY_CATCHES is sent, so the
                        // handler retries instead of looping on the same page.
                        request.setPageToken(null);
                        msg.arg1 = ERR_TRY_CATCHES;
                        mHandler.sendMessage(msg);
                        return;
                    }
                    if (request.getPageToken() != null && request.getPageToken().length() > 0) {
                        continue;
                    } else {
                        break;
                    }
                }

                // 3. 파일 다운로드
                nRet = PROCESS_SUCCESS;
                int nSize = result_db.size();
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[restoreDataFromGDrive][run] result size is " + nSize);

                // db 다운로드
                String strLocalPath = null;
                // Downloads run one after another in listing order; with two server files the
                // local directory gets two files named after their titles.
                for (int i = 0; i < nSize; i++) {
                    com.google.api.services.drive.model.File file = result_db.get(i);
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[restoreDataFromGDrive][run] Title: " + file.getTitle());
                    // For example, the title "Customer.db" maps to <databases dir>/Customer.db,
                    // the path the app opens that database from.
                    strLocalPath = mstrDBPathGDriveLocal + "/" + file.getTitle();

                    // 4. 생성하고자 하는 파일이 이미 폰에 같은 이름으로 존재하면 지움.
                    File f = new File(strLocalPath);
                    // An existing file with the same name is deleted first, so the download writes
                    // a fresh file instead of writing over the old one.
                    if (f.exists() == true) {
                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[restoreDataFromGDrive][run] strLocalPath exits : " + strLocalPath);
                        // 1) 파일을 지운다
                        if (f.delete() == false) {
                            if (CustomerApp.mbDebug)
                                Logger.e(TAG, "[restoreDataFromGDrive][run] fail delete local file : " + strLocalPath);
                            // A local file that cannot be deleted stops the restore and reuses
                            // ERR_FIND_SERVER_FOLDER, which sends the handler down the
                            // first-install path.
                            msg.arg1 = ERR_FIND_SERVER_FOLDER;
                            mHandler.sendMessage(msg);
                            return;
                        } else {
                            if (CustomerApp.mbDebug)
                                Logger.i(TAG, "[restoreDataFromGDrive][run] strLocalPath deleted!!!! : " + strLocalPath);
                        }
                        // 2) 파일을 새로 만들
                        nRet = downloadFromGDrive(file, strLocalPath);
                    } else {
                        nRet = downloadFromGDrive(file, strLocalPath);
                    }
                } // for end
                if (nRet != PROCESS_SUCCESS) {
                    if (CustomerApp.mbDebug)
                        Logger.e(TAG, "[restoreDataFromGDrive][run] fail download & save : file is " + strLocalPath);
                    msg.arg1 = nRet;
                    mHandler.sendMessage(msg);
                    // 실패해도 그냥 넘어감
                }
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[restoreDataFromGDrive][run] succes download & save : strLocalPath  : " + strLocalPath);

                // Marks install.dat with '2' before the success message is sent.
                wirteRestoreResult();

                // 녹취 파일 복구는 하지 않는다.
                msg.arg1 = PROCESS_SUCCESS;
                mHandler.sendMessage(msg);
                if (1 == 1)
                    return;

                nRet = makeLocalPath();
                if (nRet != PROCESS_SUCCESS) {
                    if (CustomerApp.mbDebug)
                        Logger.e(TAG, "[restoreDataFromGDrive][run] fail makeLocalPath()");
                    msg.arg1 = nRet;
                    mHandler.sendMessage(msg);
                    return;
                }

                // 5. rec 로컬 폴더 목록 가져옴
                try {
                    com.google.api.services.drive.model.File folder = _isFolderExists(mstRecPathGDrive);
                    if (folder == null) {
                        if (CustomerApp.mbDebug)
                            Logger.e(TAG, "[restoreDataFromGDrive][run] folder not found : " + mstRecPathGDrive);
                        msg.arg1 = ERR_FIND_SERVER_FOLDER;
                        mHandler.sendMessage(msg);
                        return;
                    } else {
                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[restoreDataFromGDrive][run] Folder found : " + "[title]=" + folder.getTitle() + " [id]=" + folder.getId());
                    }
                    request = mService.files().list().setQ("'" + folder.getId() + "' in parents ");
                } catch (UserRecoverableAuthIOException e) {
                    Intent intent = e.getIntent();
                    startActivityForResult(intent, REQUEST_AUTHORIZATION_GETFILE);
                } catch (Exception e) {
                    if (CustomerApp.mbDebug)
                        Logger.e(TAG, "[restoreDataFromGDrive][run] Error in _isFolderExists()", e);
                    msg.arg1 = ERR_TRY_CATCHES;
                    mHandler.sendMessage(msg);
                }
                // 6. 파일 목록을 가져온다.
                while (true) {
                    try {
                        FileList files = request.execute();
                        if (files == null) {
                            if (CustomerApp.mbDebug)
                                Logger.e(TAG, "[restoreDataFromGDrive][run] files not found in  " + mstRecPathGDrive);
                            msg.arg1 = ERR_FIND_SERVER_FILE;
                            mHandler.sendMessage(msg);
                            return;
                        } else {
                            if (CustomerApp.mbDebug)
                                Logger.i(TAG, "[restoreDataFromGDrive][run] files found in  " + mstRecPathGDrive);
                        }

                        // 파일 제목 set
                        result.addAll(files.getItems());
                        request.setPageToken(files.getNextPageToken());
                    } catch (UserRecoverableAuthIOException e) {
                        Intent intent = e.getIntent();
                        startActivityForResult(intent, REQUEST_AUTHORIZATION_GETFILE);
                    } catch (Exception e) {
                        if (CustomerApp.mbDebug)
                            Logger.e(TAG, "[restoreDataFromGDrive][run] Error in FileList files = request.execute() ", e);
                        request.setPageToken(null);
                        msg.arg1 = ERR_TRY_CATCHES;
                        mHandler.sendMessage(msg);
                    }
                    if (request.getPageToken() != null && request.getPageToken().length() > 0) {
                        continue;
                    } else {
                        break;
                    }
                }
                // 7. 녹취 파일 다운 그리고, 로컬에 파일이 없으면 파일을 다운 받는다.
                nSize = result.size();
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[restoreDataFromGDrive][run] result size is " + nSize);
                for (int i = 0; i < nSize; i++) {
                    com.google.api.services.drive.model.File file = result.get(i);
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[restoreDataFromGDrive][run] Title: " + file.getTitle());
                    strLocalPath = mstRecPathGDriveLocal + "/" + file.getTitle();
                    // 7-1 . 생성하고자 하는 파일이 이미 폰에 존재하면 안됨.
                    File f = new File(strLocalPath);
                    if (f.exists() == false) {
                        downloadFromGDrive(file, strLocalPath);
                    } else {
                        if (CustomerApp.mbDebug)
                            Logger.i(TAG, "[restoreDataFromGDrive][run] strLocalPath exits : " + strLocalPath);
                    }
                }

                wirteRestoreResult();
                msg.arg1 = PROCESS_SUCCESS;
                mHandler.sendMessage(msg);
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[restoreDataFromGDrive][run] finish !! ");
            }
        });
        t.start();
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[restoreDataFromGDrive] Finish ==== ");
    }

    // 구글 드라이브에서 파일을 다운로드 하여 로컬에 저장
    private int downloadFromGDrive(com.google.api.services.drive.model.File file,
                                   String strLocalPath) {
        // Downloads one Drive file to strLocalPath through an authorized GET on the file's
        // download URL. Returns PROCESS_SUCCESS, ERR_DOWNLOAD_FROM_GDRIVE on any IOException, or
        // ERR_FIND_SERVER_FILE_2 when the file has no download URL.
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[downloadFromGDrive] start ==== ");
        InputStream inputStream = null;
        // A file with no download URL, or an empty one, has no stored content to fetch, so it is
        // reported without a request.
        if (file != null && file.getDownloadUrl() != null && file.getDownloadUrl().length() > 0) {
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[downloadFromGDrive] strLocalPath=" + strLocalPath);
            try {
                GenericUrl downloadUrl = new GenericUrl(file.getDownloadUrl());
                // The request comes from the service's own factory, so it carries the account's
                // OAuth credential.
                HttpResponse resp = mService.getRequestFactory().buildGetRequest(downloadUrl).execute();
                inputStream = null;
                FileOutputStream fileOutput = null;
                try {
                    inputStream = resp.getContent();
                    File savefile = new File(strLocalPath);
                    // FileOutputStream creates the file or truncates an existing one, so the saved
                    // bytes are exactly the response body.
                    fileOutput = new FileOutputStream(savefile);
                    int downloadedSize = 0;
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    // read returns -1 at end of stream; with a 1024-byte buffer it returns 0 only
                    // when nothing is left to give. The size log divides by 1024 in integer
                    // arithmetic, so 2500 bytes are logged as 2 kbytes.
                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        fileOutput.write(buffer, 0, bufferLength);
                        downloadedSize += bufferLength;
                    }
                    fileOutput.close();
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[downloadFromGDrive] Success downloading from GDrive : size is " + downloadedSize / 1024 + " kbytes strLocalPath= " + strLocalPath);
                } finally {
                    // The finally block also closes both streams when a read or write throws;
                    // closing the output stream again after the normal close has no further
                    // effect.
                    if (inputStream != null) inputStream.close();
                    if (fileOutput != null) fileOutput.close();
                }
            } catch (IOException e) {
                if (CustomerApp.mbDebug)
                    Logger.e(TAG, "[downloadFromGDrive] finish(error) : An error occurred. ");
                e.printStackTrace();
                // Any I/O failure, whether in the request or while writing, gives this single
                // code.
                return ERR_DOWNLOAD_FROM_GDRIVE;
            }
        } else {
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[downloadFromGDrive] finish(error) :  The file doesn't have any content stored on Drive. ");
            // The file doesn't have any content stored on Drive.
            return ERR_FIND_SERVER_FILE_2;  // 서버에 파일 없음
        }

        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[downloadFromGDrive] finish ==== ");
        return PROCESS_SUCCESS;
    }

    // 복구 결과값('2')을 install.dat 에 쓴다.
    private void wirteRestoreResult() {
        // Writes the single byte '2' to <filesDir>/install.dat, creating the file when it is
        // missing. Errors are printed and not passed on, so callers cannot tell whether the write
        // happened.
        if (mCtxW == null) {
            mCtxW = new ContextWrapper(this);
        }

        File fdir = mCtxW.getFilesDir();
        // Same files directory that mCtxW reports elsewhere, so the marker sits in app-private
        // storage.
        String strInstallCheckFile = fdir.getAbsolutePath() + "/" + "install.dat";

        byte[] buffer = new byte[1];
        try {
            File f = new File(strInstallCheckFile);
            boolean nExist = f.exists();
            if (nExist == false) {
                boolean nCreated = f.createNewFile();
                if (nCreated == true) {
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[wirteRestoreResult]File created: " + strInstallCheckFile);
                    FileOutputStream fileOutput = new FileOutputStream(f);
                    // After a successful call the file holds exactly one byte, the character '2'.
                    buffer[0] = (byte) '2';
                    fileOutput.write(buffer);
                    fileOutput.close();
                } else {
                    if (CustomerApp.mbDebug)
                        Logger.i(TAG, "[wirteRestoreResult]Fail creating file : " + strInstallCheckFile);
                }
            } else {
                // update
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[wirteRestoreResult]File write: " + strInstallCheckFile);
                // Opening without append truncates the existing file, so the old content is
                // replaced by the single byte '2', not added to.
                FileOutputStream fileOutput = new FileOutputStream(f);
                buffer[0] = (byte) '2';
                fileOutput.write(buffer);
                fileOutput.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Looks up the folder titled "testfolderA" on a worker thread, reads each text/plain file in
     * it as a string and shows the folder, file and content in a toast.
     */
    private void retrieveFiles() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                if (mService == null) mService = getDriveService(mCredential);
                try {
                    // 임시
                    com.google.api.services.drive.model.File folder = _isFolderExists("testfolderA");
                    if (folder != null) {
                        // Only the first page of text/plain children is read.
                        Drive.Files.List request = mService.files().list().setQ("mimeType = 'text/plain' and '" + folder.getId() + "' in parents ");
                        FileList files = request.execute();
                        if (files != null) {
                            for (com.google.api.services.drive.model.File file : files.getItems()) {
                                if (CustomerApp.mbDebug)
                                    Logger.i(TAG, "Title: " + file.getTitle());
                                if (CustomerApp.mbDebug)
                                    Logger.i(TAG, "Description: " + file.getDescription());
                                if (CustomerApp.mbDebug)
                                    Logger.i(TAG, "MIME type: " + file.getMimeType());

                                // getContentFile returns null for a file with no download URL or a
                                // failed read; such files are skipped without a toast.
                                String content = getContentFile(file);
                                if (content != null) {
                                    showToast("Folder : " + "[title]=" + folder.getTitle() + " [id]=" + folder.getId() + " " + "File : " + "[title]=" + file.getTitle() + " [id]=" + file.getId() + " [content]=" + content);
                                    if (CustomerApp.mbDebug)
                                        Logger.i(TAG, "[retrieveFiles]" + "Folder : " + "[title]=" + folder.getTitle() + " [id]=" + folder.getId() + " " + "File : " + "[title]=" + file.getTitle() + " [id]=" + file.getId() + " [content]=" + content);
                                }
                            }
                        }
                    }
                } catch (UserRecoverableAuthIOException e) {
                    Intent intent = e.getIntent();
                    startActivityForResult(intent, REQUEST_AUTHORIZATION_GETFILE);
                } catch (Exception e) {
                    if (CustomerApp.mbDebug)
                        Logger.e("TAG", "Error in upload", e);
                }
            }
        });
        t.start();
    }

    /**
     * Reads a Drive file's whole body into a String through an authorized GET, 1024 characters at
     * a time. Returns null when the file has no download URL or an IOException occurs.
     */
    private String getContentFile(com.google.api.services.drive.model.File file) {
        String strContent = null;
        if (file != null && file.getDownloadUrl() != null && file.getDownloadUrl().length() > 0) {
            try {
                GenericUrl downloadUrl = new GenericUrl(file.getDownloadUrl());
                HttpResponse resp = mService.getRequestFactory().buildGetRequest(downloadUrl).execute();
                InputStream inputStream = null;
                try {
                    inputStream = resp.getContent();
                    // InputStreamReader is created without a charset, so the platform default
                    // decodes the bytes.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder content = new StringBuilder();
                    int num;
                    char[] buffer = new char[1024];
                    // Characters are appended as read, so the whole file is held in memory at
                    // once.
                    while ((num = reader.read(buffer)) > 0) {
                        content.append(buffer, 0, num);
                    }
                    strContent = content.toString();
                } finally {
                    if (inputStream != null) inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return strContent;
    }

    /**
     * Looks up the folder titled "testfolder" on a worker thread and shows its title and id in a
     * toast when found.
     */
    private void searchFolder() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mService == null)
                    mService = getDriveService(mCredential);

                try {
                    // Consent for this lookup is requested under REQUEST_AUTHORIZATION_SEARCH.
                    com.google.api.services.drive.model.File folder = _isFolderExists("testfolder");
                    if (folder != null) {
                        showToast("Folder : " + "[title]=" + folder.getTitle() + " [id]=" + folder.getId());
                    }
                } catch (UserRecoverableAuthIOException e) {
                    Intent intent = e.getIntent();
                    startActivityForResult(intent, REQUEST_AUTHORIZATION_SEARCH);
                } catch (Exception e) {
                    if (CustomerApp.mbDebug)
                        Logger.e("TAG", "Error in upload", e);
                }
            }
        });
        t.start();
    }

    /**
     * Gets or creates the folder titled "testfolder" on a worker thread and shows its title and id
     * in a toast.
     */
    private void createFolder(final String strFolderName) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mService == null)
                    mService = getDriveService(mCredential);

                try {
                    com.google.api.services.drive.model.File file = _createFolder("testfolder");
                    if (file != null) {
                        showToast("Folder created : " + "[title]=" + file.getTitle() + " [id]=" + file.getId());
                    }
                } catch (UserRecoverableAuthIOException e) {
                    Intent intent = e.getIntent();
                    startActivityForResult(intent, REQUEST_AUTHORIZATION_FOLDER);
                } catch (IOException e) {
                    if (CustomerApp.mbDebug)
                        Logger.e(TAG, "Error in create folder", e);
                }
            }
        });
        t.start();
    }

    /**
     * 폴더 생성
     */
    private com.google.api.services.drive.model.File _createFolder(final String strFolderName) throws UserRecoverableAuthIOException, IOException {
        // Returns the folder titled strFolderName, inserting it under the app data folder when the
        // lookup finds none. It needs a built mService, and passes consent and I/O errors on to
        // its caller.
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[_createFolder] start ! == strFolderName : " + strFolderName);
        // Lookup first, so calling this repeatedly with one name does not create duplicate
        // folders.
        com.google.api.services.drive.model.File folder = _isFolderExists(strFolderName);
        if (folder == null) {
            com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
            body.setTitle(strFolderName);
            body.setMimeType(MIME_FOLDER);
            // The "appdata" parent places the new folder in the application data folder.
            body.setParents(Arrays.asList(new ParentReference().setId("appdata")));
            // Inserting metadata alone, with no media, is what creates a folder on Drive.
            com.google.api.services.drive.model.File file = mService.files().insert(body).execute();
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[_createFolder] finish ! ");
            return file;
        }
        return folder;
    }

    /**
     * Returns the first folder whose title equals strFolderName exactly, or null when none exists.
     * For "Backup_db" the query is "mimeType = 'application/vnd.google-apps.folder' and title =
     * 'Backup_db' ". Needs a built mService, and passes consent and I/O errors on to its caller.
     */
    private com.google.api.services.drive.model.File _isFolderExists(final String strFolderName) throws UserRecoverableAuthIOException, IOException {
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[_isFolderExists] start ! == strFolderName : " + strFolderName);
        // The name is placed inside single quotes in the query string as given.
        Drive.Files.List request = mService.files().list().setQ("mimeType = '" + MIME_FOLDER + "' and title = '" + strFolderName + "' ");
        FileList files = request.execute();
        if (files != null) {
            request.clear();
            // Returns inside the loop, so with several folders of the same title only the first
            // one Drive lists is used.
            for (com.google.api.services.drive.model.File file : files.getItems()) {
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[_isFolderExists] Folder exists " + "[title]=" + file.getTitle() + " [id]=" + file.getId());
                return file;
            }
        } else {
            if (CustomerApp.mbDebug)
                Logger.i(TAG, "[_isFolderExists] Folder not found =" + strFolderName);
        }
        if (CustomerApp.mbDebug)
            Logger.i(TAG, "[_isFolderExists] finish ! ");
        return null;
    }

    public void showToast(final String toast) {
        // Worker threads call this, and a toast must be shown from the UI thread, so the toast is
        // posted there.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a new Drive client on each call, using the Android HTTP transport, Gson for JSON and
     * the given credential for authorization. The credential must have an account selected before
     * any request made through the client runs.
     */
    private Drive getDriveService(GoogleAccountCredential credential) {
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).build();
    }

    /**
     * An inner class so that it can call finish(), start activities and read mAccountName.
     * onResume registers it for "network_exception" and the completion action, and onPause
     * unregisters it.
     */
    private class NotiSyncComplete extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are compared ignoring case, so only the two registered action strings lead
            // anywhere.
            String action = intent.getAction();
            // Sync finished: the account is saved and the flow moves to FBLoginActivity, the same
            // target as the no-backup path in mHandler.
            if (action.equalsIgnoreCase("com.prilarex.action.syncDownload.complete")) {
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[NotiSyncComplete.onReceive] CommonConst.Action.SYNC_COMPLETE_DOWNLOAD ========");
                // 구글 계정 저장
                CommonPrefs.saveGoogleId(getApplicationContext(), mAccountName);

                // This activity finishes right after, so it does not stay in the back stack.
                Intent intent2 = new Intent(GDriveBackupActivity.this, FBLoginActivity.class);
                startActivity(intent2);
                finish();

                // 동기화 에러
            } else if (action.equalsIgnoreCase("network_exception")) {
                // A network error during sync shows a dialog; OK clears the saved account id and
                // ends the activity, so the next launch asks for an account again.
                if (CustomerApp.mbDebug)
                    Logger.i(TAG, "[NotiSyncComplete.onReceive] CommonConst.Action.NETWORK_EXCEPTION ========");
                AlertDialog.Builder alert = new AlertDialog.Builder(GDriveBackupActivity.this);
                alert.setPositiveButton(getApplicationContext().getString(R.string.gdrivebackup_msg_network_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 구글 아이디 클리어
                        CommonPrefs.saveGoogleId(getApplicationContext(), "");
                        // Ends the restore screen once the user acknowledges the error.
                        finish();
                    }
                });
                alert.setMessage(getApplicationContext().getString(R.string.gdrivebackup_msg_network_error));
                alert.show();
            }
        }
    }
}
