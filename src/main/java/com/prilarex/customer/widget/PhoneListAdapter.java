/*
 * Lists the phone numbers being shown in RegisterCustomerActivity, one row per PhoneNumberInfo
 * with its number and label. Tapping the row places a call, and the row's button opens an SMS
 * compose screen through an smsto SENDTO intent. Rows reuse their child views through a
 * PhoneInfoViewHolder stored as the view tag. A public static helper queries the mms-sms content
 * provider for the message thread id of an address.
 */
package com.prilarex.customer.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilarex.customer.CustomerApp;
import com.prilarex.customer.R;
import com.prilarex.customer.RegisterCustomerActivity;
import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.data.PhoneNumberInfo;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.util.Logger;

import java.util.ArrayList;

public class PhoneListAdapter extends ArrayAdapter<PhoneNumberInfo> {
	public static final String TAG = "[PhoneListAdapter]";

	private LayoutInflater mInflater;
	private PhoneInfoViewHolder mPhoneInfoViewHolder;
	private Context mContext;
	private int mTextViewResourceId;
	private ArrayList<PhoneNumberInfo> mFileDataList;
	private RegisterCustomerActivity mActivity;
	private DbOpenHelper mDbOpenHelper;
	
	/**
	 * The context is cast to RegisterCustomerActivity, so any other Context throws
	 * ClassCastException here.
	 */
	public PhoneListAdapter(Context context, int textViewResourceId, ArrayList<PhoneNumberInfo> listdata) {
		super(context, textViewResourceId, listdata);
		mContext = context;
		mFileDataList = listdata;
		mTextViewResourceId = textViewResourceId;
		mDbOpenHelper = DbOpenHelper.getInstance(mContext);
		mActivity = (RegisterCustomerActivity)context;
	}
	
	/**
	 * Swaps the list used by getCount and getView without notifying the list, so the caller must
	 * refresh it.
	 */
	public void setArrayData(ArrayList<PhoneNumberInfo> listdata){
		mFileDataList = listdata;
	}
	

	@Override
	public int getCount() {
		return mFileDataList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final PhoneNumberInfo data = mFileDataList.get(position);

		if (convertView == null) {

			mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(mTextViewResourceId, null);
			mPhoneInfoViewHolder = new PhoneInfoViewHolder();
			mPhoneInfoViewHolder.tvnumber = (TextView) convertView
					.findViewById(R.id.tv_list_phonenumber);
			mPhoneInfoViewHolder.tvlabel = (TextView) convertView
					.findViewById(R.id.tv_list_phonetype);
			mPhoneInfoViewHolder.btSMS = (Button) convertView
					.findViewById(R.id.bt_list_SMS);
			mPhoneInfoViewHolder.llItem = (LinearLayout) convertView
					.findViewById(R.id.ll_customer_list_container);
			convertView.setTag(mPhoneInfoViewHolder);
		} else {
			// Recycled views are assumed to carry the PhoneInfoViewHolder tag set when they were
			// inflated.
			mPhoneInfoViewHolder = (PhoneInfoViewHolder) convertView.getTag();
		}
		
		
		mPhoneInfoViewHolder.tvnumber.setText(data.number);
		mPhoneInfoViewHolder.tvlabel.setText(data.label);
		
		
		// Here the button opens SMS and the row places a call. In EmailListAdapter, both open
		// email.
		mPhoneInfoViewHolder.btSMS.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(CustomerApp.mbDebug)
					Logger.i(TAG,"[mPhoneInfoViewHolder.btSMS.onClick] send SMS !!!");
				sendSms(data.number);
			}
			
		});
		
		mPhoneInfoViewHolder.llItem.setOnClickListener(new LinearLayout.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				sendCall(data.number);
			}
			
		});
		
		if(CustomerApp.mbDebug)
			Logger.e(TAG,"[getView] finish ! ========");
		
		return convertView;
	}
		
	/**
	 * Marks a call as in progress in the preferences, then starts ACTION_CALL. That needs the
	 * CALL_PHONE permission, and a SecurityException is not caught here.
	 */
	private void sendCall(String number){
		CommonPrefs.SaveCallingNow(mContext,true);
		
		if(CustomerApp.mbDebug)
			Logger.i(TAG,"send Call!!! number : " + number);
		// 전화걸기 설정
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		// 전화번호와 함께 핸드폰에 전송
		callIntent.setData(Uri.parse("tel:" + number));
		mContext.startActivity(callIntent);
	}
	
	public static final Uri MMS_SMS_CONTENT_URI =
			Uri.parse("content://mms-sms/");

    public static final Uri THREAD_ID_CONTENT_URI = Uri.withAppendedPath(
            MMS_SMS_CONTENT_URI, "threadID");
	
	/**
	 * Returns 0 when the address is null, the query returns no cursor, or the cursor has no rows.
	 * Otherwise it returns the _id of the first row.
	 */
	public static long findThreadIdFromAddress(Context context, String address)
	{
	    if (address == null)
	        return 0;
	 
	    String THREAD_RECIPIENT_QUERY = "recipient";
	 
	    Uri.Builder uriBuilder = THREAD_ID_CONTENT_URI.buildUpon();
	    uriBuilder.appendQueryParameter(THREAD_RECIPIENT_QUERY, address);
	    long threadId = 0;
	    Cursor cursor = null;
	 
	    try
	    {
	        // The finally block closes the cursor even if the query or the read throws, and the
	        // exception still propagates to the caller.
	        cursor = context.getContentResolver().query(uriBuilder.build(),
	                new String[] { "_id" }, null, null, null);
	 
	        if (cursor != null)
	        {
	            if (cursor.moveToFirst())
	                threadId = cursor.getLong(0);
	        }
	    }
	    finally
	    {
	        if (cursor != null)
	            cursor.close();
	    }
	    return threadId;
	}
	
	
	private void sendSms_bad(String number){
		CustomerApp.isNeedUserLeave = true;
		if(CustomerApp.mbDebug)
			Logger.i(TAG,"[sendSms2] number : " + number);
		
		Uri mSmsinboxQueryUri =
			    Uri.parse("content://sms");
		Cursor cursor1 =
		    mContext.getContentResolver().query(
		    		mSmsinboxQueryUri  ,
		            new String[] {
		                "_id", "thread_id", "address",
		                "person", "date", "body", "type" },
		            null, null, null);
		
		String[] columns = new String[] { "_id", "thread_id", "address",
                "person", "date", "body", "type" };
		if (cursor1.getCount() > 0) {
			while (cursor1.moveToNext()) {
				 cursor1.getInt(1);
				 String address = cursor1.getString(cursor1.getColumnIndex(columns[2]));
			
				 if(CustomerApp.mbDebug)
					 Logger.i(TAG,"[sendSms] address="+address);
				 
				 if(number.equals(address))
				 {
					 if(CustomerApp.mbDebug)
						 Logger.i(TAG,"[sendSms] found !!! address="+address);
					 break;
				 }
			}
		}
		
		int req_thread_id = (int) findThreadIdFromAddress(mContext , number);
		if(CustomerApp.mbDebug)
			Logger.i(TAG,"[sendSms] req_thread_id="+req_thread_id);
		
		Intent defineIntent = new Intent(Intent.ACTION_VIEW);
		defineIntent.setData(Uri.parse("content://mms-sms/conversations/"+number));
		
		mActivity.startActivity(defineIntent);
		
	}
	
	/**
	 * Sets isNeedUserLeave and then opens SMS compose for an smsto URI. If no app handles it, the
	 * exception is caught and logged only when debugging is on, so the tap does nothing.
	 */
	private void sendSms(String number){
		CustomerApp.isNeedUserLeave = true;
		
		if(CustomerApp.mbDebug)
			Logger.i(TAG,"[sendSms] number : " + number);
		try{
			Uri uri = Uri.parse("smsto:" + number);
	    	Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

	    	mActivity.startActivity(intent);
	    	} catch(Exception e){
	    		if(CustomerApp.mbDebug)
	    			Logger.e("DEVLOG", "Send SMS exception : " + e.toString());
	    	}
	}
	
	/**
	 * Non-static inner class caching one row's views; one instance is created per inflated row.
	 */
	class PhoneInfoViewHolder {
		private TextView tvnumber;
		private TextView tvlabel;
		private Button btSMS;
		private LinearLayout llItem;
		
		
	}
}
