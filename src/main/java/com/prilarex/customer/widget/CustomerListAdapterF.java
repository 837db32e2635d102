/*
 * Binds each customer in a list to a row that shows a status icon, the last call date or a
 * formatted phone number, and the latest counseling text. For each row, getView runs three
 * database lookups keyed by pb_id and then sets click handlers. One button picks a number to call,
 * a second opens a menu whose entries depend on the row's status record, and a tap on the row
 * opens the chat screen. Menu actions insert or delete status records through DbOpenHelper. They
 * then reload the owning fragment and sibling tabs, which they reach through HomeActivity's pager.
 * ThumbnailTask can fill a row holder from a background lookup keyed by mobile number.
 */
package com.prilarex.customer.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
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
import com.prilarex.customer.plugin.PluginSupport;
import com.prilarex.customer.ui.PageSlidingTabStripFragment;
import com.prilarex.customer.ui.TabCounselingListFragment;
import com.prilarex.customer.ui.TabCustomerListFragment;
import com.prilarex.customer.ui.TabFavoriteListFragment;
import com.prilarex.customer.ui.TabSpamListFragment;
import com.prilarex.customer.util.CommonUtil;
import com.prilarex.customer.util.Logger;
import com.prilarex.customer.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Custom Adapter Class
 * <p/>
 * 
 */
public class CustomerListAdapterF extends ArrayAdapter<CustomerData>
    {
        /**
         * Prefix for every Logger call here. ThumbnailTask is a static nested class, and it reads
         * this static constant for its own logs.
         */
        public static final String TAG = "[CustomerListAdapterF]";
        /**
         * Layout inflated for each new row in getView. The same ID is also handed to the
         * ArrayAdapter superclass.
         */
        private int mTextViewResourceId;
    	
        /**
         * Holder of the row being bound right now. getView reassigns it on every call, either to a
         * new holder or to the tag of the recycled view. The click listeners capture final locals
         * instead, so they never depend on this field.
         */
        private CustomerViewHolder mCustomerViewHolder;
        /**
         * Singleton helper fetched in the constructor. Every row lookup and every menu action
         * reads or writes through it.
         */
        private DbOpenHelper mDbOpenHelper;
        /**
         * Built from the application context and mDbOpenHelper. Only DialogRemove uses it, to
         * delete the contact with the given pb_id.
         */
        private PluginSupport   mPluginSupport;
        
        /**
         * Set in getView just before a new row is inflated.
         */
        private LayoutInflater mInflater;
	    /**
	     * List read by getCount and getView. It starts as the list passed to super, but
	     * setArrayData replaces only this field.
	     */
	    private ArrayList<CustomerData> mFileDataList;
	    /**
	     * Owning fragment. Its adapterDataChanged is called after each database change made from a
	     * menu, so its list reloads.
	     */
	    private TabCustomerListFragment mTCLF;
	    
	    /**
	     * Application context, used for inflation, string lookups, the telephony service and
	     * building intents. Dialogs and activity starts go through mActivity.
	     */
	    private Context         mContext = null;
	    /**
	     * Activity that hosts the dialogs and starts other screens. Block, hide, favorite and
	     * remove actions cast it to HomeActivity to reach the tab pager.
	     */
	    private Activity		mActivity;
	    
	    /**
	     * Counts getView calls. It is only written to debug logs.
	     */
	    private int mnCnt = 0;

		/**
		 * Shared libphonenumber instance, used for parsing and formatting numbers.
		 */
		private PhoneNumberUtil mphoneUtil = PhoneNumberUtil.getInstance();
		/**
		 * When true, getView hides the call and menu buttons on each row it binds. It starts false
		 * and changes only through setDeleteMode.
		 */
		private boolean isDeleteMode;
		
		/**
		 * Set each time a row's menu opens, from that row or from the database. Menu index 7 reads
		 * it, so it always holds the value from the menu opened most recently.
		 */
		private String mstrFacebookID=null;

	    /**
	     * @param parent		owning customer list fragment
	     * @param a				activity
	     * @param textViewResourceId	XML resource ID
	     * @param data			arraylist of customer data
	     * @param isDeleteMode	not applied here; use setDeleteMode
	     */
	    public CustomerListAdapterF(TabCustomerListFragment parent ,Activity a, int textViewResourceId,
	    		ArrayList<CustomerData> data, boolean isDeleteMode
	    		) 
	    {
	        // The superclass gets the application context rather than the Activity. Dialog code
	        // therefore uses mActivity.
	        super(a.getApplicationContext(), textViewResourceId, data);
	        
	        mTCLF = parent;
	        mContext = a.getApplicationContext();
	        
	    	mFileDataList 		= data;
	    	mTextViewResourceId 	= textViewResourceId;
	    	
	    	// Fetched once here and shared with PluginSupport on the next line, so both work
	    	// against the same helper instance.
	    	mDbOpenHelper 		= DbOpenHelper.getInstance(mContext);
	        mActivity = a;
	        mPluginSupport = new PluginSupport(mContext, mDbOpenHelper);
	    }
	    
	    /**
	     * Swaps the list that getCount and getView read. It triggers no refresh itself, so the
	     * list view shows the new rows only after something notifies it.
	     */
	    public void setArrayData(ArrayList<CustomerData> data)
	    {
	    	mFileDataList = data;
	    }
	    
	    /**
	     * Takes effect the next time each row is bound, because getView sets button visibility on
	     * every call.
	     */
	    public void setDeleteMode(boolean isDeleteMode)
	    {
	    	this.isDeleteMode = isDeleteMode;
	    }
		
	    /**
	     * Counts mFileDataList instead of the superclass's list, so the count follows whatever
	     * list setArrayData last set.
	     */
	    @Override
	    public int getCount() 
	    {
	        return mFileDataList.size();
	    }
	    
	    /**
	     * Formats a number for the pickers in sendCallNew and sendSmsNew. The network country ISO,
	     * upper-cased (for example "us" becomes "US"), is the default region. A number
	     * libphonenumber accepts as valid is formatted in its original grouping. A parsed but
	     * invalid number goes through the platform's PhoneNumberUtils.formatNumber. Input that
	     * fails to parse comes back unchanged.
	     */
	    public String getFormattedPhoneNumber(String strNumber)
	    {
	    	String phoneNumber = strNumber;
	    	String formattedNumber;
	    	
	        TelephonyManager tpMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String strlocale = tpMgr.getNetworkCountryIso();
        	String defaultCountry = strlocale.toUpperCase();
        	
        	try
			{
        		Phonenumber.PhoneNumber number = mphoneUtil.parseAndKeepRawInput(phoneNumber,defaultCountry);
				boolean isNumberValid = mphoneUtil.isValidNumber(number);
				if(isNumberValid)
				{
					// formatInOriginalFormat keeps the grouping of the raw input where it can,
					// which is why the number is parsed with parseAndKeepRawInput.
					formattedNumber = mphoneUtil.formatInOriginalFormat(number, defaultCountry);
				}
				else
				{
					formattedNumber = PhoneNumberUtils.formatNumber(phoneNumber);			        
				}
			}
			catch(NumberParseException e)
			{
				formattedNumber = strNumber;
			}
        	return formattedNumber;
	    }

	    /**
	     * Binds one row. It reuses a recycled view's holder, queries the call log, counseling and
	     * status tables by pb_id, chooses which icon and which text line to show, then re-attaches
	     * the three click listeners. The queries run on the calling thread for every bind, so a
	     * slow query slows scrolling.
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
		    if(CustomerApp.mbDebug)
		    	Logger.e(TAG,"[getView] start ! ======== position = " + position +"  mnCnt=" +mnCnt );
		    
	    	// Counts binds for the debug log only. Nothing else reads this value.
	    	mnCnt++;

        	// Final so the anonymous listeners below can capture this row's customer.
        	final CustomerData data = mFileDataList.get(position);
        	
            // Standard view recycling: a new row is inflated and its child views are looked up
            // once, and the holder is stored as the tag so later binds can skip findViewById.
            if (convertView == null) 
            {
                mInflater = LayoutInflater.from(mContext);
                // A null parent means the root layout parameters from the XML are not applied
                // against the list.
                convertView = mInflater.inflate(mTextViewResourceId,null);

                mCustomerViewHolder = new CustomerViewHolder();

                mCustomerViewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_list_name);
                mCustomerViewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_list_date);
                mCustomerViewHolder.tvCounseling = (TextView) convertView.findViewById(R.id.tv_list_counseling);
                mCustomerViewHolder.tvPhoneNumber = (TextView) convertView.findViewById(R.id.tv_list_phonenumber);
                
                mCustomerViewHolder.btCall = (Button)convertView.findViewById(R.id.bt_list_call);
                mCustomerViewHolder.btAddConseling = (Button)convertView.findViewById(R.id.bt_list_add_counseling);
                mCustomerViewHolder.llItem = (LinearLayout)convertView.findViewById(R.id.ll_customer_list_container);
                mCustomerViewHolder.ivBlock = (ImageView)convertView.findViewById(R.id.iv_block);
                mCustomerViewHolder.ivHide = (ImageView)convertView.findViewById(R.id.iv_hide);
                mCustomerViewHolder.ivFavorite = (ImageView)convertView.findViewById(R.id.iv_favorite);

                convertView.setTag(mCustomerViewHolder);
            } 
            else 
            {
                mCustomerViewHolder = (CustomerViewHolder)convertView.getTag();
            }
            
            // Records which position the view now shows, so code that finishes later can compare
            // against it.
            mCustomerViewHolder.position = position;
			String strUserType=null;

			CallLogData callLogData;
			CounselingData counselingData;
			final Customer2Data data2;

			// All three lookups use pb_id. ThumbnailTask instead looks up by mobile_number.
			callLogData = mDbOpenHelper.getCallLogFirstNew(data.pb_id);
			counselingData = mDbOpenHelper.getCounselByTelNew(data.pb_id);
			data2 = mDbOpenHelper.getCustomer2ByMobileNumberNew(data.pb_id);
			
            // Maps the status record's user_type, ignoring case. "b" shows the block icon, "u" the
            // hide icon and "f" the favorite icon. Any other value becomes "n" with no icon. With
            // no record at all, strUserType stays null and every icon is hidden. Each branch sets
            // all three icons because a recycled view may still show the previous row's icon.
            if( data2 != null)
            {
            	if(data2.user_type.equalsIgnoreCase("b")) 
            	{
            		strUserType = "b";
            		mCustomerViewHolder.ivBlock.setVisibility(View.VISIBLE);
            		mCustomerViewHolder.ivHide.setVisibility(View.GONE);
            		mCustomerViewHolder.ivFavorite.setVisibility(View.GONE);
            	}
            	else if(data2.user_type.equalsIgnoreCase("u")) 
            	{
            		strUserType = "u";
            		mCustomerViewHolder.ivBlock.setVisibility(View.GONE);
            		mCustomerViewHolder.ivHide.setVisibility(View.VISIBLE);
            		mCustomerViewHolder.ivFavorite.setVisibility(View.GONE);
            	}
				else if(data2.user_type.equalsIgnoreCase("f")) 
				{
		        		strUserType = "f";
		        		mCustomerViewHolder.ivHide.setVisibility(View.GONE);
		        		mCustomerViewHolder.ivBlock.setVisibility(View.GONE);
		        		mCustomerViewHolder.ivFavorite.setVisibility(View.VISIBLE);
				}
				else
            	{
					strUserType = "n";
	        		mCustomerViewHolder.ivHide.setVisibility(View.GONE);
	        		mCustomerViewHolder.ivBlock.setVisibility(View.GONE);
	        		mCustomerViewHolder.ivFavorite.setVisibility(View.GONE);
				}
            }
			else 
			{
        		mCustomerViewHolder.ivHide.setVisibility(View.GONE);
        		mCustomerViewHolder.ivBlock.setVisibility(View.GONE);
	    		mCustomerViewHolder.ivFavorite.setVisibility(View.GONE);
			}
			// Final copy so the menu listener can read this row's type. The menu chooser below
			// treats null and "n" differently.
			final String strUsserType2 = strUserType;

			mCustomerViewHolder.tvName.setText(data.name);
            // Selecting the view lets a marquee-ellipsized TextView scroll, if the layout declares
            // one.
            mCustomerViewHolder.tvName.setSelected(true);
            
            // The call date is shown only when a call log entry with a start date and a counseling
            // record both exist. Otherwise the phone number line is shown in its place.
            if( callLogData != null && !StringUtil.isNull(callLogData.start_date) &&
               counselingData != null)
            {
            	if(CustomerApp.mbDebug)
            		Logger.i(TAG, "[getView] callLogData.start_date "+callLogData.start_date);
            	if(CustomerApp.mbDebug)
            		Logger.i(TAG, "[getView] mCustomerViewHolder.tvDate is not null" );
            	
            	// Turns the stored 14-digit "yyyyMMddHHmmss" timestamp into a display pattern of
            	// year, month, day, AM/PM, hour and minute.
            	mCustomerViewHolder.tvDate.setText(CommonUtil.formattedDate(callLogData.start_date, "yyyyMMddHHmmss", "yyyy년M월d일 aa h시m분"));
            	mCustomerViewHolder.tvDate.setVisibility(View.VISIBLE);
            	mCustomerViewHolder.tvPhoneNumber.setVisibility(View.GONE);
            }else{
            	if(CustomerApp.mbDebug)
            		Logger.i(TAG, "[getView] callLogData is null" );
            	if(CustomerApp.mbDebug)
            		Logger.i(TAG, "[getView] mCustomerViewHolder.tvDate is null" );
            	
            	// Clears the date text so a recycled view doesn't keep the previous row's date.
            	mCustomerViewHolder.tvDate.setText("");
            	mCustomerViewHolder.tvPhoneNumber.setVisibility(View.VISIBLE);
            	// mobile_number can hold several numbers (sendCallNew splits it into a list), so
            	// only the first one is formatted for the row.
            	String firstNumber = StringUtil.findFirstNumber(data.mobile_number);
            	String phoneNumber = firstNumber;
            	String formattedNumber = null;
            	
                // The same formatting steps as getFormattedPhoneNumber, applied to the first
                // number. The SIM country is read only for the debug log; the network country is
                // the one used.
                TelephonyManager tpMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
                String strlocale = tpMgr.getNetworkCountryIso();
                if(CustomerApp.mbDebug)
                	Logger.i(TAG, "[getView] locale= "+strlocale);
                String strlocale2 = tpMgr.getSimCountryIso();
                if(CustomerApp.mbDebug)
                	Logger.i(TAG, "[getView] locale2= "+strlocale2);
            	String defaultCountry = strlocale.toUpperCase();
            	
            	try
				{
            		Phonenumber.PhoneNumber number = mphoneUtil.parseAndKeepRawInput(phoneNumber,defaultCountry);
					boolean isNumberValid = mphoneUtil.isValidNumber(number);
					if(isNumberValid)
					{
						formattedNumber = mphoneUtil.formatInOriginalFormat(number, defaultCountry);
					}
					else
					{
						formattedNumber = PhoneNumberUtils.formatNumber(firstNumber);			        
					}
				}
				catch(NumberParseException e)
				{
					formattedNumber = phoneNumber;
				}
            	
	            mCustomerViewHolder.tvPhoneNumber.setText(formattedNumber);
            }
            
            
            // The counseling line appears only when the record exists and its content is
            // non-empty. Otherwise the line is removed with GONE, so it takes no space.
            if(counselingData != null && !StringUtil.isNull(counselingData.content))
            {
            	if(CustomerApp.mbDebug)
            		Logger.i(TAG, "[getView] counselingData.content "+counselingData.content);
            	if(CustomerApp.mbDebug)
            		Logger.i(TAG, "[getView] mCustomerViewHolder.tvCounseling is not null" );

            	mCustomerViewHolder.tvCounseling.setText(counselingData.content);
                mCustomerViewHolder.tvCounseling.setVisibility(View.VISIBLE);
            }else{
            	if(CustomerApp.mbDebug)
            		Logger.i(TAG, "[getView] counselingData is null" );
            	if(CustomerApp.mbDebug)
            		Logger.i(TAG, "[getView] mCustomerViewHolder.tvCounseling is null" );
            	
            	mCustomerViewHolder.tvCounseling.setVisibility(View.GONE);
            }
            mCustomerViewHolder.tvCounseling.setSelected(true);

            // Listeners are set on every bind, so a recycled row acts on the customer it now shows
            // rather than on the one it was first inflated for.
            mCustomerViewHolder.btCall.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					if(CustomerApp.mbDebug)
						Logger.i(TAG,"send Call!!!");
					sendCallNew(data.mobile_number);

				}
			});
            
            // Builds four menus that differ in one entry each. The normal menu offers block, hide
            // and favorite. list2 swaps block for remove block, list3 swaps hide for remove hide,
            // and list4 swaps favorite for remove favorite. Positions are fixed, so the click
            // handler maps index 0 to edit, 1 to delete, 2 to block, 3 to hide, 4 to SMS, 5 to
            // email and 6 to favorite. Index 7 exists only when an ID is appended below.
            mCustomerViewHolder.btAddConseling.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					List<String> list = new ArrayList<String>();
	        		list.add(mContext.getString(R.string.ctx_menu_edit));
	        		list.add(mContext.getString(R.string.ctx_menu_delete_contact));
	        		list.add(mContext.getString(R.string.ctx_menu_block));
	        		list.add(mContext.getString(R.string.ctx_menu_hide));
	        		list.add(mContext.getString(R.string.ctx_menu_sendsms));
	        		list.add(mContext.getString(R.string.ctx_menu_sendemail));
	        		list.add(mContext.getString(R.string.ctx_menu_favarite));

	        		List<String> list2 = new ArrayList<String>();
	        		list2.add(mContext.getString(R.string.ctx_menu_edit));
	        		list2.add(mContext.getString(R.string.ctx_menu_delete_contact));
	        		list2.add(mContext.getString(R.string.ctx_menu_remove_block));
	        		list2.add(mContext.getString(R.string.ctx_menu_hide));
	        		list2.add(mContext.getString(R.string.ctx_menu_sendsms));
	        		list2.add(mContext.getString(R.string.ctx_menu_sendemail));
	        		list2.add(mContext.getString(R.string.ctx_menu_favarite));

	        		List<String> list3 = new ArrayList<String>();
	        		list3.add(mContext.getString(R.string.ctx_menu_edit));
	        		list3.add(mContext.getString(R.string.ctx_menu_delete_contact));
	        		list3.add(mContext.getString(R.string.ctx_menu_block));
	        		list3.add(mContext.getString(R.string.ctx_menu_remove_hide));
	        		list3.add(mContext.getString(R.string.ctx_menu_sendsms));
	        		list3.add(mContext.getString(R.string.ctx_menu_sendemail));
	        		list3.add(mContext.getString(R.string.ctx_menu_favarite));

	        		List<String> list4 = new ArrayList<String>();
	        		list4.add(mContext.getString(R.string.ctx_menu_edit));
	        		list4.add(mContext.getString(R.string.ctx_menu_delete_contact));
	        		list4.add(mContext.getString(R.string.ctx_menu_block));
	        		list4.add(mContext.getString(R.string.ctx_menu_hide));
	        		list4.add(mContext.getString(R.string.ctx_menu_sendsms));
	        		list4.add(mContext.getString(R.string.ctx_menu_sendemail));
	        		list4.add(mContext.getString(R.string.ctx_menu_remove_favarite));
	        		
					// Takes the ID from the row's data first. If that is empty, it falls back to a
					// database lookup by pb_id. When an ID is found, the view entry is appended at
					// index 7 to all four lists.
					if( data != null)
					{
						mstrFacebookID = data.strFaceBookID;
						if(mstrFacebookID.isEmpty())
						{
						    CustomerData data_o = mDbOpenHelper.getCustomerByMobileNumberNewID(String.valueOf(data.pb_id));
						    if(data_o != null)
						    	mstrFacebookID = data_o.strFaceBookID;
						}
						
						if( mstrFacebookID != null && !mstrFacebookID.isEmpty())
						{
    						if(CustomerApp.mbDebug)
    							Logger.i(TAG,"[mCustomerViewHolder.btAddConseling]mstrFacebookID="+mstrFacebookID);
							list.add(mContext.getString(R.string.ctx_menu_view_facebook));
							list2.add(mContext.getString(R.string.ctx_menu_view_facebook));
							list3.add(mContext.getString(R.string.ctx_menu_view_facebook));
							list4.add(mContext.getString(R.string.ctx_menu_view_facebook));
						}
					}
	        		CharSequence[] cItems = list.toArray(new CharSequence[list.size()]);
	        		CharSequence[] cItems2 = list2.toArray(new CharSequence[list2.size()]);
	        		CharSequence[] cItems3 = list3.toArray(new CharSequence[list3.size()]);
	        		CharSequence[] cItems4 = list4.toArray(new CharSequence[list4.size()]);

	        		// Chooses the menu and a flag from the row's type: null gives 0, "b" gives 1,
	        		// "u" gives 2, "f" gives 4, and "n" or any other value gives 3. Flags 0 and 3
	        		// both use the normal menu. For example, a user_type of "U" matches "u"
	        		// ignoring case, so the row gets the remove hide menu and flag 2.
	        		CharSequence[] pcItems;
	        		int nFlag;
	        		if( strUsserType2 == null)
	        		{
	        			pcItems = cItems;
	        			nFlag = 0;
		        		if(CustomerApp.mbDebug)
		        			Logger.e(TAG, "[getView][btAddConseling] menu = normal");
	        		}
	        		else if(strUsserType2.equalsIgnoreCase("b"))
	        		{
	        			pcItems = cItems2;
	        			nFlag = 1;
		        		if(CustomerApp.mbDebug)
		        			Logger.e(TAG, "[getView][btAddConseling] menu = Remove block");
	        		}
	        		else if(strUsserType2.equalsIgnoreCase("u"))
	        		{
	        			pcItems = cItems3;
	        			nFlag = 2;
		        		if(CustomerApp.mbDebug)
		        			Logger.e(TAG, "[getView][btAddConseling] menu = Remove Hide");
	        		}
	        		else if(strUsserType2.equalsIgnoreCase("f"))
	        		{
	        			pcItems = cItems4;
	        			nFlag = 4;
	        		}
	        		else
	        		{
	        			pcItems = cItems;
	        			nFlag = 3;
		        		if(CustomerApp.mbDebug)
		        			Logger.e(TAG, "[getView][btAddConseling] menu = favariate ");
	        		}
	        		final int nFlag2 = nFlag;
	        		
	                // The builder is given the Activity, not mContext, because a dialog needs an
	                // activity window.
	                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	                builder.setTitle(mActivity.getString(R.string.context_menu_title))
                    .setItems(pcItems, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int index) 
	                    {
	                    	if(index == 0)
	                    	{
	                    		// Opens the edit screen with the customer's fields. Request code
	                    		// 101 routes the result to the hosting activity's
	                    		// onActivityResult.
	                    		Intent intent = new Intent(mContext, RegisterCustomerActivity.class);
                    			intent.putExtra("_id", data._id);
                    			intent.putExtra("pb_id", data.pb_id);
                    			intent.putExtra("temp_id", data.temp_id);
                    			intent.putExtra("customer_id", data.customer_id);
                    			intent.putExtra("customer_name", data.name);
                    			intent.putExtra("company_name", data.company_name);
                    			intent.putExtra("company_code", data.company_code);
                    			intent.putExtra("call_number", data.mobile_number);
                    			// The "email" extra is filled from data.address. sendEmailNew also
                    			// treats that field as the email source.
                    			intent.putExtra("email", data.address);
                    			mActivity.startActivityForResult(intent, 101);
	                    	}
	                    	else if(index == 1)
	                    	{
	                    		
	                    		// Asks for confirmation before anything is deleted.
	                    		DialogRemove(data._id, data.pb_id);
	                    		
	                    	}
	                    	else if(index == 2)
	                    	{
	    	            		// When the row is already blocked (flag 1), this entry reads
	    	            		// remove block and deletes the status record, with a refresh.
	    	            		// Otherwise any existing status record is deleted first without a
	    	            		// refresh, and then a block record is inserted. AddBlock refreshes
	    	            		// the tabs once, after the new record is written.
	    	            		if(nFlag2 == 1)
			                		RemoveUser( data.mobile_number,
			                				data2._id, 1);
	    	            		else
	    	            		{
	    	            			if(data2!=null)
	    	            				RemoveUser( data.mobile_number,
			                				data2._id, 0);
	        	            		AddBlock( data.mobile_number, 
	        	            				data.office_number,
	    	            				    data.name,
	    	            				    data.pb_id);
	    	            		}
	                    	}
	                    	else if(index == 3)
	                    	{
	    	            		// Same toggle as index 2, but for hide: flag 2 removes the hide,
	    	            		// and any other flag replaces the current status with a hide
	    	            		// record.
	    	            		if(nFlag2 == 2)
			                		RemoveUser( data.mobile_number, 
			                				data2._id, 1);
	    	            		else
	    	            		{
		    	            		if(data2!=null)
	    	            				RemoveUser( data.mobile_number, 
			                				data2._id, 0);
	    	            			AddHide( data.mobile_number, 
	    		                				data.office_number,
	    		                					data.name,
	    		                					data.pb_id);
	    	            		}
	                    	}
	                    	else if(index == 4)
	                    	{
	            				sendSmsNew(data.mobile_number);
	                    	}
	                    	else if(index == 5)
	                    	{
	                    		sendEmailNew(data.address);
	                    		
	                    	}
	                    	else if(index == 6)
	                    	{
		                    	// Same toggle for favorite: flag 4 removes the favorite, and any
		                    	// other flag replaces the current status with a favorite record.
		                    	if(nFlag2 == 4)
			                		RemoveUser( data.mobile_number, 
				                				data2._id, 1);
	    	            		else
	    	            		{
	    	            			if(data2!=null)
	    	            				RemoveUser( data.mobile_number, 
			                				data2._id, 0);
	        	            		AddFavorite( data.mobile_number, 
	        	            				data.office_number,
	        	            				data.name,
	        	            				data.pb_id);
	    	            		}
	        	            		
	                    	}
	                    	else if(index == 7)
	                    	{
	                    		// Reads the field set when this menu was built, which holds the ID
	                    		// for this row.
	                    		viewFacebook( mstrFacebookID, data.name);
	                    	}
	                    	
	                    }
	                });

	                AlertDialog dialog = builder.create();	                
                
	                // The dialog is not shown if the activity is gone or finishing. Showing it
	                // then can fail with a bad window token.
	                if (mActivity != null && !mActivity.isFinishing())
                    {
		            	dialog.show();
                    }
					
				}
			});
            // A tap on the row body opens the chat screen. The receiving activity must read the
            // same extra keys, including "user_mibile_number" exactly as spelled.
            mCustomerViewHolder.llItem.setOnClickListener(new View.OnClickListener()
            {

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mContext, ChatContentsActivity.class);
					intent.putExtra("customer_name", data.name);
					intent.putExtra("user_mibile_number", data.mobile_number);
					intent.putExtra("pb_id", data.pb_id);
					
					mActivity.startActivity(intent);
					
				}});
            
            // Both branches set visibility because recycled rows keep whatever state they had
            // last.
            if(isDeleteMode)
            {
            	mCustomerViewHolder.btCall.setVisibility(View.GONE);
            	mCustomerViewHolder.btAddConseling.setVisibility(View.GONE);
            }
            else
            {
            	mCustomerViewHolder.btCall.setVisibility(View.VISIBLE);
            	mCustomerViewHolder.btAddConseling.setVisibility(View.VISIBLE);
            }
            
            if(CustomerApp.mbDebug)
            	Logger.e(TAG,"[getView] finish ! ========");
            
            
            return convertView;
        }
	    
	    /**
	     * Starts a ThumbnailTask for one row on AsyncTask's default executor. A
	     * RejectedExecutionException from that executor is caught and logged, so the row is simply
	     * left unfilled.
	     */
	    private void backgroudProcess(
	    		final CustomerData data,
	    		final int nPosition,
	    		final CustomerViewHolder viewHolder)
	    {
	    	try {
	    		ThumbnailTask async = new ThumbnailTask(mContext, data, nPosition, viewHolder);
                 async.execute();
             } catch (RejectedExecutionException e) {
                if(CustomerApp.mbDebug)
                	Logger.e(TAG, "[backgroudProcess] error : An error occurred. ");
                 e.printStackTrace();
             }

	    		
	    }

	    /**
	     * Static, so the task holds no reference to the adapter; it carries its own context, data
	     * and holder. doInBackground runs the three lookups by mobile_number off the UI thread.
	     * onPostExecute applies the results to the holder on the UI thread.
	     */
	    private static class ThumbnailTask extends AsyncTask<String, Void, Boolean> 
	    {
	    	private PhoneNumberUtil mphoneUtil = PhoneNumberUtil.getInstance();
	    	private int mnCnt = 0;
	    	DbOpenHelper mDbOpenHelper;
	    	 CallLogData mcallLogData;
	    	 CounselingData mcounselingData;
	    	 Customer2Data mdata2;
	    	private CustomerData mdata;
	        private CustomerViewHolder mHolder;
	        private String mPhoneNumber;
	        private int mPosition;
	        Context mContext;

	        public ThumbnailTask(Context ctx, 
	        		CustomerData data, 
	        		int nPosition,
	        		CustomerViewHolder holder) 
	        {
	        	mnCnt++;
	        	mDbOpenHelper 		= DbOpenHelper.getInstance(ctx);
	            mdata = data;
	            mHolder = holder;
	            mPosition = nPosition;
	        	mContext = ctx;
	        }
	        @Override
	        protected Boolean doInBackground(String... params) 
	        {
            	// The mobile number is passed for both arguments.
            	mcallLogData = mDbOpenHelper.getCallLogFirst(mdata.mobile_number, mdata.mobile_number);
            	mcounselingData = mDbOpenHelper.getCounselByTel(mdata.mobile_number, mdata.mobile_number);
            	mdata2 = mDbOpenHelper.getCustomer2ByMobileNumber(mdata.mobile_number);
	            
	    		return true;
	        }
	        @Override
	        protected void onPostExecute(Boolean bRet) 
	        {
	        	if(CustomerApp.mbDebug)
	        			Logger.d(TAG, "[ThumbnailTask] onPostExecute() start ========  : mHolder.position = "+mHolder.position
	        			+" mPosition="+mPosition
	        			+" mobile_number="+mdata.mobile_number
	        			+" name="+mdata.name);

	            if (mHolder.position == mPosition || bRet)
	            {
	            	mHolder.tvName.setText(mdata.name);
	                mHolder.tvName.setSelected(true);
	                
	                // Unlike getView, any user_type other than "b" or "u" shows the favorite icon
	                // here.
	                if( mdata2 != null)
	                {
	                	if(mdata2.user_type.equalsIgnoreCase("b")) 
                		{
	                		mHolder.ivBlock.setVisibility(View.VISIBLE);
	                		mHolder.ivHide.setVisibility(View.GONE);
		    	    		mHolder.ivFavorite.setVisibility(View.GONE);
	                	}
	                	else if(mdata2.user_type.equalsIgnoreCase("u")) 
                		{
	                		mHolder.ivBlock.setVisibility(View.GONE);
	                		mHolder.ivHide.setVisibility(View.VISIBLE);
		    	    		mHolder.ivFavorite.setVisibility(View.GONE);
	                	}
						else
		    			{
	                		mHolder.ivHide.setVisibility(View.GONE);
	                		mHolder.ivBlock.setVisibility(View.GONE);
	                		mHolder.ivFavorite.setVisibility(View.VISIBLE);
		    			}
	                }
					else 
		    		{
                		mHolder.ivHide.setVisibility(View.GONE);
                		mHolder.ivBlock.setVisibility(View.GONE);
                		mHolder.ivFavorite.setVisibility(View.GONE);
		    		}

	                // Here the date depends only on the call log. A counseling record is not
	                // required, and the date view is removed with GONE when there is no call log.
	                if( mcallLogData != null && !StringUtil.isNull(mcallLogData.start_date))
	                {
	                	if(CustomerApp.mbDebug)
	                		Logger.d(TAG, "[ThumbnailTask] callLogData.start_date "+mcallLogData.start_date);
	                	if(CustomerApp.mbDebug)
	                		Logger.d(TAG, "[ThumbnailTask] mCustomerViewHolder.tvDate is not null" );
	                	
	                	mHolder.tvDate.setText(CommonUtil.formattedDate(mcallLogData.start_date, "yyyyMMddHHmmss", "yyyy년M월d일 aa h시m분"));
	                	mHolder.tvDate.setVisibility(View.VISIBLE);
	                	mHolder.tvPhoneNumber.setVisibility(View.GONE);
	                }else{
	                	if(CustomerApp.mbDebug)
	                		Logger.d(TAG, "[ThumbnailTask] callLogData is null" );
	                	if(CustomerApp.mbDebug)
	                		Logger.d(TAG, "[ThumbnailTask] mCustomerViewHolder.tvDate is null" );
	                	
	                	mHolder.tvDate.setText("");
	                	mHolder.tvDate.setVisibility(View.GONE);
	                	mHolder.tvPhoneNumber.setVisibility(View.VISIBLE);

	                	// Formats the whole mobile_number string, while getView formats only the
	                	// first number found in it.
	                	String phoneNumber = mdata.mobile_number;
		            	String formattedNumber = null;
		              	
		                TelephonyManager tpMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		                String strlocale = tpMgr.getNetworkCountryIso();
		                
		            	String defaultCountry = strlocale.toUpperCase();
		            	
		            	try
						{
		            		Phonenumber.PhoneNumber number = mphoneUtil.parseAndKeepRawInput(phoneNumber,defaultCountry);
							boolean isNumberValid = mphoneUtil.isValidNumber(number);
							if(isNumberValid)
							{
								formattedNumber = mphoneUtil.formatInOriginalFormat(number, defaultCountry);
							}
							else
							{
								formattedNumber = PhoneNumberUtils.formatNumber(mdata.mobile_number);			        
							}
						}
						catch(NumberParseException e)
						{
							formattedNumber = phoneNumber;
						}
		            	if(CustomerApp.mbDebug)
		            		Logger.i(TAG, "[ThumbnailTask] formattedNumber="+formattedNumber);
	                	
		                mHolder.tvPhoneNumber.setText(formattedNumber);
	                }
	                // Same rule as getView: the counseling line appears only when there is
	                // non-empty content.
	                if(mcounselingData != null && !StringUtil.isNull(mcounselingData.content))
	                {
	                	mHolder.tvCounseling.setText(mcounselingData.content);
	                	mHolder.tvCounseling.setVisibility(View.VISIBLE);
	                }else{
	                	mHolder.tvCounseling.setVisibility(View.GONE);
	                }
	                mHolder.tvCounseling.setSelected(true);
	                
	                int i = mHolder.position;
	                
	                if(CustomerApp.mbDebug)
	                	Logger.d(TAG, "[ThumbnailTask] onPostExecute() finish ========  : mHolder.position = "+mHolder.position
	                			+" mPosition="+mPosition
	                			+" mobile_number="+mdata.mobile_number
	                			+" name="+mdata.name);
	                
	            }
	        }
	    }
	    
	    /**
	     * Inner holder stored as the tag of each row view. position is rewritten on every bind,
	     * and the other fields are set once when the row is inflated.
	     */
	    class CustomerViewHolder
	    {
	        /**
	         * Position last bound to this view.
	         */
	        private int     position;
            private LinearLayout llItem;
	    	private TextView tvName;
	    	private TextView tvCounseling;
	        private TextView tvDate;
	        private TextView tvPhoneNumber;
	        private Button btCall;
	        private Button btAddConseling;
	        private ImageView ivBlock;
	        private ImageView ivHide;
	        private ImageView ivFavorite;
	    }
	    
	    /**
	     * Confirms, then deletes the customer in three steps. The status records are deleted by
	     * pb_id, the customer row by _id, and the contact through the plugin. pb_id must parse as
	     * a decimal long, or Long.parseLong throws NumberFormatException before anything is
	     * deleted.
	     */
	    private void DialogRemove(final int data_id,
				final String data_pb_id)
		{
	    	final int nid = data_id;
	    	final String strpbid = data_pb_id;
		    AlertDialog.Builder alt_bld = new AlertDialog.Builder(mActivity);

	    	alt_bld.setTitle(mActivity.getString(R.string.remove_user_title))
			.setMessage(mActivity.getString(R.string.remove_user_msg))
			.setCancelable(false)
			.setPositiveButton(mActivity.getString(R.string.calling_yes),
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// RemoveUserNew already reloads the tabs. The reload on the last line runs
					// again after the customer and contact are gone, so the list reflects all
					// three deletions.
					RemoveUserNew(Long.parseLong(strpbid));
					mDbOpenHelper.deleteCustomer(nid);
					mPluginSupport.deleteContacts(strpbid);
					mTCLF.adapterDataChanged();
				}
				})
			.setNegativeButton(mActivity.getString(R.string.calling_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			
			AlertDialog alert = alt_bld.create();
			/// Title for AlertDialog
			alert.setTitle(mActivity.getString(R.string.remove_user_title));
			/// Icon for AlertDialog
			alert.setIcon(R.drawable.icon);
			alert.show();
		}
		
		/**
		 * Writes a status record of type "b" for the number. A name equal to "unKnown", ignoring
		 * case (so "UNKNOWN" too), is stored as null. Any other name is kept as given. It then
		 * reloads this list and the other tabs that show status.
		 */
		private void AddBlock(final String strPhnoeNumber, 
			final String strOfficeNumber,
			final String strName,
			final String pb_id )
		{
			Customer2Data data = new Customer2Data();
			
			if(CustomerApp.mbDebug)
				Logger.e("[CustomerListAdapterF]", "[AddBlock] strPhnoeNumber = "+strPhnoeNumber);
			data.pb_id		= pb_id;
			data.phone_number 		= strPhnoeNumber;
			data.office_number		= strOfficeNumber;
			data.user_type = "b";
			data.update_date 		= CommonUtil.getCurrentDateWithSec();
			data.memo 			= null;
			data.name           = (strName != null && strName.equalsIgnoreCase("unKnown")==true)?null:strName;
			mDbOpenHelper.insertCustomer2(data);
			
			mTCLF.adapterDataChanged();
			
			// Assumes the host is HomeActivity and that the pager fragment is registered under its
			// TAG. Pages are reached by adapter index: 4 and 3 are cast to TabSpamListFragment and
			// 1 to TabCounselingListFragment. A page the adapter returns as null is skipped.
			HomeActivity a = (HomeActivity)mActivity;
			PageSlidingTabStripFragment myFragment = (PageSlidingTabStripFragment)a.getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG);
			PageSlidingTabStripFragment.MyPagerAdapter adapter = (PageSlidingTabStripFragment.MyPagerAdapter)myFragment.mViewPager.getAdapter();
	        TabSpamListFragment  TabSpamListFragment = (TabSpamListFragment)adapter.getFragment(4);
	        if(TabSpamListFragment != null)
	        {
	        	// Resets the tab's search keyword to null before it reloads.
	        	TabSpamListFragment.SetSearchKeyword(null);
	        	TabSpamListFragment.adapterDataChanged();
	        }
	        TabCounselingListFragment TabCounselingListFragment = (TabCounselingListFragment)adapter.getFragment(1);
	        if(TabCounselingListFragment != null)
	          {
	          	TabCounselingListFragment.SetSearchKeyword(null);
	          	TabCounselingListFragment.adapterDataChanged();
	          }
	        TabSpamListFragment  = (TabSpamListFragment)adapter.getFragment(3);
	        if(TabSpamListFragment != null)
	        {
	        	TabSpamListFragment.SetSearchKeyword(null);
	        	TabSpamListFragment.adapterDataChanged();
	        }

		}
		
		/**
		 * Same steps as AddBlock, but the record type is "u" (hide). It reloads the same tabs, at
		 * indices 4, 1 and 3.
		 */
		private void AddHide(final String strPhnoeNumber, 
			final String strOfficeNumber,
			final String strName,
			final String pb_id )
		{
			Customer2Data data = new Customer2Data();
			
			if(CustomerApp.mbDebug)
				Logger.e("[CustomerListAdapterF]", "[AddHide] strPhnoeNumber = "+strPhnoeNumber);
			data.pb_id		= pb_id;
			data.phone_number 		= strPhnoeNumber;
			data.office_number		= strOfficeNumber;
			data.user_type = "u";
			data.update_date 		= CommonUtil.getCurrentDateWithSec();
			data.memo 			= null;
			data.name               = (strName != null && strName.equalsIgnoreCase("unKnown")==true)?null:strName;
			mDbOpenHelper.insertCustomer2(data);
			
			mTCLF.adapterDataChanged();
			
			HomeActivity a = (HomeActivity)mActivity;
			PageSlidingTabStripFragment myFragment = (PageSlidingTabStripFragment)a.getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG);
			PageSlidingTabStripFragment.MyPagerAdapter adapter = (PageSlidingTabStripFragment.MyPagerAdapter)myFragment.mViewPager.getAdapter();
	        TabSpamListFragment  TabSpamListFragment = (TabSpamListFragment)adapter.getFragment(4);
	        if(TabSpamListFragment != null)
	        {
	        	TabSpamListFragment.SetSearchKeyword(null);
	        	TabSpamListFragment.adapterDataChanged();
	        }
	        TabCounselingListFragment TabCounselingListFragment = (TabCounselingListFragment)adapter.getFragment(1);
	        if(TabCounselingListFragment != null)
	          {
	          	TabCounselingListFragment.SetSearchKeyword(null);
	          	TabCounselingListFragment.adapterDataChanged();
	          }
	        TabSpamListFragment  = (TabSpamListFragment)adapter.getFragment(3);
	        if(TabSpamListFragment != null)
	        {
	        	TabSpamListFragment.SetSearchKeyword(null);
	        	TabSpamListFragment.adapterDataChanged();
	        }
		}
		
		/**
		 * Writes a record of type "f". Unlike AddBlock and AddHide, the name is stored exactly as
		 * given, with no "unKnown" mapping. It reloads the favorite tab (index 0) and the
		 * counseling tab (index 1).
		 */
		private void AddFavorite(final String strPhnoeNumber, 
			final String strOfficeNumber,
			final String strName,
			final String pbid )
		{
			Customer2Data data = new Customer2Data();
			
			if(CustomerApp.mbDebug)
				Logger.e("[CustomerListAdapterF]", "[AddFavorite] strPhnoeNumber = "+strPhnoeNumber);
			data.pb_id = pbid;
			data.phone_number 		= strPhnoeNumber;
			data.office_number		= strOfficeNumber;
			data.user_type = "f";
			data.update_date 		= CommonUtil.getCurrentDateWithSec();
			data.memo 			= null;
			data.name               = strName;
			mDbOpenHelper.insertCustomer2(data);
			
			mTCLF.adapterDataChanged();
			
			HomeActivity a = (HomeActivity)mActivity;
			PageSlidingTabStripFragment myFragment = (PageSlidingTabStripFragment)a.getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG);
			PageSlidingTabStripFragment.MyPagerAdapter adapter = (PageSlidingTabStripFragment.MyPagerAdapter)myFragment.mViewPager.getAdapter();
	        TabFavoriteListFragment  talf = (TabFavoriteListFragment)adapter.getFragment(0);
	        if(talf != null)
	        {
	        	talf.SetSearchKeyword(null);
	        	talf.adapterDataChanged();
	        }
	        
	        TabCounselingListFragment TabCounselingListFragment = (TabCounselingListFragment)adapter.getFragment(1);
	        if(TabCounselingListFragment != null)
	          {
	          	TabCounselingListFragment.SetSearchKeyword(null);
	          	TabCounselingListFragment.adapterDataChanged();
	          }
		}
		
		/**
		 * Always deletes the status record by its _id. Only flag 1 reloads any lists. Flag 0 is
		 * used just before an Add call replaces the status, which leaves the single reload to that
		 * Add call.
		 */
		private void RemoveUser(final String strPhnoeNumber, 
			final int _id, int nFlag)
		{
			if(CustomerApp.mbDebug)
				Logger.e("[CustomerListAdapterF]", "[RemoveHideUser] strPhnoeNumber = "+strPhnoeNumber);
			mDbOpenHelper.deleteCustomer2(_id);
			if(nFlag == 1)
			{
				mTCLF.adapterDataChanged();
					
				HomeActivity a = (HomeActivity)mActivity;
				PageSlidingTabStripFragment myFragment = (PageSlidingTabStripFragment)a.getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG);
				
				PageSlidingTabStripFragment.MyPagerAdapter adapter = (PageSlidingTabStripFragment.MyPagerAdapter)myFragment.mViewPager.getAdapter();
		        TabFavoriteListFragment  talf = (TabFavoriteListFragment)adapter.getFragment(0);
		        if(talf != null)
		        {
		        	talf.SetSearchKeyword(null);
		        	talf.adapterDataChanged();
		        }
		        TabCounselingListFragment TabCounselingListFragment = (TabCounselingListFragment)adapter.getFragment(1);
		        if(TabCounselingListFragment != null)
		          {
		          	TabCounselingListFragment.SetSearchKeyword(null);
		          	TabCounselingListFragment.adapterDataChanged();
		          }
		        TabSpamListFragment  TabSpamListFragment = (TabSpamListFragment)adapter.getFragment(3);
		        if(TabSpamListFragment != null)
		        {
		        	TabSpamListFragment.SetSearchKeyword(null);
		        	TabSpamListFragment.adapterDataChanged();
		        }
			}	
		}
		/**
		 * Deletes the status records by pb_id, then reloads this list, the favorite tab (index 0)
		 * and the counseling tab (index 1).
		 */
		private void RemoveUserNew(long pbid)
				{
			if(CustomerApp.mbDebug)
				Logger.e("[CustomerListAdapterF]", "[RemoveUserNew] pbid = "+pbid);
			mDbOpenHelper.deleteCustomer2New(pbid);
	
			mTCLF.adapterDataChanged();
		
			HomeActivity a = (HomeActivity)mActivity;
			PageSlidingTabStripFragment myFragment = (PageSlidingTabStripFragment)a.getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG);
			
			PageSlidingTabStripFragment.MyPagerAdapter adapter = (PageSlidingTabStripFragment.MyPagerAdapter)myFragment.mViewPager.getAdapter();
			TabFavoriteListFragment  talf = (TabFavoriteListFragment)adapter.getFragment(0);
			if(talf != null)
			{
	        	talf.SetSearchKeyword(null);
	        	talf.adapterDataChanged();
			}
	        TabCounselingListFragment TabCounselingListFragment = (TabCounselingListFragment)adapter.getFragment(1);
	        if(TabCounselingListFragment != null)
	          {
	          	TabCounselingListFragment.SetSearchKeyword(null);
	          	TabCounselingListFragment.adapterDataChanged();
	          }
		}
	    /**
	     * When an activity is present, sends an analytics event (Calling / on / call_contacts)
	     * through the app's shared tracker. It then saves the calling-now preference as true,
	     * before the dial starts. ACTION_CALL dials directly instead of opening the dialer, which
	     * needs the CALL_PHONE permission.
	     */
	    private void sendCall(String number)
	    {
	    	if( mActivity != null)
	    	{
				// Obtain the shared Tracker instance.
				CustomerApp application = (CustomerApp) mActivity.getApplication();
				Tracker t = application.getTracker(CustomerApp.TrackerName.APP_TRACKER);
				// Build and send an Event.
				t.send(new HitBuilders.EventBuilder().setCategory("Calling").setAction("on").setLabel("call_contacts").build());
	    	}
	    	
    		CommonPrefs.SaveCallingNow( mContext, true);

    		if(CustomerApp.mbDebug)
	    		Logger.i(TAG, "[sendCall] number : "+number);

	    	Intent callIntent = new Intent(Intent.ACTION_CALL);
	    	callIntent.setData(Uri.parse("tel:"+number));
	    	mActivity.startActivity(callIntent);
	    }
	    /**
	     * Splits the stored number stream into entries and labels each one as "type : formatted
	     * number". The tapped index maps straight back to phonelist because the labels were built
	     * in the same order. The raw number, reduced by getOnlyNumberStringNew, is what gets
	     * dialed. If the stream yields no entries, a not-found message is shown instead.
	     */
	    private void sendCallNew(String numberStream) {
	        final ArrayList<PhoneNumberInfo> phonelist = CommonUtil.getPhoneList(numberStream);	
	        
	        if( phonelist.size() != 0)
	        {
	    		List<String> list = new ArrayList<String>();
	    		for(int ix = 0; ix < phonelist.size(); ix++)
	    		{
	    			PhoneNumberInfo pi = (PhoneNumberInfo)phonelist.get(ix);
	                String ptype = CommonUtil.getPhoneType(mActivity, pi.phone_type, pi.label);
	                list.add(ptype+" : "+getFormattedPhoneNumber(phonelist.get(ix).number));
	    		}
	    		
	    		CharSequence[] cItems = list.toArray(new CharSequence[list.size()]);

	    		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	            builder.setTitle(mActivity.getString(R.string.calling_title));

	            builder.setItems(cItems, new DialogInterface.OnClickListener()
	                {
	                    @Override
	                    public void onClick(DialogInterface dialog, int item) 
	                    {
	                    		
	                    	String calling_number = phonelist.get(item).number;

	                    	String calling_n = CommonUtil.getOnlyNumberStringNew( calling_number);

        		    		sendCall(calling_n);	                            	
	                    }
	                });

	            AlertDialog alert = builder.create();	                
            	alert.show();
	        }
	        else
	        {
	        	number_not_found_message();
	        }
	        
	    }	    
	    
	    /**
	     * Sets CustomerApp.isNeedUserLeave before leaving for the messaging app. Any exception
	     * from starting the activity, such as no app handling smsto:, is caught and logged only in
	     * debug.
	     */
	    private void sendSms(String number)
	    {
	    	CustomerApp.isNeedUserLeave = true;
	    	
	    	if(CustomerApp.mbDebug)
	    		Logger.i(TAG, "[sendSms] number : "+number);
	    	try {
				Uri uri = Uri.parse("smsto:"+number);
				Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
                mActivity.startActivity(intent);
			} catch (Exception e) {
				if(CustomerApp.mbDebug)
					Logger.e("YKLEE", "Send SMS exception : "+e.toString());
			}
	    	
	    	
	    }
	    /**
	     * Same picker flow as sendCallNew, with the SMS title. The chosen number is reduced to
	     * digits and passed to sendSms.
	     */
	    private void sendSmsNew(String numberStream)
	    {
	        final ArrayList<PhoneNumberInfo> phonelist = CommonUtil.getPhoneList(numberStream);

	        if( phonelist.size() != 0)
	        {
	    		List<String> list = new ArrayList<String>();
	    		for(int ix = 0; ix < phonelist.size(); ix++)
	    		{
                    PhoneNumberInfo pi = (PhoneNumberInfo)phonelist.get(ix);
                    String ptype = CommonUtil.getPhoneType(mActivity, pi.phone_type, pi.label);
                    list.add(ptype+" : "+getFormattedPhoneNumber(phonelist.get(ix).number));
	    		}
	            
	    		CharSequence[] cItems = list.toArray(new CharSequence[list.size()]);

	    		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	            builder.setTitle(mActivity.getString(R.string.sms_title));

	            builder.setItems(cItems, new DialogInterface.OnClickListener()
	                {
	                    @Override
	                    public void onClick(DialogInterface dialog, int item) 
	                    {
	                    	String calling_number = phonelist.get(item).number;

	                    	String calling_n = CommonUtil.getOnlyNumberStringNew( calling_number);
        		    		sendSms(calling_n);
        		    		
	                    }
	                });

	            AlertDialog alert = builder.create();	                
	            alert.show();
	        }
	        else
	        {
	        	number_not_found_message();
	        }
	    }
	    
	    private void sendEmail(String email)
	    {
	    	CustomerApp.isNeedUserLeave = true;
	    	
	    	if(CustomerApp.mbDebug)
	    		Logger.i(TAG, "[sendEmail] email : "+email);
	    	// As in sendSms, a failure to start the mail activity is caught.
	    	try {
	    		Uri uri = Uri.parse("mailto:" + email);
	    		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
	    		mActivity.startActivity(intent);
	    	} catch (Exception e) {
	    		if(CustomerApp.mbDebug)
	    			Logger.e("YKLEE", "Send email exception : "+e.toString());
	    	}
	    }
	    /**
	     * Splits the address stream into email entries and labels each as "type : address", with
	     * the address unformatted. The tapped index maps back to emaillist. An empty list shows
	     * the email-not-found message.
	     */
	    private void sendEmailNew(String emailStream)
	    {
	        final ArrayList<EmailInfo> emaillist = CommonUtil.getEmailList(emailStream);

	        if( emaillist.size() != 0)
	        {
	    		List<String> list = new ArrayList<String>();
	    		for(int ix = 0; ix < emaillist.size(); ix++)
	    		{
                    EmailInfo pi = (EmailInfo)emaillist.get(ix);
                    String ptype = CommonUtil.getEmailType(mActivity, pi.email_type, pi.label);
                    list.add(ptype+" : "+emaillist.get(ix).email_data);
	    		}
	            
	    		CharSequence[] cItems = list.toArray(new CharSequence[list.size()]);

	    		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	            builder.setTitle(mActivity.getString(R.string.email_title));

	            builder.setItems(cItems, new DialogInterface.OnClickListener()
	                {
	                    @Override
	                    public void onClick(DialogInterface dialog, int item) 
	                    {
	                    		
	                        String edata = emaillist.get(item).email_data;

	                        sendEmail(edata);
	                    }
	                });

	            AlertDialog alert = builder.create();	                
	            alert.show();
	        }
	        else
	        {
	        	email_not_found_message();
	        }
	    }	    
	    /**
	     * Opens the profile viewer with the ID and the customer name as extras.
	     */
	    private void viewFacebook( String strID, String strName)
	    {
	    	Intent intent = new Intent(mContext, ViewFacebookActivity.class);
			intent.putExtra("facebookID", strID);
			intent.putExtra("customer_name", strName);

			mActivity.startActivity(intent);	    	
	    	
	    }

		
	    /**
	     * One-button notice with the yes label, whose handler only dismisses it. sendEmailNew
	     * shows it when no address is found.
	     */
	    void email_not_found_message() 
	    {
			AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
			
			alert.setPositiveButton(R.string.setting_3g4gnetwork_yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alert.setMessage(R.string.ctx_menu_email_not_found);
			alert.show();
		}

	    
	    /**
	     * Same notice with the number-not-found text. sendCallNew and sendSmsNew show it when the
	     * stream has no numbers.
	     */
	    void number_not_found_message() 
	    {
			AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
			
			alert.setPositiveButton(R.string.setting_3g4gnetwork_yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alert.setMessage(R.string.ctx_menu_number_not_found);
			alert.show();
		}

	    
}
