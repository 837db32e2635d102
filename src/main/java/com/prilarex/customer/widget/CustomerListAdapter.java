/*
 * Binds CustomerData rows into list items for CustomerActivity: each row shows the name, the start
 * time of a call-log entry and a counseling note (or the customer memo), plus buttons to call, add
 * a counseling note, open a popup, or open the chat screen. Each row layout is inflated once, and
 * its child views are cached in a CustomerViewHolder kept as the view's tag. Every bind
 * re-attaches listeners that capture that row's data and position. A delete mode, switched by
 * setDeleteMode, swaps the call and counseling buttons for a checkbox whose checked state is
 * stored in the activity through setDelete and getIsDelete.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilarex.customer.ChatContentsActivity;
import com.prilarex.customer.CustomerActivity;
import com.prilarex.customer.CustomerApp;
import com.prilarex.customer.R;
import com.prilarex.customer.RegisterCounselingActivity;
import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.data.CallLogData;
import com.prilarex.customer.data.CounselingData;
import com.prilarex.customer.data.CustomerData;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.util.CommonUtil;
import com.prilarex.customer.util.Logger;
import com.prilarex.customer.util.StringUtil;

import java.util.ArrayList;

/**
 * getCount reads mFileDataList rather than the superclass list, so a list passed to setArrayData
 * sets the row count while the superclass keeps the list from the constructor.
 */
public class CustomerListAdapter extends ArrayAdapter<CustomerData> {
	private static final String TAG_CLASS = "[CustomerListAdapter]";

	public static final String TAG = "aPhone";
	private DbOpenHelper mDbOpenHelper;
	/**
	 * Reassigned on every getView call, so it only refers to the row being bound at that moment.
	 */
	private CustomerViewHolder mCustomerViewHolder;
	private Context mContext;
	private int mTextViewResourceId;
	private LayoutInflater mInflater;
	private ArrayList<CustomerData> mFileDataList;
	private CustomerActivity mActivity;
	/**
	 * Read during each bind; when true, rows show the delete checkbox instead of the call and
	 * add-counseling buttons.
	 */
	private boolean isDeleteMode;

	/**
	 * The context is cast to CustomerActivity, so passing any other Context throws
	 * ClassCastException at construction.
	 */
	public CustomerListAdapter(Context context, int textViewResourceId, ArrayList<CustomerData> listdata, boolean isDelete) {
		super(context, textViewResourceId, listdata);
		mContext = context;
		mFileDataList = listdata;
		mTextViewResourceId = textViewResourceId;
		mDbOpenHelper = DbOpenHelper.getInstance(mContext);
		mActivity = (CustomerActivity)context;
		isDeleteMode = isDelete;
	}
	
	/**
	 * Only swaps the reference; nothing here notifies the list, so the caller must trigger a
	 * refresh before the new rows appear.
	 */
	public void setArrayData(ArrayList<CustomerData> listdata){
		mFileDataList = listdata;
	}
	
	/**
	 * Takes effect on the next bind of each row, so visible rows keep their old layout until the
	 * list is redrawn.
	 */
	public void setDeleteMode(boolean isDelete){
		isDeleteMode = isDelete;
	}

	@Override
	public int getCount() {
		return mFileDataList.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (CustomerApp.mbDebug)
			Logger.e(TAG, TAG_CLASS + "[getView] start ! ======== position = "
					+ position);
		// position must be within mFileDataList; an index past its end throws
		// IndexOutOfBoundsException.
		final CustomerData data = mFileDataList.get(position);

		if (convertView == null) {

			if (CustomerApp.mbDebug)
				Logger.e(TAG, TAG_CLASS
						+ "[getView] convertView is null ");

			mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(mTextViewResourceId, null);
			mCustomerViewHolder = new CustomerViewHolder();
			mCustomerViewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_list_name);
			mCustomerViewHolder.tvDate = (TextView) convertView
					.findViewById(R.id.tv_list_date);
			mCustomerViewHolder.tvCounseling = (TextView) convertView
					.findViewById(R.id.tv_list_counseling);
			mCustomerViewHolder.btCall = (Button) convertView
					.findViewById(R.id.bt_list_call);
			mCustomerViewHolder.btAddConseling = (Button)convertView
				.findViewById(R.id.bt_list_add_counseling);

			mCustomerViewHolder.llItem = (LinearLayout) convertView
					.findViewById(R.id.ll_customer_list_container);
			mCustomerViewHolder.btPerson = (Button) convertView
					.findViewById(R.id.bt_list_person);
			mCustomerViewHolder.btPerson.setVisibility(View.VISIBLE); // gone in the tab's rows
			mCustomerViewHolder.cbDelete = (CheckBox) convertView
					.findViewById(R.id.cb_customer_delete);
			// Storing the holder as the tag lets a recycled row skip the findViewById lookups in
			// the else branch.
			convertView.setTag(mCustomerViewHolder);
		} else {
			
			if(CustomerApp.mbDebug)
				Logger.e(TAG, TAG_CLASS
						+ "[getView] convertView is not null ");
			
			// Assumes every recycled view was inflated by this branch, so its tag is a
			// CustomerViewHolder.
			mCustomerViewHolder = (CustomerViewHolder) convertView.getTag();
		}
		
		
		// Two database lookups run on every bind, keyed by the phone-book id, as
		// CustomerListAdapterF does.
		CallLogData callLogData = mDbOpenHelper.getCallLogFirstNew(data.pb_id);
		// Either lookup may return null; both results are null-checked below before their fields
		// are read.
		CounselingData counselingData = mDbOpenHelper.getCounselByTelNew(data.pb_id);

		mCustomerViewHolder.tvName.setText(data.name);
		

		// A stored start_date in yyyyMMddHHmmss form, 14 digits, is rewritten as yyyy.MM.dd HH:mm
		// for display.
		if(callLogData != null
				&& !StringUtil.isNull(callLogData.start_date))
		{
			if (CustomerApp.mbDebug)
				Logger.e(TAG, TAG_CLASS
						+ "[getView] callLogData.start_date "
						+ callLogData.start_date);
			if (CustomerApp.mbDebug)
				Logger.e(TAG, TAG_CLASS
						+ "[getView] mCustomerViewHolder.tvDate is not null");
			
			mCustomerViewHolder.tvDate.setText(CommonUtil.formattedDate(
					callLogData.start_date
					,"yyyyMMddHHmmss"
					,"yyyy.MM.dd HH:mm"));
		}
		else
		{
			if (CustomerApp.mbDebug)
				Logger.e(TAG, TAG_CLASS
						+ "[getView] callLogData is null");
			if (CustomerApp.mbDebug)
				Logger.e(TAG, TAG_CLASS
						+ "[getView] mCustomerViewHolder.tvDate is null");
			
			// Clearing matters because a recycled row would otherwise keep the previous customer's
			// date.
			mCustomerViewHolder.tvDate.setText("");
		}
		
		// If there is no counseling content, the row falls back to the customer's own memo, so the
		// text is never left from a recycled row.
		if(counselingData != null
				&& !StringUtil.isNull(counselingData.content)){
			
			if (CustomerApp.mbDebug)
				Logger.e(TAG, TAG_CLASS
						+ "[getView] counselingData.content "
						+ counselingData.content);
			if (CustomerApp.mbDebug)
				Logger.e(TAG, TAG_CLASS
						+ "[getView] mCustomerViewHolder.tvCounseling is not null");
			
			mCustomerViewHolder.tvCounseling.setText(counselingData.content);
		}else{
			
			if (CustomerApp.mbDebug)
				Logger.e(TAG, TAG_CLASS
						+ "[getView] counselingData is null");
			if (CustomerApp.mbDebug)
				Logger.e(TAG, TAG_CLASS
						+ "[getView] mCustomerViewHolder.tvCounseling is null");
			
			mCustomerViewHolder.tvCounseling.setText(data.memo);
		}
		
		
		// Listeners are replaced on every bind so that a recycled button acts on this row's data,
		// not on the row it showed before.
		mCustomerViewHolder.btCall.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(CustomerApp.mbDebug)
				{
					Logger.i("DEVLOG", "send Call!!!");
				}
				// The first number of the mobile stream wins over the office number. If both are
				// empty, the tap does nothing.
				String number = StringUtil.findFirstNumber(data.mobile_number);
				if(!StringUtil.isNull(number))
				{
					sendCall(number);
				}else if(!StringUtil.isNull(data.office_number))
				{
					sendCall(data.office_number);
				}
				
			}
			
		});
		
		mCustomerViewHolder.btAddConseling.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(CustomerApp.mbDebug)
				{
					Logger.i("DEVLOG", "btAddConseling!!!");
				}
				
				if(data == null){
					if(CustomerApp.mbDebug)
					{
						Logger.e("DEVLOGIN", "### data is null");
					}
				}else{
					if(CustomerApp.mbDebug)
					{
						Logger.e("DEVLOGIN", "### data is " + data._id + ", " +data.name + ", " + data.company_code);
					}
				}
				
				// Started for result with request code 101, so the outcome returns to
				// CustomerActivity's onActivityResult under that code.
				Intent intent = new Intent(
						mContext
						,RegisterCounselingActivity.class);
				intent.putExtra("_id", data._id);
				intent.putExtra("temp_id", data.temp_id);
				// parseLong throws NumberFormatException when pb_id is null or not a decimal
				// number, which would end the click handler there.
				intent.putExtra("customer_id", Long.parseLong(data.pb_id)); // notes are kept under the phone-book id
				intent.putExtra("customer_name", data.name);
				intent.putExtra("company_name", data.company_name);
				intent.putExtra("company_code", data.company_code);
				// The key is spelled user_mibile_number, and the receiving activity must read it
				// with that exact spelling.
				intent.putExtra("user_mibile_number", data.user_mobile_number);

				((CustomerActivity) mContext).startActivityForResult(
							intent
							, 101);
			}
			
		});
		
		// Passes the list position rather than the data, so the activity resolves the customer
		// from its own list.
		mCustomerViewHolder.btPerson.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				((CustomerActivity) mContext).onItemClickPopup(v, position);
			}
			
		});
		
		// Unlike the call button, the row passes the whole mobile_number string, not just its
		// first number, under the same user_mibile_number key.
		mCustomerViewHolder.llItem.setOnClickListener(new LinearLayout.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						mContext
						,ChatContentsActivity.class);
				intent.putExtra("customer_name", data.name);
				intent.putExtra("user_mibile_number", data.mobile_number);
				intent.putExtra("pb_id", data.pb_id);
				((CustomerActivity) mContext).startActivity(
					intent
					);
			}
			
		});
		
				
		// The listener is set before setChecked below, so restoring the state fires it for the
		// current position and only writes back the same value. If the order were reversed, the
		// old listener would write to the row this view showed before.
		mCustomerViewHolder.cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			 
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both branches amount to setDelete(position, isChecked).
				if(isChecked){
					mActivity.setDelete(position, true);
				}else{
					mActivity.setDelete(position, false);
				}
			}
		});		
		
		if(isDeleteMode){
			mCustomerViewHolder.cbDelete.setVisibility(View.VISIBLE);
			mCustomerViewHolder.btCall.setVisibility(View.GONE);
			mCustomerViewHolder.btAddConseling.setVisibility(View.GONE);
		
			// The checked state comes from the activity, not from the view, so it survives view
			// recycling and scrolling.
			if(mActivity.getIsDelete(position)){
				mCustomerViewHolder.cbDelete.setChecked(true);
			}else{
				mCustomerViewHolder.cbDelete.setChecked(false);
			}  
		}else{
			mCustomerViewHolder.cbDelete.setVisibility(View.GONE);
			mCustomerViewHolder.btCall.setVisibility(View.VISIBLE);
			mCustomerViewHolder.btAddConseling.setVisibility(View.VISIBLE);
		}
		
		if (CustomerApp.mbDebug)
			Logger.e(TAG, TAG_CLASS + "[getView] finish ! ========");

		return convertView;
	}
		
	/**
	 * Marks a call as in progress in the preferences before starting ACTION_CALL. That action
	 * needs the CALL_PHONE permission, and a SecurityException from startActivity is not caught
	 * here.
	 */
	private void sendCall(String number){
		CommonPrefs.SaveCallingNow(mContext,true);
		
		if(CustomerApp.mbDebug)
		{
			Logger.i("DEVLOG", "send Call!!! number : " + number);
		}
		// 전화걸기 설정
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		// 전화번호와 함께 핸드폰에 전송
		callIntent.setData(Uri.parse("tel:" + number));
		mContext.startActivity(callIntent);
	}

	/**
	 * Non-static inner class holding one row's child views; one instance is created per inflated
	 * row.
	 */
	class CustomerViewHolder {
		private TextView tvName;
		private Button btCall;		
		private TextView tvCounseling;
		private Button btAddConseling;
		private LinearLayout llItem;
		private CheckBox cbDelete;
		private Button btPerson;
		private TextView tvDate;		
	}
}
