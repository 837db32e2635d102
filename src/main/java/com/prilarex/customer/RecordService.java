package com.prilarex.customer;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.IBinder;

import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.util.CommonUtil;
import com.prilarex.customer.util.Logger;

import java.io.File;
import java.util.Date;

/**
 * Records a call, or with the extra RecType "Memo" a voice memo, with MediaRecorder into
 * external storage's AdPhone folder (the folder the Drive backup takes recordings from). The file's
 * path goes to CommonPrefs' call record path as soon as recording starts; stopService ends it.
 */
public class RecordService extends Service {
	private static final String TAG = "[RecordService]";

	private static final String LOCAL_ROOT_REC = "AdPhone";

	private MediaRecorder mRecorder;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mRecorder != null) {
			return START_NOT_STICKY;
		}

		boolean isMemo = intent != null && "Memo".equals(intent.getStringExtra("RecType"));
		File dir = new File(Environment.getExternalStorageDirectory(), LOCAL_ROOT_REC);
		dir.mkdirs();
		String name = (isMemo ? "memo_" : "call_")
				+ CommonUtil.formattedDate(new Date(), "yyyyMMdd_HHmmss") + ".3gp";
		String path = new File(dir, name).getAbsolutePath();

		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(path);
			mRecorder.prepare();
			mRecorder.start();
			CommonPrefs.saveCallRecordPath(getApplicationContext(), path);
			if (CustomerApp.mbDebug) Logger.i(TAG, "[onStartCommand] recording to " + path);
		} catch (Exception e) {
			Logger.e(TAG, "[onStartCommand] recording failed", e);
			mRecorder.release();
			mRecorder = null;
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// stop() throws when nothing was recorded; the empty file is left for the callers' check
				Logger.e(TAG, "[onDestroy] stop failed", e);
			}
			mRecorder.release();
			mRecorder = null;
		}
		super.onDestroy();
	}
}
