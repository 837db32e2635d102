/*
 * Shows and edits one counseling note for a customer: an existing note loaded from the database by
 * id, or a new one built from intent extras. onCreate binds the views, setListener wires the
 * buttons, and onInit loads the counseling types and the note; setData then fills the views and
 * setEditMode switches the controls between view and edit state. The register button writes the
 * note through DbOpenHelper and, for company accounts, asks SyncService to send it. A voice memo
 * is recorded through RecordService and RecordingMemoActivity, and the static mstrMemoRecordPath
 * marks that one was started, so onResume reads its times and path from CommonPrefs and stores
 * them. onPause finishes the screen after a back exit, or when another package's activity is on
 * top it opens LoginActivity with an EXIT extra.
 */
package com.prilarex.customer;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.data.CounselingData;
import com.prilarex.customer.data.CounselingTypeData;
import com.prilarex.customer.data.CustomerData;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.sync.SyncService;
import com.prilarex.customer.util.CommonUtil;
import com.prilarex.customer.util.Logger;
import com.prilarex.customer.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RegisterCounselingActivity extends BaseActivity {

	public final static String TAG = "aPhone";
	/**
	 * Default for getIntExtra when the counseling_id extra cannot be read; onInit loads a record
	 * only when the id differs from this value.
	 */
	private static final int WRONG_ID = -1;
	private final static String TAG_CLASS = "[RegisterCounselingActivity]";
	/**
	 * True while the memo, the type spinner and the register button are usable. It starts false
	 * for an existing note and true for a new one, and the edit icon sets it to true.
	 */
	private boolean isEdit;
	/**
	 * Set only by onBackPressed, so onPause can tell a back exit apart from the screen being
	 * covered or the app going to the background.
	 */
	private boolean mbBackPressed = false;

	private ImageView ivEidtBtn;
	private TextView tvName,tvCompany,tvCounselDate ,tvRecTime, tvMemoTime;
	private EditText etMemo;
	private Spinner spType;
	private Button btReg,btCanel,btPlayCall,btDelCallRec,btPlayMemoRec,btDelMemoRec,btRecordMemo;
	/**
	 * Spinner labels, kept index for index with mTypeList so that a spinner position can be used
	 * directly as an index into mTypeList.
	 */
	private List<String> mSpTypeist = new ArrayList<String>();
	private ArrayAdapter<String> spTypeAdapter;
	private CounselingData mCounselingData;
	private DbOpenHelper mDbOpenHelper;
	private ArrayList<CounselingTypeData> mTypeList = new ArrayList<CounselingTypeData>();
	private int mCouselingId;
	/**
	 * Memo recording start and finish in milliseconds, read from CommonPrefs in onResume; their
	 * difference divided by 1000 gives whole seconds.
	 */
	private long mRecStartTime = 0;
	private long mRecFinishTime = 0;

	/**
	 * Non-null only after the record-memo button was pressed; onResume takes a non-null value to
	 * mean a memo was just recorded, replaces it with the stored path, then resets it. Being
	 * static, it keeps its value across new instances of this activity in the same process.
	 */
	private static String mstrMemoRecordPath = null;

	private LinearLayout llBottomContainer;
	private ScrollView svMain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_counseling_activity);

		tvName = (TextView) findViewById(R.id.tv_counseling_reg_name);
		tvCompany = (TextView) findViewById(R.id.tv_counseling_reg_company);
		tvCounselDate = (TextView) findViewById(R.id.tv_counseling_reg_date);
		etMemo = (EditText) findViewById(R.id.et_counseling_memo);
		svMain = (ScrollView)findViewById(R.id.sv_reg_counseling);
		btCanel = (Button) findViewById(R.id.bt_counseling_reg_cangel);
		btReg = (Button) findViewById(R.id.bt_counseling_reg);
		spType = (Spinner) findViewById(R.id.sp_counseling_reg_type);
		ivEidtBtn = (ImageView) findViewById(R.id.iv_reg_counseling_edit);

		llBottomContainer = (LinearLayout)findViewById(R.id.ll_counsel_bottom_container);

		tvRecTime = (TextView) findViewById(R.id.tv_counseling_rec_time);
		tvMemoTime = (TextView) findViewById(R.id.tv_counseling_memo_time);

		btPlayCall = (Button) findViewById(R.id.bt_PlayRecording);
		btDelCallRec = (Button) findViewById(R.id.bt_DelelteRecording);
		btPlayMemoRec = (Button) findViewById(R.id.bt_PlayMemoRec);
		btDelMemoRec = (Button) findViewById(R.id.bt_DelMemoRec);
		btRecordMemo = (Button) findViewById(R.id.bt_RecMemoRec);

		// Listeners read mCounselingData only when clicked, so they can be wired before onInit
		// creates or loads it.
		setListener();
		onInit();
	}

	/**
	 * if memo is finished, save data and set memo data screen
	 */
	@Override
	protected void onResume() {
		if (CustomerApp.mbDebug) Logger.i(TAG, TAG_CLASS + "[onResume] start !" + " ======= MemoReordPath = " + mstrMemoRecordPath);

		Context context = getApplicationContext();
		
		// Returning from RecordingMemoActivity after the record-memo button leaves the marker set,
		// so this branch runs once per recording.
		if( mstrMemoRecordPath != null) {
			mRecStartTime = CommonPrefs.getMemoStartTime(context);
			Log.i(TAG, TAG_CLASS + "[onResume] recStartTime = " + mRecStartTime);
			mRecFinishTime = CommonPrefs.getMemoFinishTime(context);
			Log.i(TAG, TAG_CLASS + "[onResume] recFinishTime = " + mRecFinishTime);
			mstrMemoRecordPath = CommonPrefs.getMemoRecordPath(context);
			Log.i(TAG, TAG_CLASS + "[onResume] MemoReordPath = " + mstrMemoRecordPath);

			// Stores the memo length in whole seconds as text; for example, a start of 1000000 ms
			// and a finish of 1065000 ms give "65".
			mCounselingData.memo_record_time = Long.toString( (mRecFinishTime - mRecStartTime)/1000);
			mCounselingData.memo_record_path = mstrMemoRecordPath;

			// setData overwrites the memo text and spinner from the record, so any unsaved text
			// and type choice are captured here and restored right after it.
			String memoText = etMemo.getText().toString();
			int typePos = spType.getSelectedItemPosition();
			setData(mCounselingData);
			etMemo.setText(memoText);
			if (typePos != Spinner.INVALID_POSITION) spType.setSelection(typePos);
			// Reapplies the current mode so the memo buttons reflect that memo_record_path is now
			// set.
			setEditMode(isEdit);
			
			// Clears the stored path so a later resume or a new note does not read back this
			// recording.
			CommonPrefs.saveMemoRecordPath(context, "");

			// Writes the memo path and length to the database at once, without waiting for the
			// register button.
			mDbOpenHelper.updateCounseling(mCounselingData);
			mstrMemoRecordPath = null;
		}
		else {
			mstrMemoRecordPath = null;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setListener(){
		
		// Opens AudioPlayerActivity for the call recording, passing its path as the
		// call_record_path extra.
		btPlayCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CustomerApp.mbDebug) Logger.i(TAG, TAG_CLASS + "[btPlayCall.setOnClickListener] CALL_RECORD_PATH = "+mCounselingData.call_record_path);
				Intent intent = new Intent(RegisterCounselingActivity.this, AudioPlayerActivity.class);
				intent.putExtra("call_record_path", mCounselingData.call_record_path);
				startActivity(intent);
			}
		});

		btPlayMemoRec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CustomerApp.mbDebug) Logger.i(TAG, TAG_CLASS + "[btPlayCall.setOnClickListener] MEMO_RECORD_PATH = "+mCounselingData.memo_record_path);
				Intent intent = new Intent(RegisterCounselingActivity.this, AudioPlayerActivity.class);
				// The memo recording is passed under the same extra key as the call recording
				// above.
				intent.putExtra("call_record_path", mCounselingData.memo_record_path);
				startActivity(intent);
			}
		});

		// go to recording screen
		btRecordMemo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CustomerApp.mbDebug) Logger.i(TAG, TAG_CLASS + "[btRecordMemo.setOnClickListener] start ! ========");

				Context context = getApplicationContext();
				// Sets the record flag in CommonPrefs before RecordService is started.
				CommonPrefs.SaveCallRecordFlag(context, true);

				long recStartTime = System.currentTimeMillis();

				if (CustomerApp.mbDebug) Logger.i(TAG, TAG_CLASS + "[btRecordMemo.setOnClickListener] recStartTime =  " + recStartTime);

				// Saved to preferences rather than a field so onResume can read it after returning
				// from the recording screen.
				CommonPrefs.saveMemoStartTime(context, recStartTime);

				Intent serviceIntent = new Intent(context, RecordService.class);
				// The RecType extra of "Memo" is what this screen sends to RecordService to start
				// a memo recording.
				serviceIntent.putExtra("RecType", "Memo");
	            ComponentName name = context.startService(serviceIntent);
	            if (name == null) {
	                android.util.Log.e(TAG, TAG_CLASS + "[btRecordMemo.setOnClickListener] startService for RecordService returned null ComponentName");
	            } else {
	                android.util.Log.i(TAG, TAG_CLASS + "[btRecordMemo.setOnClickListener] startService returned " + name.flattenToString());
	            }

	            Intent intent = new Intent(RegisterCounselingActivity.this, RecordingMemoActivity.class);
				startActivity(intent);

				// Set after launching the recording screen; onResume sees it non-null on return
				// and saves the memo.
				mstrMemoRecordPath = "memo_path";

				if (CustomerApp.mbDebug) Logger.i(TAG, TAG_CLASS + "[btRecordMemo.setOnClickListener] finish ! ========");
			}
		});
		
		// On a drag inside the memo, the ScrollView is told not to take over the touch so the memo
		// text itself can scroll. Returning false lets the EditText handle every event as usual.
		etMemo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                	svMain.requestDisallowInterceptTouchEvent(true);
                    break;
                }
                return false;
            }
        });
		
		
		btCanel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A note needs at least one character of memo text; otherwise a toast is shown and
				// nothing is saved.
				if (!isValid()) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.counseling_reg_error),
							Toast.LENGTH_SHORT).show();
				} else {
					// A positive _id means the note already has a database row, so it is updated;
					// zero or less means a new row is inserted.
					if (mCounselingData._id > 0) {// update mode
						
						mCounselingData.content = etMemo.getText().toString();
						// The spinner position indexes mTypeList directly, because onInit builds
						// mSpTypeist from mTypeList in the same order. With no types loaded yet
						// (before the first sync) the note has no type.
						String type = mTypeList.isEmpty() ? null : mTypeList.get(spType.getSelectedItemPosition()).code;
						mCounselingData.type = type;
						// Marks the edited note as not yet sent so it is picked up for sending
						// again.
						mCounselingData.sync = "N";

						// A missing title defaults to the current date and time with seconds.
						if( StringUtil.isNull(mCounselingData.title) ) {
							mCounselingData.title = CommonUtil.getCurrentDateWithSec();
						}
						
						mDbOpenHelper.updateCounseling(mCounselingData);
						
					} else {// insert mode
						mCounselingData.content = etMemo.getText().toString();
						String type = mTypeList.isEmpty() ? null : mTypeList.get(spType.getSelectedItemPosition()).code;
						mCounselingData.type = type;

						if( StringUtil.isNull(mCounselingData.title) ) {
							mCounselingData.title = CommonUtil.getCurrentDateWithSec();
						}

						// Only new notes get update_date set here; the update branch leaves it as
						// loaded.
						mCounselingData.update_date = CommonUtil.getCurrentDateWithSec();
						
						if (CustomerApp.mbDebug) Logger.e("HANLOGIN", "### 등록, isCompany = " + CustomerApp.isCompany + ", mCounselingData._id " + mCounselingData._id + ","+mCounselingData.call_number);

						// For company accounts the company, contact and id fields come from the
						// stored customer, which replaces the values taken from the intent extras;
						// if no customer is found, the intent values stay.
						if( CustomerApp.isCompany ) {
							
							// for company accounts, take the company and contact fields from the stored customer
							CustomerData curData = mDbOpenHelper.getCustomerByCutomerIdTempId(mCounselingData.customer_id, mCounselingData.temp_id);
							
							if( curData != null ) {
								if (CustomerApp.mbDebug) Logger.e("HANLOGIN", "### curData != null set data");
								mCounselingData.company_code = curData.company_code;
								mCounselingData.company_name = curData.company_name;
								mCounselingData.user_mobile_number = curData.user_mobile_number;
								mCounselingData.company_name = curData.company_name;
								mCounselingData.customer_id = curData.customer_id;
								mCounselingData.temp_id = curData.temp_id;
								
								String mobileNumber = curData.mobile_number;
								String officeNumber = curData.office_number;
								// Uses the customer's mobile number as the call number, falling
								// back to the office number when the mobile is null or empty.
								if( mobileNumber == null | "".equals(mobileNumber)){
									mCounselingData.call_number = officeNumber;
								} else {
									mCounselingData.call_number = mobileNumber;
								}
							
								if (CustomerApp.mbDebug) Logger.e("HANLOGIN", "officeNumber = " + officeNumber + ", mobileNumber = " + mobileNumber);
							}
						}  
						
						mDbOpenHelper.insertCounseling(mCounselingData);
					}
					
					if (CustomerApp.mbDebug) Logger.i("MJCHOI", "edit mode???? : "+ mCounselingData.toString());
					
					// An updated record already has its row id; a new one is read back by customer
					// name to get it. A SyncService request of type 1003 is then sent for that id.
					if( CustomerApp.isCompany ) {
						CounselingData sendData = mCounselingData._id > 0 ? mCounselingData : mDbOpenHelper.getCounselByCustomerName(mCounselingData.customer_name); 
						if (sendData != null) {
							Intent syncIntent = new Intent(RegisterCounselingActivity.this, SyncService.class);
							syncIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							syncIntent.putExtra("sync_type", 1003);
							syncIntent.putExtra("counseling_id", sendData._id);
							startService(syncIntent);
						}
					}

					// Hides the keyboard before leaving the screen.
					setVisiableSoftKeyboard(etMemo, false);

					// RESULT_OK tells the caller that a note was saved; onBackPressed then ends
					// the screen and sets the flag that onPause checks.
					setResult(RESULT_OK);
					onBackPressed();
				}
			}
		});

		ivEidtBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the field is set here; the mode is also reapplied in onResume after a memo
				// recording.
				isEdit = true;
				setEditMode(true);
			}
		});
	}


	/**
	 * Both delete buttons are hidden on every call, so only their enabled state changes below.
	 */
	private void setEditMode(boolean isEdit) {

		btDelCallRec.setVisibility(View.GONE);
		btDelMemoRec.setVisibility(View.GONE);
		                                           
		// Edit mode hides the bottom container, turns off playback and allows a new memo recording
		// only while no memo path exists.
		if (isEdit) {
			llBottomContainer.setVisibility(View.GONE);
			
			etMemo.setEnabled(true);
			etMemo.setFocusable(true);
			etMemo.setFocusableInTouchMode(true);
			spType.setEnabled(true);
			btReg.setVisibility(View.VISIBLE);

			btPlayCall.setEnabled(false);
			btPlayMemoRec.setEnabled(false);
			
			if( mCounselingData.call_record_path != null ) {
				btDelCallRec.setEnabled(true);
			} else {
				btDelCallRec.setEnabled(false);
			}
			
			if( mCounselingData.memo_record_path != null ) {
				btRecordMemo.setEnabled(false);

				btDelMemoRec.setEnabled(true);
			} else {
				btRecordMemo.setEnabled(true);
				btDelMemoRec.setEnabled(false);
			}
		} else {
			// View mode shows the bottom container, locks the memo and spinner, and enables each
			// play button only when its recording path is set.
			llBottomContainer.setVisibility(View.VISIBLE);
			
			etMemo.setEnabled(false);
			etMemo.setFocusable(false);
			spType.setEnabled(false);
			
			btReg.setVisibility(View.GONE);

			btDelCallRec.setEnabled(false);
			btRecordMemo.setEnabled(false);
			btDelMemoRec.setEnabled(false);
			
			if( mCounselingData.call_record_path != null ) {
				btPlayCall.setEnabled(true);
			} else {
				btPlayCall.setEnabled(false);
			}
			
			if( mCounselingData.memo_record_path != null ) {
				btPlayMemoRec.setEnabled(true);
			} else {
				btPlayMemoRec.setEnabled(false);
			}
		}

	}

	private boolean isValid() {
		// Counts raw characters, so text made only of spaces passes.
		return etMemo.getText().length() >= 1;
	}

	private void onInit() {

		if (CustomerApp.mbDebug) Logger.i(TAG, TAG_CLASS + "[onInit] ======== start ! ======== ");

		// Types come from the database and are empty until the first sync fills the table.
		mDbOpenHelper = DbOpenHelper.getInstance(getApplicationContext());
		mTypeList = mDbOpenHelper.getCounselType();
		if (mTypeList == null) { // the table is empty until the first sync fills it
			mTypeList = new ArrayList<CounselingTypeData>();
		}

		// Cleared before filling so the labels always match mTypeList one to one.
		mSpTypeist.clear();

		for (int i = 0; i < mTypeList.size(); i++) {
			mSpTypeist.add(mTypeList.get(i).name);
		}

		spTypeAdapter = new ArrayAdapter<String>(this,
				R.layout.row_spinner_item, mSpTypeist);
		spTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spType.setAdapter(spTypeAdapter);
		
		Intent intent = getIntent();
		// An existing note: shown read-only until the edit icon is pressed.
		if (intent != null && intent.hasExtra("counseling_id")) { // update mode
			mCouselingId = intent.getIntExtra("counseling_id", WRONG_ID);
			isEdit = false;

			if (CustomerApp.mbDebug) Logger.i(TAG, TAG_CLASS + "[onInit] 상담정보 뷰"+"모드");

			// A missing or unreadable id leaves mCounselingData unset.
			if (mCouselingId != WRONG_ID) {
				mCounselingData = mDbOpenHelper.getCounseling(mCouselingId);
				if (CustomerApp.mbDebug) Logger.i(TAG, TAG_CLASS + "[onInit] 상담정보 뷰"+"모드 : call_record_path = " + mCounselingData.call_record_path);
				if (CustomerApp.mbDebug) Logger.i(TAG, TAG_CLASS + "[onInit] 상담정보 뷰"+"모드 : memo_record_path = " + mCounselingData.memo_record_path);
				setData(mCounselingData);
			}

		} else if (intent != null && intent.hasExtra("customer_id") && intent.hasExtra("customer_name")) { // insert mode
			if (CustomerApp.mbDebug) Logger.i(TAG, TAG_CLASS + "[onInit] 상담정보 " + "등록모드 ");

			mCounselingData = new CounselingData();

			mCounselingData.temp_id = intent.getStringExtra("temp_id");
			mCounselingData.customer_id = intent.getLongExtra("customer_id", -1);
			mCounselingData.customer_name = intent.getStringExtra("customer_name");
			mCounselingData.company_name = intent.getStringExtra("company_name");
			mCounselingData.company_code = intent.getStringExtra("company_code");
			mCounselingData.call_number = intent.getStringExtra("call_number");
			mCounselingData.user_mobile_number = intent.getStringExtra("user_mibile_number");

			long nRecStartTime = intent.getLongExtra("recStartTime", 0);
			long nRecFinishTime = intent.getLongExtra("recFinishTime", 0);
			// The call length in whole seconds; for example, extras of 5000 and 125000 ms give
			// "120", and missing extras give "0".
			mCounselingData.call_record_time = Long.toString( (nRecFinishTime - nRecStartTime)/1000);
			mCounselingData.counseling_date = CommonUtil.getCurrentDateWithSec();
			mCounselingData.call_record_path = intent.getStringExtra("call_record_path");
			mCounselingData.memo_record_path = intent.getStringExtra("memo_record_path");

			Context context = getApplicationContext();
			
			// Clears any memo path left in preferences so onResume cannot attach an old recording
			// to this new note; the value read back is only logged.
			CommonPrefs.saveMemoRecordPath(context, "");
			String strMemoPath = CommonPrefs.getMemoRecordPath(context);
			
			mstrMemoRecordPath = null;

			if (CustomerApp.mbDebug) Logger.e("HANLOGIN",  "### temp_id " + mCounselingData.temp_id);
			if (CustomerApp.mbDebug) Logger.e("HANLOGIN",  "### mCouselingId "+mCouselingId);
			if (CustomerApp.mbDebug) Logger.e("HANLOGIN",  "### mCounselingData.customer_id "+mCounselingData.customer_id);
			if (CustomerApp.mbDebug) Logger.e("HANLOGIN",  "### mCounselingData.customer_name "+mCounselingData.customer_name);
			if (CustomerApp.mbDebug) Logger.e("HANLOGIN",  "### mCounselingData.company_name "+mCounselingData.company_name);
			if (CustomerApp.mbDebug) Logger.e("HANLOGIN",  "### mCounselingData.counseling_date "+mCounselingData.counseling_date);
			if (CustomerApp.mbDebug) Logger.e("HANLOGIN",  "### mCounselingData.company_code "+mCounselingData.company_code);
			if (CustomerApp.mbDebug) Logger.e("HANLOGIN",  "### mCounselingData.call_number "+mCounselingData.call_number);
			if (CustomerApp.mbDebug) Logger.e("HANLOGIN",  "### mCounselingData.user_mobile_number "+mCounselingData.user_mobile_number);
			
			if (CustomerApp.mbDebug) Logger.i(TAG, TAG_CLASS + "[onInit] 상담정보 " + "등록모드 : start = " + nRecStartTime);
			if (CustomerApp.mbDebug) Logger.i(TAG, TAG_CLASS + "[onInit] 상담정보 " + "등록모드 : finish = " + nRecFinishTime);
			if (CustomerApp.mbDebug) Logger.i(TAG, TAG_CLASS + "[onInit] 상담정보 " + "등록모드 : 통화녹음시간 " + mCounselingData.call_record_time + "초");
			if (CustomerApp.mbDebug) Logger.i(TAG, TAG_CLASS + "[onInit] 상담정보 " + "등록모드 : 통화저장경로 = " + mCounselingData.call_record_path);
			if (CustomerApp.mbDebug) Logger.i(TAG, TAG_CLASS + "[onInit] 상담정보 " + "등록모드 : 메모녹음경로 = " + mCounselingData.memo_record_path);
			if (CustomerApp.mbDebug) Logger.i(TAG, TAG_CLASS + "[onInit] 상담정보 " + "등록모드 : 메모녹음경로2 = " + strMemoPath);

			// New notes open ready to edit.
			isEdit = true;

			setData(mCounselingData);

		}

		// Runs for both branches and applies the chosen mode to the controls.
		setEditMode(isEdit);

		if (CustomerApp.mbDebug) Logger.i(TAG, TAG_CLASS + "[onInit] ======== finish ! ======== ");
	}


	private void setData(CounselingData counselingData) {

		if (CustomerApp.mbDebug) Logger.d(TAG, TAG_CLASS + "[setData] start ! ======== ");
		if (CustomerApp.mbDebug) Logger.d(TAG, TAG_CLASS + "[setData] counselingData.customer_name = " + counselingData.customer_name);
		if (CustomerApp.mbDebug) Logger.d(TAG, TAG_CLASS + "[setData] counselingData.company_name = " + counselingData.company_name);
		if (CustomerApp.mbDebug) Logger.d(TAG, TAG_CLASS + "[setData] counselingData.counseling_date = " + counselingData.counseling_date);
		if (CustomerApp.mbDebug) Logger.d(TAG, TAG_CLASS + "[setData] counselingData.title = " + counselingData.title);
		if (CustomerApp.mbDebug) Logger.d(TAG, TAG_CLASS + "[setData] counselingData.content = " + counselingData.content);
		if (CustomerApp.mbDebug) Logger.d(TAG, TAG_CLASS + "[setData] counselingData.type = " + counselingData.type);
		if (CustomerApp.mbDebug) Logger.d(TAG, TAG_CLASS + "[setData] counselingData.type = " + counselingData.type);
		if (CustomerApp.mbDebug) Logger.i(TAG, TAG_CLASS + "[setData] counselingData.call_record_path = " + counselingData.call_record_path);
		if (CustomerApp.mbDebug) Logger.i(TAG, TAG_CLASS + "[setData] counselingData.memo_record_path = " + counselingData.memo_record_path);
		if (CustomerApp.mbDebug) Logger.i(TAG, TAG_CLASS + "[setData] counselingData.call_record_time = " + counselingData.call_record_time);
		if (CustomerApp.mbDebug) Logger.i(TAG, TAG_CLASS + "[setData] counselingData.memo_record_time = " + counselingData.memo_record_time);
		if (CustomerApp.mbDebug) Logger.i(TAG, TAG_CLASS + "[setData] : 메모녹음경로2 = " + mstrMemoRecordPath);
		
		tvName.setText(counselingData.customer_name);
		tvCompany.setText(counselingData.company_name);
		// Reformats the stored yyyyMMddHHmmss date into the display pattern.
		String date = CommonUtil.formattedDate(counselingData.counseling_date, "yyyyMMddHHmmss", "yyyy년M월d일 aa h시m분");
		tvCounselDate.setText(date);
		etMemo.setText(counselingData.content);
		CounselingTypeData data;
		// Selects the spinner row whose code matches the note's type, ignoring case; if none
		// matches, the selection stays where it was.
		for (int i = 0; i < mTypeList.size(); i++) {
			data = mTypeList.get(i);

			if( data.code.equalsIgnoreCase(counselingData.type) ){
				spType.setSelection(i);
				break;
			}
		}
		
		// The length must be digits only, because Integer.parseInt throws on anything else. Empty
		// or zero shows the placeholder text. For example, 125 gives nMin 2 and nSec 5, shown in
		// minutes and seconds, while 45 is shown as seconds alone.
		String strTime = counselingData.call_record_time;
		if( strTime.isEmpty() == false ) {
			int nTimeTotal = Integer.parseInt(strTime);
			int nMin = nTimeTotal / 60;
			if (nTimeTotal == 0) {
				tvRecTime.setText("없음");
			} else if (nMin > 0) {
				int nSec =  nTimeTotal - nMin*60;
				tvRecTime.setText(nMin+"분 "+nSec+"초");
			} else {
				tvRecTime.setText(nTimeTotal+"초");
			}
		} else {
			tvRecTime.setText("없음");
		}

		// Same formatting as the call length, applied to the memo recording length.
		strTime = counselingData.memo_record_time;
		if( strTime.isEmpty() == false ) {
			int nTimeTotal = Integer.parseInt(strTime);
			int nMin = nTimeTotal / 60;
			if (nTimeTotal == 0) {
				tvMemoTime.setText("없음");
			} else if (nMin > 0) {
				int nSec =  nTimeTotal - nMin*60;
				tvMemoTime.setText(nMin+"분 "+nSec+"초");
			} else {
				tvMemoTime.setText(nTimeTotal+"초");
			}
		} else {
			tvMemoTime.setText("없음");
		}
		
	}

	@Override
	public void onBackPressed() {
		setVisiableSoftKeyboard(etMemo, false);

		// Set before super.onBackPressed so that the onPause caused by finishing sees it.
		mbBackPressed = true;
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// After a back exit, a user-leave flag is saved and the activity is finished.
		if( mbBackPressed ) {
			Log.d(TAG, TAG_CLASS + "[onPause] mbBackPressed == true =============================");
			CommonPrefs.SaveUserLeave(getApplicationContext(), true);
			finish();
		}
		else {
			Context context = getApplicationContext();

			// Reads the task on top; when its top activity belongs to another package,
			// LoginActivity is started with EXIT=OK and clear-top, single-top and new-task flags,
			// and this screen finishes.
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// get the info from the currently running task
			List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1); 

			if( !taskInfo.isEmpty()) {
				ComponentName topActivity = taskInfo.get(0).topActivity; 
				if (!topActivity.getPackageName().equals(context.getPackageName())) {
					Intent intent=new Intent(getBaseContext(), LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("EXIT", "OK");
					getBaseContext().startActivity(intent);
					Log.d(TAG, TAG_CLASS + "[onPause] =============================");
					finish();
				}
			}
			
		}
	}
	
	
}
