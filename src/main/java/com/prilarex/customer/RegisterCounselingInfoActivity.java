/*
 * A post-call popup that saves a note for the call, made of typed text and an optional voice memo.
 * When started with an incoming_call_number extra, it also lets the user tag an unlisted number as
 * new, blocked or spam. onCreate picks one of two modes from the intent, onInit builds a
 * CounselingData from the extras (plus a Customer2Data lookup in registration mode), and setData
 * and setEditMode copy that record into the views. A 15-second CountDownTimer started in onResume
 * closes the popup through mHandler unless some control has been touched first. The exit button,
 * the save buttons and the timeout reach onBackPressed, which stops any memo recording, writes the
 * record and sets the memo-popup flag that makes onCreate finish at once. Recording state is
 * shared with RecordService through CommonPrefs: start time, finish time, record path and record
 * flag.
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

public class RegisterCounselingInfoActivity extends Activity {
	public static final String TAG = "[RegisterCounselingInfoActivity]";
	private int mCouselingId;
	private EditText etName, etMemo;
	private Button btReg;
	private ProgressBar progressbar;

	private String mCompanyCode;
	private String mCompanyName;
	private long mCustomerId;
	private String mCustomerName;

	private String mCallNumber;
	private String mCallDate;
	/**
	 * Taken from the "call_result" extra (default 0) and stored as text in the record's
	 * call_result.
	 */
	private long mnCallResult = 0;
	private String mCallType;
	private String mDuration;
	private String mTempId;

	/**
	 * Set only in registration mode from the incoming_call_number extra. The negative Customer2 id
	 * used by addSpam, addBlock, addJustNew and registerNewUser is derived from it.
	 */
	private String mInOutCallNumber;

	private TextView tvName, tvPhone, tvMemoTime, tv_common_title,
			tv_common_contents, tv_time_out;
	private Button btRecordMemo, btn_register, btn_exit, btn_spam, btn_unkonwn,
			btn_hide_user, btn_new_user, btn_spam_user;
	private LinearLayout ll_save, ll_new, ll_block, ll_hide, ll_unknown_area;
	/**
	 * Non-null means a memo recording has to be merged into the record. StartRecording sets a
	 * placeholder, StopRecording replaces it with the path from prefs or null, and UpdateUI
	 * consumes it and resets it to null. It is static, so the value lives outside any one popup
	 * instance.
	 */
	private static String mstrMemoRecordPath = null;
	private String mUserMobileNumber;
	private long mRecStartTime = 0, mRecFinishTime = 0;
	private String mstrContent = null;
	/**
	 * 1 while a memo recording runs, 0 otherwise. onPause, onBackPressed and the save handlers
	 * read it to decide whether to stop recording or to keep the popup open.
	 */
	private int mnClickRecoding = 0;
	/**
	 * 1 means a normal call. 0 or 2 from the istalk extra closes the popup in onCreate, and
	 * updateRegisterCouselineInfo uses the same values to choose the default note text for an
	 * empty memo.
	 */
	private int mnIsTalk = 1;
	/**
	 * Counseling date formatted by setData. It is appended to every default note text.
	 */
	private String mstrdate = null;
	private int mnDontBotherMe = 0;
	/**
	 * True when the intent carried incoming_call_number. In that mode the save buttons register
	 * the number instead of only closing the popup.
	 */
	private boolean mbisCustomerRegMode;
	/**
	 * Memo of an existing Customer2 row, copied into the replacement row so that deleting and
	 * reinserting the row keeps it.
	 */
	private String mMemoTmp = null;
	/**
	 * True when the existing Customer2 row has user_type "u". The save and tag handlers then skip
	 * registration, as in note mode.
	 */
	private boolean mbIsCallSpamTagged = false;
	private boolean mbIsCustomer2Exit = false;
	private String mTitle, mContents;

	private DbOpenHelper mDbOpenHelper;
	private String mstrNotes = null;
	/**
	 * True when an existing Customer2 row has a null or empty name. setData then leaves the name
	 * field blank.
	 */
	private boolean mbCust2NameNull = false;
	/**
	 * Set by any user interaction. When the countdown ends with this still false, the popup closes
	 * itself.
	 */
	public boolean mbGetFocus = false;
	/**
	 * Set after onDestroy so that a late timeout message does not run onBackPressed, and its save,
	 * a second time.
	 */
	private boolean mbDetroryed = false;

	private static final int WRONG_ID = -1;
	/**
	 * Theme wrapped around the dialog built in selectUserType2.
	 */
	public static int THEME = R.style.Theme_Sherlock_Light_DarkActionBar;
	private AlertDialog malertDialogStores;

	private CounselingData mCounselingData;
	/**
	 * Drives the once-per-second refresh of the recording time while a memo records.
	 */
	private final Handler handlerSec = new Handler();
	private CountDownTimer mWaitTimer;

	private static final int UPDATE_FREQUENCY = 1000;

	/**
	 * Wall-clock time of the first updatePosition call. Elapsed recording time is measured from
	 * it.
	 */
	private long mStartTime = 0;
	private final Runnable updatePositionRunnable = new Runnable() {
		@Override
		public void run() {
			updatePosition();
		}
	};
	/**
	 * Carried in Message.arg1 so that handleMessage can recognise the timeout.
	 */
	static final int PROCESS_TIME_OUT = 888;

	/**
	 * Runs on the main thread. The timer's onFinish posts the timeout here instead of touching the
	 * activity lifecycle directly.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case PROCESS_TIME_OUT:
				if (CustomerApp.mbDebug) {
					Logger.i(TAG,
							"[handleMessage] get Message : PROCESS_TIME_OUT. I will be destroyed!!!  ");
				}
				// onBackPressed saves the note and sets the popup flag. finish() runs whether or
				// not that step was skipped.
				if (mbDetroryed == false)
					onBackPressed();

				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows elapsed recording time and reschedules itself every UPDATE_FREQUENCY ms.
	 * removeCallbacks first keeps at most one pending run. For example, 125 s gives nMin 2 and
	 * nSec 5, shown as "2<min> 5<sec>", while 45 s is shown as "45<sec>".
	 */
	private void updatePosition() {
		handlerSec.removeCallbacks(updatePositionRunnable);

		if (mStartTime == 0) {
			mStartTime = System.currentTimeMillis();
		}
		long tmpTime = System.currentTimeMillis();
		long lTimetotal = (tmpTime - mStartTime) / 1000;
		int nTimeTotal = (int) lTimetotal;
		int nMin = nTimeTotal / 60;
		int nSec = nTimeTotal - (nMin * 60);

		if (nMin > 0) {
			nSec = nTimeTotal - (nMin * 60);
			tvMemoTime.setText(nMin
					+ getApplicationContext().getString(
							R.string.counseling_reg_rec_min)
					+ " "
					+ nSec
					+ getApplicationContext().getString(
							R.string.counseling_reg_rec_sec));
		} else {
			tvMemoTime.setText(nTimeTotal
					+ getApplicationContext().getString(
							R.string.counseling_reg_rec_sec));
		}

		handlerSec.postDelayed(updatePositionRunnable, UPDATE_FREQUENCY);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (CustomerApp.mbDebug) {
			Logger.i(TAG, "[onCreate] start ! ========");
		}
		super.onCreate(savedInstanceState);
		// The flag is set whenever a popup closes through onBackPressed, registerNewUser or the
		// leave path of onPause. While it is set, any new popup closes before inflating its
		// layout.
		if (CommonPrefs.GetMemoPopUp(getApplicationContext()) == true) {
			if (CustomerApp.mbDebug) {
				Logger.i(TAG,
						"[onCreate] finish( existing!!!) ! ========");
			}
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.register_counseling_info);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Plain assignment replaces every existing window flag with dim-behind only, and dimAmount
		// 0.9 nearly blacks out whatever is behind the popup.
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.9f;
		getWindow().setAttributes(
				(android.view.WindowManager.LayoutParams) params);

		tv_time_out = (TextView) findViewById(R.id.tv_time_out);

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
		ll_unknown_area = (LinearLayout) findViewById(R.id.ll_unknown_area);

		tv_common_title = (TextView) findViewById(R.id.tv_common_title);
		tv_common_contents = (TextView) findViewById(R.id.tv_common_contents);
		tvPhone = (TextView) findViewById(R.id.tv_counseling_phone);
		btn_register = (Button) findViewById(R.id.btn_left);
		btn_new_user = (Button) findViewById(R.id.btn_new_user);

		btn_exit = (Button) findViewById(R.id.btn_right);

		btn_spam = (Button) findViewById(R.id.btn_spam);
		btn_spam_user = (Button) findViewById(R.id.btn_spam_user);

		btn_unkonwn = (Button) findViewById(R.id.btn_unknown);
		btn_hide_user = (Button) findViewById(R.id.btn_hide_user);

		Intent intent = getIntent();

		// Fires on gaining or losing focus, and either counts as interaction that stops the
		// auto-close.
		etMemo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (CustomerApp.mbDebug) {
					Logger.i(TAG,
							"[etMemo.onClick]  clicked!!! ");
				}
				mbGetFocus = true;
				tv_time_out.setVisibility(View.INVISIBLE);
			}
		});

		// Note mode, used when incoming_call_number is absent: the tagging rows are hidden, the
		// name cannot be edited, and the record identity comes from pb_id, temp_id, company and
		// call_number extras.
		if (intent == null || !intent.hasExtra("incoming_call_number")) {
			if (CustomerApp.mbDebug) {
				Logger.i(TAG,
						"[onCreate]  통화 메모 등록 팝업 ");
			}
			ll_new.setVisibility(View.GONE);
			ll_block.setVisibility(View.GONE);
			ll_hide.setVisibility(View.GONE);
			ll_unknown_area.setVisibility(View.GONE);

			etName.setEnabled(false);
			tvName.setVisibility(View.GONE);
			mbisCustomerRegMode = false;

			mTitle = getString(R.string.counseling_popup_title);
			mContents = getString(R.string.counseling_popup);

			mTempId = intent.getStringExtra("temp_id");
			if (CustomerApp.mbDebug) {
				Logger.i(TAG,
						"[onCreate]  통화 메모 등록 팝업 :mTempId="
								+ mTempId);
			}
			// -1 is the default when pb_id is absent.
			mCustomerId = intent.getLongExtra("pb_id", -1);
			if (CustomerApp.mbDebug) {
				Logger.i(TAG,
						"[onCreate]  통화 메모 등록 팝업 :mCustomerId="
								+ mCustomerId);
			}
			mCustomerName = intent.getStringExtra("customer_name");
			if (CustomerApp.mbDebug) {
				Logger.i(TAG,
						"[onCreate]  통화 메모 등록 팝업 :mCustomerName="
								+ mCustomerName);
			}
			mCompanyName = intent.getStringExtra("company_name");
			if (CustomerApp.mbDebug) {
				Logger.i(TAG,
						"[onCreate]  통화 메모 등록 팝업 :mCompanyName="
								+ mCompanyName);
			}
			mCompanyCode = intent.getStringExtra("company_code");
			if (CustomerApp.mbDebug) {
				Logger.i(TAG,
						"[onCreate]  통화 메모 등록 팝업 :mCompanyCode="
								+ mCompanyCode);
			}
			mCallNumber = intent.getStringExtra("call_number");
			if (CustomerApp.mbDebug) {
				Logger.i(TAG,
						"[onCreate]  통화 메모 등록 팝업 :mCompanyCode="
								+ mCompanyCode);
			}
			mUserMobileNumber = intent.getStringExtra("user_mibile_number");
			if (CustomerApp.mbDebug) {
				Logger.i(TAG,
						"[onCreate]  통화 메모 등록 팝업 :mUserMobileNumber="
								+ mUserMobileNumber);
			}

			tvPhone.setText(mCallNumber);

			if (CustomerApp.mbDebug) {
				Logger.e(
						TAG,
						"[onCreate] ### Extra mCustomerId,mCustomerName,mCompanyName,mTempId= "
								+ mCustomerId + ", " + mCustomerName + ","
								+ mCompanyName + "," + mTempId);
			}
		} else {

			// Registration mode: the number shown is the incoming one, and the new, block and hide
			// rows become visible.
			if (CustomerApp.mbDebug) {
				Logger.i(TAG,
						"[onCreate]  고객 등록 or spam or spam 의심 등록 ");
			}
			mbisCustomerRegMode = true;

			mTitle = getString(R.string.counseling_popup_title);
			mContents = getString(R.string.not_reg_popup);
			mInOutCallNumber = intent.getStringExtra("incoming_call_number");

			tvPhone.setText(mInOutCallNumber);

			ll_new.setVisibility(View.VISIBLE);
			ll_block.setVisibility(View.VISIBLE);
			ll_hide.setVisibility(View.VISIBLE);

			etName.setEnabled(true);
			tvName.setVisibility(View.GONE);

		}
		// These call fields are read in both modes. They must be set before onInit, which copies
		// mnCallResult into the record.
		mCallDate = intent.getStringExtra("call_date");
		mCallType = intent.getStringExtra("call_type");
		mnCallResult = intent.getLongExtra("call_result", 0);
		mDuration = intent.getStringExtra("duration");

		// Must follow the mode branch, because onInit reads mbisCustomerRegMode to choose how to
		// fill the record.
		setListener();
		onInit();

		tv_common_title.setText(mTitle);
		tv_common_contents.setText(mContents);

		if (intent != null && intent.hasExtra("istalk")) {
			mnIsTalk = intent.getIntExtra("istalk", 1);
			if (CustomerApp.mbDebug) {
				Logger.i(TAG,
						"[onCreate] automatically blocked !!!!");
			}
		}

		// Calls with istalk 0 or 2 never show the popup. onBackPressed still saves a record whose
		// empty note gets the block or none default text.
		if (mnIsTalk == 0 || mnIsTalk == 2) {

			onBackPressed();
			finish();
			if (CustomerApp.mbDebug) {
				Logger.i(TAG,
						"[onCreate] finish ! automatically  ========");
			}
			return;
		}

		if (intent != null && intent.hasExtra("dontbotherme")) {
			mnDontBotherMe = intent.getIntExtra("dontbotherme", 0);
		}

		// The dontbotherme extra with value 1 likewise closes at once, still saving through
		// onBackPressed.
		if (mnDontBotherMe == 1) {
			onBackPressed();
			finish();
			if (CustomerApp.mbDebug) {
				Logger.i(
						TAG,
						"[onCreate] finish ! automatically( don't bother me !!!!)  ========");
			}
			return;
		}

		// Analytics screen view, sent only when the popup actually stays open.
		Tracker t = ((CustomerApp) getApplication())
				.getTracker(CustomerApp.TrackerName.APP_TRACKER);
		t.setScreenName("Popup_call_note");
		t.send(new HitBuilders.AppViewBuilder().setNewSession().build());

		if (CustomerApp.mbDebug) {
			Logger.i(TAG, "[onCreate] finish ! ========");
		}
	}

	/**
	 * Merges a finished memo recording into the record. Times and path are read back from
	 * CommonPrefs, where StopRecording has just stored them. With a start of 1000 ms and a finish
	 * of 31500 ms, memo_record_time is "30". The record is then redrawn, the record button is
	 * disabled because the path is now set, and the DB row is updated. When no recording is
	 * pending, it only clears the field.
	 */
	void UpdateUI() {
		if (CustomerApp.mbDebug) {
			Logger.i(TAG,
					"[UpdateUI] start ! ======= MemoReordPath = "
							+ mstrMemoRecordPath);
		}
		Context ctx = getApplicationContext();
		if (mstrMemoRecordPath != null) {

			mRecStartTime = CommonPrefs.getMemoStartTime(ctx);
			if (CustomerApp.mbDebug) {
				Logger.i(TAG,
						"[UpdateUI] recStartTime = "
								+ mRecStartTime);
			}
			mRecFinishTime = CommonPrefs.getMemoFinishTime(ctx);
			if (CustomerApp.mbDebug) {
				Logger.i(TAG,
						"[UpdateUI] recFinishTime = "
								+ mRecFinishTime);
			}
			mstrMemoRecordPath = CommonPrefs.getMemoRecordPath(ctx);
			if (CustomerApp.mbDebug) {
				Logger.i(TAG,
						"[UpdateUI] MemoReordPath = "
								+ mstrMemoRecordPath);
			}
			mCounselingData.memo_record_time = Long
					.toString((mRecFinishTime - mRecStartTime) / 1000);
			mCounselingData.memo_record_path = mstrMemoRecordPath;
			setData(mCounselingData);
			setEditMode();

			// Initialize the memo record path
			CommonPrefs.saveMemoRecordPath(ctx, "");

			mDbOpenHelper.updateCounseling(mCounselingData);
			mstrMemoRecordPath = null;
		} else {
			mstrMemoRecordPath = null;
		}
		if (CustomerApp.mbDebug) {
			Logger.i(TAG, "[UpdateUI] finish ! ========");
		}
	}

	@Override
	protected void onResume() {
		if (CustomerApp.mbDebug) {
			Logger.i(TAG, "[onResume] start ! ========");
		}
		super.onResume();

		// A new 15 s countdown with 1 s ticks starts on every resume, and onPause cancels it.
		// Ticks show the seconds left, e.g. 14999 ms left shows "14".
		mWaitTimer = new CountDownTimer(15000, 1000) {
			public void onTick(long millisUntilFinished) {

				if (CustomerApp.mbDebug) {
					Logger.i(TAG,
							"[onResume][CountDownTimer.onTick]  called =  "
									+ millisUntilFinished / 1000
									+ " mbGetFocus=" + mbGetFocus);
				}

				tv_time_out.setText(millisUntilFinished / 1000 + "");
			}

			public void onFinish() {
				tv_time_out.setText("0");

				// With no interaction, the timeout goes through mHandler. Once any control was
				// touched, the timer just ends and the popup stays open.
				if (mbGetFocus == false) {
					if (CustomerApp.mbDebug) {
						Logger.i(
								TAG,
								"[onResume][CountDownTimer.onFinish]  mHandler.sendMessage(PROCESS_TIME_OUT); ");
					}
					Message msg = mHandler.obtainMessage();
					msg.arg1 = PROCESS_TIME_OUT;
					mHandler.sendMessage(msg);
				} else {
					if (CustomerApp.mbDebug) {
						Logger.i(
								TAG,
								"[onResume][Thread.run]  user click memo... !!!! ");
					}
				}
			}
		};
		mWaitTimer.start();

		if (CustomerApp.mbDebug) {
			Logger.i(TAG, "[onResume] finish ! ========");
		}
	}

	@Override
	protected void onDestroy() {
		if (CustomerApp.mbDebug) {
			Logger.i(TAG, "[onDestroy] start ! ========");
		}

		super.onDestroy();

		mbDetroryed = true;

		if (CustomerApp.mbDebug) {
			Logger.i(TAG, "[onDestroy] finish ! ========");
		}
	}

	/**
	 * Stops RecordService, then finalises the memo. If StartRecording's flag is still set, it
	 * stamps the finish time, copies the call record path into the memo record path pref and
	 * clears the flag. Otherwise it clears the memo path. The prefs must be written before
	 * UpdateUI, which reads them back. The record button is hidden afterwards, so only one memo is
	 * taken per popup.
	 */
	private void StopRecording() {
		Context ctx = getApplicationContext();
		Boolean stopped = ctx.stopService(new Intent(ctx, RecordService.class));
		if (CustomerApp.mbDebug) {
			Logger.i(TAG,
					"[StopRecording] stopService for RecordService returned "
							+ stopped);
		}

		if (CommonPrefs.GetCallRecordFlag(ctx) == true) {
			mRecStartTime = CommonPrefs.getMemoStartTime(ctx);
			if (CustomerApp.mbDebug) {
				Logger.i(TAG,
						"[StopRecording] recStartTime = "
								+ mRecStartTime);
			}
			mRecFinishTime = System.currentTimeMillis();
			if (CustomerApp.mbDebug) {
				Logger.i(TAG,
						"[StopRecording] recFinishTime = "
								+ mRecFinishTime);
			}
			CommonPrefs.saveMemoFinishTime(ctx, mRecFinishTime);
			mstrMemoRecordPath = CommonPrefs.getCallRecordPath(ctx);
			if (CustomerApp.mbDebug) {
				Logger.i(TAG,
						"[StopRecording] MemoReordPath = "
								+ mstrMemoRecordPath);
			}
			CommonPrefs.saveMemoRecordPath(ctx, mstrMemoRecordPath);
			CommonPrefs.SaveCallRecordFlag(ctx, false);
		} else {
			mstrMemoRecordPath = null;
			CommonPrefs.saveMemoRecordPath(ctx, "");
		}
		mnClickRecoding = 0;
		btRecordMemo.setEnabled(false);
		progressbar.setVisibility(View.INVISIBLE);
		btRecordMemo.setVisibility(View.INVISIBLE);
		UpdateUI();

		handlerSec.removeCallbacks(updatePositionRunnable);
	}

	/**
	 * The record flag and start time are written to CommonPrefs before RecordService starts.
	 * StopRecording and UpdateUI later read them to compute the memo length. The "RecType" extra
	 * "Memo" is passed to the service.
	 */
	private void StartRecording() {

		progressbar.setVisibility(View.VISIBLE);

		Tracker t = ((CustomerApp) RegisterCounselingInfoActivity.this
				.getApplication()).getTracker(CustomerApp.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory("Call_note")
				.setAction("on").setLabel("recoding_voice").build());

		Context ctx = getApplicationContext();
		// performing recording -----------------S
		CommonPrefs.SaveCallRecordFlag(ctx, true);

		long nTime = System.currentTimeMillis();
		if (CustomerApp.mbDebug) {
			Logger.i(TAG,
					"[btRecordMemo.setOnClickListener] recStartTime =  "
							+ nTime);
		}
		CommonPrefs.saveMemoStartTime(ctx, nTime);

		Intent callIntent = new Intent(ctx, RecordService.class);
		callIntent.putExtra("RecType", "Memo");
		ComponentName name = ctx.startService(callIntent);
		if (name == null) {
			if (CustomerApp.mbDebug) {
				Logger.e(
						TAG,
						"[btRecordMemo.setOnClickListener] startService for RecordService returned null ComponentName");
			}
		} else {
			if (CustomerApp.mbDebug) {
				Logger.i(
						TAG,
						"[btRecordMemo.setOnClickListener] startService returned "
								+ name.flattenToString());
			}
		}

		mnClickRecoding = 1;
		// Placeholder path that makes UpdateUI take its merge branch. The real path comes from
		// prefs in StopRecording.
		mstrMemoRecordPath = "memo_path";

		btRecordMemo.setBackgroundResource(R.drawable.phone_stop_btn);
		// 시작점 시간을 저장

		updatePosition();
		// performing recording -----------------E
	}

	/**
	 * Handler for the new-user controls. It does anything beyond marking interaction only in
	 * registration mode for numbers not already tagged as spam, and it then stops any recording
	 * before handing off to registerNewUser.
	 */
	private void lastAddNewUser() {

		mbGetFocus = true;
		tv_time_out.setVisibility(View.INVISIBLE);
		if (CustomerApp.mbDebug) {
			Logger.i(TAG,
					"[lastAddNewUser] 상담이력 추가 !!!");
		}

		String strColor = "#edd71c";
		btReg.setTextColor(Color.parseColor(strColor));

		if (mbisCustomerRegMode == true && mbIsCallSpamTagged == false) {
			if (mnClickRecoding == 1) {
				if (CustomerApp.mbDebug) {
					Logger.i(TAG,
							"[lastAddNewUser] stop recording ! ========");
				}
				StopRecording();
			}

			// A call number of "0" closes the popup and returns, so registerNewUser does not run.
			if (mCounselingData.call_number.equalsIgnoreCase("0")) {
				onBackPressed();
				finish();
				return;
			}

			registerNewUser();
		}
	}

	/**
	 * Same gating as lastAddNewUser, but ends in addSpam, which stores the number with user_type
	 * "u".
	 */
	private void lastAddSpamUser() {
		mbGetFocus = true;
		tv_time_out.setVisibility(View.INVISIBLE);
		if (CustomerApp.mbDebug) {
			Logger.i(TAG,
					"[lastAddSpamUser] 상담이력 추가 !!!");
		}

		String strColor = "#edd71c";
		btReg.setTextColor(Color.parseColor(strColor));

		if (mbisCustomerRegMode == true && mbIsCallSpamTagged == false) {
			if (mnClickRecoding == 1) {
				if (CustomerApp.mbDebug) {
					Logger.i(TAG,
							"[lastAddSpamUser] stop recording ! ========");
				}
				StopRecording();
			}

			if (mCounselingData.call_number.equalsIgnoreCase("0")) {
				onBackPressed();
				finish();
				return;
			}

			addSpam();
		}
	}

	/**
	 * Same gating as lastAddNewUser, but ends in addBlock, which stores the number with user_type
	 * "b".
	 */
	private void lastAddBlockUser() {
		mbGetFocus = true;
		tv_time_out.setVisibility(View.INVISIBLE);
		if (CustomerApp.mbDebug) {
			Logger.i(TAG,
					"[lastAddBlockUser] 상담이력 추가 !!!");
		}

		String strColor = "#edd71c";
		btReg.setTextColor(Color.parseColor(strColor));

		if (mbisCustomerRegMode == true && mbIsCallSpamTagged == false) {
			if (mnClickRecoding == 1) {
				if (CustomerApp.mbDebug) {
					Logger.i(TAG,
							"[lastAddBlockUser] stop recording ! ========");
				}
				StopRecording();
			}

			if (mCounselingData.call_number.equalsIgnoreCase("0")) {
				onBackPressed();
				finish();
				return;
			}

			addBlock();
		}
	}

	/**
	 * ll_new, btn_register and btn_new_user lead to lastAddNewUser. ll_block, btn_spam_user and
	 * btn_spam lead to lastAddBlockUser. ll_hide, btn_hide_user and btn_unkonwn lead to
	 * lastAddSpamUser. Every handler first marks interaction so the countdown will not close the
	 * popup.
	 */
	private void setListener() {

		etName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_time_out.setVisibility(View.INVISIBLE);
				mbGetFocus = true;
				if (CustomerApp.mbDebug) {
					Logger.i(TAG,
							"[etName.onClick]  clicked!!! ");
				}
			}
		});

		// In registration mode for an untagged number, save stores it as a plain new entry through
		// addJustNew. In note mode, or for a spam-tagged number, it stops any recording and
		// closes, and onBackPressed writes the note.
		ll_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mbGetFocus = true;
				tv_time_out.setVisibility(View.INVISIBLE);
				if (CustomerApp.mbDebug) {
					Logger.i(TAG,
							"[ll_save.setOnClickListener] 상담이력 추가 !!!");
				}

				String strColor = "#edd71c";
				btReg.setTextColor(Color.parseColor(strColor));

				if (mbisCustomerRegMode == true && mbIsCallSpamTagged == false) {
					if (mnClickRecoding == 1) {
						if (CustomerApp.mbDebug) {
							Logger.i(
									TAG,
									"[ll_save.setOnClickListener] stop recording ! ========");
						}
						StopRecording();
					}

					if (mCounselingData.call_number.equalsIgnoreCase("0")) {
						onBackPressed();
						finish();
						return;
					}

					addJustNew();

				} else {

					if (mnClickRecoding == 1) {
						if (CustomerApp.mbDebug) {
							Logger.i(
									TAG,
									"[ll_save.setOnClickListener] stop recording ! ========");
						}
						StopRecording();
					}
					onBackPressed();
					finish();
				}
			}
		});

		ll_new.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				lastAddNewUser();
			}
		});

		btn_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				lastAddNewUser();
			}
		});

		btn_new_user.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				lastAddNewUser();
			}
		});

		ll_block.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				lastAddBlockUser();
			}
		});

		btn_spam_user.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				lastAddBlockUser();
			}
		});

		btn_spam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				lastAddBlockUser();
			}
		});

		ll_hide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				lastAddSpamUser();
			}
		});

		btn_hide_user.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				lastAddSpamUser();
			}
		});

		btn_unkonwn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lastAddSpamUser();
			}
		});

		// Toggles memo recording: a first tap starts it and a second tap stops it. StopRecording
		// hides the button, so there is no third tap.
		btRecordMemo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CustomerApp.mbDebug) {
					Logger.i(TAG,
							"[btRecordMemo.setOnClickListener] start ! ========");
				}
				mbGetFocus = true;
				tv_time_out.setVisibility(View.INVISIBLE);

				if (mnClickRecoding == 1) {
					if (CustomerApp.mbDebug) {
						Logger.i(
								TAG,
								"[btRecordMemo.setOnClickListener] stop recording ========");
					}
					StopRecording();
				} else {
					if (CustomerApp.mbDebug) {
						Logger.i(
								TAG,
								"[btRecordMemo.setOnClickListener] start recording ========");
					}
					StartRecording();
				}
				if (CustomerApp.mbDebug) {
					Logger.i(TAG,
							"[btRecordMemo.setOnClickListener] finish ! ========");
				}
			}
		});

		// Same save logic as ll_save.
		btReg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CustomerApp.mbDebug) {
					Logger.i(TAG,
							"[btReg.setOnClickListener] start ! ========");
				}
				mbGetFocus = true;
				tv_time_out.setVisibility(View.INVISIBLE);

				String strColor = "#edd71c";
				btReg.setTextColor(Color.parseColor(strColor));

				if (mbisCustomerRegMode == true && mbIsCallSpamTagged == false) {
					if (mnClickRecoding == 1) {
						if (CustomerApp.mbDebug) {
							Logger.i(
									TAG,
									"[btReg.setOnClickListener] stop recording ! ========");
						}
						StopRecording();
					}

					if (mCounselingData.call_number.equalsIgnoreCase("0")) {
						onBackPressed();
						finish();
						return;
					}

					addJustNew();

				} else {

					if (mnClickRecoding == 1) {
						if (CustomerApp.mbDebug) {
							Logger.i(
									TAG,
									"[btReg.setOnClickListener] stop recording ! ========");
						}
						StopRecording();
					}
					onBackPressed();
					finish();
				}

				if (CustomerApp.mbDebug) {
					Logger.i(TAG,
							"[btReg.setOnClickListener] finish ! ========");
				}
			}
		});

		// onBackPressed does the saving, so the exit button still stores the note.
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
	 * Writes the popup's record to the database. An empty memo is first filled with a default
	 * text: block text for mnIsTalk 0, none text for 2, otherwise the send or receive text built
	 * by setData. A record with _id above 0 is updated and marked sync "N". Otherwise it is
	 * inserted with update_date set, and a call number "0" gets the private-number label as
	 * customer name. Both paths default an empty title to the current date.
	 */
	private void updateRegisterCouselineInfo() {
		if (CustomerApp.mbDebug) {
			Logger.e(TAG,
					"[updateRegisterCouselineInfo] start ! ========");
		}

		if (isValid() == false) {
			if (mnIsTalk == 0) {
				etMemo.setHint(getString(R.string.counseling_reg_ballon_block)
						+ " : " + mstrdate);
				mstrNotes = getString(R.string.counseling_reg_ballon_block)
						+ " : " + mstrdate;

				if (CustomerApp.mbDebug) {
					Logger.e(
							TAG,
							"[updateRegisterCouselineInfo] "
									+ getString(R.string.counseling_reg_ballon_block)
									+ " : " + mstrdate);
				}
			} else if (mnIsTalk == 2) {
				etMemo.setHint(getString(R.string.counseling_reg_ballon_none)
						+ " : " + mstrdate);
				mstrNotes = getString(R.string.counseling_reg_ballon_none)
						+ " : " + mstrdate;

				if (CustomerApp.mbDebug) {
					Logger.e(
							TAG,
							"[updateRegisterCouselineInfo] "
									+ getString(R.string.counseling_reg_ballon_none)
									+ " : " + mstrdate);
				}
			}
			etMemo.setText(mstrNotes);

		}

		if (mCounselingData._id > 0) {
			mCounselingData.content = etMemo.getText().toString();

			mCounselingData.sync = "N";
			if (StringUtil.isNull(mCounselingData.title)) {
				mCounselingData.title = CommonUtil.getCurrentDateWithSec();
			}
			mDbOpenHelper.updateCounseling(mCounselingData);
		} else {
			mCounselingData.content = etMemo.getText().toString();
			if (StringUtil.isNull(mCounselingData.title)) {
				mCounselingData.title = CommonUtil.getCurrentDateWithSec();
			}
			mCounselingData.update_date = CommonUtil.getCurrentDateWithSec();

			if (CustomerApp.mbDebug) {
				Logger.e(
						TAG,
						" [updateRegisterCouselineInfo], isCompany = "
								+ CustomerApp.isCompany
								+ ", mCounselingData._id "
								+ mCounselingData._id + ","
								+ mCounselingData.call_number);
			}

			if (mCounselingData.call_number.equalsIgnoreCase("0")) {
				mCounselingData.customer_name = getString(R.string.private_number);
			}

			mDbOpenHelper.insertCounseling(mCounselingData);

		}

		if (CustomerApp.mbDebug) {
			Logger.e(
					TAG,
					" [updateRegisterCouselineInfo] edit mode???? : "
							+ mCounselingData.toString());
		}

		Context ctx = getApplicationContext();
		// The counseling tab is paused behind this popup and misses the broadcast; it reloads on
		// resume when this flag is set.
		CommonPrefs.saveIsRefreshCounselingList(ctx, true);
		// Other screens listening for this action refresh their pages. RESULT_OK tells any caller
		// that a record was written.
		Intent intent = new Intent("com.prilarex.action.justupdatepages");
		ctx.sendBroadcast(intent);
		setResult(RESULT_OK);

		if (CustomerApp.mbDebug) {
			Logger.e(TAG,
					"[updateRegisterCouselineInfo] finish ! ========");
		}
	}

	/**
	 * super.onBackPressed finishes the activity. The record is written after recording stops, so a
	 * pending memo is merged first. The popup flag is then set so that no second popup opens.
	 */
	@Override
	public void onBackPressed() {
		if (CustomerApp.mbDebug) {
			Logger.e(TAG,
					"[onBackPressed] onBackPressed ! ========");
		}
		super.onBackPressed();
		if (mnClickRecoding == 1) {
			StopRecording();
			if (CustomerApp.mbDebug) {
				Logger.i(TAG,
						"[onPause] recording stopped!!!");
			}
		}
		updateRegisterCouselineInfo();

		CommonPrefs.SaveMemoPopUp(getApplicationContext(), true);
	}

	@Override
	protected void onPause() {
		if (CustomerApp.mbDebug) {
			Logger.i(TAG, "[onPause] start ! ========");
		}
		super.onPause();
		// The countdown must not fire once the popup is no longer in front.
		if (mWaitTimer != null) {
			mWaitTimer.cancel();
		}

		// While a memo records, leaving the popup keeps it alive and unsaved so that the recording
		// can continue.
		if (mnClickRecoding == 1) {
			if (CustomerApp.mbDebug) {
				Logger.i(TAG,
						"[onPause] finished-2 ! ========");
			}
			return;
		}

		Context context = getApplicationContext();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// If the top activity of the front task now belongs to another package, the user has left
		// the app. The note is saved, the leave and popup flags are set, and the popup finishes. A
		// pause caused by an activity of this app leaves the popup open.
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
		if (CustomerApp.mbDebug) {
			Logger.i(TAG,
					"[onPause] finished ! ========");
		}
	}

	/**
	 * Builds mCounselingData from the intent and returns 1, or -1 when there is no intent or
	 * neither pb_id nor customer_name was supplied. In that case mCounselingData stays null.
	 */
	private int onInit() {

		if (CustomerApp.mbDebug) {
			Logger.i(TAG,
					"[onInit] ======== start ! ======== ");
		}

		mDbOpenHelper = DbOpenHelper.getInstance(getApplicationContext());
		int nRet = -1;
		Intent intent = getIntent();
		if (intent == null)
			return -1;
		if (intent.hasExtra("pb_id")
				|| intent.hasExtra("customer_name")) {

			mCounselingData = new CounselingData();

			if (mbisCustomerRegMode == true) {

				mCounselingData.customer_id = intent.getLongExtra(
						"pb_id", -1);
				mCounselingData.customer_name = intent
						.getStringExtra("customer_name");
				mCounselingData.call_number = intent
						.getStringExtra("call_number");
				mCounselingData.user_mobile_number = intent
						.getStringExtra("user_mibile_number");

				// Without a phonebook id, derive a negative id from the call number
				if (mCounselingData.customer_id == -1) {

					// If getOnlyNumberString returns "01012345678", Long.parseLong gives
					// 1012345678 and customer_id becomes -1012345678, the same negative id that
					// addSpam and the others use for Customer2 rows.
					mCounselingData.customer_id = (long) (-Long
							.parseLong(CommonUtil
									.getOnlyNumberString(mCounselingData.call_number)));
					if (CustomerApp.mbDebug) {
						Logger.i(TAG,
								"[onInit] mCounselingData.customer_id= "
										+ mCounselingData.customer_id);
					}
				}

				long pb_id = mCounselingData.customer_id;

				// The lookup key is the id as text, e.g. "-1012345678". A row found here means the
				// number was tagged before.
				Customer2Data cs2 = mDbOpenHelper
						.getCustomer2ByMobileNumberNew(String.valueOf(pb_id));
				if (cs2 != null) {
					if (CustomerApp.mbDebug) {
						Logger.i(
								TAG,
								"[onInit] Customer2Data cs2 is not null ");
					}

					// With a stored non-empty name, the name is used for the record and the name
					// field is locked. A stored memo is kept for reinsertion.
					mbIsCustomer2Exit = true;
					if (cs2.memo != null) {
						if (cs2.memo.isEmpty() == false) {
							mMemoTmp = cs2.memo;

							if (CustomerApp.mbDebug) {
								Logger.i(
										TAG,
										"[onInit] Customer2Data cs2 is not null : cs2.memo="
												+ cs2.memo);
							}
						}

						if (cs2.name != null && cs2.name.isEmpty() == false) {
							mCounselingData.customer_name = cs2.name;
							if (CustomerApp.mbDebug) {
								Logger.i(
										TAG,
										"[onInit] Customer2Data cs2 is not null : cs2.name="
												+ cs2.name);
							}
							etName.setEnabled(false);
						}
					}

					if (cs2.name == null) {

						mbCust2NameNull = true;
						if (CustomerApp.mbDebug) {
							Logger.i(
									TAG,
									"[onInit] Customer2Data cs2 is not null : cs2.name is null ");
						}

					} else {
						if (cs2.name.isEmpty() == true) {
							mbCust2NameNull = true;

							if (CustomerApp.mbDebug) {
								Logger.i(
										TAG,
										"[onInit] Customer2Data cs2 is not null : cs2.name is not null and cs2.name is empty");
							}
						} else {
							mCounselingData.customer_name = cs2.name;
							if (CustomerApp.mbDebug) {
								Logger.i(
										TAG,
										"[onInit] Customer2Data cs2 is not null(연락처에 없지만 고객2테이블에 있는..) : cs2.name="
												+ cs2.name);
							}
						}
					}

					// Only user_type "u" counts as spam-tagged. A "b" or "n" row still lets the
					// user re-tag the number.
					if (cs2.user_type.equalsIgnoreCase("u"))
						mbIsCallSpamTagged = true;
					else
						mbIsCallSpamTagged = false;
				}

			} else {
				mCounselingData.temp_id = intent.getStringExtra("temp_id");
				mCounselingData.customer_id = intent.getLongExtra(
						"pb_id", -1);
				mCounselingData.customer_name = intent
						.getStringExtra("customer_name");

				mCounselingData.company_name = intent.getStringExtra("company_name");
				mCounselingData.company_code = intent.getStringExtra("company_code");
				mCounselingData.call_number = intent
						.getStringExtra("call_number");
				mCounselingData.user_mobile_number = intent
						.getStringExtra("user_mibile_number");
			}

			mCounselingData.call_date = intent
					.getStringExtra("call_date");
			mCounselingData.call_type = intent
					.getStringExtra("call_type");
			mCounselingData.call_result = Long.toString(mnCallResult);
			mCounselingData.duration = intent
					.getStringExtra("duration");

			// Call recording length in whole seconds. A start of 1000 ms and a finish of 61000 ms
			// gives "60", and missing extras default to 0, giving "0".
			long nRecStartTime = intent.getLongExtra("recStartTime", 0);
			long nRecFinishTime = intent.getLongExtra("recFinishTime", 0);
			long nTime = (nRecFinishTime - nRecStartTime) / 1000;
			mCounselingData.call_record_time = Long.toString(nTime);

			mCounselingData.counseling_date = CommonUtil
					.getCurrentDateWithSec();
			mCounselingData.call_record_path = intent
					.getStringExtra("call_record_path");
			mCounselingData.memo_record_path = intent
					.getStringExtra("memo_record_path");
			mCounselingData.type = intent.getStringExtra("calltype");

			Context ctx = getApplicationContext();

			// Initialize the memo record path
			CommonPrefs.saveMemoRecordPath(ctx, "");

			String strMemoPath = CommonPrefs.getMemoRecordPath(ctx);
			mstrMemoRecordPath = null;

			if (CustomerApp.mbDebug) {
				Logger.e(TAG, " temp_id "
						+ mCounselingData.temp_id);

			}

			if (CustomerApp.mbDebug) {
				Logger.e(TAG, " mCouselingId "
						+ mCouselingId);

			}

			if (CustomerApp.mbDebug) {
				Logger.e(TAG, " mCounselingData.customer_id "
						+ mCounselingData.customer_id);
			}

			if (CustomerApp.mbDebug) {
				Logger.e(TAG, " mCounselingData.customer_name "
						+ mCounselingData.customer_name);
			}

			if (CustomerApp.mbDebug) {
				Logger.e(TAG, " mCounselingData.company_name "
						+ mCounselingData.company_name);
			}

			if (CustomerApp.mbDebug) {
				Logger.e(TAG, " mCounselingData.counseling_date "
						+ mCounselingData.counseling_date);
			}

			if (CustomerApp.mbDebug) {
				Logger.e(TAG, " mCounselingData.company_code "
						+ mCounselingData.company_code);
			}

			if (CustomerApp.mbDebug) {
				Logger.e(TAG, " mCounselingData.call_number "
						+ mCounselingData.call_number);
			}

			if (CustomerApp.mbDebug) {
				Logger.e(TAG, " mCounselingData.user_mobile_number "
						+ mCounselingData.user_mobile_number);
			}

			if (CustomerApp.mbDebug) {
				Logger.e(TAG, " mCounselingData.type "
						+ mCounselingData.type);
			}

			if (CustomerApp.mbDebug) {
				Logger.e(TAG, " mCounselingData.duration "
						+ mCounselingData.duration);
			}

			if (CustomerApp.mbDebug) {
				Logger.i(TAG,
						"[onInit] 상담정보 : start = " + nRecStartTime);
			}

			if (CustomerApp.mbDebug) {
				Logger.i(TAG,
						"[onInit] 상담정보 : finish = " + nRecFinishTime);
			}

			if (CustomerApp.mbDebug) {
				Logger.i(TAG,
						"[onInit] 상담정보 : 통화녹음시간 "
								+ mCounselingData.call_record_time + "초");
			}

			if (CustomerApp.mbDebug) {
				Logger.i(TAG,
						"[onInit] 상담정보 : 통화저장경로 = "
								+ mCounselingData.call_record_path);
			}

			if (CustomerApp.mbDebug) {
				Logger.i(
						TAG,
						"[onInit] 상담정보 : 메모녹음경로 = "
								+ mCounselingData.memo_record_path);
			}

			if (CustomerApp.mbDebug) {
				Logger.i(
						TAG,
						"[onInit] 상담정보 : 메모녹음경로2 = " + strMemoPath);
			}

			setData(mCounselingData);
			setEditMode();
			nRet = 1;

			if (CustomerApp.mbDebug) {
				Logger.i(TAG,
						"[onInit] ======== finish ! ======== ");
			}
		}

		return nRet;
	}

	/**
	 * The name field is filled only while it is empty, so a typed name survives later calls from
	 * UpdateUI. In registration mode it shows a stored Customer2 name, or stays blank when that
	 * name is missing. In note mode it shows the intent name. An "unKnown" or empty name becomes
	 * the unknown label unless the user had typed one.
	 */
	private void setData(final CounselingData counselingData) {

		boolean bNameTyped = !etName.getText().toString().isEmpty();
		if (etName.getText().toString().isEmpty()) {

			if (mbisCustomerRegMode == true) {

				if (mbIsCustomer2Exit == true) {
					etName.setText(counselingData.customer_name);

					if (CustomerApp.mbDebug) {
						Logger.d(
								TAG,
								"[setData] 신규등록,스팸,차단 모드에서  cutomer2 테이블에 사용자가 있는 경우.. ");
					}
				}

				if (mbCust2NameNull == true) {
					etName.setText("");
					if (CustomerApp.mbDebug) {
						Logger.d(
								TAG,
								"[setData] 기존 번호표시 대신에 이름을 입력하세요를 표시하기 위한..");
					}
				}
			} else {
				etName.setText(counselingData.customer_name);
				if (CustomerApp.mbDebug) {
					Logger.d(TAG,
							"[setData] 일반모드...");
				}
			}
		}

		if (counselingData.customer_name != null && !bNameTyped) {
			if (counselingData.customer_name.equalsIgnoreCase("unKnown")) {
				etName.setText(getApplicationContext().getString(
						R.string.counseling_reg_unknown));

			} else if (counselingData.customer_name.isEmpty()) {
				etName.setText(getApplicationContext().getString(
						R.string.counseling_reg_unknown));
			}
		}

		mstrdate = CommonUtil.formattedDate(counselingData.counseling_date,
				"yyyyMMddHHmmss", "yyyy년M월d일 aa h시m분");
		// mstrContent keeps the first non-empty content, so later calls restore it. With empty
		// content, only hints change and mstrNotes receives the send text for call type "2",
		// otherwise the receive text. The last hint overrides the earlier one, so the user sees
		// the enter-notes prompt while mstrNotes holds the default note.
		if (mstrContent == null) {
			if (counselingData.content.isEmpty()) {

				if (CommonPrefs.getCallType(getApplicationContext())
						.equalsIgnoreCase("2")) {
					etMemo.setHint(getApplicationContext().getString(
							R.string.counseling_reg_send_name)
							+ " : " + mstrdate);

					mstrNotes = getApplicationContext().getString(
							R.string.counseling_reg_send_name)
							+ " : " + mstrdate;

				} else {

					etMemo.setHint(getApplicationContext().getString(
							R.string.counseling_reg_receiver_name)
							+ " : " + mstrdate);
					mstrNotes = getApplicationContext().getString(
							R.string.counseling_reg_receiver_name) + " : "
							+ mstrdate;

				}

				etMemo.setHint(getApplicationContext().getString(
						R.string.counseling_reg_enternotes));

				etMemo.setHintTextColor(Color.LTGRAY);

			} else {
				etMemo.setText(counselingData.content);
				mstrContent = counselingData.content;
			}
		} else {
			etMemo.setText(mstrContent);
		}

		// Memo length in seconds as text. "75" shows "1<min> 15<sec>", "40" shows "40<sec>", and
		// "0" or empty shows the no-recording label.
		String strTime = counselingData.memo_record_time;
		if (strTime.isEmpty() == false) {
			int nTimeTotal = Integer.parseInt(strTime);

			int nMin = nTimeTotal / 60;

			if (nTimeTotal == 0) {
				tvMemoTime.setText(getApplicationContext().getString(
						R.string.counseling_reg_rec_none));
			} else {
				if (nMin > 0) {
					int nSec = nTimeTotal - (nMin * 60);
					tvMemoTime
							.setText(nMin
									+ getApplicationContext().getString(
											R.string.counseling_reg_rec_min)
									+ " "
									+ nSec
									+ getApplicationContext().getString(
											R.string.counseling_reg_rec_sec));
				} else {
					tvMemoTime
							.setText(nTimeTotal
									+ getApplicationContext().getString(
											R.string.counseling_reg_rec_sec));
				}
			}
		} else {
			tvMemoTime.setText(getApplicationContext().getString(
					R.string.counseling_reg_rec_none));
		}

		if (CustomerApp.mbDebug) {
			Logger.d(TAG, "[setData] finish ! ======== ");
		}
	}

	private void setEditMode() {
		etMemo.setEnabled(true);
		etMemo.setFocusable(true);
		etMemo.setFocusableInTouchMode(true);

		// A record that already has a memo path cannot get another memo.
		if (mCounselingData.memo_record_path != null) {
			btRecordMemo.setEnabled(false);
		} else {
			btRecordMemo.setEnabled(true);
		}
	}

	/**
	 * True when the memo field holds at least one character.
	 */
	private boolean isValid() {

		return !(etMemo.getText().length() < 1);

	}

	/**
	 * The note is saved and the popup flag set before leaving, because this path does not go
	 * through onBackPressed. RegisterCustomerActivity gets the incoming number, pb_id as the
	 * string "0" and the negative id in dead_pb_id.
	 */
	private void registerNewUser() {
		updateRegisterCouselineInfo();
		CommonPrefs.SaveMemoPopUp(getApplicationContext(), true);

		Intent intent = new Intent(RegisterCounselingInfoActivity.this,
				RegisterCustomerActivity.class);

		intent.putExtra("incoming_call_number", mInOutCallNumber);
		intent.putExtra("pb_id", "0");

		long nDead_pb_id = -Long.parseLong(CommonUtil
				.getOnlyNumberString(mInOutCallNumber));

		if (CustomerApp.mbDebug) {
			Logger.i(TAG,
					"[registerNewUser] 신규고객 등록 !!! mInOutCallNumber="
							+ mInOutCallNumber + " nDead_pb_id=" + nDead_pb_id
							+ " pb_id=" + "0");
		}
		// -는 음수를 의미한다. 전화부 id가 음수일때, 식별할 수 없는 사용자의 아이디임.
		intent.putExtra("dead_pb_id", nDead_pb_id);
		startActivity(intent);
		finish();
	}

	/**
	 * Tags the incoming number as spam ("u") in the Customer2 table. Deleting by the negative id
	 * before inserting leaves one row per number. The number is stored in office_number between
	 * "|" marks. A blank name field stores an empty name but labels the call record with the phone
	 * number, and onBackPressed then saves that record.
	 */
	private void addSpam() {

		Context ctx = getApplicationContext();
		mDbOpenHelper = DbOpenHelper.getInstance(ctx);

		Customer2Data data = new Customer2Data();

		long pid = -Long.parseLong(CommonUtil
				.getOnlyNumberString(mInOutCallNumber));

		data.pb_id = String.valueOf(pid);

		data.phone_number = mInOutCallNumber;
		data.office_number = "|" + mInOutCallNumber + "|";

		// 스팸
		data.user_type = "u";
		data.update_date = CommonUtil.getCurrentDateWithSec();

		if (mMemoTmp != null)
			data.memo = mMemoTmp;
		else
			data.memo = null;

		if (etName.getText().toString().isEmpty() == false) {
			data.name = etName.getText().toString();
			mCounselingData.customer_name = data.name;
		} else {

			data.name = "";
			mCounselingData.customer_name = data.phone_number;
		}

		mDbOpenHelper.deleteCustomer2New(pid);
		mDbOpenHelper.insertCustomer2(data);

		onBackPressed();
	}

	/**
	 * Same as addSpam with user_type "b". mnIsTalk is set to 0 first, so an empty note is saved
	 * with the block default text.
	 */
	private void addBlock() {

		Context ctx = getApplicationContext();
		mDbOpenHelper = DbOpenHelper.getInstance(ctx);

		Customer2Data data = new Customer2Data();

		long pid = -Long.parseLong(CommonUtil
				.getOnlyNumberString(mInOutCallNumber));

		data.pb_id = String.valueOf(pid);

		data.phone_number = mInOutCallNumber;
		data.office_number = "|" + mInOutCallNumber + "|";
		// 차단
		data.user_type = "b";
		data.update_date = CommonUtil.getCurrentDateWithSec();

		if (mMemoTmp != null)
			data.memo = mMemoTmp;
		else
			data.memo = null;

		if (etName.getText().toString().isEmpty() == false) {
			data.name = etName.getText().toString();
			mCounselingData.customer_name = data.name;

		} else {

			data.name = "";
			mCounselingData.customer_name = data.phone_number;
		}

		mDbOpenHelper.deleteCustomer2New(pid);
		mDbOpenHelper.insertCustomer2(data);
		mnIsTalk = 0;

		onBackPressed();
	}

	/**
	 * Same as addSpam with user_type "n", storing the number as a plain entry without a spam or
	 * block tag.
	 */
	private void addJustNew() {

		Context ctx = getApplicationContext();
		mDbOpenHelper = DbOpenHelper.getInstance(ctx);

		Customer2Data data = new Customer2Data();

		long pid = -Long.parseLong(CommonUtil
				.getOnlyNumberString(mInOutCallNumber));
		data.pb_id = String.valueOf(pid);
		data.phone_number = mInOutCallNumber;
		data.office_number = "|" + mInOutCallNumber + "|";
		// 새사용자
		data.user_type = "n";
		data.update_date = CommonUtil.getCurrentDateWithSec();

		if (mMemoTmp != null)
			data.memo = mMemoTmp;
		else
			data.memo = null;

		if (etName.getText().toString().isEmpty() == false) {
			data.name = etName.getText().toString();
			mCounselingData.customer_name = data.name;

			if (CustomerApp.mbDebug) {
				Logger.i(
						TAG,
						"[addJustNew] 이름이 입력되어 있을때.. data.name =  "
								+ data.name);
			}
		} else {

			data.name = "";
			mCounselingData.customer_name = data.phone_number;

			if (CustomerApp.mbDebug) {
				Logger.i(
						TAG,
						"[addJustNew] 이름이 입력되어 없을때.. data.name =  "
								+ data.name);
			}
		}

		mDbOpenHelper.deleteCustomer2New(pid);
		mDbOpenHelper.insertCustomer2(data);
		onBackPressed();
	}

	/**
	 * Shows a dialog that cannot be cancelled, listing new, block and spam with ids 1 to 3. A tap
	 * on a row is handled by OnItemClickListenerListViewItem, and the positive button stores the
	 * number as new through addJustNew.
	 */
	public void selectUserType2() {

		String strNew, strBlock, strSpam;
		strNew = getString(R.string.counseling_reg_new);
		strBlock = getString(R.string.counseling_reg_block);
		strSpam = getString(R.string.counseling_reg_spam);

		final ObjectItem[] ObjectItemData = new ObjectItem[] {
				new ObjectItem(1, strNew),
				new ObjectItem(2, strBlock),
				new ObjectItem(3, strSpam) };

		ArrayAdapterItem adapter = new ArrayAdapterItem(this,
				R.layout.select_usertype_row_item, ObjectItemData);

		ListView listViewItems = new ListView(this);
		listViewItems.setAdapter(adapter);
		listViewItems.setOnItemClickListener(new OnItemClickListenerListViewItem());

		ContextThemeWrapper ctw = new ContextThemeWrapper(this, THEME);
		malertDialogStores = new AlertDialog.Builder(ctw).setView(listViewItems)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.counseling_reg_yes), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						addJustNew();
					}
				}).show();
	}

	/**
	 * Renders each ObjectItem as a row. The item id goes into the TextView tag, where the click
	 * listener reads it back.
	 */
	public class ArrayAdapterItem extends ArrayAdapter<ObjectItem> {

		Context mContext;
		int layoutResourceId;

		ObjectItem data[] = null;

		public ArrayAdapterItem(Context mContext, int layoutResourceId,
				ObjectItem[] data) {

			super(mContext, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.mContext = mContext;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// mContext must be an Activity for the cast to succeed. A recycled convertView
				// skips inflation.
				LayoutInflater inflater = ((Activity) mContext)
						.getLayoutInflater();
				convertView = inflater.inflate(layoutResourceId, parent, false);
			}

			ObjectItem objectItem = data[position];

			TextView textViewItem = (TextView) convertView
					.findViewById(R.id.textViewItem);
			textViewItem.setText(objectItem.itemName);

			textViewItem.setTag(objectItem.itemId);

			// Rows 0, 1 and any later row are drawn blue, red and gray.
			if (position == 0) {
				textViewItem.setTextColor(Color.BLUE);
			} else if (position == 1) {
				textViewItem.setTextColor(Color.RED);
			} else {
				textViewItem.setTextColor(Color.GRAY);
			}

			return convertView;
		}

	}

	/**
	 * Row model holding an id and a label.
	 */
	public class ObjectItem {
		public int itemId;
		public String itemName;

		public ObjectItem(int itemId, String itemName) {

			this.itemId = itemId;
			this.itemName = itemName;
		}
	}

	public class OnItemClickListenerListViewItem implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Context context = view.getContext();
			TextView textViewItem = ((TextView) view
					.findViewById(R.id.textViewItem));

			String listItemText = textViewItem.getText().toString();
			// The tag holds the int itemId, so it is compared as text: "1" registers a new user,
			// "2" blocks, and any other value marks spam. The cast below requires the row's
			// context to be this activity.
			String listItemId = textViewItem.getTag().toString();

			if (listItemId.equalsIgnoreCase("1")) {
				registerNewUser();

			} else if (listItemId.equalsIgnoreCase("2")) {
				addBlock();
			} else {
				addSpam();
			}

			((RegisterCounselingInfoActivity) context).malertDialogStores
					.cancel();
		}
	}

}
