/*
 * Shows a small dialog-style screen over the lock screen about a call, in one of two modes picked
 * from the launching intent. With an "incoming_call_number" extra it offers to register the caller
 * as a customer, or to store the number as unknown or spam. Otherwise it offers to record a
 * counseling entry for the customer described by the push extras. onCreate copies the extras into
 * fields, binds the views, wires the buttons and fills the texts. Each button then forwards the
 * stored fields to the next screen or writes one row through the database helper, and closes the
 * popup.
 */
package com.prilarex.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.prilarex.customer.data.Customer2Data;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.util.CommonUtil;
import com.prilarex.customer.util.Logger;

public class CustomerPopUpActivity extends Activity {
	public final static String TAG = "[CustomerPopUpActivity]";
	
	/**
	 * Default for customer_id when the intent has no "customer_id" extra, so the counseling screen
	 * receives -1 in that case.
	 */
	private static final int WRONG_ID = -1;
	public static final int SAVE_PUSH = 1;
	public static final int ONLY_MSG = 0;
	/**
	 * Set once in onCreate and read by the left button to choose the next screen; true only when
	 * the intent carried "incoming_call_number".
	 */
	private boolean isCustomerRegMode;
	
	private long mCustomerId;
	private String mCompanyName;
	private String mCustomerName;
	private String mTempId;
	private String mTitle;
	private String mContents;
	private String mCompanyCode;
	private String mCallNumber;
	private String mUserMobileNumber;
	private Button btn_right;
	private Button btn_left;
	private Button btn_spam;
	private Button btn_unkonwn;
	private TextView tv_common_title;
	private TextView tv_common_contents;
	private DbOpenHelper mDbOpenHelper = null;
	/**
	 * Raw caller number in customer registration mode; saveNumber stores it as is for
	 * phone_number, name and office_number, and reduces it to digits only for the key.
	 */
	private String mInOutCallNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate]  ========== start ======== ");
		super.onCreate(savedInstanceState);
		// Blurs whatever is behind the window so the dialog layout floats over it.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		// These flags let the popup appear over the keyguard, wake the screen and keep it on while
		// shown, because it is started by a call or a push rather than by the user.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
		setContentView(R.layout.dialog_common);

		Intent intent = getIntent();
		
		// 고객 등록 데이터 설정 
		if(intent != null && intent.hasExtra("incoming_call_number"))
		{
			isCustomerRegMode = true;
			mTitle = getString(R.string.not_reg_popup_title);
			mContents = getString(R.string.not_reg_popup);
			
			mInOutCallNumber = intent.getStringExtra("incoming_call_number");
			if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate]  고객 등록 팝업 ");
		}
		else
		{
			if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate]  상담 등록 팝업 ");
			isCustomerRegMode = false;
			mTitle = getString(R.string.counseling_popup_title);
			mContents = getString(R.string.counseling_popup);
			// 푸시데이터 설정 
			mTempId = intent.getStringExtra("temp_id");
			mCustomerId = intent.getLongExtra("customer_id",WRONG_ID);
			mCustomerName = intent.getStringExtra("customer_name");
			mCompanyName = intent.getStringExtra("company_name");
			mCompanyCode = intent.getStringExtra("company_code");
			mCallNumber = intent.getStringExtra("call_number");
			mUserMobileNumber = intent.getStringExtra("user_mibile_number");
			
			if(CustomerApp.mbDebug) Logger.e(TAG, "[onCreate] ### 상담 등록 팝업");
			if(CustomerApp.mbDebug) Logger.e(TAG, "[onCreate] ### Extra mCustomerId,mCustomerName,mCompanyName,mTempId= " + mCustomerId +", "+ mCustomerName + "," +  mCompanyName + "," +  mTempId);
		}

		// The text views and the four buttons are looked up before setClickListener and setData,
		// which both use these fields.
		tv_common_title = (TextView) findViewById(R.id.tv_common_title);
		tv_common_contents = (TextView) findViewById(R.id.tv_common_contents);
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_spam = (Button) findViewById(R.id.btn_spam);
		btn_unkonwn = (Button) findViewById(R.id.btn_unknown);
		if (isCustomerRegMode) { // the layout hides them for CommonDialog
			btn_spam.setVisibility(View.VISIBLE);
			btn_unkonwn.setVisibility(View.VISIBLE);
		}
		
		setClickListener();
		setData();
		
		if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate]  ========== finish ======== ");
	}
	
	
	/**
	 * The unknown ("u") and spam ("b") buttons store the caller's number as the after-call note's
	 * buttons do (RegisterCounselingInfoActivity2): keyed by the negated number, replacing an
	 * earlier row, with the number as name and office_number "|n|", the type code, the current
	 * time and no memo. The helper is fetched at click time from the application context, so it
	 * does not keep a reference to this short-lived activity.
	 */
	private void saveNumber(String userType) {
		mDbOpenHelper = DbOpenHelper.getInstance(getApplicationContext());
		Customer2Data data = new Customer2Data();
		// Long.parseLong throws NumberFormatException on an empty string or a value beyond the
		// long range, and it drops leading zeros: digits 01012345678 give the key -1012345678.
		long pid = -Long.parseLong(CommonUtil.getOnlyNumberString(mInOutCallNumber));
		data.pb_id = String.valueOf(pid);
		data.phone_number = mInOutCallNumber;
		data.office_number = "|" + mInOutCallNumber + "|";
		data.user_type  = userType;
		data.update_date = CommonUtil.getCurrentDateWithSec();
		data.memo = null;
		data.name = mInOutCallNumber;
		mDbOpenHelper.deleteCustomer2New(pid);
		mDbOpenHelper.insertCustomer2(data);
	}

	public void setClickListener() {
		btn_unkonwn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// "u" and "b" are the type codes written to user_type; the write runs on the click
				// thread before finish closes the popup.
				saveNumber("u");
				finish();
			}
		});
		
		btn_spam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveNumber("b");
				finish();
			}
		});
		
		
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 상담 등록 모드이면 상담 등록 화면으로, 아니면 고객 등록 화면으로 이동
				if(!isCustomerRegMode)
				{
					if(CustomerApp.mbDebug) Logger.i("DEVTAG", "btAddConseling!!!");
					// NEW_TASK and CLEAR_TOP are added to the counseling intent. Every field is
					// forwarded under the key it was read with, including "user_mibile_number", so
					// the receiving screen must read exactly these keys.
					Intent intent = new Intent(CustomerPopUpActivity.this,RegisterCounselingActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("temp_id", mTempId);
					intent.putExtra("customer_id", mCustomerId);
					intent.putExtra("company_code", mCompanyCode);
					intent.putExtra("customer_name", mCustomerName);
					intent.putExtra("company_name", mCompanyName);
					intent.putExtra("user_mibile_number", mUserMobileNumber);
					intent.putExtra("call_number", mCallNumber);
					startActivity(intent);
				}else{
					// Customer registration mode passes back only the caller number, under the key
					// that selected this mode.
					Intent intent = new Intent(CustomerPopUpActivity.this,RegisterCustomerActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("incoming_call_number",mInOutCallNumber);
					startActivity(intent);
				}
				// finish runs after either branch, so the popup does not stay behind the screen it
				// started.
				finish();
			}
		});
		
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closes the popup without saving anything or starting another screen.
				finish();
			}
		});
	}

	/**
	 * Copies the mode-specific title and body chosen in onCreate into the views; it must run after
	 * those fields and views are set.
	 */
	public void setData() {
		tv_common_title.setText(mTitle);
		tv_common_contents.setText(mContents);
	}
}
