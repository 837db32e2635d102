/*
 * Runs one Drive restore per start request on its own thread: onStartCommand checks the intent,
 * download finds the folder by title and then the file by name page by page, and save streams the
 * content to local storage. Each request stops the service with its own startId, so a later
 * request still running keeps the service alive.
 */
package com.prilarex.customer.gdrive;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.prilarex.customer.CustomerApp;
import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.util.CommonUtil;
import com.prilarex.customer.util.Logger;

import java.io.InputStream;
import java.util.Arrays;

/**
 * Fetches one recording from the backup's "<number>_rec" folder on Google Drive to the local path
 * given as "rec_file" (the file is looked up by its name), with the account stored in google_id.
 * Broadcasts com.prilarex.action.syncDownloadeach.complete when the file is there, else
 * network_exception.
 */
public class GDriveEachService extends Service {
	private static final String TAG = "[GDriveEachService]";

	private static final String MIME_FOLDER = "application/vnd.google-apps.folder";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Only a Restore request (case ignored) with a rec_file path gets work; anything else, a
		// null intent included, ends this start at once.
		if (intent == null || !"Restore".equalsIgnoreCase(intent.getStringExtra("BackupOrRetore"))
				|| intent.getStringExtra("rec_file") == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}

		final String strLocalPath = intent.getStringExtra("rec_file");
		// Drive calls block on the network, so they run off the main thread; the broadcast and
		// stopSelf follow once download returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = download(strLocalPath);
				sendBroadcast(new Intent(ok ? "com.prilarex.action.syncDownloadeach.complete" : "network_exception"));
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private boolean download(String strLocalPath) {
		Context ctx = getApplicationContext();
		GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(ctx,
				Arrays.asList(new String[] { DriveScopes.DRIVE_APPDATA }));
		credential.setSelectedAccountName(CommonPrefs.GetGoogleId(ctx));
		Drive service = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).build();

		String strNumber = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		// Without a readable line number the folder falls back to Backup_rec; a number 01012345678
		// gives 01012345678_rec.
		String strFolder = (strNumber == null ? "Backup" : strNumber) + "_rec";
		String strTitle = new java.io.File(strLocalPath).getName();

		try {
			FileList folders = service.files().list()
					.setQ("mimeType = '" + MIME_FOLDER + "' and title = '" + strFolder + "' ").execute();
			if (folders.getItems() == null || folders.getItems().isEmpty()) {
				if (CustomerApp.mbDebug) Logger.i(TAG, "[download] folder not found : " + strFolder);
				return false;
			}

			Drive.Files.List request = service.files().list()
					.setQ("'" + folders.getItems().get(0).getId() + "' in parents ");
			// Pages are followed by nextPageToken until it is null or empty; the first name match
			// with a download URL is saved.
			do {
				FileList files = request.execute();
				for (File file : files.getItems()) {
					// A matching name without a download URL is passed over, so a later same-named
					// file can still be used.
					if (strTitle.equals(file.getTitle()) && file.getDownloadUrl() != null) {
						return save(service, file, strLocalPath);
					}
				}
				request.setPageToken(files.getNextPageToken());
			} while (request.getPageToken() != null && request.getPageToken().length() > 0);

			if (CustomerApp.mbDebug) Logger.i(TAG, "[download] file not found : " + strTitle);
		} catch (Exception e) {
			Logger.e(TAG, "[download] error", e);
		}
		// Reached when the folder holds no such file or a call threw; the caller turns false into
		// network_exception.
		return false;
	}

	private boolean save(Drive service, File file, String strLocalPath) throws java.io.IOException {
		java.io.File local = new java.io.File(strLocalPath);
		// Makes the target's parent folders before any bytes are fetched.
		local.getParentFile().mkdirs();
		InputStream in = service.getRequestFactory().buildGetRequest(new GenericUrl(file.getDownloadUrl()))
				.execute().getContent();
		// The stream is closed even when copying throws; that IOException then reaches download's
		// catch and becomes false.
		try {
			return CommonUtil.copyToFile(in, local);
		} finally {
			in.close();
		}
	}
}
