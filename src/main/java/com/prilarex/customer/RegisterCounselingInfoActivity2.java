/*
 * Shows a post-call popup where the user writes or records a memo about a phone call, saves it as
 * a counseling record, and, for a number that is not yet a customer, can file that number into the
 * Customer2 table. onCreate picks one of two modes from the launch intent, builds a CounselingData
 * with onInit and fills the form with setData. The user can toggle a RecordService memo recording;
 * StopRecording and UpdateUI copy its timing and path from CommonPrefs into the record. Most exit
 * paths go through onBackPressed, which saves with updateRegisterCouselineInfo and sets the
 * memo-popup preference. A ten-second countdown closes and saves the popup unless the user has
 * touched it.
 */
package com.prilarex.customer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.data.CounselingData;
import com.prilarex.customer.data.Customer2Data;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.util.CommonUtil;
import com.prilarex.customer.util.Logger;
import com.prilarex.customer.util.StringUtil;

import java.util.List;

public class RegisterCounselingInfoActivity2 extends Activity {
	/**
	 * Message code carried in arg1 and matched only by mHandler; the number has no meaning beyond
	 * that match.
	 */
	static final int PROCESS_TIME_OUT = 888;
	public static final String TAG = "[RegisterCounselingInfoActivity]";
	private static final int WRONG_ID = -1;
	/**
	 * Theme given to the ContextThemeWrapper of the user-type dialog in selectUserType2.
	 */
	public static int THEME = R.style.Theme_Sherlock_Light_DarkActionBar;
	private TextView tvName, tvMemoTime, tv_common_contents, tv_common_title, tvPhone, tv_time_out;
	private Button btRecordMemo, btReg, btn_exit, btn_register, btn_spam, btn_unkonwn;
	private EditText etMemo;
	private EditText etName;
	private int mCouselingId;
	private CounselingData mCounselingData;
	private DbOpenHelper mDbOpenHelper;
	private long mCustomerId;
	private String mUserMobileNumber, mCustomerName, mCompanyCode, mCompanyName, mCallNumber, mTempId, mCallDate, mCallType, mDuration;
	/**
	 * Call result from the "call_result" extra, defaulting to 0; onInit stores it in the record as
	 * a string.
	 */
	private long mnCallResult=0;
	private boolean mbisCustomerRegMode;
	private String mTitle, mContents;
	private String mInOutCallNumber;
	private CountDownTimer mTimeOutTimer;
	private long mRecFinishTime= 0;
	private long mRecStartTime=0;
	/**
	 * Static, so the value is shared by every instance of this activity. It is non-null only
	 * between a recording stop and the UpdateUI that consumes it.
	 */
	private static String mstrMemoRecordPath = null;
	private String mstrContent=null;
	/**
	 * Recording toggle: 1 while a memo recording runs and 0 otherwise. It decides whether the
	 * buttons, onBackPressed and onPause call StopRecording.
	 */
	private int mnClickRecoding = 0;
	private ProgressBar progressbar;
	/**
	 * 1 is a normal call. 0 and 2 make onCreate save and close at once, and when the memo is empty
	 * they choose the block or the none note text in updateRegisterCouselineInfo.
	 */
	private int mnIsTalk = 1;
	private String mstrdate=null;
	/**
	 * When the "dontbotherme" extra is 1, onCreate saves and closes without showing the popup.
	 */
	private int mnDontBotherMe = 0;
	private LinearLayout ll_save,ll_new,ll_block,ll_hide;
	/**
	 * Memo of an existing Customer2 row, kept so that addSpam, addBlock and addJustNew rewrite the
	 * row without losing it.
	 */
	private String mMemoTmp = null;
	/**
	 * True when the existing Customer2 row has user type "u". The save buttons then skip the
	 * user-type dialog and just save and close.
	 */
	private boolean mbIsCallSpamTagged = false;
	/**
	 * Set by onInit when a Customer2 row exists for the number; setData only copies the name into
	 * etName in that case.
	 */
	private boolean mbIsCustomer2Exit = false;
	/**
	 * Default memo text (a call-direction or block/none label plus the formatted date). It is
	 * written into the memo when the user leaves it empty.
	 */
	private String mstrNotes=null;
	/**
	 * True when the Customer2 row has a null or empty name, so setData leaves etName blank.
	 */
	private boolean mbCust2NameNull = false;
	/**
	 * Set by any touch on the memo or buttons. Once true, the countdown's finish no longer closes
	 * the popup.
	 */
	public boolean mbGetFocus=false;
	/**
	 * Runs on the main thread, so the timer's finish can close the activity. On PROCESS_TIME_OUT
	 * it saves through onBackPressed and then finishes.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.arg1){
				case PROCESS_TIME_OUT:
					if(CustomerApp.mbDebug) Logger.i(TAG, "[handleMessage] get Message : PROCESS_TIME_OUT. I will be destroyed!!!  ");
					onBackPressed();
					finish();
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate] start ! ========");
		
		super.onCreate(savedInstanceState);
		// The memo-popup preference is set true whenever this activity saves and leaves. While it
		// reads true, a new instance finishes before showing anything.
		boolean bIsCallsPopup = CommonPrefs.GetMemoPopUp(getApplicationContext());
		if(bIsCallsPopup){
			if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate] finish( existing!!!) ! ========");
			finish();
		}
		else{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.register_counseling_info);
			WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
			// Assigning flags replaces every window flag with this single value; the next line
			// sets how dark the dim is (0.9).
			localLayoutParams.flags = 2;
			localLayoutParams.dimAmount = 0.9F;
			getWindow().setAttributes(localLayoutParams);

			tv_time_out = (TextView)findViewById(R.id.tv_time_out);
			tvName = (TextView) findViewById(R.id.tv_counseling_reg_name);
			tvMemoTime = (TextView) findViewById(R.id.tv_counseling_memo_time);
			btRecordMemo = (Button) findViewById(R.id.bt_RecMemoRec);
			btReg = (Button) findViewById(R.id.btn_ok);
			etMemo = (EditText) findViewById(R.id.et_counseling_memo);
			etName = (EditText) findViewById(R.id.et_user_name);
			progressbar = (ProgressBar) findViewById(R.id.progressBar1);
			progressbar.setVisibility(View.INVISIBLE);
			ll_save = (LinearLayout) findViewById(R.id.ll_save);
			ll_new = (LinearLayout) findViewById(R.id.ll_new);
			ll_block = (LinearLayout) findViewById(R.id.ll_block);
			ll_hide = (LinearLayout) findViewById(R.id.ll_hide);
			tv_common_title = (TextView)findViewById(R.id.tv_common_title);
			tv_common_contents = (TextView)findViewById(R.id.tv_common_contents);
			tvPhone = (TextView)findViewById(R.id.tv_counseling_phone);
			btn_register = (Button)findViewById(R.id.btn_left);
			btn_exit = (Button)findViewById(R.id.btn_right);
			btn_spam = (Button)findViewById(R.id.btn_spam);
			btn_unkonwn = (Button)findViewById(R.id.btn_unknown);
			Intent intent = getIntent();

			// Any focus change, gained or lost, counts as user interaction: it stops the countdown
			// from closing the popup and hides the countdown text.
			etMemo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(CustomerApp.mbDebug) Logger.i(TAG, "[etMemo.onClick]  clicked!!! ");

					mbGetFocus = true;
					tv_time_out.setVisibility(View.INVISIBLE);

				}
			});
			// An "incoming_call_number" extra selects customer-registration mode, where the name
			// is editable and the number comes from that extra. Without it, the popup is a memo
			// for a known contact, filled from the contact extras.
			if(intent != null && intent.hasExtra("incoming_call_number")){
				if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate]  고객 등록 or spam or spam 의심 등록 ");
				mbisCustomerRegMode = true;
				mTitle = getString(R.string.counseling_popup_title);
				mContents = getString(R.string.not_reg_popup); 
				mInOutCallNumber = intent.getStringExtra("incoming_call_number");
				tvPhone.setText(mInOutCallNumber);

				ll_new.setVisibility(View.GONE);
				ll_block.setVisibility(View.GONE);
				ll_hide.setVisibility(View.GONE);

				etName.setEnabled(true);
				tvName.setVisibility(View.GONE);
			}

			else{
				if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate]  통화 메모 등록 팝업 ");

				ll_new.setVisibility(View.GONE);
				ll_block.setVisibility(View.GONE);
				ll_hide.setVisibility(View.GONE);
				etName.setEnabled(false);
				tvName.setVisibility(View.GONE);

				mbisCustomerRegMode = false;
				mTitle = getString(R.string.counseling_popup_title);
				mContents = getString(R.string.counseling_popup); 

				mTempId = intent.getStringExtra("temp_id");
				if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate]  통화 메모 등록 팝업 :mTempId="+mTempId);

				mCustomerId = intent.getLongExtra("pb_id", WRONG_ID);
				if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate]  통화 메모 등록 팝업 :mCustomerId="+mCustomerId);

				mCustomerName = intent.getStringExtra("customer_name");
				if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate]  통화 메모 등록 팝업 :mCustomerName="+mCustomerName);

				mCompanyName = intent.getStringExtra("company_name");
				if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate]  통화 메모 등록 팝업 :mCompanyName="+mCompanyName);

				mCompanyCode = intent.getStringExtra("company_code");
				if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate]  통화 메모 등록 팝업 :mCompanyCode="+mCompanyCode);

				mCallNumber = intent.getStringExtra("call_number");
				if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate]  통화 메모 등록 팝업 :mCompanyCode="+mCompanyCode);

				mUserMobileNumber = intent.getStringExtra("user_mibile_number");
				if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate]  통화 메모 등록 팝업 :mUserMobileNumber="+mUserMobileNumber);


				tvPhone.setText(mCallNumber);

				if(CustomerApp.mbDebug) Logger.e(TAG, "[onCreate] ### Extra mCustomerId,mCustomerName,mCompanyName,mTempId= "+mCustomerId + ", "+mCustomerName + "," + mCompanyName + "," + mTempId);
			}

			// These call details are read in both modes. onInit reads the same extras again into
			// the record.
			mCallDate = intent.getStringExtra("call_date");
			mCallType = intent.getStringExtra("call_type");
			mnCallResult = intent.getLongExtra("call_result", 0);
			mDuration = intent.getStringExtra("duration");

			// setListener must run before onInit, and onInit must run after the mode branch above:
			// it reads mbisCustomerRegMode, and it builds mCounselingData, which the listeners
			// use.
			setListener();
			onInit();
			tv_common_title.setText(mTitle);
			tv_common_contents.setText(mContents);
			// Only an explicit "istalk" extra overrides the default of 1, which shows the popup
			// normally.
			if(intent != null && intent.hasExtra("istalk")){
				mnIsTalk = intent.getIntExtra("istalk", 1);
				if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate] automatically blocked !!!!");
			}

			// no talk 와 block인 경우에는 자동으로 저장하고 종료한다.
			if(mnIsTalk == 0 || mnIsTalk == 2){
				onBackPressed();
				finish();
				if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate] finish ! automatically  ========");
			}else{
				// Only consulted when the call was a normal talk; a "dontbotherme" value of 1
				// closes the popup the same way as a no-talk or blocked call.
				if(intent != null && intent.hasExtra("dontbotherme")){
					mnDontBotherMe = intent.getIntExtra("dontbotherme", 0);
				}

				if(mnDontBotherMe == 1){
					onBackPressed();
					finish();
					if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate] finish ! automatically( don't bother me !!!!)  ========");
				}
				else{
					// Screen analytics are sent only when the popup actually stays on screen.
					Tracker t = ((CustomerApp) getApplication()).getTracker(CustomerApp.TrackerName.APP_TRACKER);
					t.setScreenName("Popup_call_note");
					t.send(new HitBuilders.AppViewBuilder().setNewSession().build());

					if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate] finish ! ========");
				}
			}
		}
	}

	/**
	 * Moves a finished memo recording into the record. It reads the start time, finish time and
	 * path from CommonPrefs, stores the length in seconds, refreshes the form, and writes the row
	 * with updateCounseling. Afterward the static path is always null.
	 */
	void UpdateUI(){
		if(CustomerApp.mbDebug) Logger.i(TAG, "[UpdateUI] start ! ======= MemoReordPath = " + mstrMemoRecordPath );
		Context ctx = getApplicationContext();
		if(mstrMemoRecordPath != null){
			/// 저장된 시간으로 부터 초를 구함
			mRecStartTime = CommonPrefs.getMemoStartTime(ctx);
			if(CustomerApp.mbDebug) Logger.i(TAG, "[UpdateUI] recStartTime = " + mRecStartTime);
			mRecFinishTime = CommonPrefs.getMemoFinishTime(ctx);
			if(CustomerApp.mbDebug) Logger.i(TAG, "[UpdateUI] recFinishTime = " + mRecFinishTime);
			mstrMemoRecordPath = CommonPrefs.getMemoRecordPath(ctx);
			if(CustomerApp.mbDebug) Logger.i(TAG, "[UpdateUI] MemoReordPath = " + mstrMemoRecordPath );

			// Worked example: start 1000 ms and finish 75500 ms give 74500 / 1000 = 74, stored as
			// "74". setData then shows it as 1 minute 14 seconds.
			mCounselingData.memo_record_time = Long.toString((mRecFinishTime -mRecStartTime)/1000);
			mCounselingData.memo_record_path = mstrMemoRecordPath;
			setData(mCounselingData);
			setEditMode();

			// Clears the stored memo path so a later popup does not pick up this recording.
			CommonPrefs.saveMemoRecordPath(ctx, "");

			mDbOpenHelper.updateCounseling(mCounselingData);

			mstrMemoRecordPath = null;
		}else{
			mstrMemoRecordPath = null;
		}
		if(CustomerApp.mbDebug) Logger.i(TAG, "[UpdateUI] finish ! ========");

	}

	@Override
	protected void onResume() {
		if(CustomerApp.mbDebug) Logger.i(TAG, "[onResume] start ! ========");
		super.onResume();

		// Ten-second countdown with one-second ticks, restarted on every resume and cancelled in
		// onPause. Each tick shows the whole seconds left; integer division turns 7400 ms into 7.
		mTimeOutTimer = new CountDownTimer(10000, 1000) {

			public void onTick(long millisUntilFinished) {
				tv_time_out.setText("" + millisUntilFinished/1000);
			}

			public void onFinish() {
				tv_time_out.setText("0");
				// If the user has not interacted, the close is posted to mHandler, which saves and
				// finishes; otherwise the popup stays open.
				if(!mbGetFocus){
					if(CustomerApp.mbDebug) Logger.i(TAG, "[onResume][Thread.run]  mHandler.sendMessage(PROCESS_TIME_OUT); ");
					Message msg = mHandler.obtainMessage();
					msg.arg1 = RegisterCounselingInfoActivity2.PROCESS_TIME_OUT;
					mHandler.sendMessage(msg);
				}else{
					if(CustomerApp.mbDebug) Logger.i(TAG, "[onResume][Thread.run]  user click memo... !!!! ");
				}
			}
		}.start();

		if(CustomerApp.mbDebug) Logger.i(TAG, "[onResume] finish ! ========");

	}

	@Override
	protected void onDestroy() {
		if(CustomerApp.mbDebug) Logger.i(TAG, "[onDestroy] start ! ========");
		super.onDestroy();
		if(CustomerApp.mbDebug) Logger.i(TAG, "[onDestroy] finish ! ========");

	}
	/**
	 * Stops RecordService and, if a memo recording was flagged as running, copies its timing and
	 * path into CommonPrefs for UpdateUI. The record button is then disabled and hidden, so only
	 * one memo recording can be made per popup.
	 */
	private void StopRecording()
	{  
		Context ctx = getApplicationContext();
		Boolean stopped;
		Intent i= new Intent(ctx, RecordService.class);
		stopped = ctx.stopService(i);
		if(CustomerApp.mbDebug) Logger.i(TAG, "[StopRecording] stopService for RecordService returned " + stopped);

		// StartRecording sets this flag. When it is not set, no recording is kept and the stored
		// memo path is cleared.
		if(CommonPrefs.GetCallRecordFlag(ctx)){

			mRecStartTime = CommonPrefs.getMemoStartTime(ctx);
			if(CustomerApp.mbDebug) Logger.i(TAG, "[StopRecording] recStartTime = " + mRecStartTime);
			mRecFinishTime = System.currentTimeMillis();
			if(CustomerApp.mbDebug) Logger.i(TAG, "[StopRecording] recFinishTime = " + mRecFinishTime);
			CommonPrefs.saveMemoFinishTime(ctx, mRecFinishTime);

			// The file path is read from the call-record preference and saved again as the memo
			// path, so UpdateUI can find it under that key.
			mstrMemoRecordPath = CommonPrefs.getCallRecordPath(ctx);
			if(CustomerApp.mbDebug) Logger.i(TAG, "[StopRecording] MemoReordPath = " + mstrMemoRecordPath );
			CommonPrefs.saveMemoRecordPath(ctx, mstrMemoRecordPath);
			CommonPrefs.SaveCallRecordFlag(ctx, false);

		}else{
			mstrMemoRecordPath = null;
			CommonPrefs.saveMemoRecordPath(ctx, "");
		}
		// Resetting the toggle here keeps onBackPressed and onPause from stopping the recording a
		// second time.
		mnClickRecoding = 0;
		btRecordMemo.setEnabled(false);
		progressbar.setVisibility(View.INVISIBLE);

		btRecordMemo.setVisibility(View.INVISIBLE);
		UpdateUI();
	}
	/**
	 * Sets the record flag and start time in CommonPrefs before starting RecordService with
	 * RecType "Memo", so StopRecording and UpdateUI can later work out the length. It also
	 * switches the button to its stop image.
	 */
	private void StartRecording(){
		progressbar.setVisibility(View.VISIBLE);

		Tracker t = ((CustomerApp) getApplication()).getTracker(CustomerApp.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory("Call_note").setAction("on").setLabel("recoding_voice").build());

		Context ctx = getApplicationContext();

		// StopRecording reads this flag to decide whether a recording exists to keep.
		CommonPrefs.SaveCallRecordFlag(ctx, true);

		long nTime = System.currentTimeMillis();
		if(CustomerApp.mbDebug) Logger.i(TAG, "[btRecordMemo.setOnClickListener] recStartTime =  " + nTime) ;
		CommonPrefs.saveMemoStartTime(ctx, nTime);

		Intent callIntent = new Intent(ctx, RecordService.class);
		callIntent.putExtra("RecType", "Memo");
		ComponentName name = ctx.startService(callIntent);
		if (name == null)
		{
			if(CustomerApp.mbDebug) Logger.e(TAG, "[btRecordMemo.setOnClickListener] startService for RecordService returned null ComponentName");
			else if(CustomerApp.mbDebug) Logger.i(TAG, "[btRecordMemo.setOnClickListener] startService returned " + name.flattenToString());
		}
		mnClickRecoding = 1;
		// Non-null marker only; StopRecording overwrites it with the real path or null before
		// UpdateUI reads it.
		mstrMemoRecordPath = "memo_path";
		btRecordMemo.setBackgroundResource(R.drawable.phone_stop_btn);
	}

	private void setListener() {

		// Save action. For an unregistered number not tagged "u", it stops any recording and
		// offers the user-type dialog, except for call number "0", which is saved and closed
		// directly. Every other case stops any recording, saves and closes.
		ll_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mbGetFocus = true;
				tv_time_out.setVisibility(View.INVISIBLE);
				if(CustomerApp.mbDebug) Logger.i(TAG, "[ll_save.setOnClickListener] 상담이력 추가 !!!");

				String strColor = "#edd71c";

				btReg.setTextColor(Color.parseColor(strColor));
				// Checked after the countdown is disarmed, so opening the dialog cannot be cut
				// short by the timeout.
				if( mbisCustomerRegMode && !mbIsCallSpamTagged ){
					if(mnClickRecoding == 1)
					{
						if(CustomerApp.mbDebug) Logger.i(TAG, "[ll_save.setOnClickListener] stop recording ! ========");
						StopRecording();

					}
					// Call number "0" gets no Customer2 entry. updateRegisterCouselineInfo names
					// such a record with the private-number label.
					if(mCounselingData.call_number.equalsIgnoreCase("0")){
						onBackPressed();
						finish();
						return;
					}			
					selectUserType2();

				}else{

					if(mnClickRecoding == 1)
					{
						if(CustomerApp.mbDebug) Logger.i(TAG, "[ll_save.setOnClickListener] stop recording ! ========");
						StopRecording();

					}
					onBackPressed();
					finish();
				}
			}
		});
		// A single button toggles recording, using mnClickRecoding: the first press starts, the
		// second stops.
		btRecordMemo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(CustomerApp.mbDebug) Logger.i(TAG, "[btRecordMemo.setOnClickListener] start ! ========");
				mbGetFocus = true;
				tv_time_out.setVisibility(View.INVISIBLE);
				if(mnClickRecoding == 1)
				{
					if(CustomerApp.mbDebug) Logger.i(TAG, "[btRecordMemo.setOnClickListener] stop recording ========");
					StopRecording();
				}else{
					if(CustomerApp.mbDebug) Logger.i(TAG, "[btRecordMemo.setOnClickListener] start recording ========");
					StartRecording();
				}
				if(CustomerApp.mbDebug) Logger.i(TAG, "[btRecordMemo.setOnClickListener] finish ! ========");
			}


		});

		// Same decision flow as ll_save, so both controls save in the same way.
		btReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CustomerApp.mbDebug) Logger.i(TAG, "[btReg.setOnClickListener] start ! ========");
				mbGetFocus = true;
				tv_time_out.setVisibility(View.INVISIBLE);

				String strColor = "#edd71c";
				btReg.setTextColor(Color.parseColor(strColor));
				if( mbisCustomerRegMode && !mbIsCallSpamTagged ){
					if(mnClickRecoding == 1)
					{
						if(CustomerApp.mbDebug) Logger.i(TAG, "[btReg.setOnClickListener] stop recording ! ========");
						StopRecording();

					}
					if(mCounselingData.call_number.equalsIgnoreCase("0")){
						onBackPressed();
						finish();
						return;
					}			
					selectUserType2();

				}else{

					if(mnClickRecoding == 1)
					{
						if(CustomerApp.mbDebug) Logger.i(TAG, "[btReg.setOnClickListener] stop recording ! ========");
						StopRecording();

					}
					onBackPressed();
					finish();
				}
				if(CustomerApp.mbDebug) Logger.i(TAG, "[btReg.setOnClickListener] finish ! ========");
			}
		});
		// Files the caller under user type "u", using the number as the name and no memo.
		// onBackPressed then saves the memo and closes.
		btn_unkonwn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CustomerApp.mbDebug) Logger.i(TAG, "[btn_spam.setOnClickListener] spam 의심 추가 !!!");
				String strColor = "#edd71c";
				btn_unkonwn.setTextColor(Color.parseColor(strColor));
				Context ctx = getApplicationContext();
				mDbOpenHelper = DbOpenHelper.getInstance(ctx);

				Customer2Data data = new Customer2Data();
				// The row id is the call number's digits parsed as a long and negated. If the
				// digits are "01012345678", the id is -1012345678; the sign keeps these ids apart
				// from positive contact ids.
				long	pid = -Long.parseLong(CommonUtil.getOnlyNumberString(mInOutCallNumber));

				data.pb_id = String.valueOf(pid);
				data.phone_number = mInOutCallNumber;
				data.office_number = "|" + mInOutCallNumber + "|";
				data.user_type = "u";
				data.update_date = CommonUtil.getCurrentDateWithSec();
				data.memo = null;
				data.name = mInOutCallNumber;

				// Deleting by the id before inserting leaves a single Customer2 row per number.
				mDbOpenHelper.deleteCustomer2New(pid);
				mDbOpenHelper.insertCustomer2(data);
				onBackPressed(); 
				
				
			}
		});

		// Same as the unknown button but with user type "b".
		btn_spam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CustomerApp.mbDebug) Logger.i(TAG, "[btn_spam.setOnClickListener] spam 추가 !!!");
				String strColor = "#edd71c";
				btn_spam.setTextColor(Color.parseColor(strColor));
				Context ctx = getApplicationContext();
				mDbOpenHelper = DbOpenHelper.getInstance(ctx);

				Customer2Data data = new Customer2Data();
				long	pid = -Long.parseLong(CommonUtil.getOnlyNumberString(mInOutCallNumber));

				data.pb_id = String.valueOf(pid);
				data.phone_number = mInOutCallNumber;
				data.office_number = "|" + mInOutCallNumber + "|";
				data.user_type = "b";
				data.update_date = CommonUtil.getCurrentDateWithSec();
				data.memo = null;
				data.name = mInOutCallNumber;

				mDbOpenHelper.deleteCustomer2New(pid);
				mDbOpenHelper.insertCustomer2(data);

				// Marks the call as blocked, so an empty memo is saved with the block note.
				mnIsTalk = 0;
				onBackPressed();
			}
		});
		// In memo mode it only closes, without saving. In registration mode it saves, sets the
		// popup flag and opens RegisterCustomerActivity with pb_id "0" and the negated number id
		// as "dead_pb_id".
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mbisCustomerRegMode){
					if(CustomerApp.mbDebug) Logger.i(TAG, "[btn_register.setOnClickListener] 상담이력 추가 !!!");
				}else{
					updateRegisterCouselineInfo();

					CommonPrefs.SaveMemoPopUp(getApplicationContext(), true);

					Intent intent = new Intent(RegisterCounselingInfoActivity2.this, RegisterCustomerActivity.class);
					intent.putExtra("incoming_call_number", mInOutCallNumber);
					// pb_id goes out as the string "0", while dead_pb_id goes out as a long.
					intent.putExtra("pb_id", "0");
					long nDead_pb_id;
					nDead_pb_id =  -Long.parseLong(CommonUtil.getOnlyNumberString(mInOutCallNumber));

					if(CustomerApp.mbDebug) Logger.i(TAG, "[btn_register.setOnClickListener] 신규고객 등록 !!! mInOutCallNumber="+ mInOutCallNumber + " nDead_pb_id="+nDead_pb_id + " pb_id=0");
					intent.putExtra("dead_pb_id" , nDead_pb_id);
					startActivity(intent);
				}
				finish();
			}
		});

		// Closes with a save, the same as the back key.
		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mbGetFocus = true;
				tv_time_out.setVisibility(View.INVISIBLE);
				onBackPressed();
			}
		});

	}

	/**
	 * Saves the form into the counseling table. An empty memo is replaced by the default note
	 * first. Then the record is updated if it has a positive _id, otherwise inserted. After saving
	 * it flags the list for refresh, broadcasts the page-update action and sets RESULT_OK.
	 */
	private void updateRegisterCouselineInfo() {
		if(CustomerApp.mbDebug) Logger.e(TAG, "[updateRegisterCouselineInfo] start ! ========");
		// The memo is always set to mstrNotes when empty. For mnIsTalk 0 or 2 that text is first
		// rebuilt as the block or none label with the call date; for 1 it keeps the direction
		// label setData built.
		if (!isValid()) {
			if(mnIsTalk == 0){
				etMemo.setHint(getString(R.string.counseling_reg_ballon_block) + " : " + mstrdate);
				mstrNotes = getString(R.string.counseling_reg_ballon_block) + " : " + mstrdate;
				if(CustomerApp.mbDebug) Logger.e(TAG, "[updateRegisterCouselineInfo] " + getString(R.string.counseling_reg_ballon_block) + " : " + mstrdate);
			}else if (mnIsTalk == 2){
				etMemo.setHint(getString(R.string.counseling_reg_ballon_none) + " : " + mstrdate);
				mstrNotes = getString(R.string.counseling_reg_ballon_none) + " : " + mstrdate;
				if(CustomerApp.mbDebug) Logger.e(TAG, "[updateRegisterCouselineInfo] " + getString(R.string.counseling_reg_ballon_none) + " : " + mstrdate);
			}
			etMemo.setText(mstrNotes);
		}

		// Only an existing row (_id > 0) is marked unsynced with sync "N". Both branches give an
		// untitled record the current time as its title.
		if (mCounselingData._id > 0) {
			mCounselingData.content = etMemo.getText().toString();
			mCounselingData.sync = "N";

			//상담이력 제목이 없는 경우 현재시간을 넣어준다
			if(StringUtil.isNull(mCounselingData.title)){
				mCounselingData.title = CommonUtil.getCurrentDateWithSec();
			}

			mDbOpenHelper.updateCounseling(mCounselingData);
		} else {
			mCounselingData.content = etMemo.getText().toString();

			//상담이력 제목이 없는 경우 현재시간을 넣어준다
			if(StringUtil.isNull(mCounselingData.title)){
				mCounselingData.title = CommonUtil.getCurrentDateWithSec();
			}

			mCounselingData.update_date = CommonUtil.getCurrentDateWithSec();
			if(CustomerApp.mbDebug) Logger.e(TAG, " [updateRegisterCouselineInfo], isCompany = " + CustomerApp.isCompany + ", mCounselingData._id " + mCounselingData._id + "," + mCounselingData.call_number);
			// Call number "0" is stored under the private-number label instead of whatever name
			// the intent supplied.
			if(mCounselingData.call_number.equalsIgnoreCase("0")){
				mCounselingData.customer_name = getString(R.string.private_number);// 비실가입자 이름 넣기
			}
			mDbOpenHelper.insertCounseling(mCounselingData);
		}
		if(CustomerApp.mbDebug) Logger.e(TAG, " [updateRegisterCouselineInfo] edit mode???? : "+ mCounselingData.toString());
		// The preference and the broadcast let list screens reload after this save.
		CommonPrefs.saveIsRefreshCounselingList(getApplicationContext(), true);
		getApplicationContext().sendBroadcast(new Intent("com.prilarex.action.justupdatepages"));
		setResult(Activity.RESULT_OK);

		if(CustomerApp.mbDebug) Logger.e(TAG, "[updateRegisterCouselineInfo] finish ! ========");
	}

	/**
	 * Central exit path: stops any running recording first so its length and path reach the
	 * record, then saves, then sets the popup flag before the default back handling closes the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		if(CustomerApp.mbDebug) Logger.e(TAG, "[onBackPressed] onBackPressed ! ========");
		if(mnClickRecoding == 1)
		{
			StopRecording();
			if(CustomerApp.mbDebug) Logger.i(TAG, "[onPause] recording stopped!!!");
		}

		updateRegisterCouselineInfo();

		CommonPrefs.SaveMemoPopUp(getApplicationContext(), true);
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		if(CustomerApp.mbDebug) Logger.i(TAG, "[onPause] start ! ========");
		super.onPause();
		// The countdown must not fire while the activity is paused.
		if(mTimeOutTimer != null) mTimeOutTimer.cancel();
		// While recording, the popup is left open and unsaved so the recording can continue.
		if(mnClickRecoding == 1)
		{
			if(CustomerApp.mbDebug) Logger.i(TAG, "[onPause] finished-2 ! ========");
			return;
		}

		Context context = getApplicationContext();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at the top activity of the most recent task. If it belongs to another package, the
		// user has left the app: the exit is flagged, the memo is saved and the popup finishes.
		// Pauses inside this app do neither.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		if (!taskInfo.isEmpty()) {
			ComponentName topActivity = taskInfo.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				CommonPrefs.SaveUserLeave(getApplicationContext(), true);
				updateRegisterCouselineInfo();
				CommonPrefs.SaveMemoPopUp(getApplicationContext(), true);

				finish();
			}
		}
		if(CustomerApp.mbDebug) Logger.i(TAG, "[onPause] finished ! ========");
	}

	/**
	 * Builds mCounselingData from the launch intent and fills the form. It returns 1 on success
	 * and -1 when there is no intent or neither "pb_id" nor "customer_name" is present. In that
	 * case mCounselingData stays null, which the save and button paths read.
	 */
	private int onInit() {
		if(CustomerApp.mbDebug) Logger.i(TAG, "[onInit] ======== start ! ======== ");
		mDbOpenHelper = DbOpenHelper.getInstance(getApplicationContext());

		Intent intent;
		intent = getIntent();
		if (intent == null ) {
			return -1;
		}
		else if(intent.hasExtra("pb_id") || intent.hasExtra("customer_name")) {
			mCounselingData = new CounselingData();

			if( mbisCustomerRegMode ){

				mCounselingData.customer_id = intent.getLongExtra("pb_id", WRONG_ID);
				mCounselingData.customer_name = intent.getStringExtra("customer_name");
				mCounselingData.call_number = intent.getStringExtra("call_number");
				mCounselingData.user_mobile_number = intent.getStringExtra("user_mibile_number");

				// With no "pb_id" extra, the customer id becomes the negated digits of
				// call_number, the same id scheme the Customer2 rows use.
				if(mCounselingData.customer_id== WRONG_ID){
					mCounselingData.customer_id = -Long.parseLong(CommonUtil.getOnlyNumberString(mCounselingData.call_number));
					if(CustomerApp.mbDebug) Logger.i(TAG, "[onInit] mCounselingData.customer_id= "+mCounselingData.customer_id);
				}

				long pb_id = mCounselingData.customer_id;
				// The Customer2 lookup passes the negated id as a string. A row found here
				// supplies the saved memo, the name, the name-empty flag and the "u" tag.
				Customer2Data cs2 = mDbOpenHelper.getCustomer2ByMobileNumberNew(String.valueOf(pb_id));
				if(cs2 != null){
					if(CustomerApp.mbDebug) Logger.i(TAG, "[onInit] Customer2Data cs2 is not null ");
					mbIsCustomer2Exit = true;
					if(cs2.memo != null){
						if(!cs2.memo.isEmpty()){
							mMemoTmp = cs2.memo;
							if(CustomerApp.mbDebug) Logger.i(TAG, "[onInit] Customer2Data cs2 is not null : cs2.memo="+cs2.memo);
						}
						if(!cs2.name.isEmpty()){
							mCounselingData.customer_name = cs2.name;
							if(CustomerApp.mbDebug) Logger.i(TAG, "[onInit] Customer2Data cs2 is not null : cs2.name="+cs2.name);
							etName.setEnabled(false);
						}
					}
					
					if(cs2.name != null){
						
						if(!cs2.name.isEmpty()){
							mCounselingData.customer_name = cs2.name;
							if(CustomerApp.mbDebug) Logger.i(TAG, "[onInit] Customer2Data cs2 is not null(연락처에 없지만 고객2테이블에 있는..) : cs2.name="+cs2.name);
						}
						else{
							mbCust2NameNull = true;
							if(CustomerApp.mbDebug) Logger.i(TAG, "[onInit] Customer2Data cs2 is not null : cs2.name is not null and cs2.name is empty");
						}

					}else{
						mbCust2NameNull = true;
						if(CustomerApp.mbDebug) Logger.i(TAG, "[onInit] Customer2Data cs2 is not null : cs2.name is null ");
					}
					// Only type "u" counts as tagged here; a "b" or "n" row still gets the
					// user-type dialog on save.
					if(cs2.user_type.equalsIgnoreCase("u"))
						mbIsCallSpamTagged = true;
					else
						mbIsCallSpamTagged = false;

				}
			}else{
				mCounselingData.temp_id = intent.getStringExtra("temp_id");
				mCounselingData.customer_id = intent.getLongExtra("pb_id", -1);
				mCounselingData.customer_name = intent.getStringExtra("customer_name");
				mCounselingData.company_name = intent.getStringExtra("company_name");
				mCounselingData.company_code = intent.getStringExtra("company_code");
				mCounselingData.call_number = intent.getStringExtra("call_number");
				mCounselingData.user_mobile_number = intent.getStringExtra("user_mibile_number");
			}

			// These fields are set in both modes; call_result comes from the value onCreate
			// already read.
			mCounselingData.call_date = intent.getStringExtra("call_date");
			mCounselingData.call_type = intent.getStringExtra("call_type");
			mCounselingData.call_result = Long.toString(mnCallResult);
			mCounselingData.duration = intent.getStringExtra("duration");


			long nRecStartTime = intent.getLongExtra("recStartTime", 0);
			long nRecFinishTime = intent.getLongExtra("recFinishTime", 0);
			// Recording length in whole seconds from the intent timestamps; both default to 0,
			// giving "0" when absent.
			mCounselingData.call_record_time = Long.toString((nRecFinishTime -nRecStartTime)/1000);
			mCounselingData.counseling_date = CommonUtil.getCurrentDateWithSec();
			mCounselingData.call_record_path = intent.getStringExtra("call_record_path");
			mCounselingData.memo_record_path = intent.getStringExtra("memo_record_path");
			mCounselingData.type = intent.getStringExtra("calltype");
			Context ctx = getApplicationContext();
			// Clears any memo path left over from an earlier popup; the value read back right
			// after is used only for logging.
			CommonPrefs.saveMemoRecordPath(ctx, "");
			String strMemoPath = CommonPrefs.getMemoRecordPath(ctx);
			mstrMemoRecordPath = null;

			if(CustomerApp.mbDebug) Logger.e(TAG, " temp_id " + mCounselingData.temp_id);
			if(CustomerApp.mbDebug) Logger.e(TAG, " mCouselingId " + mCouselingId);
			if(CustomerApp.mbDebug) Logger.e(TAG, " mCounselingData.customer_id " + mCounselingData.customer_id);
			if(CustomerApp.mbDebug) Logger.e(TAG, " mCounselingData.customer_name " + mCounselingData.customer_name);
			if(CustomerApp.mbDebug) Logger.e(TAG, " mCounselingData.company_name " + mCounselingData.company_name);
			if(CustomerApp.mbDebug) Logger.e(TAG, " mCounselingData.counseling_date " + mCounselingData.counseling_date);
			if(CustomerApp.mbDebug) Logger.e(TAG, " mCounselingData.company_code " + mCounselingData.company_code);
			if(CustomerApp.mbDebug) Logger.e(TAG, " mCounselingData.call_number " + mCounselingData.call_number);
			if(CustomerApp.mbDebug) Logger.e(TAG, " mCounselingData.user_mobile_number " + mCounselingData.user_mobile_number);
			if(CustomerApp.mbDebug) Logger.e(TAG, " mCounselingData.type " + mCounselingData.type);
			if(CustomerApp.mbDebug) Logger.e(TAG, " mCounselingData.duration " + mCounselingData.duration);
			if(CustomerApp.mbDebug) Logger.i(TAG, "[onInit] 상담정보 : start = " + nRecStartTime);
			if(CustomerApp.mbDebug) Logger.i(TAG, "[onInit] 상담정보 : finish = " + nRecFinishTime);
			if(CustomerApp.mbDebug) Logger.i(TAG, "[onInit] 상담정보 : 통화녹음시간 "+ mCounselingData.call_record_time+ "초");
			if(CustomerApp.mbDebug) Logger.i(TAG, "[onInit] 상담정보 : 통화저장경로 = "+ mCounselingData.call_record_path);
			if(CustomerApp.mbDebug) Logger.i(TAG, "[onInit] 상담정보 : 메모녹음경로 = "+ mCounselingData.memo_record_path);
			if(CustomerApp.mbDebug) Logger.i(TAG, "[onInit] 상담정보 : 메모녹음경로2 = "+ strMemoPath);

			setData(mCounselingData);
			setEditMode();
			if(CustomerApp.mbDebug) Logger.i(TAG, "[onInit] ======== finish ! ======== ");
			return 1;
		}
		else{
			return -1;
		}
	}
	/**
	 * Fills the name, memo and memo-time views from a record and prepares mstrdate and mstrNotes
	 * for updateRegisterCouselineInfo. It is called again after a recording, so parts that depend
	 * on prior state are guarded.
	 */
	private void setData(CounselingData counseling) {
		// The name is only filled when the field is empty, so a name the user typed survives later
		// refreshes. In registration mode it is only filled from a Customer2 row, and it stays
		// blank when that row has no name.
		if(etName.getText().toString().isEmpty())
		{
			if(mbisCustomerRegMode){
				if(mbIsCustomer2Exit){
					etName.setText(counseling.customer_name);
					if(CustomerApp.mbDebug) Logger.d(TAG, "[setData] 신규등록,스팸,차단 모드에서  cutomer2 테이블에 사용자가 있는 경우.. ");
				}
				if(mbCust2NameNull){
					etName.setText("");
					if(CustomerApp.mbDebug) Logger.d(TAG, "[setData] 기존 번호표시 대신에 이름을 입력하세요를 표시하기 위한..");
				}
			}
			else{
				etName.setText(counseling.customer_name);
				if(CustomerApp.mbDebug) Logger.d(TAG, "[setData] 일반모드...");
			}
		}
		
		// A name of "unKnown" (any case) or an empty name is shown as the localized unknown label,
		// even over text already in the field.
		if(  counseling.customer_name != null ){
			if( counseling.customer_name.equalsIgnoreCase("unKnown") ){
				etName.setText(getApplicationContext().getString(R.string.counseling_reg_unknown));
			}else if (counseling.customer_name.isEmpty()){
				
				etName.setText(getApplicationContext().getString(R.string.counseling_reg_unknown));
			}
		}

		// counseling_date has the form yyyyMMddHHmmss and is reformatted for display; the result
		// feeds both default notes.
		mstrdate = CommonUtil.formattedDate(counseling.counseling_date, "yyyyMMddHHmmss", "yyyy년M월d일 aa h시m분");

		// The first content read is cached in mstrContent, and later calls restore it instead of
		// reading the record again.
		if(mstrContent==null){

			if(counseling.content.isEmpty()){

				if(CommonPrefs.getCallType(getApplicationContext()).equalsIgnoreCase("2")){
					etMemo.setHint(getApplicationContext().getString(R.string.counseling_reg_send_name)+ " : " +mstrdate);
					mstrNotes =  getApplicationContext().getString(R.string.counseling_reg_send_name)+ " : " +mstrdate;
					
				}else{
					etMemo.setHint(getApplicationContext().getString(R.string.counseling_reg_receiver_name)+ " : " +mstrdate);
					mstrNotes = getApplicationContext().getString(R.string.counseling_reg_receiver_name)+ " : " +mstrdate;
				}
				// The visible hint is always the generic enter-notes text; the direction label
				// built above survives only in mstrNotes.
				etMemo.setHint(getApplicationContext().getString(R.string.counseling_reg_enternotes));
				
				etMemo.setHintTextColor(Color.LTGRAY);

			}else{
				etMemo.setText(counseling.content);
				mstrContent = counseling.content;
			}
		}else{
			etMemo.setText(mstrContent);
		}

		String strTime =  counseling.memo_record_time;

		// Worked example: "74" gives nMin 1 and nSec 74 - 60 = 14. "45" gives nMin 0 and shows 45
		// seconds. "0" or an empty string shows the no-recording text.
		if(!strTime.isEmpty()){
			int nTimeTotal = Integer.parseInt(strTime);
			int nMin = nTimeTotal/60;
			if(nTimeTotal == 0){
				tvMemoTime.setText(getApplicationContext().getString(R.string.counseling_reg_rec_none));
			}
			else if (nMin > 0) {
				int nSec = nTimeTotal-(nMin*60);
				tvMemoTime.setText(nMin+getApplicationContext().getString(R.string.counseling_reg_rec_min)+ " "+ nSec+getApplicationContext().getString(R.string.counseling_reg_rec_sec));
			}else {
				tvMemoTime.setText(nTimeTotal+getApplicationContext().getString(R.string.counseling_reg_rec_sec));
			}
		}else{
			tvMemoTime.setText(getApplicationContext().getString(R.string.counseling_reg_rec_none));
		}

		if(CustomerApp.mbDebug) Logger.d(TAG, "[setData] finish ! ======== ");

	}

	/**
	 * The memo is always editable. Recording is allowed only when the record has no memo path yet,
	 * so a record that already has a memo recording keeps it.
	 */
	private void setEditMode() {
		etMemo.setEnabled(true);
		etMemo.setFocusable(true);
		etMemo.setFocusableInTouchMode(true);

		if(mCounselingData.memo_record_path != null){
			btRecordMemo.setEnabled(false);
		}else{
			btRecordMemo.setEnabled(true);
		}
	}

	/**
	 * Valid means the memo field holds at least one character.
	 */
	private boolean isValid() {
		boolean result = true;
		if (etMemo.getText().length() < 1) {
			result = false;
		}
		return result;
	}

	/**
	 * Runs when the user picks the new-customer item: saves the memo, sets the popup flag and
	 * opens RegisterCustomerActivity with the same extras as btn_register.
	 */
	private void registerNewUser(){
		
		updateRegisterCouselineInfo();

		CommonPrefs.SaveMemoPopUp(getApplicationContext(), true);

		Intent intent = new Intent(RegisterCounselingInfoActivity2.this, RegisterCustomerActivity.class);
		intent.putExtra("incoming_call_number", mInOutCallNumber);
		intent.putExtra("pb_id", "0");
		
		long nDead_pb_id = -Long.parseLong(CommonUtil.getOnlyNumberString(mInOutCallNumber));
		if(CustomerApp.mbDebug) Logger.i(TAG, "[registerNewUser] 신규고객 등록 !!! mInOutCallNumber="+ mInOutCallNumber + " nDead_pb_id="+nDead_pb_id + " pb_id=0");
		intent.putExtra("dead_pb_id" , nDead_pb_id);
		startActivity(intent);

		finish();

	}
	/**
	 * Writes the caller's Customer2 row as type "u", keeping any earlier memo. The typed name is
	 * used, or an empty name, in which case the counseling record takes the phone number as its
	 * name. onBackPressed then saves that record and closes.
	 */
	private void addSpam(){
		Context ctx = getApplicationContext();
		mDbOpenHelper = DbOpenHelper.getInstance(ctx);

		Customer2Data data = new Customer2Data();
		long	pid = -Long.parseLong(CommonUtil.getOnlyNumberString(mInOutCallNumber));

		data.pb_id = String.valueOf(pid);
		data.phone_number = mInOutCallNumber;
		data.office_number = "|" + mInOutCallNumber + "|";
		data.user_type = "u";
		data.update_date = CommonUtil.getCurrentDateWithSec();
		if(mMemoTmp != null)
			data.memo = mMemoTmp;
		else
			data.memo = null;
		if(!etName.getText().toString().isEmpty()){
			data.name = etName.getText().toString();
			mCounselingData.customer_name = data.name;
		}else{
			data.name = "";
			mCounselingData.customer_name = data.phone_number;
		}

		mDbOpenHelper.deleteCustomer2New(pid);
		mDbOpenHelper.insertCustomer2(data);
		onBackPressed();
	}
	/**
	 * Same as addSpam with type "b". It also sets mnIsTalk to 0, so an empty memo is saved with
	 * the block note.
	 */
	private void addBlock(){

		Context ctx = getApplicationContext();
		mDbOpenHelper = DbOpenHelper.getInstance(ctx);

		Customer2Data data = new Customer2Data();
		long	pid = -Long.parseLong(CommonUtil.getOnlyNumberString(mInOutCallNumber));

		data.pb_id = String.valueOf(pid);
		data.phone_number = mInOutCallNumber;
		data.office_number = "|" + mInOutCallNumber + "|";
		data.user_type = "b";
		data.update_date = CommonUtil.getCurrentDateWithSec();
		if(mMemoTmp != null)
			data.memo = mMemoTmp;
		else
			data.memo = null;
		if(!etName.getText().toString().isEmpty()){
			data.name = etName.getText().toString();
			mCounselingData.customer_name = data.name;
		}else{
			data.name = "";
			mCounselingData.customer_name = data.phone_number;
		}

		mDbOpenHelper.deleteCustomer2New(pid);
		mDbOpenHelper.insertCustomer2(data);

		mnIsTalk = 0;


		onBackPressed();
	}
	/**
	 * Same as addSpam with type "n"; reached from the dialog's positive button.
	 */
	private void addJustNew(){

		Context ctx = getApplicationContext();
		mDbOpenHelper = DbOpenHelper.getInstance(ctx);

		Customer2Data data = new Customer2Data();
		long	pid = -Long.parseLong(CommonUtil.getOnlyNumberString(mInOutCallNumber));

		data.pb_id = String.valueOf(pid);
		data.phone_number = mInOutCallNumber;
		data.office_number = "|" + mInOutCallNumber + "|";
		data.user_type = "n";
		data.update_date = CommonUtil.getCurrentDateWithSec();
		if(mMemoTmp != null)
			data.memo = mMemoTmp;
		else
			data.memo = null;
		if(!etName.getText().toString().isEmpty()){
			data.name = etName.getText().toString();
			mCounselingData.customer_name = data.name;
			
			if(CustomerApp.mbDebug) Logger.i(TAG, "[addJustNew] 이름이 입력되어 있을때.. data.name =  "+ data.name);
		}else{
			data.name = "";
			mCounselingData.customer_name = data.phone_number;
			if(CustomerApp.mbDebug) Logger.i(TAG, "[addJustNew] 이름이 입력되어 없을때.. data.name =  "+ data.name);
		}
		mDbOpenHelper.deleteCustomer2New(pid);
		mDbOpenHelper.insertCustomer2(data);
		
		onBackPressed();
		
	}
	/**
	 * Held so the list item listener can cancel the dialog after acting on a choice.
	 */
	private AlertDialog malertDialogStores;

	/**
	 * Shows a non-cancelable dialog listing new customer (id 1), block (id 2) and spam (id 3).
	 * Tapping an item runs the matching action; the positive button runs addJustNew instead.
	 */
	public void selectUserType2() {

		ObjectItem[] ObjectItemData = new ObjectItem[]
				{
				new ObjectItem(1, getString(R.string.counseling_reg_new)),
				new ObjectItem(2, getString(R.string.counseling_reg_block)),
				new ObjectItem(3, getString(R.string.counseling_reg_spam))				
				};

		ArrayAdapterItem adapter = new ArrayAdapterItem(this, R.layout.select_usertype_row_item, ObjectItemData);

		ListView listViewItems = new ListView(this);
		listViewItems.setAdapter(adapter);		
		listViewItems.setOnItemClickListener(new OnItemClickListenerListViewItem());

		// Applies THEME to the dialog.
		ContextThemeWrapper ctw = new ContextThemeWrapper( this, THEME );
		malertDialogStores = new AlertDialog.Builder(ctw)
		.setView(listViewItems)
		.setCancelable(false)
		.setPositiveButton(getString(R.string.counseling_reg_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				addJustNew();
			}
		})
		.show();
	}   

	/**
	 * Adapter for the user-type list; each row's TextView carries the item id as its tag so the
	 * click listener can tell the choices apart.
	 */
	public class ArrayAdapterItem extends ArrayAdapter<ObjectItem>  {
		Context mContext;
		int layoutResourceId;
		ObjectItem data[] = null;

		public ArrayAdapterItem(Context mContext, int layoutResourceId, ObjectItem[] data) {

			super(mContext, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.mContext = mContext;
			this.data = data;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			// Reuses a recycled row when there is one; new rows are inflated with the activity's
			// inflater.
			if(row == null) {
				LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);
			}

			ObjectItem objectItem = data[position];
			TextView textViewItem = (TextView) row.findViewById(R.id.textViewItem);
			textViewItem.setText(objectItem.itemName);
			// The id goes in as an Integer, so its toString gives "1", "2" or "3" in the listener.
			textViewItem.setTag(objectItem.itemId);
			
			// Colors go by position: first row blue, second red, the rest gray.
			if(position==0){
				textViewItem.setTextColor(Color.BLUE);
			}else if(position==1){
				textViewItem.setTextColor(Color.RED);
			}else{
				textViewItem.setTextColor(Color.GRAY);
			}
			
			return row;
		}
	}

	/**
	 * One dialog choice: a numeric id for dispatch and its label.
	 */
	public class ObjectItem {
		public int itemId;
		public String itemName;

		public ObjectItem(int itemId, String itemName) {

			this.itemId = itemId;
			this.itemName = itemName;
		}
	}

	/**
	 * Dispatches on the tag of the tapped row and then cancels the dialog.
	 */
	public class OnItemClickListenerListViewItem implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Rows are inflated through the activity's layout inflater, so the row's context is
			// this activity, and the cast below relies on that.
			Context context = view.getContext();
			TextView textViewItem = ((TextView) view.findViewById(R.id.textViewItem));
			String listItemText = textViewItem.getText().toString();
			String listItemId = textViewItem.getTag().toString();

			// Any tag other than "1" or "2", including "3", files the number as spam.
			if(listItemId.equalsIgnoreCase("1"))
				registerNewUser();
			else if(listItemId.equalsIgnoreCase("2"))
				addBlock();
			else
				addSpam();

			((RegisterCounselingInfoActivity2)context).malertDialogStores.cancel();
		}
	}


}
