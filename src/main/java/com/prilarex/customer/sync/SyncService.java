/*
 * Runs a data sync as an Android service. On each accepted start, a worker thread reads the
 * device's phone, email, note and organization rows from the contacts provider, groups them into
 * one ContactData per contact, hands them to DbOpenHelper.syncPhoneBook_new, and finishes through
 * SyncComplete. A second path is driven by CustomerClientSocket, which posts messages to
 * mTCPSocketHandler. Its handlers parse '$'-separated server records into the customer and
 * counseling lists, store them when WEDO_DATA_END arrives and send the next request, then upload
 * locally unsynced rows one per acknowledgement. The instance fields (isRunningPolling, the lists,
 * the positions and mCurrentSyncPos) are shared across these steps. SyncComplete clears the
 * running flag, stops the service and broadcasts the result.
 */
package com.prilarex.customer.sync;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import com.prilarex.customer.CustomerApp;
import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.data.CallLogData;
import com.prilarex.customer.data.ContactData;
import com.prilarex.customer.data.CounselingData;
import com.prilarex.customer.data.CounselingTypeData;
import com.prilarex.customer.data.CustomerData;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.network.CustomerClientSocket;
import com.prilarex.customer.util.CommonUtil;
import com.prilarex.customer.util.Logger;
import com.prilarex.customer.util.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.regex.Pattern;

public class SyncService extends Service {
	private final static String TAG = "[SyncService]";
	/**
	 * Joins fields of the per-contact entries built in getContatListNew and of the plain request
	 * packets (WEDO_CR0002, WEDO_CR0004, WEDO_CR0005) sent to the server.
	 */
	private static final String DIV = ":";
	/**
	 * Separates fields in received records and in uploaded packets. indexOf and StringTokenizer
	 * take it literally, but Scanner treats its delimiter as a regex where '$' is an end anchor,
	 * so the WEDO_CC0005 parser passes it through Pattern.quote.
	 */
	private static final String DIVREG = "$";
	/**
	 * Default for missing intent extras and for ids that were never set. It is also the initial
	 * syncType, which matches neither switch case.
	 */
	private static final int EMPTY = -1;
	/**
	 * Values of mCurrentSyncPos. SYNC_CUSTOMER is set after a customer request goes out, and
	 * SYNC_COUNSELING after a counseling request. Message 7 reads it to decide which stage
	 * returned no data.
	 */
	private static final int SYNC_CUSTOMER = 101;
	private static final int SYNC_COUNSELING = 102;
	
	/**
	 * Created only by connectToServer and null until then. Every send below is guarded by a null
	 * check and isConnected.
	 */
	private CustomerClientSocket scs = null;
	private String sServerIP = null;
	private int iTCPServerPort = 6670;

	/**
	 * Set before the worker thread starts and cleared only in SyncComplete. While it is true,
	 * further onStartCommand calls replace the two received-data lists and start no new thread.
	 */
	private boolean isRunningPolling = false;
	/**
	 * Read only on failure, to choose which broadcast SyncComplete sends.
	 */
	private boolean isFromUser = false;
	
	/**
	 * Filled by handleString as WEDO_CR0001 and WEDO_CI0004 records arrive, and written to the
	 * database and cleared on WEDO_DATA_END. onStartCommand replaces both lists with new empty
	 * ones on every call.
	 */
	private ArrayList<CustomerData> mCustomerList;
	private ArrayList<CounselingData> mCounselingList;
	/**
	 * Local rows not yet synced, loaded from the database just before uploads begin. Each upload
	 * is sent from these lists and marked synced when its acknowledgement message arrives.
	 */
	private ArrayList<CustomerData> mCustomerNoSyncList;
	private ArrayList<CounselingData> mCounselingNoSyncList;
	private ArrayList<CallLogData> mCallLogNoSyncList;
	
	/**
	 * Index of the row in the matching no-sync list whose upload is awaiting acknowledgement. It
	 * is reset to 0 when that list's first row is sent and incremented by messages 8, 9 and 10.
	 */
	private int mCustomerPos;
	private int mCounselngPos;
	private int mCallLogPos;
	private int mCurrentSyncPos;
	
	private DbOpenHelper mDbOpenHelper = null;
	
	/**
	 * Taken from intent extras for sync types 1002 and 1003. Messages 8 and 9 use them only in
	 * their final fallback, when no pending lists remain. mId is not initialized here, so it stays
	 * 0 until an intent sets it.
	 */
	private int mCustomerId = EMPTY;
	private int mCounselingId = EMPTY;
	private int mId;
	
	@Override
	public void onCreate() {
		super.onCreate();
		if(CustomerApp.mbDebug) Logger.d(TAG,  "[onCreate] strat =========");
		mDbOpenHelper = DbOpenHelper.getInstance(getApplicationContext());
		if(CustomerApp.mbDebug) Logger.d(TAG,  "[onCreate] finish =========");
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		if(CustomerApp.mbDebug) Logger.d(TAG,  "[onStartCommand] start ========  isRunningPolling = " + isRunningPolling);
		final Intent localIntent = intent;
		
		// These lists are replaced even when a sync is already running, so records received
		// earlier in that run are no longer reachable through these fields.
		mCustomerList = new ArrayList<CustomerData>();
		mCounselingList = new ArrayList<CounselingData>();
		
		if(!isRunningPolling && localIntent != null) {
			isRunningPolling = true;
            // Contact reading and the phonebook write run off the main thread. runSync and
            // SyncComplete therefore execute on this worker thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int syncType = EMPTY;
                    // The flag is set before the worker starts and cleared only by SyncComplete.
                    isRunningPolling = true;
                    // Without the extra, syncType stays EMPTY and neither switch case applies.
                    if (localIntent.hasExtra("sync_type")) {
                        syncType = localIntent.getIntExtra("sync_type", EMPTY);
                    }
                    
                    if(localIntent.hasExtra("from_user")) {
                    	isFromUser = localIntent.getBooleanExtra("from_user", false);
                    }
                    
                    // Any other type leaves mCustomerId, mCounselingId and mId as they were.
                    switch (syncType) {
                        case 1002:
                        	mCustomerId = localIntent.getIntExtra("customer_id", EMPTY);
                        	mId = localIntent.getIntExtra("_id", EMPTY);
                            break;
                        case 1003:
                        	mCounselingId = localIntent.getIntExtra("counseling_id", EMPTY);
                        	mId = localIntent.getIntExtra("_id", EMPTY);
                            break;
                    }
                    
                    if(CustomerApp.mbDebug) Logger.d(TAG,  "[onStartCommand.run()]==== runSync() before .... syncType = " + syncType + ", mId = " + mId);
                    
                    runSync(syncType);
                }
            }).start();
        }
		
		if(CustomerApp.mbDebug) Logger.d(TAG,  "[onStartCommand] finsih ========  isRunningPolling = " + isRunningPolling);
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Builds one ContactData per contact from email and phone rows. A work email is preferred,
	 * otherwise the first email seen is kept. A mobile-type number overwrites mobile_number, a
	 * work-type number overwrites office_number, and any number fills mobile_number while it is
	 * still empty. Example: work 111 and then mobile 222 gives office 111 and mobile 111, then
	 * mobile 222.
	 */
	public ArrayList<ContactData> getContatList() {
		String sortOrder = Data.CONTACT_ID + " ASC"; // contact_id 기준의 ASC 정렬(ORDER)
		ArrayList<ContactData> mContactList = new ArrayList<ContactData>();
		ContactData data = null;
		long id = -1;
		long prev_id = -1;
		
		ContentResolver resolver = getContentResolver();
		// The grouping loop below relies on rows of one contact being adjacent, which the
		// contact_id ordering guarantees. The subquery keeps only contacts whose has_phone_number
		// is nonzero.
		Cursor c = resolver.query(
        		Data.CONTENT_URI, // DB 및 테이블 이름
        		null, // SELECT 필드 들 null 은 몽땅 다 가져 온다.
            	"(mimetype=? OR mimetype=?) AND contact_id IN (SELECT _id FROM contacts WHERE has_phone_number!=0)", // WHERE 절
            	new String[]{ // WHERE 절에 ?으로 표시한 데이터 
            			Email.CONTENT_ITEM_TYPE, 
            			Phone.CONTENT_ITEM_TYPE
            	},
            	sortOrder	// ORDER BY 절
        );
		
		while(c.moveToNext()) {
            id = c.getLong(c.getColumnIndex(Data.CONTACT_ID));
            String mimetype = c.getString(c.getColumnIndex(Data.MIMETYPE));
            // A new contact id ends the previous group: the finished object is added and a fresh
            // one starts with empty strings, so the isEmpty checks below never see null.
            if(prev_id != id) {
            	if(data != null)
            		mContactList.add(data);
            	prev_id = id;
        		data = new ContactData();
        		data.mobile_number = "";
        		data.office_number = "";
        		data.email = "";
        		data._id = c.getString(c.getColumnIndex(Data.CONTACT_ID));
        		data.display_name = c.getString(c.getColumnIndex(Phone.DISPLAY_NAME));
            }
            if(mimetype.equalsIgnoreCase(Email.CONTENT_ITEM_TYPE)) {
            	int emailType = c.getColumnIndex(Email.TYPE);
            	int emailAddr = c.getColumnIndex(Email.ADDRESS);
            	// A work email overwrites whatever was stored. A non-work email is kept only when
            	// the field is still empty, so the first one wins until a work email arrives.
            	if(c.getInt(emailType) == Email.TYPE_WORK) {
            		data.email = c.getString(emailAddr);
            	}
            	if(data.email.isEmpty()) {
            		data.email = c.getString(emailAddr);
            	}
            }
            if(mimetype.equalsIgnoreCase(Phone.CONTENT_ITEM_TYPE)) {
            	int phoneType = c.getColumnIndex(Phone.TYPE);
            	int phoneNumber = c.getColumnIndex(Phone.NUMBER);
            	if(c.getInt(phoneType) == Phone.TYPE_MOBILE) {
            		data.mobile_number = c.getString(phoneNumber);
            	} else if(c.getInt(phoneType) == Phone.TYPE_WORK) {
            		data.office_number = c.getString(phoneNumber);
            	}
            	// Any phone type, including work, fills mobile_number when no number is stored
            	// yet. A later mobile-type row still replaces it.
            	if(data.mobile_number.isEmpty()) {
            		data.mobile_number = c.getString(phoneNumber);
            	}
            }
        }
        // After at least one row, prev_id always equals id, so the last open group is added here.
        // With an empty cursor, id stays -1 and nothing is added.
        if(prev_id == id && id != -1)
        	mContactList.add(data);
		c.close();
		
		return mContactList;
	}
	
	/**
	 * Builds one ContactData per contact, where each multi-valued field holds entries of the form
	 * "type:label:value|". Example: a mobile number of type 2 and a custom phone labelled "a:b"
	 * give mobile_number "2::<number>|0:a b:<number>|". office_number starts with "|" and then
	 * holds CommonUtil.getOnlyNumberString of each number, each followed by "|". Notes are
	 * overwritten, so the last note row wins.
	 */
	public ArrayList<ContactData> getContatListNew() {
		String sortOrder = Data.CONTACT_ID + " ASC"; // contact_id 기준의 ASC 정렬(ORDER)
		ArrayList<ContactData> mContactList = new ArrayList<ContactData>();
		ContactData data = null;
		long id = -1;
		long prev_id = -1;
		
		ContentResolver resolver = getContentResolver();
		String[] ss = new String[] {
				Data.CONTACT_ID, 
				Data.MIMETYPE, 
				Data.DISPLAY_NAME,
				Data.DATA1,
				Data.DATA2,
				Data.DATA3};   // SELECT 필드 들
		if(CustomerApp.mbDebug) Logger.d(TAG,  "[getContatListNew] resolver.query : start() ==== " );
		// The projection array above is not passed here (null selects every column). Only rows of
		// the four listed mimetypes are returned, for contacts that have a phone number.
		Cursor c = resolver.query(
        		Data.CONTENT_URI, // DB 및 테이블 이름
        		null, // SELECT 필드 들 null 은 몽땅 다 가져 온다.
            	"(mimetype=? OR mimetype=? OR mimetype=?  OR mimetype=? ) AND contact_id IN (SELECT _id FROM contacts WHERE has_phone_number!=0)", // WHERE 절
            	new String[]{ // WHERE 절에 ?으로 표시한 데이터 
            			Email.CONTENT_ITEM_TYPE, 
            			Phone.CONTENT_ITEM_TYPE, 
            			ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE,
            			ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
            	},
            	sortOrder	// ORDER BY 절
        );
		if(CustomerApp.mbDebug) Logger.d(TAG,  "[getContatListNew] resolver.query : finish () ==== " );
		
		while(c.moveToNext()) {
            id = c.getLong(c.getColumnIndex(Data.CONTACT_ID)); 
            String mimetype = c.getString(c.getColumnIndex(Data.MIMETYPE));
            if(prev_id != id) {
            	if(data != null)
            		mContactList.add(data);
            	prev_id = id;
        		data = new ContactData();
        		data.mobile_number = "";
        		data.office_number = "";
        		// office_number begins with a lone "|", so the first number's entry is preceded by
        		// a separator too.
        		data.office_number += "|";
        		data.email = "";
        		data.note = "";
        		data.company = "";
        		data._id = c.getString(c.getColumnIndex(Data.CONTACT_ID));
        		data.display_name = c.getString(c.getColumnIndex(Phone.DISPLAY_NAME));
            }
            // A contact has a single note field, so each note row replaces the previous one.
            if(mimetype.equalsIgnoreCase(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
            	int  notei = c.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE);
            	data.note = c.getString(notei);
            }
            if(mimetype.equalsIgnoreCase(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
            	int orgtypei = c.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TYPE);
            	int  orgi = c.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY);
            	// Only custom-type organizations carry a label. A custom entry whose label is null
            	// is dropped entirely rather than written with an empty label.
            	if(c.getInt(orgtypei) == ContactsContract.CommonDataKinds.Organization.TYPE_CUSTOM) {
            		int orgti = c.getColumnIndex(ContactsContract.CommonDataKinds.Organization.LABEL);
                	String labelstr = c.getString(orgti);
                	if(labelstr != null) {
                		// ':' and '|' are the entry and field separators of this format, so both
                		// are replaced with spaces in labels. Example: label "a|b:c" becomes "a b
                		// c".
                		labelstr = labelstr.replaceAll(":", " ");
                		labelstr = labelstr.replaceAll("[|]", " ");
                		data.company += c.getInt(orgtypei) + DIV + (labelstr) + DIV + c.getString(orgi) + "|";
                	}
            	} else {
            		// Non-custom organizations get an empty label slot, for example
            		// "1::CompanyName|" for the work type, keeping three fields per entry.
            		data.company += c.getInt(orgtypei) + "" + DIV + DIV + c.getString(orgi) + "|";
            	}
            }
            if(mimetype.equalsIgnoreCase(Email.CONTENT_ITEM_TYPE)) {
            	int emailType = c.getColumnIndex(Email.TYPE);
            	int emailAddr = c.getColumnIndex(Email.ADDRESS);
            	// Email type 0 is the custom type, which is the only case where a label is read.
            	// Every other type is written with an empty label.
            	if(c.getInt(emailType) != 0) {

                	data.email += c.getInt(emailType) + "" + DIV + DIV + c.getString(emailAddr) + "|";
            	}else {
            		int orgti = c.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL);
                	String labelstr = c.getString(orgti);
                	if(labelstr != null) {
                		labelstr = labelstr.replaceAll(":", " ");
                		labelstr = labelstr.replaceAll("[|]", " ");
                	data.email += c.getInt(emailType) + "" + DIV + (labelstr) + DIV + c.getString(emailAddr)+ "|";
                	}
            	}

            }
            if(mimetype.equalsIgnoreCase(Phone.CONTENT_ITEM_TYPE)) {
            	int phoneType = c.getColumnIndex(Phone.TYPE);
            	int phoneNumber = c.getColumnIndex(Phone.NUMBER);
            	// Non-custom numbers are added with an empty label. Custom numbers need a non-null
            	// label, or neither mobile_number nor office_number gets an entry for them.
            	if(c.getInt(phoneType) != ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
            		data.mobile_number += c.getInt(phoneType) + "" + DIV + DIV + c.getString(phoneNumber) + "|";
            		data.office_number += CommonUtil.getOnlyNumberString( c.getString(phoneNumber) ) + "|";
            	} else {
            		int orgti = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);
                	String labelstr = c.getString(orgti);
                	if(labelstr != null) {
                		labelstr = labelstr.replaceAll(":", " ");
                		labelstr = labelstr.replaceAll("[|]", " ");
                	data.mobile_number += c.getInt(phoneType) + "" + DIV + (labelstr) + DIV + c.getString(phoneNumber) + "|";
                	data.office_number += CommonUtil.getOnlyNumberString( c.getString(phoneNumber) ) + "|";
                	}
            }
        }
        }
        if(prev_id == id && id != -1)
        	mContactList.add(data);
		c.close();
		
		return mContactList;
	}
	
	/**
	 * Acts only while isRunningPolling is true. It reads contacts with getContatListNew, writes
	 * them through syncPhoneBook_new, seeds the default counseling types when either first-run
	 * preference is set, and reports success. An exception from either of the first two steps
	 * reports failure and returns early. If mDbOpenHelper is null, the phonebook step is skipped
	 * and the run still succeeds. syncType is only logged here.
	 */
	public void runSync(int syncType) {
		ArrayList<ContactData> mContactList;
		if(CustomerApp.mbDebug) Logger.d(TAG,  "[runSync] ==== runSync syncType : " + syncType);
		if(isRunningPolling) {
			if(CustomerApp.mbDebug) Logger.d(TAG,  "[runSync]  aPhone 연락처 가지오기  start ===");
			try {
				mContactList = getContatListNew();
			} catch(Exception e) {
				// The stack trace is rendered into a string so it can go into the single log line.
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				String exceptionAsStrting = sw.toString();
				if(CustomerApp.mbDebug) Logger.e(TAG,  "[runSync:error:getContatListNew]  aPhone get contacts fail!!!!!!  finish ===  error : "  + exceptionAsStrting);
				SyncComplete(false);
				return;
			}
			
			if(CustomerApp.mbDebug) Logger.d(TAG,  "[runSync]  aPhone 연락처 가지오기  finish ===");
			
			if(mDbOpenHelper != null) {
				if(CustomerApp.mbDebug) Logger.d(TAG,  "[runSync]  aPhone 연락처 to  폰북 start ===");
				try {
					mDbOpenHelper.syncPhoneBook_new(mContactList);
					if(CustomerApp.mbDebug) Logger.d(TAG,  "[runSync]  aPhone 연락처 to  폰북 finish ===");
				} catch(Exception e) {
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw));
					String exceptionAsStrting = sw.toString();
					
					if(CustomerApp.mbDebug) Logger.e(TAG,  "[runSync:error:syncPhoneBook_new]  aPhone get contacts fail!!!!!!  finish ===  error : "  + exceptionAsStrting);
					
					SyncComplete(false);
					return;
				}
			}
			
			// On the first run, and on the first import after an install (HomeActivity has
			// already cleared first_run by then), the four default counseling types are seeded
			// before completion.
			if(CommonPrefs.getIsFirst(getApplicationContext()) || CommonPrefs.getIsFirstInstall(getApplicationContext())) {
				setCounselType();
			}
			
			SyncComplete(true);
		}
	}

	/**
	 * Handles one received packet string by its tag. It parses customer and counseling records
	 * into the in-memory lists, stores counseling types and company data, and sends each follow-up
	 * request. On WEDO_DATA_END it writes the collected lists and either requests the next stage
	 * or starts uploads. Any unrecognized non-null content ends the sync as a success. It returns
	 * 0 on every path.
	 */
	private int handleString(String content) {
		
		if(CustomerApp.mbDebug) Logger.i("DEVLOG1", "handleString!!!!!!!!!!!!!! : " + content);
		
		// A null string, such as the object of the message 3 posted by connectToServer, does
		// nothing.
		if(content != null) {
			// The first two tags are matched anywhere in the string, and the rest only at the
			// start. A string containing WEDO_CR0001 is therefore treated as a customer record
			// whatever it begins with.
			if(content.contains("WEDO_CR0001")) {
				if(CustomerApp.mbDebug) Logger.i("DEVLOG1", "PACKET_TYPE_REGISTER_CUSTOMER content!!!!!!!!!!!!!!!! : " + content);
				
				String revString = content;
				// A single leading '$' is stripped so that the first field is the tag itself.
				if(revString.startsWith("$"))
					revString = revString.substring(1, revString.length());
				
				if(CustomerApp.mbDebug) Logger.i("DEVLOG1", "PACKET_TYPE_REGISTER_CUSTOMER revString!!!!!!!!!!!!!!!! : " + revString);
				
				CustomerData data = new CustomerData();
				// Drops the tag. Each following pair of lines takes the text up to the next '$'
				// and then cuts past it. Example:
				// "WEDO_CR0001$C1$Kim$Acme$O$M$A$Memo$U$t1$5$WEDO_END" gives company_code C1, name
				// Kim and so on, up to customer_id 5. A missing '$' makes indexOf return -1, and
				// substring(0, -1) throws StringIndexOutOfBoundsException.
				revString = revString.substring(revString.indexOf(DIVREG) + 1, revString.length());
					
				data.company_code = revString.substring(0, revString.indexOf(DIVREG));
				revString = revString.substring(revString.indexOf(DIVREG) + 1, revString.length());

				data.name = revString.substring(0, revString.indexOf(DIVREG));
				revString = revString.substring(revString.indexOf(DIVREG) + 1, revString.length());

				data.company_name = revString.substring(0, revString.indexOf(DIVREG));
				revString = revString.substring(revString.indexOf(DIVREG) + 1, revString.length());

				data.office_number = revString.substring(0, revString.indexOf(DIVREG));
				revString = revString.substring(revString.indexOf(DIVREG) + 1, revString.length());

				data.mobile_number = revString.substring(0, revString.indexOf(DIVREG));
				revString = revString.substring(revString.indexOf(DIVREG) + 1, revString.length());

				data.address = revString.substring(0, revString.indexOf(DIVREG));
				revString = revString.substring(revString.indexOf(DIVREG) + 1, revString.length());

				data.memo = revString.substring(0, revString.indexOf(DIVREG));
				revString = revString.substring(revString.indexOf(DIVREG) + 1, revString.length());

				data.update_date = revString.substring(0, revString.indexOf(DIVREG));
				revString = revString.substring(revString.indexOf(DIVREG) + 1, revString.length());

				data.temp_id = revString.substring(0, revString.indexOf(DIVREG));
				revString = revString.substring(revString.indexOf(DIVREG) + 1, revString.length());

				// This layout has no user_mobile_number field, unlike the upload built by
				// bindRequestCustomerPacket. The customer id must be an integer followed by '$',
				// or parseInt throws NumberFormatException.
				data.customer_id = Integer.parseInt(revString.substring(0, revString.indexOf(DIVREG)));

				// Records that come from the server are marked as already synced, so they are not
				// picked up later as pending uploads.
				data.sync = "Y";
				
				// A customer is kept only if at least one of name, office number or mobile number
				// is present. Counseling records below are added without such a check.
				if(!isEmpty(data)) {
					mCustomerList.add(data);
				}
				
				if(CustomerApp.mbDebug) Logger.i("DEVLOG1", "PACKET_TYPE_REGISTER_CUSTOMER info!!!!!!!!!!!!!!!! : " + data.toString());
				
			} else if(content.contains("WEDO_CI0004")) {
				
				if(CustomerApp.mbDebug) Logger.i("DEVLOG1", "PACKET_TYPE_REGISTER_COUNSELING info!!!!!!!!!!!!!! : " + content);
				
				String revString = content;
				if(revString.startsWith("$"))
					revString = revString.substring(1, revString.length());
				
				if(CustomerApp.mbDebug) Logger.i("DEVLOG1", "PACKET_TYPE_RESPONSE_COUNSELING revString!!!!!!!!!!!!!!!! : " + revString);
				
				CounselingData data = new CounselingData();
				revString = revString.substring(revString.indexOf(DIVREG) + 1, revString.length());
					
				data.company_code = revString.substring(0, revString.indexOf(DIVREG));
				revString = revString.substring(revString.indexOf(DIVREG) + 1, revString.length());

				data.customer_name = revString.substring(0, revString.indexOf(DIVREG));
				revString = revString.substring(revString.indexOf(DIVREG) + 1, revString.length());

				data.company_name = revString.substring(0, revString.indexOf(DIVREG));
				revString = revString.substring(revString.indexOf(DIVREG) + 1, revString.length());

				// The fifth field of a counseling record is skipped without being stored.
				revString = revString.substring(revString.indexOf(DIVREG) + 1, revString.length());
				
				data.call_number = revString.substring(0, revString.indexOf(DIVREG));
				// Received counseling records carry a single number, used for both the call number
				// and the user's mobile number.
				data.user_mobile_number = data.call_number;
				revString = revString.substring(revString.indexOf(DIVREG) + 1, revString.length());

				data.counseling_date = revString.substring(0, revString.indexOf(DIVREG));
				revString = revString.substring(revString.indexOf(DIVREG) + 1, revString.length());

				data.content = revString.substring(0, revString.indexOf(DIVREG));
				revString = revString.substring(revString.indexOf(DIVREG) + 1, revString.length());
				
				data.type = revString.substring(0, revString.indexOf(DIVREG));
				revString = revString.substring(revString.indexOf(DIVREG) + 1, revString.length());

				data.update_date = revString.substring(0, revString.indexOf(DIVREG));
				revString = revString.substring(revString.indexOf(DIVREG) + 1, revString.length());

				data.temp_id = revString.substring(0, revString.indexOf(DIVREG));
				revString = revString.substring(revString.indexOf(DIVREG) + 1, revString.length());

				data.customer_id = Integer.parseInt(revString.substring(0, revString.indexOf(DIVREG)));

				data.sync = "Y";
				
				if(CustomerApp.mbDebug) Logger.d("DEVLOG2", "data.company_code = " + data.company_code);
				if(CustomerApp.mbDebug) Logger.d("DEVLOG2", "data.customer_name = " + data.customer_name);
				if(CustomerApp.mbDebug) Logger.d("DEVLOG2", "data.company_name = " + data.company_name);
				if(CustomerApp.mbDebug) Logger.d("DEVLOG2", "data.counseling_date = " + data.counseling_date);
				if(CustomerApp.mbDebug) Logger.d("DEVLOG2", "data.content = " + data.content);
				if(CustomerApp.mbDebug) Logger.d("DEVLOG2", "data.type = " + data.type);
				if(CustomerApp.mbDebug) Logger.d("DEVLOG2", "data.update_date = " + data.update_date);
				if(CustomerApp.mbDebug) Logger.d("DEVLOG2", "data.sync = " + data.sync);
				
				mCounselingList.add(data);
				
				if(CustomerApp.mbDebug) Logger.i("DEVLOG1", "PACKET_TYPE_RESPONSE_COUNSELING info!!!!!!!!!!!!!!!! : " + data.toString());
				
			} else if(content.startsWith("WEDO_CC0005")) {

				// The Scanner keeps an empty value between two '$' as its own field, so each entry
				// keeps its place. Each entry takes exactly four fields, and a count that is not a
				// multiple of four throws NoSuchElementException.
				Scanner stContent = new Scanner(content).useDelimiter(Pattern.quote(DIVREG));

				// The duplicate check asks only the database, so a code that appears twice within
				// one packet is not filtered here.
				ArrayList<CounselingTypeData> typeList = new ArrayList<CounselingTypeData>();

				while(stContent.hasNext()) {
					CounselingTypeData data = new CounselingTypeData();

					stContent.next();
					data.code = stContent.next(); // T_CODE
					data.name = stContent.next(); // T_NAME
					stContent.next();

					if(mDbOpenHelper.getTypeName(data.code) == null) {
						typeList.add(data);
					}
				}

				mDbOpenHelper.insertCounselType(typeList);

				// 회원정보 요청
				if(scs != null && scs.isConnected()) {
					// Requests customer data as "WEDO_CR0002:<company code>:<date>:<device phone
					// number>". On first run, or when no customer has a stored update date, the
					// fixed zero date is sent instead of a stored timestamp.
					String packet = "WEDO_CR0002" + DIV;
					String companyCode = mDbOpenHelper.getCompanyCode();
					String userPhone = CommonUtil.getPhoneNumber(getApplicationContext());

					if(CommonPrefs.getIsFirst(getApplicationContext())) {
						packet += companyCode + DIV + "00000000000000" + DIV + userPhone;
						scs.sendString(packet);
					} else {
						String updateDate = mDbOpenHelper.getCustomerLastUpdate();
						if(CustomerApp.mbDebug) Logger.e("DEVLOG1", "Customer LastUpdate Date : " + updateDate);
						if(updateDate == null) {
							packet += companyCode + DIV + "00000000000000" + DIV + userPhone;
						} else {
							packet += companyCode + DIV + updateDate + DIV + userPhone;
						}
						scs.sendString(packet);
						if(CustomerApp.mbDebug) Logger.e("DEVLOG1", "Customer sendString : " + packet);
					}

					// Set only when the request was actually sent. Message 7 then knows that an
					// empty reply refers to customers.
					mCurrentSyncPos = SYNC_CUSTOMER;
				}

			} else if(content.startsWith("WEDO_CI0006")) {

				if(CustomerApp.mbDebug) Logger.i("DEVLOG1", "PACKET_TYPE_REQUEST_COMPANY_CODE info!!!!!!!!!!!!!! : " + content);

				// Unlike Scanner, StringTokenizer skips empty fields between consecutive '$'
				// characters, so the code and name are the first two non-empty fields after the
				// tag.
				StringTokenizer stContent = new StringTokenizer(content, DIVREG);

				stContent.nextToken();
				String companyCode = stContent.nextToken();
				String companyName = stContent.nextToken();

				if(CustomerApp.mbDebug) Logger.i("DEVLOG1", "PACKET_TYPE_REQUEST_COMPANY_CODE info name : " + companyName + ", code : " + companyCode);
				
				// A company already stored is kept, and the received one is ignored.
				if(mDbOpenHelper.getCompanyCode() == null) {
					mDbOpenHelper.insertCompany(companyName, companyCode);
				} else {
					if(CustomerApp.mbDebug) Logger.e("DEVLOG3", "### SKIP CompanyCode insert");
				}

					if(scs != null && scs.isConnected()) {
						// The next request in the chain. Its reply is handled by the WEDO_CC0005
						// branch above, which in turn sends the customer request.
						scs.sendString("WEDO_CR0005:0010");
					}

			} else if(content.startsWith("WEDO_DATA_END")) {

				if(CustomerApp.mbDebug) Logger.i("DEVLOG1", "PACKET_DATA_END_STRING !!!!!!!!!!!!!! : " + content);

				// 최초 실행 시일 경우
				if(CommonPrefs.getIsFirst(getApplicationContext())) {
					if(CustomerApp.mbDebug) Logger.e("DEVLOG3", " first sync ");
					if(CustomerApp.mbDebug) Logger.e("DEVLOG3", " mCustomerList : " + mCustomerList);
					if(CustomerApp.mbDebug) Logger.e("DEVLOG3", " mCustomerList.size() : " + mCustomerList.size());

					if(mCustomerList != null && mCustomerList.size() > 0) {
						// Plain inserts in one transaction. The first-run path assumes no stored
						// customers, unlike the later path, which merges through syncCustomer.
						mDbOpenHelper.beginTransaction();
						for(CustomerData data : mCustomerList) {
							mDbOpenHelper.insertCustomer(data);
						}
						mDbOpenHelper.setTransactionSuccessful();
						mDbOpenHelper.endTransaction();
						
						mCustomerList.clear();
						if(CustomerApp.mbDebug) Logger.e("DEVLOG3", " line 510   ");
						// 전화번호가 등록된 고객정보 요청
						if(scs != null && scs.isConnected()) {
							// Requests counseling data as "WEDO_CR0004:<company code>:<user
							// id>:<user name>:<date>". The date follows the same rules as the
							// customer request.
							String packet = "WEDO_CR0004" + DIV;
							String companyCode = mDbOpenHelper.getCompanyCode();
							String userId = CommonPrefs.GetUserId(getApplicationContext());
							String userName = CommonPrefs.GetUserName(getApplicationContext());
							
							if(CustomerApp.mbDebug) Logger.e("DEVLOG3", "### 최초 실행 00000000000000");

							if(CommonPrefs.getIsFirst(getApplicationContext())) {
								packet += companyCode + DIV + userId + DIV + userName + DIV + "00000000000000";
								if(CustomerApp.mbDebug) Logger.e("DEVLOG3", "### 최초 실행 sendString = " + packet);
								scs.sendString(packet);
							} else {
								String updateDate = mDbOpenHelper.getCounselingLastUpdate();
								if(updateDate == null) {
									packet += companyCode + DIV + userId + DIV + userName + DIV + "00000000000000";
								} else {
									packet += companyCode + DIV + userId + DIV + userName + DIV + updateDate;
								}
								scs.sendString(packet);
							}
							
							mCurrentSyncPos = SYNC_COUNSELING;
						}
					}

					if(mCounselingList != null && mCounselingList.size() > 0) {
						// Counseling rows are inserted in one transaction. On an exception, the
						// finally block ends the transaction without marking it successful, the
						// socket is closed, and the run ends as a failure.
						try {
							mDbOpenHelper.beginTransaction();
							for(CounselingData data : mCounselingList) {
								mDbOpenHelper.insertCounseling(data);
							}
							mDbOpenHelper.setTransactionSuccessful();

							// 배열 삭제 
							mCounselingList.clear();
						} catch(Exception e) {
							e.printStackTrace();
							if(scs != null && scs.isConnected()) {
								scs.disconnect();
							}
							SyncComplete(false);
							return 0;
						} finally {
						    mDbOpenHelper.endTransaction();
						}

						// 소켓 끊기
						if(scs != null && scs.isConnected()) {
							scs.disconnect();
							SyncComplete(true);
						}
					}
				} else {
					// 업데이트 고객정보가 존재할 경우
					if(mCustomerList != null && mCustomerList.size() > 0) {
						// 저장된 고객정보가 없을 경우
						if(mDbOpenHelper.getCustomerList() == null) {
							mDbOpenHelper.beginTransaction();
							for(CustomerData data : mCustomerList) {
								mDbOpenHelper.insertCustomer(data);
							}
							mDbOpenHelper.setTransactionSuccessful();
							mDbOpenHelper.endTransaction();
						} else {
							mDbOpenHelper.syncCustomer(mCustomerList);
						}
						mCustomerList.clear();
						
						// 전화번호가 등록된 고객정보 요청
						if(scs != null && scs.isConnected()) {
							String packet = "WEDO_CR0004" + DIV;
							String companyCode = mDbOpenHelper.getCompanyCode();
							String userId = CommonPrefs.GetUserId(getApplicationContext());
							String userName = CommonPrefs.GetUserName(getApplicationContext());
							
							if(CommonPrefs.getIsFirst(getApplicationContext())) {
								packet += companyCode + DIV + userId + DIV + userName + DIV + "00000000000000";
								scs.sendString(packet);
							} else {
								String updateDate = mDbOpenHelper.getCounselingLastUpdate();
								if(updateDate == null) {
									packet += companyCode + DIV + userId + DIV + userName + DIV + "00000000000000";
								} else {
									if(CustomerApp.mbDebug) Logger.e("DEVLOG1", "Counseling LastUpdate Date : " + updateDate);
									packet += companyCode + DIV + userId + DIV + userName + DIV + updateDate;
								}
								scs.sendString(packet);
							}
							mCurrentSyncPos = SYNC_COUNSELING;
						}
					}
					// 업데이트 이력건이 존재할 경우
					if(mCounselingList != null && mCounselingList.size() > 0) {
						if(CustomerApp.mbDebug) Logger.e("DEVLOG3", "### null == mDbOpenHelper.getCounselingList() mCounselingList.size() = " + mCounselingList);
						// 저장된 이력 내역이 없을 경우
						if(mDbOpenHelper.getCounselingList() == null) {
							try {
								mDbOpenHelper.beginTransaction();
								for(CounselingData data : mCounselingList) {
									if(CustomerApp.mbDebug) Logger.e("DEVLOG3", "### mDbOpenHelper.insertCounseling(data)");
									mDbOpenHelper.insertCounseling(data);
								}
								mDbOpenHelper.setTransactionSuccessful();
							} catch(Exception e) {
								e.printStackTrace();
								if(scs != null && scs.isConnected()) {
									scs.disconnect();
								}
								SyncComplete(false);
								return 0;
							} finally {
							    mDbOpenHelper.endTransaction();
							}
							
						} else {
							if(CustomerApp.mbDebug) Logger.e("DEVLOG3", "### syncCounseling(mCounselingList)");
							mDbOpenHelper.syncCounseling(mCounselingList);
						}
						
						mCounselingList.clear();
						
						mCustomerNoSyncList = mDbOpenHelper.getCustomerNoSyncList();
						mCounselingNoSyncList = mDbOpenHelper.getCounselingNoSyncList();
						mCallLogNoSyncList = mDbOpenHelper.getCallLogNoSyncList();
						
						// 전송되지 않은 고객정보 다시 전송
						if(mCustomerNoSyncList != null && mCustomerNoSyncList.size() > 0) {
							// Only the first pending customer is sent here, and mCustomerPos is
							// set to match it. Message 8 marks it and sends the rest.
							CustomerData customerData = mCustomerNoSyncList.get(0);
							mCustomerPos = 0;
							String packet = bindRequestCustomerPacket(customerData);
							
							if(scs != null && scs.isConnected()) {
								scs.sendString(packet);
							}
						}
						// 싱크채 되지 않은 이력 다시 전송
						else if(mCounselingNoSyncList != null && mCounselingNoSyncList.size() > 0) {
							CounselingData counselingData = mCounselingNoSyncList.get(0);
							mCounselngPos = 0;
							// Counseling upload layout, '$'-joined: tag, company code, device
							// phone number, update date, customer name, company name, counseling
							// date, content, type, call number, temp id, customer id, user id,
							// user name, WEDO_END. Values are joined unescaped, so the layout
							// holds only while no value contains '$', and a null value appears as
							// the text "null".
							String response = "WEDO_CI0003";
									response += DIVREG + counselingData.company_code + DIVREG;
									response += CommonUtil.getPhoneNumber(getApplicationContext()) + DIVREG;
									response += counselingData.update_date + DIVREG;
									response += counselingData.customer_name + DIVREG;
									response += counselingData.company_name + DIVREG;
									response += counselingData.counseling_date + DIVREG;
									response += counselingData.content + DIVREG;
									response += counselingData.type + DIVREG;
									response += counselingData.call_number + DIVREG;
									response += counselingData.temp_id + DIVREG;
									response += counselingData.customer_id + DIVREG;
									response += CommonPrefs.GetUserId(getApplicationContext()) + DIVREG;
									response += CommonPrefs.GetUserName(getApplicationContext()) + DIVREG;
									response += "WEDO_END";
							
							if(CustomerApp.mbDebug) Logger.i("DEVLOG1", "1 sendCounseling!!!!!!!!!!!!!!!!!!!!!!!!!!!! : " + response);
							
								if(scs != null && scs.isConnected()) {
									scs.sendString(response);
								}
						}
						// 싱크채 되지 않은 전화 이력 다시 전송
						else if(mCallLogNoSyncList != null && mCallLogNoSyncList.size() > 0) {
							CallLogData callLogData = mCallLogNoSyncList.get(0);
							mCallLogPos = 0;
							// Call-log upload layout, '$'-joined: tag, company code, start date,
							// end date, call date, line number, in/out number, call type, call
							// result, WEDO_END.
							String response = "WEDO_CH0006";
									response += DIVREG + callLogData.company_code + DIVREG;
									response += callLogData.start_date + DIVREG;
									response += callLogData.end_date + DIVREG;
									response += callLogData.call_date + DIVREG;
									response += callLogData.line_number + DIVREG;
									response += callLogData.in_out_number + DIVREG;
									response += callLogData.call_type + DIVREG;
									response += callLogData.call_result + DIVREG;
									response += "WEDO_END";
							
							if(CustomerApp.mbDebug) Logger.i("DEVLOG1", "2 sendCounseling!!!!!!!!!!!!!!!!!!!!!!!!!!!! : " + response);
							
							if(scs != null && scs.isConnected()) {
								scs.sendString(response);
							}
						} else {

							SyncComplete(true);
						}
					}
				}
			} else {
				// Any other non-null packet, including an unlisted tag, ends the sync as a
				// success.
				SyncComplete(true);
			}
		}

		return 0;
	}
	
	/**
	 * Checks connectivity, reads the server address from preferences, creates the socket bound to
	 * mTCPSocketHandler, and calls connect. Offline, no address, or a failed connect each end the
	 * run as a failure. On success nothing is sent from here. Later traffic arrives as handler
	 * messages.
	 */
	public void connectToServer(){
		
		if(CustomerApp.mbDebug) Logger.i("DEVLOG3", "### connectToServer ");
		
		// 연결체크
		if(CommonUtil.isOnline(getApplicationContext()) == -1) {
			if(CustomerApp.mbDebug) Logger.d(TAG, "DEVLOG2 CommonUtil.isOnline(getApplicationContext()) == -1");
			SyncComplete(false);
		} else {
			sServerIP = CommonPrefs.GetServerIp(getApplicationContext()); 
	
			if(StringUtil.isNull(sServerIP)) {
	    		// Message 3 carries no object, so the handler's handleString call for it does
	    		// nothing. The failure is reported by the SyncComplete call that follows.
	    		Message m = mTCPSocketHandler.obtainMessage(3); // SOCKET_PACKET_SERVERIP_NULL
	    		m.sendToTarget();
				if(CustomerApp.mbDebug) Logger.d(TAG, "DEVLOG2 StringUtil.isNull(sServerIP)");
	            SyncComplete(false);
	            
	    	} else {
	        	// server-client socket 연결 시작
	            scs = new CustomerClientSocket(mTCPSocketHandler, sServerIP, iTCPServerPort);
	    		
	             // server-client socket 연결  
	            boolean res = scs.connect();
	            
	            if(res == true) {
	            	if(CustomerApp.mbDebug) Logger.d("DEVLOG1", "connectToServer() : connected === ");
	            } else {  
	            	if(CustomerApp.mbDebug) Logger.e("DEVLOG1", "connectToServer() : can NOT connect === ");
	            	
	            	if(CustomerApp.mbDebug) Logger.d(TAG, "DEVLOG2 connectToServer() : can NOT connect");
	            	SyncComplete(false);
	            } 
	    	}
		}
	}

	/**
	 * Inserts the four fixed default types, codes T001 to T004, in one call. Whether codes already
	 * present are skipped depends on insertCounselType.
	 */
	private void setCounselType() {
		ArrayList<CounselingTypeData> counlseingList = new ArrayList<CounselingTypeData>();
		
		CounselingTypeData data1 = new CounselingTypeData();
		data1.code = "T001";
		data1.name = "견적";
		
		counlseingList.add(data1);
		
		CounselingTypeData data2 = new CounselingTypeData();
		data2.code = "T002";
		data2.name = "회의";
		
		counlseingList.add(data2);
		
		CounselingTypeData data3 = new CounselingTypeData();
		data3.code = "T003";
		data3.name = "일반상담";
		
		counlseingList.add(data3);
		
		CounselingTypeData data4 = new CounselingTypeData();
		data4.code = "T004";
		data4.name = "기타";
		
		counlseingList.add(data4);
		
		mDbOpenHelper.insertCounselType(counlseingList);
	}

	/**
	 * Both outcomes clear isRunningPolling and call stopSelf. onDestroy then closes the socket if
	 * it is still connected. On success it broadcasts completion, marks both lists for refresh,
	 * clears both first-run flags only when the first-install flag is set, and saves false through
	 * SavePBupdate. On failure, a user-started sync gets the network_exception broadcast and any
	 * other sync gets the sync fail broadcast.
	 */
	private void SyncComplete(boolean isSucess) {
		if(CustomerApp.mbDebug) Logger.i(TAG, "[SyncComplete] isSucess = " + isSucess);
		if(isSucess) {
			isRunningPolling = false;
			stopSelf();
			sendBroadcast(new Intent("com.prilarex.action.sync.complete"));
			if(CustomerApp.mbDebug) Logger.i(TAG, "[SyncComplete] isSucess = " + isSucess + " sendBroadcast(new Intent(CommonConst.Action.SYNC_COMPLETE))");
			
			CommonPrefs.saveIsRefreshCustomerList(getApplicationContext(), true);
			CommonPrefs.saveIsRefreshCounselingList(getApplicationContext(), true);
			
			if(CommonPrefs.getIsFirstInstall(getApplicationContext())) {
				CommonPrefs.saveIsFirst(getApplicationContext(), false);
				if(CustomerApp.mbDebug) Logger.i(TAG, "[SyncComplete] sync 작업 끝난 후 최초 실행 플래그 없애준다.!!!");
				CommonPrefs.saveIsFirstInstall(getApplicationContext(), false);
			}
			
			CommonPrefs.SavePBupdate(getApplicationContext(), false);
		} else {
			isRunningPolling = false;
			stopSelf();
			
			if(isFromUser) {
				if(CustomerApp.mbDebug) Logger.e(TAG, "[SyncComplete] From User Sync Fail!!");
				sendBroadcast(new Intent("network_exception"));
			} else {
				sendBroadcast(new Intent("com.prilarex.action.sync.fail"));
				if(CustomerApp.mbDebug) Logger.e(TAG, "[SyncComplete] From App Sync Fail!!");
			}
		}
	}

	/**
	 * Returns true only when name, office number and mobile number are all null per
	 * StringUtil.isNull. Example: name "Kim" with both numbers null returns false, so the record
	 * is kept.
	 */
	private boolean isEmpty(CustomerData data) {
		// 이름이나 연락처 중에 하나는 값이 들어가 있어야 한다.
		return (StringUtil.isNull(data.name) && StringUtil.isNull(data.office_number) && StringUtil.isNull(data.mobile_number));
	}
	
	/**
	 * Created with the no-argument constructor during service construction, so it uses the main
	 * thread's Looper. handleString and the database work it starts run on the main thread.
	 */
	private Handler mTCPSocketHandler = new Handler() {
		
	    // CustomerClientSocket에서 보내 준 메세지를 처리한다.        
	    public void handleMessage(android.os.Message msg) {
	       
			if(CustomerApp.mbDebug) Logger.i("DEVLOG3", "### SyncService.handleMessage msg.what, msg.obj " + msg.what + ",    " + msg.obj);
	        switch (msg.what)
	        {
	        // A disconnect is reported as a successful end of the sync.
	        case 0 : // SOCKET_DISCONNECTED
	        {
	            if(CustomerApp.mbDebug) Logger.e("DEVLOG1", "=== TCPSocketHandler received SOCKET_DISCONNECTED");
	            SyncComplete(true);
	        } break;
	        
	        case 2 : // SOCKET_PACKET_RECEIVED
	        {
	            if(CustomerApp.mbDebug) Logger.e("DEVLOG1", "=== TCPSocketHandler received SOCKET_PACKET_RECEIVED");
	            // The message object is the received packet text, which handleString dispatches by
	            // tag.
	            handleString((String)msg.obj);
	        } break;
	     
	        
	        case 3 : // SOCKET_PACKET_SERVERIP_NULL
			{
				if(CustomerApp.mbDebug) Logger.e("DEVLOG1", "=== TCPSocketHandler received SOCKET_PACKET_SERVERIP_NULL");
				handleString((String)msg.obj);
			} break;
			
			// Read and write failures both close the socket if it is open and end the run as a
			// failure.
			case 6 : // SOCKET_PACKET_WRITE_FAILD
			{
				if(scs != null && scs.isConnected()) {
					scs.disconnect();
				}
				if(CustomerApp.mbDebug) Logger.d(TAG, "DEVLOG2 CustomerClientSocket.SOCKET_PACKET_WRITE_FAILD");
				SyncComplete(false);
			}
			break;
			
			case 5 : // SOCKET_PACKET_READ_FAILD
			{
				if(scs != null && scs.isConnected()) {
					scs.disconnect();
				}
				if(CustomerApp.mbDebug) Logger.d(TAG, "DEVLOG2 CustomerClientSocket.SOCKET_PACKET_READ_FAILD");
				SyncComplete(false);
			}
			break;
			
			// The server had no data for the last request. After the customer request, counseling
			// is requested next. After the counseling request, pending uploads start when this is
			// not the first run, and the first run ends the sync.
			case 7 : // WEDO_DATA_NULL
			{
				if(CustomerApp.mbDebug) Logger.e("DEVLOG1", "WEDO_DATA_NULL mCurrentSyncPos , SYNC_CUSTOMER  " + mCurrentSyncPos+ "," + SYNC_CUSTOMER);
				
				// mCurrentSyncPos starts at 0, so an empty reply before any request was sent goes
				// to the else branch. If the socket is not connected, nothing is sent and the
				// stage stays at SYNC_CUSTOMER.
				if(mCurrentSyncPos == SYNC_CUSTOMER) {
					if(scs != null && scs.isConnected()) {
						String packet = "WEDO_CR0004" + DIV;
						String companyCode = mDbOpenHelper.getCompanyCode();
						String userId = CommonPrefs.GetUserId(getApplicationContext());
						String userName = CommonPrefs.GetUserName(getApplicationContext());

						
						if(CustomerApp.mbDebug) Logger.e("DEVLOG3", "### 1068 LINE isConnected() TRUE");

						if(CommonPrefs.getIsFirst(getApplicationContext())) {
							packet += companyCode + DIV + userId + DIV + userName + DIV + "00000000000000";
							if(CustomerApp.mbDebug) Logger.e("DEVLOG3", "### 최초실행 scs.sendString  " + packet);
							scs.sendString(packet);
						} else {
							String updateDate = mDbOpenHelper.getCounselingLastUpdate();
							if(updateDate == null) {
								packet += companyCode + DIV + userId + DIV + userName + DIV + "00000000000000";
							} else {
								packet += companyCode + DIV + userId + DIV + userName + DIV + updateDate;
							}
							if(CustomerApp.mbDebug) Logger.e("DEVLOG3", "### 최초실행 아님 else  scs.sendString  " + packet);
							scs.sendString(packet);
						}
						
						mCurrentSyncPos = SYNC_COUNSELING;
					}
					if(CustomerApp.mbDebug) Logger.e("DEVLOG3", "### 1090 LINE isConnected() FALSE");
				} else {
					
					if(CustomerApp.mbDebug) Logger.e("DEVLOG3", "### ELSE SyncService 1121 LINE");
					
					// These two checks read the same first-run preference, so after an empty
					// counseling reply exactly one applies: later runs start pending uploads, and
					// the first run disconnects and completes.
					if(!CommonPrefs.getIsFirst(getApplicationContext())) {
						
						if(CustomerApp.mbDebug) Logger.e("DEVLOG3", "### is first sync SyncService 1123 LINE");
						
						if(CustomerApp.mbDebug) Logger.e("DEVLOG3", "### 싱크 안된 데이터 Sync 처리");
						
						mCustomerNoSyncList = mDbOpenHelper.getCustomerNoSyncList();
						mCounselingNoSyncList = mDbOpenHelper.getCounselingNoSyncList();
						mCallLogNoSyncList = mDbOpenHelper.getCallLogNoSyncList();
						
						// 전송되지 않은 고객정보 다시 전송
						if(mCustomerNoSyncList != null && mCustomerNoSyncList.size() > 0) {
							CustomerData customerData = mCustomerNoSyncList.get(0);
							mCustomerPos = 0;
							String packet = bindRequestCustomerPacket(customerData);
							
							if(scs != null && scs.isConnected()) {
								scs.sendString(packet);
							}
						}
						// 싱크채 되지 않은 이력 다시 전송
						else if(mCounselingNoSyncList != null && mCounselingNoSyncList.size() > 0) {
							CounselingData counselingData = mCounselingNoSyncList.get(0);
							mCounselngPos = 0;
							// Builds the same field layout as the other counseling uploads, just
							// split differently across the first two lines.
							String response = "WEDO_CI0003" + DIVREG;
									response += counselingData.company_code + DIVREG;
									response += CommonUtil.getPhoneNumber(getApplicationContext()) + DIVREG;
									response += counselingData.update_date + DIVREG;
									response += counselingData.customer_name + DIVREG;
									response += counselingData.company_name + DIVREG;
									response += counselingData.counseling_date + DIVREG;
									response += counselingData.content + DIVREG;
									response += counselingData.type + DIVREG;
									response += counselingData.call_number + DIVREG;
									response += counselingData.temp_id + DIVREG;
									response += counselingData.customer_id + DIVREG;
									response += CommonPrefs.GetUserId(getApplicationContext()) + DIVREG;
									response += CommonPrefs.GetUserName(getApplicationContext()) + DIVREG;
									response += "WEDO_END";
							
							if(CustomerApp.mbDebug) Logger.i("DEVLOG1", "11 sendCounseling!!!!!!!!!!!!!!!!!!!!!!!!!!!! : " + response);
							
								if(scs != null && scs.isConnected()) {
									scs.sendString(response);
								}
						}
						// 싱크채 되지 않은 전화 이력 다시 전송
						else if(mCallLogNoSyncList != null && mCallLogNoSyncList.size() > 0) {
							CallLogData callLogData = mCallLogNoSyncList.get(0);
							mCallLogPos = 0;
							String response = "WEDO_CH0006";
									response += DIVREG + callLogData.company_code + DIVREG;
									response += callLogData.start_date + DIVREG;
									response += callLogData.end_date + DIVREG;
									response += callLogData.call_date + DIVREG;
									response += callLogData.line_number + DIVREG;
									response += callLogData.in_out_number + DIVREG;
									response += callLogData.call_type + DIVREG;
									response += callLogData.call_result + DIVREG;
									response += "WEDO_END";
							
							if(CustomerApp.mbDebug) Logger.i("DEVLOG1", "12 sendCounseling!!!!!!!!!!!!!!!!!!!!!!!!!!!! : " + response);
							
							if(scs != null && scs.isConnected()) {
								scs.sendString(response);
							}
						} else {
							if(CustomerApp.mbDebug) Logger.i("DEVLOG1", "NO SYNC DATA EMPTY!!!!!!!!!!!!!");
							
							SyncComplete(true);
						}
					}
					
					if(CustomerApp.mbDebug) Logger.e("DEVLOG3", "### is not first sync SyncService 1196 LINE");
					if(CommonPrefs.getIsFirst(getApplicationContext())) {
						if(scs != null && scs.isConnected()) {
							scs.disconnect();
						}
						SyncComplete(true);
					}
				}
			}
			break;
	     
	        // Acknowledges the customer upload at mCustomerPos. Example with two pending
	        // customers: the first ack marks row 0 and sends row 1, and the second marks row 1,
	        // finds no more, and sends counseling row 0.
	        case 8 : // CUSTOMER_ONE_COMPLETE
			{
				if(mCustomerNoSyncList != null && mCustomerNoSyncList.size() > mCustomerPos) {
       				CustomerData data = mCustomerNoSyncList.get(mCustomerPos);
       				data.sync = "Y";
       				// The object updated here is the one that was uploaded, so a temp_id generated
       				// by bindRequestCustomerPacket is passed to updateCustomer as well.
       				mDbOpenHelper.updateCustomer(data);
       				mCustomerPos++;
       				
					if(mCustomerNoSyncList.size() > mCustomerPos) {
						CustomerData customerData = mCustomerNoSyncList.get(mCustomerPos);
						
						String packet = bindRequestCustomerPacket(customerData);
						
						if(scs != null && scs.isConnected()) {
							scs.sendString(packet);
						}
					} else if(mCounselingNoSyncList != null && mCounselingNoSyncList.size() > 0) {
						CounselingData counselingData = mCounselingNoSyncList.get(0);
						mCounselngPos = 0;
						
						String response = "WEDO_CI0003";
							response += DIVREG + counselingData.company_code + DIVREG;
							response += CommonUtil.getPhoneNumber(getApplicationContext()) + DIVREG;
							response += counselingData.update_date + DIVREG;
							response += counselingData.customer_name + DIVREG;
							response += counselingData.company_name + DIVREG;
							response += counselingData.counseling_date + DIVREG;
							response += counselingData.content + DIVREG;
							response += counselingData.type + DIVREG;
							response += counselingData.call_number + DIVREG;
							response += counselingData.temp_id + DIVREG;
							response += counselingData.customer_id + DIVREG;
							response += CommonPrefs.GetUserId(getApplicationContext()) + DIVREG;
							response += CommonPrefs.GetUserName(getApplicationContext()) + DIVREG;
							response += "WEDO_END";
						
						if(CustomerApp.mbDebug) Logger.i("DEVLOG1", "3 sendCounseling!!!!!!!!!!!!!!!!!!!!!!!!!!!! : " + response);
						
							if(scs != null && scs.isConnected()) {
								scs.sendString(response);
							}
					} else if(mCallLogNoSyncList != null && mCallLogNoSyncList.size() > 0) {
						CallLogData callLogData = mCallLogNoSyncList.get(0);
						mCallLogPos = 0;
						
						String response = "WEDO_CH0006";
							response += DIVREG + callLogData.company_code + DIVREG;
							response += callLogData.start_date + DIVREG;
							response += callLogData.end_date+ DIVREG;
							response += callLogData.call_date+ DIVREG;
							response += callLogData.line_number + DIVREG;
							response += callLogData.in_out_number + DIVREG;
							response += callLogData.call_type + DIVREG;
							response += callLogData.call_result + DIVREG;
							response += "WEDO_END";
						
						if(CustomerApp.mbDebug) Logger.i("DEVLOG1", "4 sendCounseling!!!!!!!!!!!!!!!!!!!!!!!!!!!! : " + response);
						
						if(scs != null && scs.isConnected()) {
							scs.sendString(response);
						}
					} else {
						SyncComplete(true);
					}
       			}
				else if(mCounselingNoSyncList != null && mCounselingNoSyncList.size() > 0) {
					CounselingData counselingData = mCounselingNoSyncList.get(0);
					mCounselngPos = 0;
					
					String response = "WEDO_CI0003";
						response += DIVREG + counselingData.company_code + DIVREG;
						response += CommonUtil.getPhoneNumber(getApplicationContext()) + DIVREG;
						response += counselingData.update_date + DIVREG;
						response += counselingData.customer_name + DIVREG;
						response += counselingData.company_name + DIVREG;
						response += counselingData.counseling_date + DIVREG;
						response += counselingData.content + DIVREG;
						response += counselingData.type + DIVREG;
						response += counselingData.call_number + DIVREG;
						response += counselingData.temp_id + DIVREG;
						response += counselingData.customer_id + DIVREG;
						response += CommonPrefs.GetUserId(getApplicationContext()) + DIVREG;
						response += CommonPrefs.GetUserName(getApplicationContext()) + DIVREG;
						response += "WEDO_END";
					
					if(CustomerApp.mbDebug) Logger.i("DEVLOG1", "5 sendCounseling!!!!!!!!!!!!!!!!!!!!!!!!!!!! : " + response);
					
					if(scs != null && scs.isConnected()) {
						scs.sendString(response);
					}
				}
				else if(mCallLogNoSyncList != null && mCallLogNoSyncList.size() > 0) {
					CallLogData callLogData = mCallLogNoSyncList.get(0);
					mCallLogPos = 0;
					
					String response = "WEDO_CH0006";
						response += DIVREG + callLogData.company_code + DIVREG;
						response += callLogData.start_date + DIVREG;
						response += callLogData.end_date + DIVREG;
						response += callLogData.call_date + DIVREG;
						response += callLogData.line_number + DIVREG;
						response += callLogData.in_out_number + DIVREG;
						response += callLogData.call_type + DIVREG;
						response += callLogData.call_result + DIVREG;
						response += "WEDO_END";
					
					if(CustomerApp.mbDebug) Logger.i("DEVLOG1", "6 sendCounseling!!!!!!!!!!!!!!!!!!!!!!!!!!!! : " + response);
					
					if(scs != null && scs.isConnected()) {
						scs.sendString(response);
					}
				}
				else {
					// With no pending lists at all, the customer identified by the intent's _id
					// extra is marked synced before completing. getCustomer is called with
					// whatever mId holds.
					CustomerData data = mDbOpenHelper.getCustomer(mId);
					data.sync = "Y";
					mDbOpenHelper.updateCustomer(data);
					
					SyncComplete(true);
				}
			}
			break;
			
			// Same flow as message 8, for counseling: mark the row at mCounselngPos, advance, send
			// the next row or move on to call logs. With nothing pending, the counseling
			// identified by counseling_id is marked synced.
			case 9 : // COUNSELING_COMPLETE
			{
				if(mCounselingNoSyncList != null && mCounselingNoSyncList.size() > mCounselngPos) {
       				CounselingData data = mCounselingNoSyncList.get(mCounselngPos);
       				data.sync = "Y";
       				mDbOpenHelper.updateCounseling(data);
       				mCounselngPos++;
       				
					if(mCounselingNoSyncList.size() > mCounselngPos) {
						CounselingData counselingData = mCounselingNoSyncList.get(mCounselngPos);
						
						String response = "WEDO_CI0003";
							response += DIVREG + counselingData.company_code + DIVREG;
							response += CommonUtil.getPhoneNumber(getApplicationContext()) + DIVREG;
							response += counselingData.update_date + DIVREG;
							response += counselingData.customer_name+ DIVREG;
							response += counselingData.company_name+ DIVREG;
							response += counselingData.counseling_date + DIVREG;
							response += counselingData.content + DIVREG;
							response += counselingData.type + DIVREG;
							response += counselingData.call_number + DIVREG;
							response += counselingData.temp_id + DIVREG;
							response += counselingData.customer_id + DIVREG;
							response += CommonPrefs.GetUserId(getApplicationContext()) + DIVREG;
							response += CommonPrefs.GetUserName(getApplicationContext()) + DIVREG;
							response += "WEDO_END";
						
						if(CustomerApp.mbDebug) Logger.i("DEVLOG1", "7 sendCounseling!!!!!!!!!!!!!!!!!!!!!!!!!!!! : " + response);
						
							if(scs != null && scs.isConnected()) {
								scs.sendString(response);
							}
					} else if(mCallLogNoSyncList != null && mCallLogNoSyncList.size() > 0) {
						CallLogData callLogData = mCallLogNoSyncList.get(0);
						mCallLogPos = 0;
						
						String response = "WEDO_CH0006";
							response += DIVREG + callLogData.company_code + DIVREG;
							response += callLogData.start_date + DIVREG;
							response += callLogData.end_date + DIVREG;
							response += callLogData.call_date + DIVREG;
							response += callLogData.line_number + DIVREG;
							response += callLogData.in_out_number + DIVREG;
							response += callLogData.call_type + DIVREG;
							response += callLogData.call_result+ DIVREG;
							response += "WEDO_END";
						
						if(CustomerApp.mbDebug) Logger.i("DEVLOG1", "8 sendCounseling!!!!!!!!!!!!!!!!!!!!!!!!!!!! : " + response);
						
						if(scs != null && scs.isConnected()) {
							scs.sendString(response);
						}
					} else {
						SyncComplete(true);
					}
				} else if(mCallLogNoSyncList != null && mCallLogNoSyncList.size() > 0) {
					CallLogData callLogData = mCallLogNoSyncList.get(0);
					mCallLogPos = 0;
					
					String response = "WEDO_CH0006";
						response += DIVREG + callLogData.company_code + DIVREG;
						response += callLogData.start_date + DIVREG;
						response += callLogData.end_date + DIVREG;
						response += callLogData.call_date + DIVREG;
						response += callLogData.line_number + DIVREG;
						response += callLogData.in_out_number + DIVREG;
						response += callLogData.call_type + DIVREG;
						response += callLogData.call_result + DIVREG;
						response += "WEDO_END";
					
					if(CustomerApp.mbDebug) Logger.i("DEVLOG1", "9 sendCounseling!!!!!!!!!!!!!!!!!!!!!!!!!!!! : " + response);
					
					if(scs != null && scs.isConnected()) {
						scs.sendString(response);
					}
				} else {
					CounselingData data = mDbOpenHelper.getCounseling(mCounselingId);
					data.sync = "Y";
					mDbOpenHelper.updateCounseling(data);
					SyncComplete(true);
				}
			}
			break;
			
			// Last stage of the upload chain. It marks the row at mCallLogPos and sends the next
			// one, completing when the list is exhausted or was never loaded.
			case 10: // CALLLOG_COMPLETE
			{
				if(mCallLogNoSyncList != null && mCallLogNoSyncList.size() > mCallLogPos) {
       				CallLogData data = mCallLogNoSyncList.get(mCallLogPos);
       				data.sync = "Y";
       				mDbOpenHelper.updateCallLog(data);
       				mCallLogPos++;
       				
					if(mCallLogNoSyncList.size() > mCallLogPos) {
						CallLogData callLogData = mCallLogNoSyncList.get(mCallLogPos);
						
						String response = "WEDO_CH0006";
							response += DIVREG + callLogData.company_code + DIVREG;
							response += callLogData.start_date + DIVREG;
							response += callLogData.end_date + DIVREG;
							response += callLogData.call_date + DIVREG;
							response += callLogData.line_number + DIVREG;
							response += callLogData.in_out_number + DIVREG;
							response += callLogData.call_type + DIVREG;
							response += callLogData.call_result + DIVREG;
							response += "WEDO_END";
						
						if(CustomerApp.mbDebug) Logger.i("DEVLOG1", "10 sendCounseling!!!!!!!!!!!!!!!!!!!!!!!!!!!! : " + response);
						
						if(scs != null && scs.isConnected()) {
							scs.sendString(response);
						}
					} else {
						SyncComplete(true);
					}
				} else {
					SyncComplete(true);
				}
			}
			break;
	        
	        default:
	        {
	            if(CustomerApp.mbDebug) Logger.e("DEVLOG1", "=== TCPSocketHandler received unknown message : " + msg.what);
	        } break;
	        }
	    }
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The socket is closed on destroy, including after stopSelf in SyncComplete, so no
		// connection outlives the service.
		if(scs != null && scs.isConnected()) {
			scs.disconnect();
		}
		
		if(CustomerApp.mbDebug) Logger.d(TAG, "onDestroy()");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported. The service is used only through start commands.
		return null;
	}

	/**
	 * Builds the customer upload packet: tag, company code, name, company name, office number,
	 * mobile number, address, memo, user mobile number, update date, temp id, customer id,
	 * WEDO_END, joined with '$'. A missing temp_id is replaced by a random UUID on the passed
	 * object itself, so the value stays with that list entry. Values are not escaped.
	 */
	private String bindRequestCustomerPacket(CustomerData customerData) {
		if(customerData.temp_id == null || customerData.temp_id.length() == 0) {
			customerData.temp_id = UUID.randomUUID().toString();
		}
		
		String response = "WEDO_CR0001" + DIVREG;
				response += customerData.company_code + DIVREG;
				response += customerData.name + DIVREG;
				response += customerData.company_name + DIVREG;
				response += customerData.office_number + DIVREG;
				response += customerData.mobile_number + DIVREG;
				response += customerData.address + DIVREG;
				response += customerData.memo + DIVREG;
				response += customerData.user_mobile_number + DIVREG;
				response += customerData.update_date + DIVREG;
				response += customerData.temp_id + DIVREG;
				response += customerData.customer_id + DIVREG;
				response += "WEDO_END";

		if(CustomerApp.mbDebug) Logger.i("DEVLOG3", "#############################################################################");
		if(CustomerApp.mbDebug) Logger.i("DEVLOG3", "customerData.company_code = " + customerData.company_code);
		if(CustomerApp.mbDebug) Logger.i("DEVLOG3", "customerData.name = " + customerData.name);
		if(CustomerApp.mbDebug) Logger.i("DEVLOG3", "customerData.company_name = " + customerData.company_name);
		if(CustomerApp.mbDebug) Logger.i("DEVLOG3", "customerData.office_number = " + customerData.office_number);
		if(CustomerApp.mbDebug) Logger.i("DEVLOG3", "customerData.mobile_number = " + customerData.mobile_number);
		if(CustomerApp.mbDebug) Logger.i("DEVLOG3", "customerData.address = " + customerData.address);
		if(CustomerApp.mbDebug) Logger.i("DEVLOG3", "customerData.memo = " + customerData.memo);
		if(CustomerApp.mbDebug) Logger.i("DEVLOG3", "customerData.user_mobile_number = " + customerData.user_mobile_number);
		if(CustomerApp.mbDebug) Logger.i("DEVLOG3", "customerData.update_date = " + customerData.update_date);
		if(CustomerApp.mbDebug) Logger.i("DEVLOG3", "customerData.temp_id = " + customerData.temp_id);
		if(CustomerApp.mbDebug) Logger.i("DEVLOG3", "customerData.customer_id = " + customerData.customer_id);
		if(CustomerApp.mbDebug) Logger.i("DEVLOG3", "#############################################################################");

		
		if(CustomerApp.mbDebug) Logger.d("DEVLOG3", "bindRequestCustomerPacket = " + response);
		
		return response;
	}
	
}
