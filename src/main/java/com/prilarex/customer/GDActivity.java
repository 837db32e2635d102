/*
 * Picks a Google account as soon as it opens, then looks on Google Drive for a backup folder named
 * after the device's line number. onCreate builds an OAuth2 credential and starts the account
 * chooser; onActivityResult stores the chosen name in the credential and in CommonPrefs, then
 * calls restoreDataFromGDrive. That method refreshes the shared static Drive service, derives the
 * folder names and, on a new thread, finds the folder with _isFolderExists and prepares a query
 * for its children. An authorization error opens the consent screen, a refused consent reopens the
 * chooser, and cancelling the chooser closes the activity.
 */
package com.prilarex.customer;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.util.Logger;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

public class GDActivity extends  Activity
{
    private static final String TAG = "[GDActivity]";

    /**
     * Request codes for startActivityForResult; onActivityResult acts on REQUEST_ACCOUNT_PICKER
     * and REQUEST_AUTHORIZATION only.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1;
    static final int REQUEST_AUTHORIZATION = 2;
    static final int REQUEST_AUTHORIZATION_FOLDER = 3;
    static final int REQUEST_AUTHORIZATION_FILE = 4;
    static final int REQUEST_AUTHORIZATION_SEARCH = 5;
    static final int REQUEST_AUTHORIZATION_GETFILE = 6;
    static final int COMPLETE_AUTHORIZATION_REQUEST_CODE = 1111;

    /**
     * Built in selectGoogleAcctoun; its account is set only after the chooser returns, so Drive
     * calls must come after that.
     */
    private GoogleAccountCredential mCredential;

    /**
     * Static; it is rebuilt whenever the current credential differs from the one it was built
     * with.
     */
    private static Drive mService;

    private static final String MIME_FOLDER = "application/vnd.google-apps.folder";

    /**
     * Folder names built by makeServerPath; only the database one is searched for in this class.
     */
    private String mstrDBPathGDrive;
    private String mstRecPathGDrive;
    private String mstrPrefPathGDrive;


    /**
     * The credential becomes the request initializer, which is the object restoreDataFromGDrive
     * compares against when deciding to rebuild.
     */
    private Drive getDriveService(GoogleAccountCredential credential) {

        Drive drive = new Drive.Builder( AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                                .build();

        if(drive == null)    {
            Logger.e(TAG, "[getDriveService] ======== error ======== " );
        }

        return drive;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (CustomerApp.mbDebug) {
            Logger.i(TAG, "[onCreate] start ============ ");
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gd);

        // The chooser starts at once, and the rest of the flow resumes in onActivityResult.
        selectGoogleAcctoun();

        if (CustomerApp.mbDebug) {
            Logger.i(TAG, "[onCreate] finish ============ ");
        }
    }


    private void makeServerPath() {

        // Example: with no line number available the names are Backup_db, Backup_rec and
        // Backup_pref.
        String strNumber = GetMyPhoneNumber();

        mstrDBPathGDrive  = strNumber + "_db";
        mstRecPathGDrive  = strNumber + "_rec";
        mstrPrefPathGDrive= strNumber + "_pref";
    }

    private String GetMyPhoneNumber() {

        TelephonyManager tMgr = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        // getLine1Number can return null, and the fixed word Backup then takes its place.
        String PhoneNumber = tMgr.getLine1Number();
        if (PhoneNumber == null) {
            PhoneNumber = "Backup";
        }

        return PhoneNumber;
    }

    private void restoreDataFromGDrive() {

        if (CustomerApp.mbDebug) {
            Logger.i(TAG, "[restoreDataFromGDrive] start ==== ");
        }


        // The comparison is by reference, so a credential object made by a later
        // selectGoogleAcctoun call forces a new service even for the same account.
        if(mService==null || mService.getRequestFactory().getInitializer() != mCredential) {
            mService = getDriveService(mCredential);
        }

        // Folder names are fixed before the thread starts, so the thread reads finished values.
        makeServerPath();

        // Drive requests block on the network, so they run on a separate thread.
        Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (CustomerApp.mbDebug) {
                        Logger.i(TAG, "[restoreDataFromGDrive][run] start !! ");
                    }

                    try {

                        // A null result means no folder with that title was found, and that case
                        // is only logged.
                        File folderDB = _isFolderExists(mstrDBPathGDrive);

                        if(folderDB == null)    {

                            if (CustomerApp.mbDebug) {
                                Logger.e(TAG, "[restoreDataFromGDrive][run] folder not found : " + mstrDBPathGDrive);
                            }
                        }
                        else    {

                            if (CustomerApp.mbDebug) {
                                Logger.i(TAG, "[restoreDataFromGDrive][run] Folder found : " +
                                        "[title]=" + folderDB.getTitle() +
                                        " [id]=" + folderDB.getId());
                            }


                            Drive.Files.List files      = mService.files().list();
                            // Drive query for entries whose parent is the found folder, in the
                            // form 'folderId' in parents.
                            String strFileList          = "'" + folderDB.getId() + "' in parents ";
                            files.setQ(strFileList);



                        }
                    } catch (UserRecoverableAuthIOException e) {

                        if (CustomerApp.mbDebug) {
                            Logger.e(TAG, "[backupDataToGDrive][run] Fail auth for accessing gdrive : "+e.toString());
                        }
                        // Starts the consent screen; its result returns as REQUEST_AUTHORIZATION,
                        // where anything but RESULT_OK reopens the account chooser.
                        startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
                    }
                    catch(Exception e)    {

                        if (CustomerApp.mbDebug) {
                            Logger.e(TAG, "[restoreDataFromGDrive][run] Error in _isFolderExists(mstrDBPathGDrive) " + e.toString());
                        }
                    }
                }
        } );
        t.start();


        if (CustomerApp.mbDebug) {
            Logger.i(TAG, "[restoreDataFromGDrive] Finish ==== ");
        }
    }


    /**
     * Returns the first folder on the first result page whose type is the Drive folder type and
     * whose title matches exactly, or null when none do. Example: Backup_db becomes the query
     * mimeType = '<folder type>' and title = 'Backup_db'. Auth and IO errors propagate to the
     * caller.
     */
    private com.google.api.services.drive.model.File _isFolderExists(String strFolderName)    throws    UserRecoverableAuthIOException, IOException {

        if (CustomerApp.mbDebug) {
            Logger.i(TAG, "[_isFolderExists] start ! == strFolderName : " + strFolderName);
        }

        // Escape backslashes and quotes so the name cannot alter the Drive query
        String strEscapedName = strFolderName.replace("\\", "\\\\").replace("'", "\\'");
        String strFolderName2 = "mimeType = '" + MIME_FOLDER + "' and title = '" + strEscapedName + "' ";
        Drive.Files.List request = mService.files().list().setQ(strFolderName2);

        if (CustomerApp.mbDebug) {
            Logger.i(TAG, "[_isFolderExists] start ! == strFolderName2 : " + strFolderName);
        }

        FileList files = request.execute();

        if (CustomerApp.mbDebug) {
            Logger.i(TAG, "[_isFolderExists] start ! == strFolderName3 : " + strFolderName);
        }

        if (files != null) {
            request.clear();

            Iterator<com.google.api.services.drive.model.File> iterator =
                    files.getItems().iterator();

            // The loop body returns on its first pass, so at most one match is used even when
            // several folders share the title.
            while (iterator.hasNext()) {
                com.google.api.services.drive.model.File file = iterator.next();

                if (CustomerApp.mbDebug) {
                    Logger.i(TAG, "[_isFolderExists] Folder exists " +
                            "[title]=" + file.getTitle() +
                            " [id]=" + file.getId());
                }
                return file;
            }
        }
        else    {

            if (CustomerApp.mbDebug) {
                Logger.i(TAG, "[_isFolderExists] Folder not found ="+strFolderName);
            }
        }

        if (CustomerApp.mbDebug) {
            Logger.i(TAG, "[_isFolderExists] finish ! ");
        }
        return null;
    }


    public void selectGoogleAcctoun() {

        // Requests a single Drive scope; the chooser's answer comes back under
        // REQUEST_ACCOUNT_PICKER.
        mCredential = GoogleAccountCredential.usingOAuth2(
            this, Arrays.asList("https://www.googleapis.com/auth/drive.appdata"));
        startActivityForResult(
            mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);

    }


    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            case REQUEST_ACCOUNT_PICKER:
                // A failed result, missing data or missing extras closes the activity; an OK
                // result with extras but no account name leaves it open with no further step.
                if ((resultCode == RESULT_OK) && (data != null) && data.getExtras() != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        if (CustomerApp.mbDebug) {
                            Logger.i(TAG, "[onActivityResult] case REQUEST_ACCOUNT_PICKER : accountName =" + accountName + " resultCode= " + resultCode);
                        }
                        // The account must be on the credential before restoreDataFromGDrive,
                        // since the Drive service authenticates through it; CommonPrefs keeps the
                        // choice for later.
                        mCredential.setSelectedAccountName(accountName);
                        CommonPrefs.saveGoogleId(getApplicationContext(), accountName);

                        if (CustomerApp.mbDebug) {
                            Logger.i(TAG, "[onActivityResult] accountName=" + accountName);
                        }

                        restoreDataFromGDrive();
                    }
                }
                else {
                    if (CustomerApp.mbDebug) {
                        Logger.i(TAG, "[onActivityResult] case REQUEST_ACCOUNT_PICKER : resultCode : " + resultCode);
                    }

                    finish();
                }
                break;

            case REQUEST_AUTHORIZATION:

                if (resultCode == RESULT_OK) {
                    if (CustomerApp.mbDebug)    {
                        Logger.i(TAG, "[onActivityResult] case REQUEST_AUTHORIZATION: resultCode == Activity.RESULT_OK ");
                    }
                }
                else {
                    if (CustomerApp.mbDebug)   {
                        Logger.i(TAG, "[onActivityResult] case REQUEST_AUTHORIZATION: resultCode != Activity.RESULT_OK ");
                    }
                    // A refused or cancelled consent returns to the chooser, whose result
                    // re-enters this method.
                    startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
                }
                break;
        }
    }
}
