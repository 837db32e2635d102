package com.prilarex.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.prilarex.customer.common.CommonPrefs;

/**
 * Shown while RecordService records a voice memo. Stop (or Back) ends the recording and leaves the
 * memo's finish time and file path in CommonPrefs, where the screen that opened it reads them on
 * its next onResume.
 */
public class RecordingMemoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recording_memo_activity);

		Button btStop = (Button) findViewById(R.id.bt_memo_rec_stop);
		btStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopRecording();
			}
		});
	}

	@Override
	public void onBackPressed() {
		stopRecording();
	}

	private void stopRecording() {
		Context ctx = getApplicationContext();
		ctx.stopService(new Intent(ctx, RecordService.class));
		CommonPrefs.saveMemoFinishTime(ctx, System.currentTimeMillis());
		CommonPrefs.saveMemoRecordPath(ctx, CommonPrefs.getCallRecordPath(ctx));
		CommonPrefs.SaveCallRecordFlag(ctx, false);
		finish();
	}
}
