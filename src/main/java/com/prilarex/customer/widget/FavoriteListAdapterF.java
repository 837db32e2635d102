/*
 * Shows a list of favorite entries (Customer2Data rows), one row view each, with a name, either
 * the last call date or a formatted number, and the latest counseling note, all looked up in
 * DbOpenHelper by the entry's pb_id. getView reuses row views through a CustomerViewHolder stored
 * as the view's tag and sets three click targets on each bind: a call button, a menu button and
 * the row itself. The menu and the call, SMS and email actions open AlertDialogs on the hosting
 * Activity and then start other activities or system intents. Removal deletes the row and asks the
 * favorite, customer and counseling tabs to reload. getCount and getView read mFileDataList, while
 * ArrayAdapter's own methods such as getItem keep the list given to the constructor.
 */
package com.prilarex.customer.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.prilarex.customer.BlockedDetailActivity;
import com.prilarex.customer.ChatContentsActivity;
import com.prilarex.customer.CustomerApp;
import com.prilarex.customer.HomeActivity;
import com.prilarex.customer.R;
import com.prilarex.customer.RegisterCustomerActivity;
import com.prilarex.customer.ViewFacebookActivity;
import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.data.CallLogData;
import com.prilarex.customer.data.CounselingData;
import com.prilarex.customer.data.Customer2Data;
import com.prilarex.customer.data.CustomerData;
import com.prilarex.customer.data.EmailInfo;
import com.prilarex.customer.data.PhoneNumberInfo;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.ui.PageSlidingTabStripFragment;
import com.prilarex.customer.ui.TabCounselingListFragment;
import com.prilarex.customer.ui.TabCustomerListFragment;
import com.prilarex.customer.ui.TabFavoriteListFragment;
import com.prilarex.customer.util.CommonUtil;
import com.prilarex.customer.util.Logger;
import com.prilarex.customer.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListAdapterF extends ArrayAdapter<Customer2Data> {

	public static final String TAG = "[FavoriteListAdapterF]";
	
    /**
     * One shared libphonenumber instance, used by getFormattedPhoneNumber and by the number
     * formatting in getView.
     */
    private PhoneNumberUtil mphoneUtil;
	private Context mContext;
	private LayoutInflater mInflater;
	
	private boolean isDeleteMode;
	private int mTextViewResourceId;
	private ArrayList<Customer2Data> mFileDataList;
	private DbOpenHelper mDbOpenHelper;
	private Activity mActivity;
	/**
	 * Set each time a row's menu is opened and read when its Facebook item is chosen. It is shared
	 * by all rows, so it holds the value from the last menu opened.
	 */
	private String mstrFacebookID = null;
	/**
	 * Overwritten on every getView call, so it holds the holder of the row bound most recently,
	 * not of any particular position.
	 */
	private CustomerViewHolder mCustomerViewHolder;
	private TabFavoriteListFragment mTSLF;
	
    public static final Uri MMS_SMS_CONTENT_URI = Uri.parse("content://mms-sms/");
    public static final Uri THREAD_ID_CONTENT_URI = Uri.withAppendedPath(MMS_SMS_CONTENT_URI, "threadID");
	
	/**
	 * Inflation and string lookups use the application context. The Activity is kept separately
	 * because AlertDialog.Builder and startActivityForResult need an Activity. parent is the
	 * fragment that RemoveUser asks to reload.
	 */
	public FavoriteListAdapterF(TabFavoriteListFragment parent, Activity activity,int textViewResourceId, ArrayList<Customer2Data> data, boolean isDeleteMode, int nIsBlockedList) {
		super(activity.getApplicationContext(), textViewResourceId, data);
		
		mphoneUtil = PhoneNumberUtil.getInstance();
		mTSLF = parent;
		mContext = activity.getApplicationContext();
		mFileDataList = data;
		mTextViewResourceId = textViewResourceId;
		mDbOpenHelper = DbOpenHelper.getInstance(mContext);
		mActivity = activity;
		this.isDeleteMode = isDeleteMode;
	}

	/**
	 * Only swaps the reference used by getCount and getView. The list view does not redraw until a
	 * data-changed notification reaches it.
	 */
	public void setArrayData(ArrayList<Customer2Data> data){
		mFileDataList = data;
	}
	
	public void setDeleteMode(boolean isDeleteMode){
		this.isDeleteMode = isDeleteMode;
	}

	@Override
	public int getCount() {
		return mFileDataList.size();
	}

	/**
	 * The default region comes from the network country ISO, upper-cased (for example "kr" becomes
	 * "KR"). A valid number is formatted by libphonenumber keeping the caller's original grouping.
	 * A parsed but invalid number falls back to Android's PhoneNumberUtils.formatNumber. A parse
	 * failure returns the input unchanged. An empty ISO, as with no network, gives no default
	 * region, so numbers without a leading + fail to parse and come back raw.
	 */
	public String getFormattedPhoneNumber(String strNumber){
		String formattedNumber = null;
		String phoneNumber  = strNumber;

         TelephonyManager tpMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
         String strlocale = tpMgr.getNetworkCountryIso();
         String strlocale2 = tpMgr.getSimCountryIso();

         String defaultCountry = strlocale.toUpperCase();

     	try {
     		Phonenumber.PhoneNumber p = mphoneUtil.parseAndKeepRawInput(phoneNumber, defaultCountry);
     		boolean isNumberValid = mphoneUtil.isValidNumber(p);

     		if ( isNumberValid){
     			formattedNumber = mphoneUtil.formatInOriginalFormat(p, defaultCountry);
     			
     		} else {
     			formattedNumber = PhoneNumberUtils.formatNumber(phoneNumber);
     		}

     	} catch (NumberParseException npe ) {
     		formattedNumber = strNumber;
     	}
     	
     	return formattedNumber;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(CustomerApp.mbDebug) Logger.e(TAG,"[getView] start ! ======== position = "+position);
		final int nPosition = position;
		// The entry is read from mFileDataList, the list set through setArrayData, not from
		// ArrayAdapter's internal list.
		final Customer2Data data = mFileDataList.get(nPosition);
		
		if(convertView ==null){
			if(CustomerApp.mbDebug) Logger.e(TAG,"[getView] convertView is null ");
			mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(mTextViewResourceId, null);
			mCustomerViewHolder = new CustomerViewHolder();
			 
			mCustomerViewHolder.tvName = (TextView)convertView.findViewById(R.id.tv_list_name);
			mCustomerViewHolder.tvDate = (TextView)convertView.findViewById(R.id.tv_list_date);
			mCustomerViewHolder.tvCounseling = (TextView)convertView.findViewById(R.id.tv_list_counseling);
			mCustomerViewHolder.tvPhoneNumber = (TextView)convertView.findViewById(R.id.tv_list_phonenumber);
			
			mCustomerViewHolder.btCall = (Button)convertView.findViewById(R.id.bt_list_call);
			mCustomerViewHolder.btAddConseling = (Button)convertView.findViewById(R.id.bt_list_add_counseling);
			mCustomerViewHolder.llItem = (LinearLayout)convertView.findViewById(R.id.ll_customer_list_container);
			// The holder is stored as the tag so that recycled views skip the findViewById
			// lookups.
			convertView.setTag(mCustomerViewHolder);
		} else {
			if(CustomerApp.mbDebug)Logger.e(TAG,"[getView] convertView is not null ");
			mCustomerViewHolder = (CustomerViewHolder)convertView.getTag();
		}

		
		mCustomerViewHolder.position = nPosition;
		// These three database lookups run on the calling thread each time a row is bound, all
		// keyed by the favorite's pb_id.
		CallLogData callLogData = mDbOpenHelper.getCallLogFirstNew(data.pb_id);
		CounselingData counselingData = mDbOpenHelper.getCounselByTelNew(data.pb_id);
		
		final CustomerData data_o = mDbOpenHelper.getCustomerByMobileNumberNewID(data.pb_id);
		if ( data_o == null ){
			if(CustomerApp.mbDebug) Logger.e(TAG,"[getView] CustomerData data_o is  null ");
		} else {
			if(CustomerApp.mbDebug) Logger.e(TAG,"[getView] CustomerData data_o is not null ");
		}
		// The customer row's name is shown only when the favorite has a non-empty name and a
		// customer row exists. For example, a favorite whose name is empty shows its phone_number
		// even if a customer row exists.
		if ( data.name != null && !data.name.isEmpty() && data_o != null){
			mCustomerViewHolder.tvName.setText(data_o.name);
		} else {
			mCustomerViewHolder.tvName.setText(data.phone_number);
		}
		
		// Selecting the TextView is what lets a marquee-ellipsized label scroll. The counseling
		// label gets the same treatment below.
		mCustomerViewHolder.tvName.setSelected(true);
		
		// A date is shown only when there is both a call log with a start date and a counseling
		// row. If either is missing, the formatted number is shown instead. Because views are
		// recycled, each branch sets tvDate's text and tvPhoneNumber's visibility explicitly.
		if ( callLogData == null || StringUtil.isNull(callLogData.start_date) || counselingData == null ){
			if(CustomerApp.mbDebug) Logger.e(TAG,"[getView] callLogData is null");
			if(CustomerApp.mbDebug) Logger.e(TAG,"[getView] mCustomerViewHolder.tvDate is null");

			mCustomerViewHolder.tvDate.setText("");
			mCustomerViewHolder.tvPhoneNumber.setVisibility(View.VISIBLE);
        	String formattedNumber = null;
			String phoneNumber  = data.phone_number;

            // Applies the same region and formatting rules as getFormattedPhoneNumber to the
            // favorite's stored number.
            TelephonyManager tpMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String strlocale = tpMgr.getNetworkCountryIso();
            if(CustomerApp.mbDebug) Logger.i(TAG,"[getView] locale= "+strlocale);
            String strlocale2 = tpMgr.getSimCountryIso();
            if(CustomerApp.mbDebug) Logger.i(TAG,"[getView] locale2= "+strlocale2);

            String defaultCountry = strlocale.toUpperCase();

        	// If parsing fails, the number is shown as stored.
        	try {
        		Phonenumber.PhoneNumber p = mphoneUtil.parseAndKeepRawInput(phoneNumber, defaultCountry);
        		boolean isNumberValid = mphoneUtil.isValidNumber(p);

        		if ( isNumberValid){
        			formattedNumber = mphoneUtil.formatInOriginalFormat(p, defaultCountry);
        			
        		} else {
        			formattedNumber = PhoneNumberUtils.formatNumber(data.phone_number);
        		}

        	} catch (NumberParseException npe ) {
        		formattedNumber = phoneNumber;
        	}

			mCustomerViewHolder.tvPhoneNumber.setText(formattedNumber);
		} else {
			if(CustomerApp.mbDebug) Logger.e(TAG,"[getView] callLogData.start_date "+callLogData.start_date);
			if(CustomerApp.mbDebug) Logger.e(TAG,"[getView] mCustomerViewHolder.tvDate is not null");
			// Turns the stored yyyyMMddHHmmss stamp into the localized display pattern through
			// CommonUtil.formattedDate.
			mCustomerViewHolder.tvDate.setText(CommonUtil.formattedDate(callLogData.start_date,"yyyyMMddHHmmss", "yyyy년M월d일 aa h시m분"));
			
			mCustomerViewHolder.tvDate.setVisibility(View.VISIBLE);
			mCustomerViewHolder.tvPhoneNumber.setVisibility(View.GONE);
		}
		
		// The note is hidden when there is no counseling row or its content is empty. The other
		// branch sets VISIBLE again, because a recycled view may still be GONE from an earlier
		// row.
		if ( counselingData == null || StringUtil.isNull(counselingData.content)){
			if(CustomerApp.mbDebug) Logger.e(TAG,"[getView] counselingData is null");
			if(CustomerApp.mbDebug) Logger.e(TAG,"[getView] mCustomerViewHolder.tvCounseling is null");
			mCustomerViewHolder.tvCounseling.setVisibility(View.GONE);
		} else {
			if(CustomerApp.mbDebug) Logger.e(TAG,"[getView] counselingData.content "+counselingData.content);
			if(CustomerApp.mbDebug) Logger.e(TAG,"[getView] mCustomerViewHolder.tvCounseling is not null");
			mCustomerViewHolder.tvCounseling.setText(counselingData.content);
			mCustomerViewHolder.tvCounseling.setVisibility(View.VISIBLE);
			
		}
		mCustomerViewHolder.tvCounseling.setSelected(true);

		// Listeners are set again on every bind so that a recycled row's buttons act on this row's
		// data and data_o, which are captured as finals.
		mCustomerViewHolder.btCall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendCallNew(data.phone_number);
			}
		});
		mCustomerViewHolder.btAddConseling.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The order of these items fixes the indexes 0 to 3 handled in onClick. The
				// Facebook item is appended only when an ID exists, so index 4 is reachable only
				// then.
				List<String> list = new ArrayList<String>();
				list.add(mContext.getString(R.string.ctx_menu_edit));
				list.add(mContext.getString(R.string.ctx_menu_remove_favarite));
				list.add(mContext.getString(R.string.ctx_menu_sendsms));
				list.add(mContext.getString(R.string.ctx_menu_sendemail));
				ArrayList<CustomerData> csData = mDbOpenHelper.getCustomerListByMobileNumberNewID(data.pb_id);
				if(csData != null) {
					// The Facebook ID is taken from the first customer row returned for this
					// pb_id.
					mstrFacebookID = csData.get(0).strFaceBookID;
					if(mstrFacebookID != null && !mstrFacebookID.isEmpty()) {
						if(CustomerApp.mbDebug) Logger.i(TAG,"[mCustomerViewHolder.btAddConseling]mstrFacebookID="+mstrFacebookID);
						list.add(mContext.getString(R.string.ctx_menu_view_facebook));
					}
				}
				final CharSequence[] cItems = list.toArray(new CharSequence[list.size()]);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle(mActivity.getString(R.string.context_menu_title))
				.setItems(cItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int index) {
						// data_o is the customer row read when the row was bound, not re-read at
						// click time.
						if ( index == 0 && data_o == null ){
							//Edit a number whose contact has left the phone book: its detail, as
							//SpamListAdapterF opens a number with no customer row
							Intent intent = new Intent(mContext, BlockedDetailActivity.class);
							intent.putExtra("incoming_call_number", StringUtil.findFirstNumber(data.phone_number)); // a favourite keeps a number stream
							intent.putExtra("pb_id", data.pb_id);
							intent.putExtra("blocked", "no");
							mActivity.startActivity(intent);
						} else if ( index == 0 ){
							//Edit
							Intent intent = new Intent(mContext, RegisterCustomerActivity.class);
							// Passes the customer row's fields to the edit screen. Request code
							// 101 lets the hosting activity's result handler recognize the return.
							intent.putExtra("_id", data_o._id);
							intent.putExtra("pb_id", data_o.pb_id);
							intent.putExtra("temp_id",data_o.temp_id);
							intent.putExtra("customer_id", data_o.customer_id);
							intent.putExtra("customer_name", data_o.name);
							intent.putExtra("company_name", data_o.company_name);
							intent.putExtra("company_code", data_o.company_code);
							intent.putExtra("user_mibile_number", data_o.user_mobile_number);
							intent.putExtra("call_number", data_o.mobile_number);
							intent.putExtra("email", data_o.address);
							mActivity.startActivityForResult(intent, 101);

						} else if ( index == 1 ){
							//Remove from Favorite (also when its contact has left the phone book)
							RemoveUser(data.phone_number, data._id);
						} else if ( index == 2 ){
							//SMS
							sendSmsNew(data.phone_number);
						} else if ( index == 3 ){
							//Email
							sendEmailNew(data_o == null ? null : data_o.address); // null: the no-address message
						} else if ( index == 4 ){
							// Uses the ID stored in mstrFacebookID when this menu was built.
							viewFacebook(mstrFacebookID, data_o.name);
						}
					}
				});
				
				AlertDialog dialog = builder.create();
				// Showing is skipped while the activity is finishing, since a dialog needs a live
				// window.
				if ( mActivity != null && !mActivity.isFinishing())
					dialog.show();
			}
		});

		// Opens the chat screen. The name and pb_id come from the customer row, the number from
		// the favorite. With no customer row (the contact has left the phone book), the chat gets
		// the favorite's name and its pb_id as "dead_pb_id", as SpamListAdapterF does.
		mCustomerViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//LinearLayout의 Short touch
				//상담 대화방 Activity Launch
				Intent intent = new Intent(mContext, ChatContentsActivity.class);
				intent.putExtra("user_mibile_number", data.phone_number);
				if (data_o == null) {
					intent.putExtra("customer_name", data.name);
					// The favorite's pb_id is parsed as a decimal long here, so a non-numeric
					// value throws NumberFormatException.
					intent.putExtra("dead_pb_id", Long.parseLong(data.pb_id));
					intent.putExtra("pb_id", "0");
				} else {
					intent.putExtra("customer_name", data_o.name);
					intent.putExtra("pb_id", data_o.pb_id);
				}
				mActivity.startActivity(intent);
			}
		});

		// Delete mode hides only the menu button. The call button and the row click stay active.
		if ( isDeleteMode ){
			mCustomerViewHolder.btAddConseling.setVisibility(View.GONE);
		} else {
			mCustomerViewHolder.btAddConseling.setVisibility(View.VISIBLE);
		}
		
		if(CustomerApp.mbDebug) Logger.e(TAG,"[getView] finish ! ========");
		return convertView;
	}
	/**
	 * Starts a ThumbnailTask for this entry, passing the holder bound most recently.
	 */
	private void backgroudProcess(Customer2Data data, int nPosition){
		ThumbnailTask async = new ThumbnailTask(mContext, data, nPosition, mCustomerViewHolder);
		async.execute();
	}	
    /**
     * Deletes the favorite by its _id; the number is only logged. It then reloads the favorite
     * fragment and the customer (tab 2) and counseling (tab 1) tabs. The cast requires the host to
     * be a HomeActivity holding a PageSlidingTabStripFragment under its TAG.
     */
    private void  RemoveUser(String strPhnoeNumber,int _id){
    	if(CustomerApp.mbDebug) Logger.e(TAG,"[RemovFavoriteUser] strPhnoeNumber = "+strPhnoeNumber);

    	mDbOpenHelper.deleteCustomer2(_id);
    	mTSLF.adapterDataChanged();
		//refresh Customer and Counseling lists.
		HomeActivity homeActivity = (HomeActivity)mActivity;
		PageSlidingTabStripFragment myFragment = (PageSlidingTabStripFragment)homeActivity.getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG);
		PageSlidingTabStripFragment.MyPagerAdapter adapter = (PageSlidingTabStripFragment.MyPagerAdapter)myFragment.mViewPager.getAdapter();
		TabCustomerListFragment fragment =  (TabCustomerListFragment)adapter.getFragment(2);
		if ( fragment != null){
			// Clears any search keyword before reloading so the refreshed list is not filtered.
			fragment.SetSearchKeyword(null);
			fragment.adapterDataChanged();
		}
		
		TabCounselingListFragment fragment2 =  (TabCounselingListFragment)adapter.getFragment(1);
		if ( fragment2 != null){
			fragment2.SetSearchKeyword(null);
			fragment2.adapterDataChanged();
		}
    }
    
	/**
	 * Sends an analytics event when an Activity is present, records the calling-now flag in
	 * CommonPrefs before dialing, and then starts ACTION_CALL on a tel: URI. Placing the call
	 * directly needs the CALL_PHONE permission.
	 */
	private void sendCall(String number){
		if ( mActivity != null){
			Tracker t = ((CustomerApp)mActivity.getApplication()).getTracker(CustomerApp.TrackerName.APP_TRACKER);
			    t.send(new HitBuilders.EventBuilder()
		        .setCategory("Calling")
		        .setAction("on")
		        .setLabel("call_favorites")
		        .build());
		}
		CommonPrefs.SaveCallingNow(mContext, true);
		if( CustomerApp.mbDebug ) Logger.i(TAG, "[sendCall] number : "+number );
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:"+number));
		mActivity.startActivity(callIntent);
	}
	
	/**
	 * Splits the stored number stream into PhoneNumberInfo entries. With none found it shows the
	 * not-found message. Otherwise it lists "type : formatted number" entries. The dialog index
	 * matches phonelist because both are built in the same order. The dialed number is the raw
	 * entry passed through getOnlyNumberStringNew, not the formatted text shown.
	 */
	private void sendCallNew(String numberStream){
		final ArrayList<PhoneNumberInfo> phonelist = CommonUtil.getPhoneList(numberStream);
		if ( phonelist.size() == 0 ){
			number_not_found_message();
		} else {
			List<String> list = new ArrayList<String>();
			for ( int ix = 0; ix < phonelist.size(); ix++ ){
				PhoneNumberInfo pi = phonelist.get(ix);
				String ptype = CommonUtil.getPhoneType(mActivity,pi.phone_type,pi.label);
				list.add(ptype + " : " + getFormattedPhoneNumber(phonelist.get(ix).number));
			}

			final CharSequence[] cItems = list.toArray(new CharSequence[list.size()]);

			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(mActivity.getString(R.string.calling_title)); 
			builder.setItems(cItems, new DialogInterface.OnClickListener() { 
	 		    @Override 
	 		    public void onClick(DialogInterface dialog, int item) { 
	 		    	
	 		    	String calling_number = phonelist.get(item).number;
	 		    	String calling_n = CommonUtil.getOnlyNumberStringNew( calling_number);
	 		    	sendCall(calling_n);
	 		    }	
	 		});

			AlertDialog alert = builder.create();
			alert.show();

		}

	}
	

	/**
	 * Returns 0 for a null address or when the query gives no row; otherwise the first row's _id
	 * column. The finally block closes the cursor even if the query or read throws.
	 */
	public static long findThreadIdFromAddress(Context context, String address) {
	       long threadId = 0;
	       if (address == null) {
	           return threadId;
	       }
	       // To make a query parameter as "content://mms-sms/threadID?recipient=<addr>.
	       String THREAD_RECIPIENT_QUERY = "recipient";
	       Uri.Builder uriBuilder = THREAD_ID_CONTENT_URI.buildUpon();
	       uriBuilder.appendQueryParameter(THREAD_RECIPIENT_QUERY, address);
	       Cursor cursor = null;

	       try {
	           cursor = context.getContentResolver().query(uriBuilder.build(),
	                   new String[] { "_id" }, null, null, null);
	           if (cursor != null && cursor.moveToFirst()) {
	               threadId = cursor.getLong(0);
	           }

	       } finally {
	           if (cursor != null) {
	               cursor.close();
	           }
	       }
	       return threadId;
	   }
	
	
	private void sendSms_bad(String number){
		CustomerApp.isNeedUserLeave = true;
		if(CustomerApp.mbDebug) Logger.i(TAG, "[sendSms2] number : " + number);
		int req_thread_id = -1;
		
	    final String SMS_URI_ALL = "content://sms"; 
	    Uri mSmsinboxQueryUri = Uri.parse(SMS_URI_ALL); 

	    Cursor cursor1 = mContext.getContentResolver().query( 
	            mSmsinboxQueryUri, 
	            new String[] { "_id", "thread_id", "address", "person", "date", "body", "type" }, 
	            null, null, null); 
		String[] columns = new String[] { "_id", "thread_id", "address", "person", "date", "body", "type" };
	    
		if (cursor1.getCount() > 0) {  
		     while (cursor1.moveToNext()) { 
		    	int thread_id = cursor1.getInt(1);
		    	String address = cursor1.getString(cursor1.getColumnIndex(columns[2]));
		       if(CustomerApp.mbDebug) Logger.i(TAG, "[sendSms] address="+address);
		       
		       if(number.equals(address)){
		    	   if(CustomerApp.mbDebug) Logger.i(TAG, "[sendSms] found !!! address="+address);
		    	   break;
		       }
		     } 
		   } 
		req_thread_id = (int) findThreadIdFromAddress(mContext, number);
		if(CustomerApp.mbDebug) Logger.i(TAG, "[sendSms] req_thread_id="+req_thread_id);

		Intent defineIntent = new Intent(Intent.ACTION_VIEW);
		defineIntent.setData(Uri.parse("content://mms-sms/conversations/"+number));
		mActivity.startActivity(defineIntent);
	}
	
	/**
	 * Opens the messaging app through ACTION_SENDTO with an smsto: URI. Any exception, such as no
	 * app handling the intent, is caught and logged only in debug builds.
	 */
	private void sendSms(String number){
		CustomerApp.isNeedUserLeave = true;
		if(CustomerApp.mbDebug) Logger.i(TAG, "[sendSms] number : " + number);
		 try {
			 Uri uri = Uri.parse("smsto:" + number);
			 Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			 mActivity.startActivity(intent);        
		 } catch (Exception e) {
			 if(CustomerApp.mbDebug) Logger.e("DEVTAG", "Send SMS exception : " + e.toString());
		 }		
		
	}
	
	/**
	 * Follows the same pattern as sendCallNew: the stream is parsed, an empty result shows the
	 * not-found message, the chosen index maps into phonelist, and the selected number goes to
	 * sendSms.
	 */
	private void sendSmsNew(String numberStream){
		final ArrayList<PhoneNumberInfo> phonelist = CommonUtil.getPhoneList(numberStream);
		if ( phonelist.size() == 0 ){
			number_not_found_message();
		} else {
			List<String> list = new ArrayList<String>();
			for ( int ix = 0; ix < phonelist.size(); ix++ ){
				PhoneNumberInfo pi = phonelist.get(ix);
				String ptype = CommonUtil.getPhoneType(mActivity,pi.phone_type,pi.label);
				list.add(ptype + " : "+getFormattedPhoneNumber(phonelist.get(ix).number));
			}

			final CharSequence[] cItems = list.toArray(new CharSequence[list.size()]);

			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(mActivity.getString(R.string.sms_title)); 
			builder.setItems(cItems, new DialogInterface.OnClickListener() { 
	 		    @Override 
	 		    public void onClick(DialogInterface dialog, int item) { 
	 		    	
	 		    	String calling_number = phonelist.get(item).number;
	 		    	String calling_n = CommonUtil.getOnlyNumberStringNew( calling_number);
	 		    	sendSms(calling_n);
	 		    }	
	 		});

			AlertDialog alert = builder.create();
			alert.show();

		}

	}

	/**
	 * Opens a mail composer through ACTION_SENDTO with a mailto: URI. Exceptions are caught and
	 * logged only in debug builds.
	 */
	private void sendEmail(String email) {
		CustomerApp.isNeedUserLeave = true;
		if(CustomerApp.mbDebug) Logger.i(TAG, "[sendEmail] email : " + email);
		try {
			Uri uri = Uri.parse("mailto:" + email);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			mActivity.startActivity(intent);
		} catch (Exception e) {
			if(CustomerApp.mbDebug) Logger.e("DEVTAG", "Send email exception : " + e.toString());
		}
	}
	
	private void sendEmailNew(String emailStream){
		// A null stream shows the not-found message before any parsing. The menu passes null when
		// the favorite has no customer row.
		if ( emailStream == null ){
			email_not_found_message();
		} else {
			final ArrayList<EmailInfo> emaillist = CommonUtil.getEmailList(emailStream);
			if ( emaillist.size() == 0 ){
				email_not_found_message();
			} else {
				List<String> list = new ArrayList<String>();
				for ( int ix = 0; ix < emaillist.size(); ix++ ){
					EmailInfo pi = emaillist.get(ix);
					String ptype = CommonUtil.getEmailType(mActivity,pi.email_type,pi.label);
					// Entries display the raw address, and the dialog index selects the same
					// position in emaillist for sendEmail.
					list.add(ptype + " : "+emaillist.get(ix).email_data);
				}

				final CharSequence[] cItems = list.toArray(new CharSequence[list.size()]);

				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle(mActivity.getString(R.string.email_title)); 
				builder.setItems(cItems, new DialogInterface.OnClickListener() { 
		 		    @Override 
		 		    public void onClick(DialogInterface dialog, int item) { 
		 		    	
		 		    	String edata = emaillist.get(item).email_data;
		 		    	sendEmail(edata);
		 		    }	
		 		});

				AlertDialog alert = builder.create();
				alert.show();

			}
		}

	}
	
	private void viewFacebook(String strID, String strName) {
		//Facebook 보기 Activity 호출
		Intent intent = new Intent(mContext, ViewFacebookActivity.class);
		intent.putExtra("facebookID", strID);
		intent.putExtra("customer_name", strName);
		mActivity.startActivity(intent);
	}	

	/**
	 * Shows a single-button message built on the hosting activity; the button only dismisses it.
	 * number_not_found_message below follows the same pattern.
	 */
	void email_not_found_message(){
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		alert.setPositiveButton(R.string.setting_3g4gnetwork_yes, new DialogInterface.OnClickListener() { 
			@Override 
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss(); 
			} 
		}); 
		alert.setMessage(R.string.ctx_menu_email_not_found); 
		alert.show();
	};
	void number_not_found_message(){
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		alert.setPositiveButton(R.string.setting_3g4gnetwork_yes, new DialogInterface.OnClickListener() { 
			@Override 
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss(); 
			} 
		}); 
		alert.setMessage(R.string.ctx_menu_number_not_found); 
		alert.show();
	};
	
	/**
	 * Static, so it holds no reference to the adapter. doInBackground runs the phone-number-keyed
	 * lookups on a background thread. onPostExecute logs, in debug builds only, the holder's
	 * current position next to the position the task started for; these differ once the row view
	 * has been recycled.
	 */
	private static class ThumbnailTask extends AsyncTask<String, Void, Void> {
		DbOpenHelper mDbOpenHelper; 
		private Customer2Data mdata;
		private CustomerViewHolder mHolder;
		private int mPosition;
		private String mPhoneNumber;

		public ThumbnailTask(Context ctx, Customer2Data data, int nPosition, CustomerViewHolder holder) {
			if(CustomerApp.mbDebug) Logger.d(TAG, "[ThumbnailTask] ThumbnailTask() called  ");

			mDbOpenHelper =  DbOpenHelper.getInstance(ctx);
			mdata = data;
			mHolder = holder;
			mPosition = nPosition;
		}
		
		

		@Override
		protected Void doInBackground(String... params) {
			if(CustomerApp.mbDebug) Logger.d(TAG, "[ThumbnailTask] doInBackground() start ========  ");

			CallLogData callLogData = mDbOpenHelper.getCallLogFirst(mdata.phone_number, mdata.phone_number);
			CounselingData counselingData = mDbOpenHelper.getCounselByTel(mdata.phone_number, mdata.phone_number);
			CustomerData data_o = mDbOpenHelper.getCustomerByMobileNumber(mdata.phone_number);

			if(CustomerApp.mbDebug) Logger.d(TAG, "[ThumbnailTask] doInBackground() finish ========  ");

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			if(CustomerApp.mbDebug) Logger.d(TAG, "[ThumbnailTask] onPostExecute() start ========  : mHolder.position = "+mHolder.position +" mPosition="+mPosition);

			if(CustomerApp.mbDebug) Logger.d(TAG, "[ThumbnailTask] onPostExecute() finish ========  ");
		}
	}
	
	/**
	 * Caches the row's child views so that rebinding a recycled view skips the lookups. position
	 * is updated on every bind.
	 */
	class CustomerViewHolder{
		private int position;
		private TextView tvName;
		private TextView tvDate;
		private TextView tvCounseling;
		private TextView tvPhoneNumber;
		
		private Button btCall;
		private Button btAddConseling;
		private LinearLayout llItem;
	}

}
