/*
 * Lists the email addresses being shown in RegisterCustomerActivity, one row per EmailInfo with
 * its address and label. Tapping either the row or its button opens an email compose screen
 * through a mailto SENDTO intent. Rows are inflated once and reuse their child views through an
 * EmailInfoViewHolder stored as the view tag.
 */
package com.prilarex.customer.widget;

import android.content.Context;
import android.content.Intent;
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
import com.prilarex.customer.data.EmailInfo;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.util.Logger;

import java.util.ArrayList;

public class EmailListAdapter  extends ArrayAdapter<EmailInfo> {
	public static final String TAG = "[EmailListAdapter]";

	private DbOpenHelper mDbOpenHelper;
	private EmailInfoViewHolder mEmailInfoViewHolder;
	private Context mContext;
	private int mTextViewResourceId;
	private LayoutInflater mInflater;
	private ArrayList<EmailInfo> mFileDataList;
	private RegisterCustomerActivity mActivity;
	
	/**
	 * The context is cast to RegisterCustomerActivity, so any other Context throws
	 * ClassCastException here.
	 */
	public EmailListAdapter(Context context, int textViewResourceId, ArrayList<EmailInfo> listdata) {
		super(context, textViewResourceId, listdata);
		mContext = context;
		mFileDataList = listdata;
		mTextViewResourceId = textViewResourceId;
		mDbOpenHelper = DbOpenHelper.getInstance(mContext);
		mActivity = (RegisterCustomerActivity)context;
	}
	
	/**
	 * Replaces the list used by getCount and getView without notifying the list, so the caller
	 * must refresh it.
	 */
	public void setArrayData(ArrayList<EmailInfo> listdata){
		mFileDataList = listdata;
	}
	

	@Override
	public int getCount() {
		return mFileDataList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// position must be within mFileDataList, or get throws IndexOutOfBoundsException.
		final EmailInfo data = mFileDataList.get(position);

		if (convertView == null) {

			mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(mTextViewResourceId, null);
			mEmailInfoViewHolder = new EmailInfoViewHolder();
			mEmailInfoViewHolder.tvnumber = (TextView) convertView
					.findViewById(R.id.tv_list_phonenumber);
			mEmailInfoViewHolder.tvlabel = (TextView) convertView
					.findViewById(R.id.tv_list_phonetype);
			// The button uses the bt_list_SMS id from the shared row layout but sends email in
			// this adapter.
			mEmailInfoViewHolder.btSMS = (Button) convertView
					.findViewById(R.id.bt_list_SMS);
			mEmailInfoViewHolder.llItem = (LinearLayout) convertView
					.findViewById(R.id.ll_customer_list_container);
			convertView.setTag(mEmailInfoViewHolder);
		} else {
			// Recycled views are assumed to carry an EmailInfoViewHolder tag set by the branch
			// above.
			mEmailInfoViewHolder = (EmailInfoViewHolder) convertView.getTag();
		}
		
		
		mEmailInfoViewHolder.tvnumber.setText(data.email_data);
		mEmailInfoViewHolder.tvlabel.setText(data.label);
		
		
		// The listeners are set again on each bind so that a recycled row sends to its current
		// address.
		mEmailInfoViewHolder.btSMS.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(CustomerApp.mbDebug)
					Logger.i(TAG,"[mEmailInfoViewHolder.btSMS.onClick] send email !!!");
				sendEmail(data.email_data);
			}
			
		});
		
		// The row and the button do the same thing: both open compose for this address.
		mEmailInfoViewHolder.llItem.setOnClickListener(new LinearLayout.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				sendEmail(data.email_data);
			}
			
		});
		
		if(CustomerApp.mbDebug)
			Logger.e(TAG,"[getView] finish ! ========");
		
		return convertView;
	}
		
	private void sendEmail(String email){
		// Sets the shared isNeedUserLeave flag before leaving for the mail app.
		CustomerApp.isNeedUserLeave = true;
		if(CustomerApp.mbDebug)
			Logger.i(TAG,"[sendEmail] email : " + email);
		// The address goes into the mailto URI unescaped. If no app handles SENDTO, the failure is
		// only logged.
		try {
			Uri uri = Uri.parse("mailto:" + email);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			mActivity.startActivity(intent);
		} catch (Exception e) {
			if(CustomerApp.mbDebug)
				Logger.e(TAG,"[sendEmail] exception : " + e.toString());
		}
	}
	
	class EmailInfoViewHolder {
		private TextView tvnumber;
		private TextView tvlabel;
		private Button btSMS;
		private LinearLayout llItem;
		
		
	}
}
