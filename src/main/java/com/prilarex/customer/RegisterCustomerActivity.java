/*
 * Shows one customer's details and lets the user view, edit, save or create them, linking the
 * app's own customer tables (through DbOpenHelper) with the Android contacts provider. onCreate
 * binds the views, then onInit reads the launch intent and picks one of three paths: show a stored
 * customer read-only, open an empty editable form, or hand a caller with no contact (pb_id "0") to
 * the system new-contact screen. setAdpater then fills the phone, e-mail and company lists and the
 * form from the fields onInit set. Results from the contacts screens come back through
 * onActivityResult, which reloads the contact (adapterDataChanged) or takes over a newly created
 * one (updateAll). Saving goes through RegisterCustomer, reached from the action-mode close, the
 * done button and the register button, and the flags mbUserDeleted and mbUserCreated steer what it
 * writes.
 */
package com.prilarex.customer;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.data.ContactData;
import com.prilarex.customer.data.CustomerData;
import com.prilarex.customer.data.EmailInfo;
import com.prilarex.customer.data.OrganizationInfo;
import com.prilarex.customer.data.PhoneNumberInfo;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.facebook.FriendPickerSampleActivity;
import com.prilarex.customer.plugin.PluginSupport;
import com.prilarex.customer.util.CommonUtil;
import com.prilarex.customer.util.Logger;
import com.prilarex.customer.util.StringUtil;
import com.prilarex.customer.widget.EmailListAdapter;
import com.prilarex.customer.widget.PhoneListAdapter;

import java.util.ArrayList;

public class RegisterCustomerActivity extends SherlockActivity {
	/**
	 * Form fields are filled by setData and read back by RegisterCustomer and delfacebookID.
	 * setEditMode switches whether they accept input.
	 */
	private EditText etName;
	private EditText etCompany;
	private EditText etCompanyNumber;
	private EditText etMobile;
	private EditText etAddress;
	private EditText etMemo;
	private EditText etFaceBookID;
	private EditText etTwitterID;
	private Button btFB_find_friend;
	private Button btCanel;
	private Button btReg;
	private Button btDelFacebookID;

	/**
	 * setAdpater scrolls this container to the top, and the memo touch listener stops it from
	 * taking drags that start inside the memo field.
	 */
	private ScrollView svMain;

	/**
	 * Record shown on screen. It is an empty customer with pb_id "0", a stored row loaded by _id,
	 * or a bare CustomerData on the new-contact path. Its name, numbers, memo and company_name are
	 * overwritten whenever the lists are rebuilt.
	 */
	private CustomerData mCustomerData;
	private DbOpenHelper mDbOpenHelper;

	private ListView lvPhoneList;
	private ListView lvEmailList;
	private PhoneListAdapter mPhoneListAdapter;
	private EmailListAdapter mEmailListAdapter;

	/**
	 * These lists are rebuilt from strings in setAdpater and adapterDataChanged. The phone and
	 * e-mail lists back the two list views; the organization list has no view and only supplies
	 * company_name from its first entry.
	 */
	private ArrayList<PhoneNumberInfo> mPhonelist = new ArrayList<PhoneNumberInfo>();
	private ArrayList<EmailInfo> mEmaillist = new ArrayList<EmailInfo>();
	private ArrayList<OrganizationInfo> mOrganizationList = new ArrayList<OrganizationInfo>();

	/**
	 * _id of the stored customer row from the launch intent, or -1 when none was given. It is
	 * passed on to CounselingListActivity.
	 */
	private int mId;
	/**
	 * Set by onInit: false when an _id extra was given, so a stored customer opens read-only, and
	 * true for the add form.
	 */
	private boolean isEdit;

	private String mName;
	private String mMobileNumber;
	private String mEmail;
	private String mOfficeNumber;
	private String mNote;
	private String mCompany;
	/**
	 * Phone book contact id, kept as a string; "0" stands for a caller with no contact. updateAll
	 * resets it to "0" and replaces it with the new contact's id if it finds one. The action-mode
	 * item opens the contact editor for this id.
	 */
	private String mPbid;
	private PluginSupport mPluginSupport;

	/**
	 * Starts as the number from the launch intent. After adapterDataChanged or updateAll it holds
	 * the contact's mobile_number string instead, which setAdpater hands to
	 * CommonUtil.getPhoneList.
	 */
	private String mIncomingNumber;
	/**
	 * Name and mobile number as first loaded. RegisterCustomer compares the edited values against
	 * them to decide whether related counseling and customer2 rows need the new name or number.
	 */
	private String mPrevMobileNumber;
	private String mPrevName;
	
	private LinearLayout llBottomContainer;
	private ImageView ivCallBtn;
	private ImageView ivMsgBtn;
	private ImageView ivEmailBtn;
	private ImageView ivCounselListBtn;
	private ImageView ivEidtBtn;
	
	private LinearLayout ll_company_title;
	private LinearLayout ll_note_title;
	private LinearLayout ll_note_data;
	
	private static final int WRONG_ID = -1;
	/**
	 * One shared libphonenumber instance, reused by every getFormattedPhoneNumber call.
	 */
	private PhoneNumberUtil mphoneUtil = PhoneNumberUtil.getInstance();
	public static final String TAG = "[RegisterCustomerActivity]";
	/**
	 * Theme set in onCreate before super.onCreate. The action mode compares against it to choose
	 * between the inverse and normal compose icon.
	 */
	public static int THEME = R.style.Theme_Sherlock_Light;
	
	/**
	 * Request codes that onActivityResult switches on: the Facebook friend picker, the contacts
	 * editor for an existing contact, and the contacts insert screen. Any other code goes to the
	 * active Facebook session.
	 */
	private static final int REGISTER_CUSTIOMER_ACTIVITY = 1001;
	private static final int EDIT_CONTACT_ACTIVITY = 2004;
	private static final int NEW_CONTACT_ACTIVITY  = 2005;
	
	/**
	 * Facebook helper that must see the lifecycle. onCreate, onResume, onPause, onActivityResult,
	 * onSaveInstanceState and onDestroy each forward to it.
	 */
	private UiLifecycleHelper uiHelper;
	private boolean mbFacebookConnected;
	
	/**
	 * Action mode started in onCreate and kept up while the screen is open. Its one item opens the
	 * contacts editor. Ending the mode saves the customer and finishes the activity, so the mode's
	 * close button acts as the save control.
	 */
	private final class AnActionModeOfEpicProportions
            implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Used to put dark icons on light action bar
            boolean isLight = THEME == R.style.Theme_Sherlock_Light;

            // The item is added by title only, and onActionItemClicked does not check which item
            // fired, so any tap on it opens the editor.
            menu.add("Save")
                    .setIcon(isLight ? R.drawable.ic_compose_inverse : R.drawable.ic_compose)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the action mode that the menu built in onCreateActionMode
            // needs no refresh.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        	try {
				// The contact URI is the Contacts content URI with mPbid appended, e.g.
				// ".../contacts/42" for pb_id "42". The result returns to onActivityResult as
				// EDIT_CONTACT_ACTIVITY, which reloads the contact.
				String id = mPbid;
	        	Intent intent = new Intent(Intent.ACTION_EDIT);
	        	intent.setData(Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/" + id));
	        	startActivityForResult(intent,EDIT_CONTACT_ACTIVITY);

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Error in intent : ",e.toString());  
			}
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        	if(CustomerApp.mbDebug)Logger.e(TAG, "[onDestroyActionMode] called! ======== startActivity(HomeActivity)");
        	// RegisterCustomer does not finish in its deleted and created branches, so finish is
        	// called here so that ending the mode always closes the screen.
        	RegisterCustomer();
        	finish();
        	
        }
    }

	/**
	 * Session status listener handed to uiHelper. It forwards every change to
	 * onSessionStateChange, which only logs OPENED and closed states.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };
    
	private void onSessionStateChange( Session session, SessionState state, Exception exception) {
		if (state.equals(SessionState.OPENED)) {
			if(CustomerApp.mbDebug)Logger.i(TAG, "[onSessionStateChange] SessionState.OPENED ! ======== ");
	    } else if (state.isClosed()) {
	    	if(CustomerApp.mbDebug)Logger.i(TAG, "[onSessionStateChange] SessionState.CLOSED ! ======== ");
	    }
    }
    
	/**
	 * Formats a number for display using the network's country ISO code, upper-cased, as the
	 * default region (e.g. "us" becomes "US"). A number libphonenumber judges valid keeps the
	 * user's own grouping through formatInOriginalFormat. A parsable but invalid one falls back to
	 * the platform PhoneNumberUtils.formatNumber, and input that cannot be parsed is returned
	 * unchanged.
	 */
	public String getFormattedPhoneNumber(String strNumber)
	{
		String phoneNumber = strNumber;
		String formattedNumber = "";
		TelephonyManager tpMgr = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		String strlocale = tpMgr.getNetworkCountryIso();//get country code
		String defaultCountry = strlocale.toUpperCase();
		
		try {
			// parseAndKeepRawInput is used because formatInOriginalFormat works from the raw input
			// stored with the parsed number.
			Phonenumber.PhoneNumber number = mphoneUtil.parseAndKeepRawInput(phoneNumber, defaultCountry);
			
			boolean isNumberValid = mphoneUtil.isValidNumber(number);
			if (isNumberValid) {
				formattedNumber = mphoneUtil.formatInOriginalFormat(number, defaultCountry);
			}
			else
			{
				formattedNumber = PhoneNumberUtils.formatNumber(phoneNumber);
			}
		} catch (NumberParseException e) {
			formattedNumber = strNumber;
			
		} 
		return formattedNumber;
	}
	
	/**
	 * setTheme must run before super.onCreate and setContentView to take effect. Every view is
	 * looked up before setListener and onInit, which use them. setAdpater runs last because it
	 * reads the fields onInit filled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_customer_activity);
		btDelFacebookID  = (Button) findViewById(R.id.bt_del_facebookID);
		
		lvPhoneList = (ListView) findViewById(R.id.lv_phone_list);
		lvEmailList = (ListView) findViewById(R.id.lv_email_list);
		etName = (EditText) findViewById(R.id.et_customer_name);
		etCompany = (EditText) findViewById(R.id.et_customer_company);
		etCompanyNumber = (EditText) findViewById(R.id.et_customer_compayn_number);
		etMobile = (EditText) findViewById(R.id.et_customer_mobile);
		etAddress = (EditText) findViewById(R.id.et_customer_address);
		etMemo = (EditText) findViewById(R.id.et_customer_memo);
		etFaceBookID = (EditText) findViewById(R.id.et_customer_facebook);
		etTwitterID = (EditText) findViewById(R.id.et_customer_twitter);
		btFB_find_friend = (Button) findViewById(R.id.bt_find_facebook_friend);
		btCanel = (Button) findViewById(R.id.bt_customer_reg_cangel);
		btReg = (Button) findViewById(R.id.bt_customer_reg);
		svMain = (ScrollView) findViewById(R.id.sv_reg_customer);
		ivCallBtn = (ImageView) findViewById(R.id.iv_reg_custmer_call);
		ivMsgBtn = (ImageView) findViewById(R.id.iv_reg_custmer_msg);
		ivEmailBtn = (ImageView) findViewById(R.id.iv_reg_custmer_email);
		ivCounselListBtn = (ImageView) findViewById(R.id.iv_reg_custmer_counsel_list);
		ivEidtBtn = (ImageView) findViewById(R.id.iv_reg_custmer_edit);
		llBottomContainer = (LinearLayout) findViewById(R.id.ll_detail_bottom_container);
				
        ll_company_title = (LinearLayout) findViewById(R.id.ll_company_title);
        ll_note_title = (LinearLayout) findViewById(R.id.ll_note_title);
        ll_note_data = (LinearLayout) findViewById(R.id.ll_note_data);
        
        // uiHelper gets the saved state so an existing Facebook session can be restored.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);
        
        setListener();
		onInit();
        setTitle("");
        getSupportActionBar().setIcon(android.R.color.transparent);
        // The action mode starts right away, so the screen shows the action-mode bar, with its
        // close button and one item, instead of a normal title.
        startActionMode(new AnActionModeOfEpicProportions());
		
        // Look up the action mode close button: platform id first, then the ActionBarSherlock one
        int doneButtonId = Resources.getSystem().getIdentifier("action_mode_close_button", "id",
                "android");
        View doneButton = findViewById(doneButtonId);
        
        if (doneButton == null) {
            doneButtonId = R.id.abs__action_mode_close_button;
            doneButton = findViewById(doneButtonId);
        }

        // If neither lookup finds the button, only a toast reports it; ending the mode still saves
        // through onDestroyActionMode.
        if (doneButton == null) {
            Toast.makeText(this, "Done button is null !!! ", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // This replaces the button's own listener, so a tap saves and finishes directly
            // instead of going through the mode's normal close.
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	RegisterCustomer();
                	if(CustomerApp.mbDebug)Logger.i(TAG, "[doneButton.onClick() ] ======== HomeActivity.class ");
                	finish();
                }
            });
        }
        
		setAdpater();
	}

	/**
	 * Returns true for every item after logging, so no menu selection reaches the default
	 * handling.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		final int itemId = item.getItemId();
		if(CustomerApp.mbDebug)Logger.i(TAG, "[onMenuItemSelected] itemid= "+itemId);
		
		return true;
	}
	
	/**
	 * Builds the phone, e-mail and organization lists from mIncomingNumber, mEmail and mCompany.
	 * It turns each entry's type code and label into a display label through CommonUtil, formats
	 * its value with getFormattedPhoneNumber, and binds new adapters. It then shows or hides the
	 * note and company sections and pushes mCustomerData into the form with setData. Called from
	 * onCreate and after updateAll takes over a contact.
	 */
	private void setAdpater() {
		if(CustomerApp.mbDebug)Logger.i(TAG, "[setAdapter] mIncomingNumber="+mIncomingNumber);
		// A null result is replaced with an empty list, so the adapter and the size checks below
		// always get a list.
		mPhonelist = CommonUtil.getPhoneList(mIncomingNumber);
		if (mPhonelist == null) {
			mPhonelist = new ArrayList<PhoneNumberInfo>();
		}
		
		if(mPhonelist.size() != 0)
		{
			// Entries are changed in place; set(i, ...) writes back the same object.
			for (int i=0; i<mPhonelist.size(); i++) {
				PhoneNumberInfo phoneInfo = mPhonelist.get(i);
				String phoneType = CommonUtil.getPhoneType(getApplicationContext(), phoneInfo.phone_type, phoneInfo.label);
				phoneInfo.number = getFormattedPhoneNumber(phoneInfo.number);
				phoneInfo.label = phoneType;
				mPhonelist.set(i, phoneInfo);
			}
		}
		
		if(CustomerApp.mbDebug)
		{
			Logger.i(TAG, "[setAdapter] mPhonelist size : " + mPhonelist.size());
		}
		mPhoneListAdapter = new PhoneListAdapter(this, R.layout.row_phonelist_item,  mPhonelist);
		lvPhoneList.setAdapter(mPhoneListAdapter);
		ListViewHelper.getListViewSize(lvPhoneList);
		
		mEmaillist = CommonUtil.getEmailList(mEmail);
		if (mEmaillist == null) {
			mEmaillist = new ArrayList<EmailInfo>();
		}
		
		if(mEmaillist.size() != 0)
		{
			for (int i=0; i<mEmaillist.size(); i++) {
				EmailInfo emailInfo = mEmaillist.get(i);
				String emailType = CommonUtil.getEmailType(getApplicationContext(), emailInfo.email_type, emailInfo.label);
				emailInfo.email_data = getFormattedPhoneNumber(emailInfo.email_data);
				emailInfo.label = emailType;
				mEmaillist.set(i, emailInfo);
			}
		}
		
		if(CustomerApp.mbDebug)
		{
			Logger.i(TAG, "[setAdapter] mEmaillist size : " + mEmaillist.size());
		}
		mEmailListAdapter = new EmailListAdapter(this, R.layout.row_emaillist_item,  mEmaillist);
		lvEmailList.setAdapter(mEmailListAdapter);
		ListViewHelper.getListViewSize(lvEmailList);
		
		// Only the first organization entry is used, as company_name; the list is not shown in a
		// view.
		mOrganizationList = CommonUtil.getOranizationList(mCompany);
		if (mOrganizationList == null) {
			mOrganizationList = new ArrayList<OrganizationInfo>();
		}
		
		if(mOrganizationList.size() != 0)
		{
			for (int i=0; i<mOrganizationList.size(); i++) {
				OrganizationInfo orgInfo = mOrganizationList.get(i);
				String orgType = CommonUtil.getOrganizationType(getApplicationContext(), orgInfo.type, orgInfo.label);
				orgInfo.data = getFormattedPhoneNumber(orgInfo.data);
				orgInfo.label = orgType;
				mOrganizationList.set(i, orgInfo);
			}
		}
		
		if(CustomerApp.mbDebug)
		{
			Logger.i(TAG, "[setAdapter] mOrganizationList size : " + mOrganizationList.size());
		}
		
		// mNote must be non-null because isEmpty is called on it. The onInit paths set it to "" or
		// to the stored memo before this runs.
		mCustomerData.memo = mNote;
		if (mCustomerData.memo.isEmpty()) {
			ll_note_title.setVisibility(View.GONE);
			ll_note_data.setVisibility(View.GONE);
		} else {
			ll_note_title.setVisibility(View.VISIBLE);
			ll_note_data.setVisibility(View.VISIBLE);
		}
		
		// With two companies stored, only the first one's formatted data becomes company_name.
		// With none it is "", and the company title is hidden.
		if(mOrganizationList.size() != 0)
			mCustomerData.company_name = mOrganizationList.get(0).data;
		else
			mCustomerData.company_name = "";
		
		if (mCustomerData.company_name.isEmpty()) {
			ll_company_title.setVisibility(View.GONE);
		} else {
			ll_company_title.setVisibility(View.VISIBLE);
		}
		setData(mCustomerData);
		// Posting defers the scroll until after the current layout pass, so the screen opens at
		// the top once the list sizes have changed.
		svMain.post(new Runnable() {
	        @Override
	        public void run() {
	            svMain.fullScroll(ScrollView.FOCUS_UP);
	        }
	    });
	}
	
	/**
	 * Reloads the contact after the contacts editor returns. An empty result from getContat means
	 * the contact no longer exists or is not in a visible group, so the screen marks it deleted
	 * and closes. Otherwise the fields are refreshed from the first entry, and the existing
	 * adapters get the rebuilt lists through setArrayData and notifyDataSetChanged instead of new
	 * adapters.
	 */
	private void adapterDataChanged()
	{
		if(CustomerApp.mbDebug)Logger.i(TAG, "[adapterDataChanged] ==== start ==== ");
		mContactData = getContat(mPbid);
		
		if(mContactData.size() == 0)
		{
			// Keeps a RegisterCustomer that runs after this from writing anything.
			mbUserDeleted = true;
			
			Toast.makeText(getApplicationContext(), (String)getString(R.string.customer_reg_user_deleted), Toast.LENGTH_SHORT).show();
			finish();
		}
		else
		{
			mName = mContactData.get(0).display_name;
			mIncomingNumber = mContactData.get(0).mobile_number;
			mEmail = mContactData.get(0).email;
			mOfficeNumber = mContactData.get(0).office_number;
			mNote = mContactData.get(0).note;
			mCompany = mContactData.get(0).company;
			// mobile_number now holds the contact's packed phone string, from which the call and
			// message buttons take the first number.
			mCustomerData.mobile_number = mIncomingNumber;
			mCustomerData.office_number = mOfficeNumber;
			
			mPhonelist = CommonUtil.getPhoneList(mIncomingNumber);
			if (mPhonelist == null) {
				mPhonelist = new ArrayList<PhoneNumberInfo>();
			}
			
			if(mPhonelist.size() != 0)
			{
				for (int i=0; i<mPhonelist.size(); i++) {
					PhoneNumberInfo phoneInfo = mPhonelist.get(i);
					String phoneType = CommonUtil.getPhoneType(getApplicationContext(), phoneInfo.phone_type, phoneInfo.label);
					phoneInfo.number = getFormattedPhoneNumber(phoneInfo.number);
					phoneInfo.label = phoneType;
					mPhonelist.set(i, phoneInfo);
				}
			}
			mPhoneListAdapter.setArrayData(mPhonelist);
			mPhoneListAdapter.notifyDataSetChanged();
			if(CustomerApp.mbDebug)
			{
				Logger.i(TAG, "[adapterDataChanged] mPhonelist size : " + mPhonelist.size()); 
			}
			ListViewHelper.getListViewSize(lvPhoneList);
			
			
			mEmaillist = CommonUtil.getEmailList(mEmail);
			if (mEmaillist == null) {
				mEmaillist = new ArrayList<EmailInfo>();
			}
			
			if(mEmaillist.size() != 0)
			{
				for (int i=0; i<mEmaillist.size(); i++) {
					EmailInfo emailInfo = mEmaillist.get(i);
					String emailType = CommonUtil.getEmailType(getApplicationContext(), emailInfo.email_type, emailInfo.label);
					emailInfo.email_data = getFormattedPhoneNumber(emailInfo.email_data);
					emailInfo.label = emailType;
					mEmaillist.set(i, emailInfo);
				}
			}
			mEmailListAdapter.setArrayData(mEmaillist);
			mEmailListAdapter.notifyDataSetChanged();
			ListViewHelper.getListViewSize(lvEmailList);
			if(CustomerApp.mbDebug)
			{
				Logger.i(TAG, "[adapterDataChanged] mEmaillist size : " + mEmaillist.size());
			}
			
			mOrganizationList = CommonUtil.getOranizationList(mCompany);
			if (mOrganizationList == null) {
				mOrganizationList = new ArrayList<OrganizationInfo>();
			}
			
			if(mOrganizationList.size() != 0)
			{
				for (int i=0; i<mOrganizationList.size(); i++) {
					OrganizationInfo orgInfo = mOrganizationList.get(i);
					String orgType = CommonUtil.getOrganizationType(getApplicationContext(), orgInfo.type, orgInfo.label);
					orgInfo.data = getFormattedPhoneNumber(orgInfo.data);
					orgInfo.label = orgType;
					mOrganizationList.set(i, orgInfo);
				}
			}
			
			if(CustomerApp.mbDebug)
			{
				Logger.i(TAG, "[adapterDataChanged] mOrganizationList size : " + mOrganizationList.size());
			}
			
			mCustomerData.memo = mNote;
			mCustomerData.name = mName;
			if (mCustomerData.memo.isEmpty()) {
				ll_note_title.setVisibility(View.GONE);
				ll_note_data.setVisibility(View.GONE);
			} else {
				ll_note_title.setVisibility(View.VISIBLE);
				ll_note_data.setVisibility(View.VISIBLE);
			}
			if(mOrganizationList.size() != 0)
				mCustomerData.company_name = mOrganizationList.get(0).data;
			else
				mCustomerData.company_name = "";
			if (mCustomerData.company_name.isEmpty()) {
				ll_company_title.setVisibility(View.GONE);
			} else {
				ll_company_title.setVisibility(View.VISIBLE);
			}
			setData(mCustomerData);
			if(CustomerApp.mbDebug)Logger.i(TAG, "[adapterDataChanged] ==== finish ==== ");
		}
	}
	/**
	 * Reads every data row of one contact from ContactsContract.Data and folds them into
	 * ContactData entries. The subquery limits rows to that _id, and only if the contact is in a
	 * visible group, so the list holds at most one entry. It is empty when the contact is missing
	 * or hidden.
	 */
	public ArrayList<ContactData> getContat(String pb_id) {
		if(CustomerApp.mbDebug)Logger.i(TAG, "[getContat] start === id="+pb_id);
		String sortOrder = ContactsContract.Data.CONTACT_ID + " ASC";

		ContentResolver resolver = getContentResolver();

		long id = -1;
		long prev_id = -1;

		ContactData data = null;
		ArrayList<ContactData> mContactList = new ArrayList<ContactData>();
		// Rows are sorted by CONTACT_ID, so all rows of one contact arrive together and a change
		// of id is enough to start a new entry.
		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID
				+" IN (SELECT _id FROM contacts WHERE "+ContactsContract.Contacts.IN_VISIBLE_GROUP+"!=0 AND _id=?)",
				new String[] { String.valueOf(pb_id) }, sortOrder );

		while (cursor.moveToNext()) {
			id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
			String mimetype = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));

			// A new CONTACT_ID closes the previous ContactData and opens one with every packed
			// field set to "", so the += appends below never start from null.
			if(prev_id != id){
				if(data != null)
					mContactList.add(data);

				prev_id = id;
				data = new ContactData();
				data.mobile_number = "";
				data.office_number= "";
				data.email = "";
				data.company = "";
				data.note = "";
				data._id = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
				
				data.display_name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
			}

			// A later note row overwrites an earlier one, so only the last note is kept.
			if(mimetype.equalsIgnoreCase(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
				int noteIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE);
				data.note = cursor.getString(noteIdx);
			}

			// Organization, e-mail and phone rows are each packed as type:label:value|. A typed
			// row leaves the label empty, e.g. type 1 with company "Acme" appends "1::Acme|". A
			// custom row (type 0) keeps its label after ':' and '|' in it become spaces, so
			// "Sales:East" gives "0:Sales East:Acme|". A type 0 row with a null label is skipped.
			if(mimetype.equalsIgnoreCase(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
				int companyTypeIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TYPE);
				int companyIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY);
				if(cursor.getInt(companyTypeIdx) != 0) {
					data.company +=  cursor.getInt(companyTypeIdx) + ":" + ":" + cursor.getString(companyIdx) + "|";
				}else{
					int labelIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.LABEL);
					String labe3 = cursor.getString(labelIdx);
					if(labe3 != null)
					{
						// ':' and '|' are field separators in the packed string
						labe3 = labe3.replaceAll(":", " ");
						labe3 = labe3.replaceAll("[|]", " ");
						Log.i(TAG, "Organization labe3="+labe3);

						data.company +=  cursor.getInt(companyTypeIdx) + ":" + labe3 + ":" + cursor.getString(companyIdx) + "|";
					}
				}
			}
			// E-mail rows use the same packing, type first and label only for custom type 0.
			if(mimetype.equalsIgnoreCase(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
				int emailTypeIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
				int emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
				if(cursor.getInt(emailTypeIdx) != 0) {
					data.email +=  cursor.getInt(emailTypeIdx) + ":" + ":" + cursor.getString(emailIdx) + "|";
				}else{
					int labelIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL);
					String labe3 = cursor.getString(labelIdx);
					if(labe3 != null)
					{
						labe3 = labe3.replaceAll(":", " ");
						labe3 = labe3.replaceAll("[|]", " ");
						Log.i(TAG, "email labe3="+labe3);

						data.email +=  cursor.getInt(emailTypeIdx) + ":" + labe3 + ":" + cursor.getString(emailIdx) + "|";
					}
				}
			}

			// Each phone row appends to two strings in the same order: mobile_number gets the
			// packed type:label:number| entry, and office_number gets
			// CommonUtil.getOnlyNumberString of the number followed by |.
			if(mimetype.equalsIgnoreCase(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {

				int phnoneTypeIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
				int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				if(cursor.getInt(phnoneTypeIdx) != 0) {
					data.mobile_number +=  cursor.getInt(phnoneTypeIdx) + ":" + ":" + cursor.getString(phoneIdx) + "|";
					data.office_number +=  CommonUtil.getOnlyNumberString(cursor.getString(phoneIdx)) + "|";
				}else{
					
					int labelIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);
					String labe3 = cursor.getString(labelIdx);
					if(labe3 != null)
					{
						labe3 = labe3.replaceAll(":", " ");
						labe3 = labe3.replaceAll("[|]", " ");
						
						data.mobile_number +=  cursor.getInt(phnoneTypeIdx) + ":" + labe3 + ":" + cursor.getString(phoneIdx) + "|";
						data.office_number +=  CommonUtil.getOnlyNumberString(cursor.getString(phoneIdx)) + "|";
					}
				}

			}
		}

		// The last contact is added after the loop. The id != -1 test keeps an empty cursor from
		// adding the null data.
		if(prev_id == id && id != -1){
			mContactList.add(data);
		}

		int contactCount = mContactList.size();
		for(int index = 0; index <contactCount; index++){
			ContactData data1 = mContactList.get(index);
			if(CustomerApp.mbDebug)Logger.i(TAG, "[getContat]id="+data1._id+" name="+data1.display_name  + " email="+data1.email);
			if(CustomerApp.mbDebug)Logger.i(TAG, "[getContat]id="+data1._id+" name="+data1.display_name  + " mobile="+data1.mobile_number);
			if(CustomerApp.mbDebug)Logger.i(TAG, "[getContat]id="+data1._id+" name="+data1.display_name  + " office="+data1.office_number);
			if(CustomerApp.mbDebug)Logger.i(TAG, "[getContat]id="+data1._id+" name="+data1.display_name  + " note="+data1.note);
			if(CustomerApp.mbDebug)Logger.i(TAG, "[getContat]id="+data1._id+" name="+data1.display_name  + " company="+data1.company);
		}
		cursor.close();
		if(CustomerApp.mbDebug)Logger.i(TAG, "[getContat] finish === id="+pb_id);
		return mContactList;

	}
	
	/**
	 * Takes over the contact that the system new-contact screen created. It walks the full contact
	 * list and stops at the first contact whose id matches no stored customer's pb field, inserts
	 * it as a customer, and copies its values into the screen fields. If one was found, counseling
	 * and customer2 rows filed under mnPrevPbid are moved to the new id, but only when the new
	 * contact's office_number still contains mIncomingNumber. setAdpater then redraws the form.
	 */
	public void updateAll()
	{
		if(CustomerApp.mbDebug)Logger.i(TAG, "[updateAll] start ! ======== ");
		boolean bPhoneNumberNotChanged = true;
		ArrayList<ContactData> dataList = CommonUtil.getContatListNew(getApplicationContext());
		ArrayList<CustomerData> cuDataList = mDbOpenHelper.getCustomerList();
		// Reset so that "0" after the loop means no new contact was found.
		mPbid = "0";
		for (ContactData contactData : dataList) {
			CustomerData cuData = mDbOpenHelper.hasPbFieldList(cuDataList,  contactData._id);
			// Same as cuDataList == null || cuData == null: with no stored list at all, the first
			// contact is taken as new.
			if (!(cuDataList != null && cuData != null)) {
				CustomerData data = new CustomerData();
				data.pb_id = contactData._id;
				data.name = contactData.display_name;
				data.mobile_number = contactData.mobile_number;
				data.office_number = contactData.office_number;
				data.address = contactData.email;
				data.memo = contactData.note;
				data.company_name = contactData.company;
				mDbOpenHelper.insertCustomer(data);
				// Plain substring search: if office_number is "01012345678|", an mIncomingNumber
				// of "01012345678" is found but "010-1234-5678" is not. A miss marks the number as
				// changed and skips moving the records.
				if(data.office_number.indexOf(mIncomingNumber) == -1)
					bPhoneNumberNotChanged = false;
				// mbUserCreated makes RegisterCustomer only signal a refresh, because the row has
				// just been inserted here.
				mbUserCreated = true;
			
				mCompany = data.company_name;
				mEmail = data.address;
				mMobileNumber = data.mobile_number;
				mNote = data.memo;
				mName = data.name;
				mCustomerData.name = mName;
				mPbid = data.pb_id;
				if(CustomerApp.mbDebug)Logger.i(TAG, "[updateAll] CustomerData insert success : pb_id= "+mPbid + "  name="+data.name+ " mobile_number="+data.mobile_number);
				break;
			}
		}
		
		if(mPbid.equalsIgnoreCase("0"))
		{
			if(CustomerApp.mbDebug)Logger.i(TAG, "[updateAll] finish: update not found ! ======== ");
		}
		else
		{
			long prev_pb_id = mnPrevPbid;
			// parseLong needs a numeric pb_id; here it is the contact _id just copied in.
			long after_pb_id = Long.parseLong(mPbid);
			
			// Moves history from prev_pb_id, e.g. the negated number-based id -1012345678 that
			// onInit set, to the real contact id, together with the new name, number and memo.
			if(bPhoneNumberNotChanged)
			{
				if(CustomerApp.mbDebug)
					Logger.i(TAG, "[updateAll] updateCounselingByPb_id() : prev_pb_id"+prev_pb_id + " after_pb_id="+after_pb_id);
				
				mDbOpenHelper.updateCounselingByPb_id(prev_pb_id, after_pb_id, mName);
				mDbOpenHelper.updateCustomer2ByPb_id(String.valueOf(prev_pb_id), String.valueOf(after_pb_id), mName, mMobileNumber, mNote);
			}
			
			if(bPhoneNumberNotChanged)
			{
				// The phone list then comes from the new contact's mobile_number string instead of
				// the bare incoming number.
				mIncomingNumber = mMobileNumber;
				if(CustomerApp.mbDebug)Logger.i(TAG, "[updateAll] mIncomingNumber="+mIncomingNumber);
			}
			setAdpater();
			if(CustomerApp.mbDebug)Logger.i(TAG, "[updateAll] finish ! ======== ");
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(CustomerApp.mbDebug)Logger.i(TAG, "[onActivityResult] start ! ======== ");
		switch (requestCode) {
		case REGISTER_CUSTIOMER_ACTIVITY:
		{
			if(CustomerApp.mbDebug)Logger.i(TAG, "onActivityResult()  REGISTER_CUSTIOMER_ACTIVITY ======== ");
			
			if(resultCode == RESULT_OK)
			{
				// The friend picker returns the chosen id in the FaceBookID extra; a null or empty
				// value leaves the field unchanged.
				String strFaceBookID = data.getStringExtra("FaceBookID");
				if(CustomerApp.mbDebug)Logger.i(TAG,"onActivityResult()  REGISTER_CUSTIOMER_ACTIVITY ======== FaceBookID:"+ strFaceBookID);
				if (strFaceBookID != null) {
					if(!strFaceBookID.isEmpty())
						etFaceBookID.setText(strFaceBookID);
				}
			}
			break;
		}
		case EDIT_CONTACT_ACTIVITY:
		{
			if(CustomerApp.mbDebug)Logger.i(TAG, "[onActivityResult] EDIT_CONTACT_ACTIVITY ======== ");
			if(resultCode == RESULT_OK)
			{
				if(CustomerApp.mbDebug)Logger.i(TAG, "[onActivityResult] requestCode= EDIT_CONTACT_ACTIVITY : resultCode == RESULT_OK");
				// Both results reload the contact. Only OK clears mbUserCreated, so a later
				// RegisterCustomer no longer takes the created branch.
				adapterDataChanged();
				mbUserCreated = false;
			}
			else
			{
				adapterDataChanged();
				if(CustomerApp.mbDebug)
				{
					Logger.e(TAG, "[onActivityResult] requestCode:EDIT_CONTACT_ACTIVITY="+requestCode + " : resultCode(else) == "+ resultCode);
				}
			}
			break;
		}
		case NEW_CONTACT_ACTIVITY:
		{
			if(CustomerApp.mbDebug)Logger.i(TAG, "[onActivityResult] NEW_CONTACT_ACTIVITY ======== ");
			if(resultCode == RESULT_OK)
			{
				if(CustomerApp.mbDebug)Logger.i(TAG, "[onActivityResult] requestCode= NEW_CONTACT_ACTIVITY : resultCode == RESULT_OK");
				// Both results run updateAll, which checks the contact list itself to see whether
				// a new contact exists.
				updateAll();
			}
			else
			{
				if(CustomerApp.mbDebug)
				{
					Logger.e(TAG, "[onActivityResult] requestCode:NEW_CONTACT_ACTIVITY="+requestCode + " : resultCode(else) == "+ resultCode);
				}
				updateAll();
			}
			break;
		}
		default:
			// Request codes not handled above go to the active Facebook session.
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			if(CustomerApp.mbDebug)Logger.i(TAG, "onActivityResult()  default ======== ");
			break;
		}
		// uiHelper gets every result, including those already handled in the switch.
		uiHelper.onActivityResult(requestCode, resultCode, data);
		if(CustomerApp.mbDebug)Logger.i(TAG, "onActivityResult() finish ! ======== ");
	}
	
	@Override
	protected void onResume() 
	{
		if(CustomerApp.mbDebug)Logger.e(TAG, "onResume() start ! ======== ");
		super.onResume();
		uiHelper.onResume();
		if(CustomerApp.mbDebug)Logger.e(TAG, "onResume() finish ! ======== ");
	}
	
	/**
	 * BACK is consumed here: it only sets mbBackPressed and returns true without calling super, so
	 * these key events do not reach the default back handling. Other keys go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		Log.e(TAG, "Key down = "+keyCode);

			if(keyCode == KeyEvent.KEYCODE_BACK){
				
				if(CustomerApp.mbDebug)Logger.e(TAG, "[onKeyDown] called! ======== ");
				mbBackPressed = true;				
			}
			else{
				result = super.onKeyDown(keyCode, event);
			}
		

		return result;
	}
	
	/**
	 * Mirrors onKeyDown: BACK only sets mbBackPressed and is not passed to super.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		Log.e(TAG, "Key up = "+keyCode);
		
			if(keyCode == KeyEvent.KEYCODE_BACK){
				if(CustomerApp.mbDebug)Logger.e(TAG, "[onKeyUp] called! ======== ");
				mbBackPressed = true;
			}
			else{
				result = super.onKeyUp(keyCode, event);
			}

		return result;
	}
	/**
	 * The default handling closes the screen without saving. The cancel button reaches here as
	 * well.
	 */
	@Override
	public void onBackPressed() {
		if(CustomerApp.mbDebug)Logger.i(TAG, "[onBackPressed] start! ======== ");
		super.onBackPressed();
		
		mbBackPressed = true;
		if(CustomerApp.mbDebug)Logger.i(TAG, "[onBackPressed] finish! ======== ");
	}
	/**
	 * Forwards to uiHelper. mbBackPressed and mbReirectFindFriend are only logged here and change
	 * nothing.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(CustomerApp.mbDebug)Logger.d(TAG, "[onPause] start ! ======== ");
		uiHelper.onPause();
		
		if(mbBackPressed)
		{
			if(CustomerApp.mbDebug)Logger.d(TAG, "[onPause] finish ! ========  HomeActivity.class === mbBackPressed == true");
		}
		if(mbReirectFindFriend == false)
		{
			if(CustomerApp.mbDebug)Logger.d(TAG, "[onPause] finish ! ======== ");
		}
	}

	
	
	private void RegisterCustomer() 
	{
		if(CustomerApp.mbDebug)Logger.e(TAG, "[RegisterCustomer] start! ======== ");
		// Four outcomes. A deleted contact saves nothing and does not finish here. A newly
		// created contact was already inserted by updateAll, so it only signals the refresh. A
		// customer typed into the add form goes to the phone book, and an existing customer is
		// written from the fields; both then finish.
		if(mbUserDeleted)
		{
			// the contact was deleted, nothing to save
		}
		else if(mbUserCreated)
		{
			// This branch and the deleted one do not call finish. The close paths finish
			// afterwards themselves, while the register button leaves the screen open.
			Toast.makeText(getApplicationContext(), (String)getString(R.string.customer_reg_user_created), Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			if(CustomerApp.mbDebug)Logger.i(TAG, "[RegisterCustomer] finish ! ======== : mbUserCreated == true");
			CommonPrefs.saveIsRefreshCounselingList(getApplicationContext(), true);
			CommonPrefs.saveIsRefreshCustomerList(getApplicationContext(), true);
			getApplicationContext().sendBroadcast(new Intent("com.prilarex.action.justupdatepages"));
		}
		else
		{
			
		CustomerData data = new CustomerData();
		// pb_id "0" marks the add form or a caller with no contact. A null mCustomerData skips
		// both branches and reaches the shared result and finish with nothing written.
		if( mCustomerData != null && "0".equals(mCustomerData.pb_id) )
		{
			// A new customer typed into the add form. In this edition the customers come from
			// the phone book, so it is written there, and the import lists it.
			mPluginSupport.insertPhoneBook(etName.getText().toString(), etMobile.getText().toString(),
					etCompanyNumber.getText().toString(), etAddress.getText().toString());
		}
		else if( mCustomerData != null )
		{
			// The row keeps its keys, codes, update date, call time and counseling values from
			// mCustomerData. Every editable field comes from the form, so setData must have filled
			// the form first, or empty values are written.
			data._id = mCustomerData._id;
			if(CustomerApp.mbDebug)Logger.e(TAG, "[RegisterCustomer] _id="+data._id);
			data.pb_id = mCustomerData.pb_id;
			if(CustomerApp.mbDebug)Logger.e(TAG, "[RegisterCustomer] pb_id="+data.pb_id);
			data.company_code  = mCustomerData.company_code;
			data.temp_id = mCustomerData.temp_id;
			data.customer_id = mCustomerData.customer_id;
			if(CustomerApp.mbDebug)Logger.e(TAG, "[RegisterCustomer] customer_id="+data.customer_id);
			data.update_date = mCustomerData.update_date;
			data.name = etName.getText().toString();
			if(CustomerApp.mbDebug)Logger.e(TAG, "[RegisterCustomer] name="+data.name);
			data.company_name = etCompany.getText().toString();
			if(CustomerApp.mbDebug)Logger.e(TAG, "[RegisterCustomer] company_name="+data.company_name);
			data.office_number = etCompanyNumber.getText().toString();
			if(CustomerApp.mbDebug)Logger.e(TAG,"[RegisterCustomer] office_number="+data.office_number);
			data.mobile_number = etMobile.getText().toString();
			if(CustomerApp.mbDebug)Logger.e(TAG,"[RegisterCustomer] mobile_number="+data.mobile_number);
			data.address = etAddress.getText().toString();
			if(CustomerApp.mbDebug)Logger.e(TAG,"[RegisterCustomer] address="+data.address);
			data.memo = etMemo.getText().toString();
			if(CustomerApp.mbDebug)Logger.e(TAG,"[RegisterCustomer] memo="+data.memo);
			data.strFaceBookID = etFaceBookID.getText().toString();
			if(CustomerApp.mbDebug)Logger.e(TAG,"[RegisterCustomer] strFaceBookID="+data.strFaceBookID);
			data.strTwitterID = etTwitterID.getText().toString();
			
			// sync is set to "N" on each form save, as delfacebookID also does.
			data.sync = "N";
			data.callTime = mCustomerData.callTime;
			data.counseling = mCustomerData.counseling;
			
			if(CustomerApp.mbDebug)Logger.e(TAG,"[RegisterCustomer] update customer. prev_name" + mPrevName + " to after name="+ mCustomerData.name);
			mDbOpenHelper.updateCustomer(data);
			
			// Case-insensitive comparison: renaming "sample" to "Sample" does not update
			// counseling or customer2 rows. pb_id must parse as a long here.
			if(!data.name.equalsIgnoreCase(mPrevName))
			{
				if(CustomerApp.mbDebug)Logger.e(TAG,"[RegisterCustomer] update counseling1. prev_name" + mPrevName + " to after name="+ mCustomerData.name);
				mDbOpenHelper.updateCounselingByName(Long.parseLong(mCustomerData.pb_id), data.name);
				mDbOpenHelper.updateCustomer2ByName(mCustomerData.pb_id, data.name, data.memo);
				if(CustomerApp.mbDebug)Logger.e(TAG,"[RegisterCustomer] update counseling2. prev_name" + mPrevName + " to after name="+ mCustomerData.name);
			}
			
			if(CustomerApp.mbDebug)Logger.e(TAG,"[RegisterCustomer] update customer2 : prev_mobile="+mPrevMobileNumber + " to after_mobile="+data.mobile_number);
			// Also case-insensitive. A changed mobile string points the customer2 rows for this
			// pb_id at the new number.
			if(!data.mobile_number.equalsIgnoreCase(mPrevMobileNumber))
			{
				mDbOpenHelper.updateCustomer2ByCallNumber2ID(mCustomerData.pb_id, data.mobile_number);
				if(CustomerApp.mbDebug)Logger.e(TAG,"[RegisterCustomer] update mobile number for customer2 : prev_mobile="+mPrevMobileNumber + " to after_mobile="+data.mobile_number);
			}
		}
		if(CustomerApp.mbDebug)
			Logger.i(TAG, "[RegisterCustomer]RESULT_OK!!!!!!!!!!!!!!!"); 
		// setResult(RESULT_OK) tells the caller a save happened. The two CommonPrefs flags and the
		// justupdatepages broadcast are the refresh signals for the customer and counseling lists.
		setResult(RESULT_OK);
		if(CustomerApp.mbDebug)Logger.i(TAG, "[RegisterCustomer] finish ! ======== ");
		CommonPrefs.saveIsRefreshCounselingList(getApplicationContext(), true);
		CommonPrefs.saveIsRefreshCustomerList(getApplicationContext(), true);
		getApplicationContext().sendBroadcast(new Intent("com.prilarex.action.justupdatepages"));
		finish();
		}
	}
	
	/**
	 * Wires each button once, from onCreate. The handlers read mCustomerData when tapped, so they
	 * see any reload done since.
	 */
	private void setListener() {
		btDelFacebookID.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CustomerApp.mbDebug)Logger.i(TAG, "btDelFacebookID.setOnClickListener() start ! ======== ");
				delfacebookID();
				if(CustomerApp.mbDebug)Logger.i(TAG, "btDelFacebookID.setOnClickListener() finish ! ======== ");
			}

		});
		
		
		
		etMemo.setOnTouchListener(new View.OnTouchListener() 
		{
            @Override
            public boolean onTouch(View v, MotionEvent event) 
            {
                // keep the scroll view from stealing drag gestures inside the memo field
                switch (event.getAction()) 
                {
                    case MotionEvent.ACTION_MOVE:
                           svMain.requestDisallowInterceptTouchEvent(true);
                     break;

                }
                // Returning false lets the EditText still handle the touch itself.
                return false;
            }
        });
		btCanel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(CustomerApp.mbDebug)Logger.e(TAG, "btCanel.setOnClickListener() start ! ======== ");
				// Cancel goes through onBackPressed, so it closes without saving.
				RegisterCustomerActivity.this.onBackPressed();
				if(CustomerApp.mbDebug)Logger.e(TAG, "btCanel.setOnClickListener() finish ! ======== ");
				
			}
		});

		btReg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(CustomerApp.mbDebug)Logger.e(TAG, "btReg.setOnClickListener() start ! ======== ");
				// Saves. The screen closes here only in the add and update branches of
				// RegisterCustomer.
				RegisterCustomer();
			}
		});

		ivCallBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Calls the first number of the mobile stream first and falls back to the office
				// number. Nothing happens when both are empty.
				String number = StringUtil.findFirstNumber(mCustomerData.mobile_number);
				if(!StringUtil.isNull(number)) {
					sendCall(number);
				}
				else if(!StringUtil.isNull(mCustomerData.office_number)){
					sendCall(mCustomerData.office_number);
				}
			}
		});
		ivMsgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// SMS uses only the mobile string, with no office-number fallback.
				String number = StringUtil.findFirstNumber(mCustomerData.mobile_number);
				if(!StringUtil.isNull(number)) {
					sendSms(number);
				}
			}
		});

		ivEmailBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// address holds the e-mail stream; its first address is used.
				String email = StringUtil.findFirstEmail(mCustomerData.address);
				if(email != null)
					sendEmail(email);
				else
					Toast.makeText(getApplicationContext(), getString(R.string.customer_no_email), Toast.LENGTH_LONG).show();
				
			}
		});

		ivCounselListBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterCustomerActivity.this, CounselingListActivity.class);
				
				if(CustomerApp.mbDebug)
					Logger.e("DEVLOGIN", "해당 상담원 상담이력 보기 mId = " + mId);
				// pb_id must parse as a long; a caller with pb_id "0" sends 0.
				intent.putExtra("customer_id", Long.parseLong(mCustomerData.pb_id));
				intent.putExtra("temp_id", mCustomerData.temp_id);
				intent.putExtra("_id", mId);
				startActivity(intent);
			}
		});

		ivEidtBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Only makes the controls editable; nothing is written until the user saves.
				setEditMode(true);
			}
		});
		
		btFB_find_friend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(CustomerApp.mbDebug)Logger.e(TAG, "btFB_find_friend.setOnClickListener() ");
				// The picker opens only with an open Facebook session and returns as
				// REGISTER_CUSTIOMER_ACTIVITY. Without one, facebook_message shows a notice
				// instead.
				Session session = Session.getActiveSession();
				if(session != null && session.isOpened())
				{
					if(CustomerApp.mbDebug)Logger.i(TAG, "[btFB_find_friend.setOnClickListener] facebook session is opened!! ");
					Intent intent = new Intent(RegisterCustomerActivity.this, FriendPickerSampleActivity.class);
					// Marks that the next pause comes from the picker; onPause only checks it for
					// logging.
					mbReirectFindFriend = true;
					startActivityForResult(intent,REGISTER_CUSTIOMER_ACTIVITY);
					
				}
				else
					facebook_message();
			}
		});
	}

	
	/**
	 * Shows the customer_reg_facebook_msg text with a single button that only dismisses the
	 * dialog.
	 */
	void facebook_message() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setPositiveButton(R.string.setting_3g4gnetwork_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.setMessage(R.string.customer_reg_facebook_msg);
		alert.show();
	}
	
	/**
	 * True when the name has at least two characters: "Al" passes, "A" fails.
	 */
	private boolean isNameValid() {
		return etName.getText().length() >= 2;
	}

	/**
	 * Needs at least ten characters and one of six prefixes (010, 011, 016, 017, 018, 019).
	 * "0101234567" passes, "021234567" fails the length test, and "0201234567" fails the prefix
	 * test.
	 */
	private boolean isMobileValid() {
		if(etMobile.getText().length() < 10)
			return false;

		return (etMobile.getText().toString().startsWith("010") || etMobile.getText().toString().startsWith("011") ||
				etMobile.getText().toString().startsWith("016") || etMobile.getText().toString().startsWith("017") ||
				etMobile.getText().toString().startsWith("018") || etMobile.getText().toString().startsWith("019"));
	}

	/**
	 * Flags shared between callbacks and reset in onInit. mbUserDeleted is set when the reload
	 * finds no contact, mbUserCreated when updateAll takes one over, mbBackPressed on back, and
	 * mbReirectFindFriend when the friend picker opens.
	 */
	private boolean mbUserDeleted;
	private boolean mbUserCreated;
	private boolean mbBackPressed;
	private boolean mbReirectFindFriend;
	private  ArrayList<ContactData> mContactData;
	/**
	 * Pb id under which records were filed before the contact existed; updateAll moves counseling
	 * and customer2 rows from it. It stays 0 unless onInit takes the pb_id "0" path.
	 */
	private long  mnPrevPbid = 0;
	/**
	 * Picks the screen's mode from the launch intent. pb_id "0" sets mnPrevPbid, starts the system
	 * insert screen with the number filled in, and returns early, leaving the rest to updateAll.
	 * An _id extra opens a stored customer read-only. With neither, an editable empty form is
	 * shown, and any incoming number is placed as mobile or office number by its prefix.
	 */
	private void onInit() {
		if(CustomerApp.mbDebug)Logger.d(TAG, "[onInit] start ======== ");

		mbUserDeleted = false;
		mbUserCreated = false;
		mbBackPressed = false;
		mbReirectFindFriend = false;
		mbFacebookConnected = false;
		
		// PluginSupport shares the database helper. RegisterCustomer uses it to write new entries
		// into the phone book.
		mDbOpenHelper = DbOpenHelper.getInstance(getApplicationContext());
		mPluginSupport = new PluginSupport(getApplicationContext(), mDbOpenHelper);
		
		Intent intent = getIntent();
		
		if(intent != null && intent.hasExtra("pb_id" ))
		{
			mPbid = intent.getStringExtra("pb_id");
			mIncomingNumber = intent.getStringExtra("incoming_call_number");
			if(CustomerApp.mbDebug)Logger.d(TAG, "[onInit]  mPbid="+mPbid + "mIncomingNumber="+mIncomingNumber);
			// Only pb_id "0" is handled here; any other pb_id falls through to the _id checks
			// below.
			if( mPbid.equalsIgnoreCase("0"))
			{
				// The default id is the incoming number's digits, negated. If getOnlyNumberString
				// returns "01012345678", parseLong gives 1012345678 (the leading zero drops) and
				// Pbid is -1012345678. A positive dead_pb_id extra wins; otherwise the same
				// negated value is used.
				long Pbid =-Long.parseLong(CommonUtil.getOnlyNumberString(mIncomingNumber));
				long nDead_pb_id = intent.getLongExtra("dead_pb_id", Pbid);
				if(nDead_pb_id > 0)
				{
					mnPrevPbid = nDead_pb_id;
					if(CustomerApp.mbDebug)Logger.d(TAG, "[onInit]  삭제된 후 다시 재등록하는 경우 mnPrevPbid="+mnPrevPbid + "mIncomingNumber="+mIncomingNumber);
				}
				else
				{
					mnPrevPbid = -Long.parseLong(CommonUtil.getOnlyNumberString(mIncomingNumber));
					if(CustomerApp.mbDebug)Logger.d(TAG, "[onInit]  새롭게 등록하는 경우 mnPrevPbid="+mnPrevPbid + "mIncomingNumber="+mIncomingNumber);
				}
				
				mEmail = "";
				mCompany = "";
				mNote = "";
				// mCustomerData is a bare CustomerData here, with no pb_id "0", until updateAll
				// fills in the new contact.
				mCustomerData = new CustomerData();
				mPrevName = "";
				mPrevMobileNumber = "";
				
				try {
					Intent newintent   = new Intent(Intent.ACTION_INSERT);
					newintent.setType(ContactsContract.Contacts.CONTENT_TYPE);
					newintent.putExtra(ContactsContract.Intents.Insert.PHONE, mIncomingNumber);
					// The result comes back as NEW_CONTACT_ACTIVITY, where updateAll looks for the
					// contact just saved.
					startActivityForResult(newintent,NEW_CONTACT_ACTIVITY);

				} catch (Exception e) {
					e.printStackTrace();
					Log.e("Error in intent : ",e.toString());  
				}
				// Returning skips setEditMode. onCreate still runs setAdpater with the empty
				// values set above.
				return;
			}
		}
		
		if(intent != null && intent.hasExtra("_id")) {
			// With _id -1, no record is loaded and an empty customer is used, as when no _id is given.
			mId = intent.getIntExtra("_id", -1);
			if(CustomerApp.mbDebug)Logger.d(TAG, "[onInit] CUSTOMER_ID NOT NULL " + mId);
			// A stored customer opens read-only; the edit button switches to edit mode.
			isEdit = false;
			// Empty defaults are set first, so an _id of -1 still leaves a usable record.
			setEmptyCustomer();
			if(mId != -1) {
				
				mCustomerData = mDbOpenHelper.getCustomer(mId);
				setData(mCustomerData);
				// The lists come from these extras, not from the stored row. mPrevName and
				// mPrevMobileNumber keep the row's values for RegisterCustomer's change checks.
				mIncomingNumber = intent.getStringExtra("call_number");
				mEmail = intent.getStringExtra("email");
				mPbid = intent.getStringExtra("pb_id");
				mCompany = intent.getStringExtra("company_name");
				mNote = mCustomerData.memo;
				mPrevName = mCustomerData.name;
				mPrevMobileNumber = mCustomerData.mobile_number;
				
			}
		}
		else {
			if(CustomerApp.mbDebug)Logger.d(TAG, "[onInit] CUSTOMER_ID IS NULL ");
			mIncomingNumber = intent.getStringExtra("incoming_call_number"); // the add button passes none
			setEmptyCustomer();
			
			// Numbers starting with 010, 011, 016, 017 or 018 count as mobile; any other non-empty
			// number counts as office, e.g. "0212345678" becomes office_number.
			if(!StringUtil.isNull(mIncomingNumber) && (mIncomingNumber.startsWith("010") || mIncomingNumber.startsWith("011")	|| mIncomingNumber.startsWith("017")
				|| mIncomingNumber.startsWith("018") || mIncomingNumber.startsWith("016"))) {
				mCustomerData.mobile_number = mIncomingNumber; // setAdpater's setData fills the field
			}
			else if(!StringUtil.isNull(mIncomingNumber)){
				mCustomerData.office_number = mIncomingNumber;
			}
			
			// The add form opens editable.
			isEdit = true;
		}

		setEditMode(isEdit);
		if(CustomerApp.mbDebug)Logger.d(TAG, "[onInit] finish ======== ");
	}

	/**
	 * A new, empty customer for setAdpater and RegisterCustomer, as for a caller with no contact
	 * (pb_id "0"). A missing number becomes "".
	 */
	private void setEmptyCustomer() {
		mCustomerData = new CustomerData();
		mCustomerData.pb_id = "0";
		mEmail = "";
		mCompany = "";
		mNote = "";
		mPrevName = "";
		mPrevMobileNumber = "";
		// Only a null number is replaced; a number that was given is kept for onInit to place.
		if (mIncomingNumber == null) {
			mIncomingNumber = "";
		}
	}

	/**
	 * Copies a CustomerData into the form fields and shows the Facebook delete button only when an
	 * id is stored. strFaceBookID must be non-null because isEmpty is called on it.
	 */
	private void setData(CustomerData customerData) {

		etName.setText(customerData.name);
		if(CustomerApp.mbDebug)Logger.i(TAG, "[setData] name="+customerData.name);
		
		etCompany.setText(customerData.company_name);
		if(CustomerApp.mbDebug)Logger.i(TAG, "[setData] company_name="+customerData.company_name);
		
		etCompanyNumber.setText(customerData.office_number);
		if(CustomerApp.mbDebug)Logger.i(TAG, "[setData] office_number="+customerData.office_number);
		
		etMobile.setText(customerData.mobile_number);
		if(CustomerApp.mbDebug)Logger.i(TAG, "[setData] mobile_number="+customerData.mobile_number);
		
		etAddress.setText(customerData.address);
		if(CustomerApp.mbDebug)Logger.i(TAG, "[setData] email="+customerData.address);
		
		etMemo.setText(customerData.memo);
		if(CustomerApp.mbDebug)Logger.i(TAG, "[setData] memo="+customerData.memo);
		
		etFaceBookID.setText(customerData.strFaceBookID);
		if(CustomerApp.mbDebug)Logger.i(TAG, "[setData] strFaceBookID="+customerData.strFaceBookID);
		etTwitterID.setText(customerData.strTwitterID);
		
		if(customerData.strFaceBookID.isEmpty())
		{
			btDelFacebookID.setVisibility(View.GONE);
		}
		else
		{
			btDelFacebookID.setVisibility(View.VISIBLE);
		}
		
		customerData.company_name.isEmpty();
	}

	
	

	/**
	 * Asks for confirmation in a dialog that back cannot dismiss. Yes rewrites the customer row
	 * from the current form with the Facebook id cleared, then clears the field and hides the
	 * button. No only closes the dialog. Because every field is read from the views, other unsaved
	 * edits in the form are written too.
	 */
	private void delfacebookID() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setMessage(getString(R.string.customer_reg_del_facebookID)).setCancelable(
            false).setPositiveButton(getString(R.string.calling_yes), 
            new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
        	
        	CustomerData data = new CustomerData();
    		data._id = mCustomerData._id;
    		if(CustomerApp.mbDebug)Logger.e(TAG, "[delfacebookID] _id="+data._id);
    		data.pb_id = mCustomerData.pb_id;
    		if(CustomerApp.mbDebug)Logger.e(TAG, "[delfacebookID] pb_id="+data.pb_id);
    		data.company_code  = mCustomerData.company_code;
    		data.temp_id = mCustomerData.temp_id;
    		data.customer_id = mCustomerData.customer_id;
    		if(CustomerApp.mbDebug)Logger.e(TAG, "[delfacebookID] customer_id="+data.customer_id);
    		data.update_date = mCustomerData.update_date;
    		data.name = etName.getText().toString();
    		if(CustomerApp.mbDebug)Logger.e(TAG, "[delfacebookID] name="+data.name);
    		data.company_name = etCompany.getText().toString();
    		if(CustomerApp.mbDebug)Logger.e(TAG, "[delfacebookID] company_name="+data.company_name);
    		data.office_number = etCompanyNumber.getText().toString();
    		if(CustomerApp.mbDebug)Logger.e(TAG,"[delfacebookID] office_number="+data.office_number);
    		data.mobile_number = etMobile.getText().toString();
    		if(CustomerApp.mbDebug)Logger.e(TAG,"[delfacebookID] mobile_number="+data.mobile_number);
    		data.address = etAddress.getText().toString();
    		if(CustomerApp.mbDebug)Logger.e(TAG,"[delfacebookID] address="+data.address);
    		data.memo = etMemo.getText().toString();
    		if(CustomerApp.mbDebug)Logger.e(TAG,"[delfacebookID] memo="+data.memo);
    		data.strFaceBookID = etFaceBookID.getText().toString();
    		if(CustomerApp.mbDebug)Logger.e(TAG,"[delfacebookID] facebookid_before="+data.strFaceBookID);
    		// The id read above is only logged; the stored value becomes "".
    		data.strFaceBookID = "";
    		if(CustomerApp.mbDebug)Logger.e(TAG,"[delfacebookID] facebookid_after="+data.strFaceBookID);
    		data.strTwitterID = etTwitterID.getText().toString();
    		data.sync = "N";
    		data.callTime = mCustomerData.callTime;
    		data.counseling = mCustomerData.counseling;
    		if(CustomerApp.mbDebug)Logger.e(TAG,"[delfacebookID] update customer. name=" + mCustomerData.name);
    		mDbOpenHelper.updateCustomer(data);
    		
    		etFaceBookID.setText(data.strFaceBookID);
			btDelFacebookID.setVisibility(View.GONE);
        }
        }).setNegativeButton(getString(R.string.calling_no), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
        	
            dialog.cancel();
        }
        
        });
       AlertDialog alert = alt_bld.create();
	   alert.setTitle(getString(R.string.customer_reg_del_facebookID_title));
       alert.setIcon(R.drawable.icon);
       alert.show();
	}
	
	/**
	 * Edit mode hides the bottom action row, enables the text fields and shows the register
	 * button; view mode reverses this. The Facebook id field stays disabled in both modes, so it
	 * changes only through the friend picker or delfacebookID.
	 */
	private void setEditMode(boolean isEdit) {
		if(isEdit) {
			llBottomContainer.setVisibility(View.GONE);

			etName.setFocusable(true);
			etName.setEnabled(true);

			etCompany.setEnabled(true);
			etCompany.setFocusable(true);
			etCompany.setClickable(true);
			
			etCompanyNumber.setEnabled(true);
			etCompanyNumber.setFocusable(true);

			etMobile.setEnabled(true);
			etMobile.setFocusable(true);

			etAddress.setEnabled(true);
			etAddress.setFocusable(true);

			etMemo.setEnabled(true);
			etMemo.setFocusable(true);

			etFaceBookID.setEnabled(false);
			etFaceBookID.setFocusable(false);
			
			etTwitterID.setEnabled(true);
			etTwitterID.setFocusable(true);
			
			btFB_find_friend.setEnabled(true);
			
			btReg.setVisibility(View.VISIBLE);
			
		}
		else {
			llBottomContainer.setVisibility(View.VISIBLE);

			etName.setEnabled(false);
			etName.setFocusable(false);

			etCompany.setEnabled(false);
			etCompany.setFocusable(false);

			etCompanyNumber.setEnabled(false);
			etCompanyNumber.setFocusable(false);

			etMobile.setEnabled(false);
			etMobile.setFocusable(false);

			etAddress.setEnabled(false);
			etAddress.setFocusable(false);

			etMemo.setEnabled(false);
			etMemo.setFocusable(false);

			etFaceBookID.setEnabled(false);
			etFaceBookID.setFocusable(false);
			
			etTwitterID.setEnabled(false);
			etTwitterID.setFocusable(false);
			
			btFB_find_friend.setEnabled(false);
			btFB_find_friend.setFocusable(false);

			btReg.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Forwards teardown to uiHelper after the activity's own.
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	/**
	 * ACTION_CALL dials at once instead of opening the dialer, which needs the CALL_PHONE
	 * permission. The number goes into the tel: URI as given, and isNeedUserLeave is raised before
	 * the app is left.
	 */
	private void sendCall(String number) {
		CustomerApp.isNeedUserLeave = true;
		if(CustomerApp.mbDebug)Logger.i("DEVTAG", "send Call!!! number : " + number);

		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + number));
		startActivity(callIntent);
	}

	/**
	 * smsto: opens a messaging app with the number filled in. A failure to start one is logged
	 * only when debugging is on.
	 */
	private void sendSms(String number) {
		CustomerApp.isNeedUserLeave = true;
		if(CustomerApp.mbDebug)Logger.i("DEVTAG", "sendSms() : " + number);
		
		try
		{
			Uri uri = Uri.parse("smsto:"  +  number);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			startActivity(intent);
		}
		catch( Exception e )
		{
			if(CustomerApp.mbDebug)Logger.e("DEVTAG", "Send SMS exception : " + e.toString());
		}
	  
	}
	
	/**
	 * mailto: opens a mail app addressed to the given e-mail. A failure to start one is logged
	 * only when debugging is on.
	 */
	private void sendEmail(String email) {
		CustomerApp.isNeedUserLeave = true;
		if(CustomerApp.mbDebug)Logger.i("DEVTAG", "sendEmail() : " + email);

		try
		{
			Uri uri = Uri.parse("mailto:" + email);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			startActivity(intent);
		}
		catch( Exception e )
		{
			if(CustomerApp.mbDebug)Logger.e("DEVTAG", "Send email exception : " + e.toString());
		}
	}
}
