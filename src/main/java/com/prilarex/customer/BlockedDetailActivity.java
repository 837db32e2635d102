/*
 * Shows a dimmed edit screen for the phone number passed in the "incoming_call_number" extra, with
 * the "blocked" extra choosing which kind of record to look for. onInit loads an existing
 * Customer2 record into mdata, first by the requested flag, then by "n", then by "b", and lets the
 * customer table's name override the stored one. Either save control (the button or the save
 * layout) updates or inserts the record with a user_type of "b", "n" or "u", refreshes three list
 * tabs of the home screen if it exists, and closes. The fields mdata, mstrblocked and mbFlagNormal
 * carry state from onInit to the save handlers, so onInit must run before any save.
 */
package com.prilarex.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilarex.customer.data.Customer2Data;
import com.prilarex.customer.data.CustomerData;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.ui.PageSlidingTabStripFragment;
import com.prilarex.customer.ui.TabCounselingListFragment;
import com.prilarex.customer.ui.TabSpamListFragment;
import com.prilarex.customer.util.CommonUtil;
import com.prilarex.customer.util.Logger;

public class BlockedDetailActivity extends Activity {
	public static final String TAG = "[BlockedDetailActivity]";
	
	public static int THEME = R.style.Theme_Sherlock_Light_DarkActionBar; 

	private DbOpenHelper mDbOpenHelper = null;
	
	/**
	 * Record being edited, or null when onInit found none; null here is what makes a save insert
	 * instead of update.
	 */
	Customer2Data mdata;
	
	private String mInOutCallNumber;
	/**
	 * Treated as blocked when equal to "yes", ignoring case; onInit switches it to "yes" when only
	 * a blocked record matches.
	 */
	private String mstrblocked;
	
	private EditText etName;
	private EditText etMemo;
	private TextView tvPhone;
	
	private Button   btReg;
	private Button   btn_exit;
	
	private LinearLayout ll_save;
	/**
	 * Set to true as soon as onInit's first lookup fails, even when the "n" and "b" lookups also
	 * fail; a non-blocked save then writes "n" instead of "u".
	 */
	private boolean mbFlagNormal = false;
	/**
	 * Written only by onBackPressed and read only by onPause, where it just selects a log line.
	 */
	private boolean mbBackPressed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		setContentView(R.layout.activity_blocked_detail);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Plain assignment replaces every existing window flag with FLAG_DIM_BEHIND alone, so the
		// screen behind is dimmed by dimAmount 0.8.
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = (float) 0.8;
		getWindow().setAttributes(params);
		
		tvPhone = (TextView)findViewById(R.id.tv_counseling_phone);
		
        btn_exit = (Button) findViewById(R.id.btn_exit); 
        btReg    = (Button) findViewById(R.id.btn_ok); 
        
        etMemo  = (EditText) findViewById(R.id.et_memo); 
        etName  = (EditText) findViewById(R.id.et_name);
        
        ll_save	= (LinearLayout) findViewById(R.id.ll_double_button);		
		
		Intent intent = getIntent();
		mInOutCallNumber = intent.getStringExtra("incoming_call_number");
		tvPhone.setText(mInOutCallNumber);
		
		mstrblocked  = intent.getStringExtra("blocked");
		
		Context context = getApplicationContext();
		mDbOpenHelper 	 = DbOpenHelper.getInstance(context);
		
		// Same save logic as the btReg listener below; a change to one handler must be made in
		// both.
		ll_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 기존 데이터 없으면 임시 저장
				boolean bIsNew = false; 
				// bIsNew records whether the object was created here, which later picks insert
				// over update.
				if ( mdata == null )
				{
					bIsNew = true;
					mdata = new Customer2Data();
				}
				
				mdata.phone_number	= mInOutCallNumber; 
				// The number is wrapped in pipes, for example 0101234 becomes |0101234|.
				mdata.office_number = "|" + mInOutCallNumber + "|";
				
				// Blocked gives "b"; otherwise "n" if onInit fell back past its first lookup, else
				// "u".
				if(mstrblocked.equalsIgnoreCase("yes")){
					mdata.user_type = "b";
				}else{
					if ( mbFlagNormal == false ) // flag_blocked 가 없을때  (b,n 이 아닌 u로 가 나와야 함
					{
						mdata.user_type = "u";
					}
					else
					{
						mdata.user_type = "n";
					}
				}
					
				mdata.update_date = CommonUtil.getCurrentDateWithSec();
				mdata.memo 		  = etMemo.getText().toString();
				mdata.name 		  = etName.getText().toString();
				// With no name nothing is written; a freshly created object is dropped so the next
				// tap is still treated as new, but an existing record keeps the edited fields in
				// memory.
				if(mdata.name.isEmpty())
				{
					if ( bIsNew )
						mdata = null;
					name_not_found_message();
					return;
				} 
				
				// 신규인 경우 insert 해야 한다. 
				if ( !bIsNew )
				{
					// Existing records are updated in place and their counseling rows renamed by
					// pb_id, which must parse as a long.
					mDbOpenHelper.updateCustomer2(mdata);
					// pb_id 로 업데이트 하는  경우 
					mDbOpenHelper.updateCounselingByName(Long.parseLong(mdata.pb_id), mdata.name);
				}
				else
				{
					// 번호로 들어 오는 것이라  무조건 새롭게 추가 해야 한다. 
					long pb_id = -Long.parseLong(CommonUtil.getOnlyNumberString(mInOutCallNumber));

					// A new record's pb_id is the negated number built from the digits returned by
					// getOnlyNumberString; digits 01012345678 give -1012345678.
					mdata.pb_id = String.valueOf(pb_id);
					
					mDbOpenHelper.insertCustomer2(mdata);
				}
			
				// CustomerApp 의  mHomeActivity 가 있는 경우  
				Activity act = CustomerApp.mHomeActivity;
	        	// The refresh only runs while the home screen is registered; its pager fragment is
	        	// found by tag and pages 1, 4 and 3 have their search cleared and data reloaded,
	        	// each skipped if the adapter has no fragment for it.
	        	if ( act != null )
	        	{
	        		HomeActivity a = (HomeActivity) act;

	        		PageSlidingTabStripFragment myFragment = (PageSlidingTabStripFragment) a.getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG);
	        		PageSlidingTabStripFragment.MyPagerAdapter adapter = (PageSlidingTabStripFragment.MyPagerAdapter) myFragment.mViewPager.getAdapter();
	        		
	        		TabCounselingListFragment fragment2 = (TabCounselingListFragment) adapter.getFragment(1);
	        		if ( fragment2 != null )
	        		{
	        			fragment2.SetSearchKeyword(null);
	        			fragment2.adapterDataChanged();
	        		}
	        		
	        		// 무조건 업데이트 해준다. 
	        		TabSpamListFragment fragment = (TabSpamListFragment) adapter.getFragment(4);
					if ( fragment != null )
					{
						fragment.SetSearchKeyword(null);
						fragment.adapterDataChanged();						
					}
					
					TabSpamListFragment fragment3 = (TabSpamListFragment) adapter.getFragment(3);
					if ( fragment3 != null )
					{
						fragment3.SetSearchKeyword(null);
						fragment3.adapterDataChanged();						
					}		        		
	        	}	
				
				// Closes only after the database write, so the refreshed tabs already see the
				// change.
				finish();
				if ( CustomerApp.mbDebug )
					Logger.i(TAG, "[btReg.setOnClickListener] finish ! ========");
			}
		});	
		
		// exit button - no reg about it
	    btn_exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves without writing anything.
				finish();
				
			}
		});
	    
		// Same save path as the ll_save listener.
		btReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( CustomerApp.mbDebug )
					Logger.i(TAG, "[btReg.setOnClickListener] start ! ========");
				
				// 기존 데이터 없으면 임시 저장
				boolean bIsNew = false; 
				if ( mdata == null )
				{
					bIsNew = true;
					mdata = new Customer2Data();
				}
				
				mdata.phone_number	= mInOutCallNumber; 
				mdata.office_number = "|" + mInOutCallNumber + "|";
				
				if(mstrblocked.equalsIgnoreCase("yes")){
					mdata.user_type = "b";
				}else{
					if ( mbFlagNormal == false ) // flag_blocked 가 없을때  (b,n 이 아닌 u로 가 나와야 함
					{
						mdata.user_type = "u";
					}
					else
					{
						mdata.user_type = "n";
					}
				}
					
				mdata.update_date = CommonUtil.getCurrentDateWithSec();
				mdata.memo 		  = etMemo.getText().toString();
				mdata.name 		  = etName.getText().toString();
				if(mdata.name.isEmpty())
				{
					if ( bIsNew )
						mdata = null;
					name_not_found_message();
					return;
				} 
				
				// 신규인 경우 insert 해야 한다. 
				if ( !bIsNew )
				{
					mDbOpenHelper.updateCustomer2(mdata);
					// pb_id 로 업데이트 하는  경우 
					mDbOpenHelper.updateCounselingByName(Long.parseLong(mdata.pb_id), mdata.name);
				}
				else
				{
					// 번호로 들어 오는 것이라  무조건 새롭게 추가 해야 한다. 
					long pb_id = -Long.parseLong(CommonUtil.getOnlyNumberString(mInOutCallNumber));

					mdata.pb_id = String.valueOf(pb_id);
					
					mDbOpenHelper.insertCustomer2(mdata);
				}
			
				// CustomerApp 의  mHomeActivity 가 있는 경우  
				Activity act = CustomerApp.mHomeActivity;
	        	if ( act != null )
	        	{
	        		HomeActivity a = (HomeActivity) act;

	        		PageSlidingTabStripFragment myFragment = (PageSlidingTabStripFragment) a.getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG);
	        		PageSlidingTabStripFragment.MyPagerAdapter adapter = (PageSlidingTabStripFragment.MyPagerAdapter) myFragment.mViewPager.getAdapter();
	        		
	        		TabCounselingListFragment fragment2 = (TabCounselingListFragment) adapter.getFragment(1);
	        		if ( fragment2 != null )
	        		{
	        			fragment2.SetSearchKeyword(null);
	        			fragment2.adapterDataChanged();
	        		}
	        		
	        		// 무조건 업데이트 해준다. 
	        		TabSpamListFragment fragment = (TabSpamListFragment) adapter.getFragment(4);
					if ( fragment != null )
					{
						fragment.SetSearchKeyword(null);
						fragment.adapterDataChanged();						
					}
					
					TabSpamListFragment fragment3 = (TabSpamListFragment) adapter.getFragment(3);
					if ( fragment3 != null )
					{
						fragment3.SetSearchKeyword(null);
						fragment3.adapterDataChanged();						
					}		        		
	        	}	
				
				finish();
				if ( CustomerApp.mbDebug )
					Logger.i(TAG, "[btReg.setOnClickListener] finish ! ========");
			}
		});	
				
		onInit();		
	}
	
	private void onInit()
	{
		if ( CustomerApp.mbDebug )
			Logger.i(TAG, "[onInit] start ! ======== number : " + mInOutCallNumber);	
		
		String strFlag = "";
		// The first lookup uses "b" or "u" depending on the blocked extra.
		if ( mstrblocked.equalsIgnoreCase("yes") )
			strFlag = "b";
		else
			strFlag = "u";
		
		if ( CustomerApp.mbDebug )
			Logger.i(TAG, "[onInit] flag is  : " + strFlag);	
		
		mdata = mDbOpenHelper.getCustomer2ByMobileNumberNew(mInOutCallNumber, strFlag);
		
		// 값이 없는 경우 없는 경우 테이블의 데이터와 비교 하여 들고 오도록 한다.
		if ( mdata == null )
		{
			if ( CustomerApp.mbDebug )
				Logger.i(TAG, "[onInit] finish ! mdata is null ========");
			
			// The fallback order is normal first, then blocked; a blocked match sets mstrblocked
			// so a later save keeps "b".
			mdata = mDbOpenHelper.getCustomer2ByMobileNumberNew(mInOutCallNumber, "n"); // 일단 Normal 부터 체크 하고 
			mbFlagNormal = true;
			if ( mdata == null )
			{
				mdata = mDbOpenHelper.getCustomer2ByMobileNumberNew(mInOutCallNumber, "b");
				if ( mdata == null )
					return ;
				else
					mstrblocked = "yes";
			}
		}
		
		// customer1 테이블도 이름을 비교해 준다.
		CustomerData data_o = mDbOpenHelper.getCustomerByMobileNumber(mInOutCallNumber);
		// When the customer table has this number, its name replaces the Customer2 name if the two
		// differ, ignoring case.
		if ( data_o != null )
		{
			if ( data_o.name.equalsIgnoreCase(mdata.name) )
			{
			}
			else
				mdata.name = data_o.name;
		}
		
		etName.setText(mdata.name);
		etMemo.setText(mdata.memo);
		
		if ( CustomerApp.mbDebug )
			Logger.i(TAG, "[onInit] finish ! ======== : name=" + mdata.name + " memo= " + mdata.memo);	
	}
	
	/**
	 * Alerts that a name is required; its only button dismisses the dialog and the screen stays
	 * open for editing.
	 */
	void name_not_found_message(){
		AlertDialog.Builder alert;
		alert = new AlertDialog.Builder(this);
		alert.setPositiveButton(R.string.setting_3g4gnetwork_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				return;
			}
		});
		alert.setMessage(R.string.msg_name_not_found);
		alert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.blocked_detail, menu);
		// Returning true shows the inflated menu.
		return true;
	}

	@Override
    public void onBackPressed() {
		if ( CustomerApp.mbDebug )
			Logger.e(TAG,"[onBackPressed] onBackPressed ! ========");
		
		// super.onBackPressed finishes the activity, but onPause runs only after this method
		// returns, so it still sees the flag set below.
		super.onBackPressed();
		
		mbBackPressed = true;
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if ( CustomerApp.mbDebug )
			Logger.e(TAG,"onPause() start ! ======== ");
		
		// The flag only changes which message is logged.
		if ( mbBackPressed )
		{
			if ( CustomerApp.mbDebug )
				Logger.e(TAG,"onPause() finish ! ========  HomeActivity.class === mbBackPressed == true");
		}
	}
	
}
