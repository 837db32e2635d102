/*
 * Static helpers for an Android app: packing contact phone, email and organization rows into
 * "type:label:value|" strings and parsing them back, plus activity navigation, connectivity
 * checks, toasts, date formatting, bitmap loading and saving, file copying and download, and phone
 * identity lookups. getContatListNew builds the packed strings from the contacts provider.
 * getPhoneList, getEmailList and getOranizationList split them into info objects, and
 * getPhoneType, getEmailType and getOrganizationType turn each numeric type into a display string.
 * Both showToast overloads share one cached Toast field. checkUserLeave uses
 * getTopActivityPackageName and writes its result through CommonPrefs.
 */
package com.prilarex.customer.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.prilarex.customer.CustomerApp;
import com.prilarex.customer.R;
import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.data.ContactData;
import com.prilarex.customer.data.EmailInfo;
import com.prilarex.customer.data.OrganizationInfo;
import com.prilarex.customer.data.PhoneNumberInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.ByteArrayBuffer;

public class CommonUtil {

	/**
	 * Log tag for the Log.i and Logger calls in this class.
	 */
	private static final String TAG = "[CommonUtil]";
	
	/**
	 * Returned by isOnline when no network is active or connecting.
	 */
	public static final int ERROR_CODE = -1;
	
	public static AlertDialog.Builder builder = null;
	public static AlertDialog ad = null;
	/**
	 * One Toast shared by both showToast overloads and created on first use; later calls reuse it,
	 * so a new message replaces the one on screen instead of queueing another.
	 */
	private static Toast mToast = null;
	
    /**
     * Maps a contact phone type code, given as a decimal string, to a localized label from
     * resources; for TYPE_CUSTOM (0) the caller's label is returned as is. A code matching no case
     * gives null, and a non-numeric ptype makes Integer.parseInt throw NumberFormatException.
     * Example: "2" (TYPE_MOBILE) returns the phone_type_mobile string.
     */
    public static String getPhoneType(Context ctx, String ptype, String label)
    {
    	String strType = null;
    	
    	int type = Integer.parseInt(ptype);
    	
    	switch (type) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
            	strType = ctx.getString(R.string.phone_type_assistant);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
            	strType = ctx.getString(R.string.phone_type_callback);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
            	strType = ctx.getString(R.string.phone_type_car);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
            	strType = ctx.getString(R.string.phone_type_company_main);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
            	strType = ctx.getString(R.string.phone_type_fax_home);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
            	strType = ctx.getString(R.string.phone_type_fax_work);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
            	strType = ctx.getString(R.string.phone_type_home);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:
            	strType = ctx.getString(R.string.phone_type_isdn);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
            	strType = ctx.getString(R.string.phone_type_main);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
            	strType = ctx.getString(R.string.phone_type_mms);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
            	strType = ctx.getString(R.string.phone_type_mobile);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
            	strType = ctx.getString(R.string.phone_type_other);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
            	strType = ctx.getString(R.string.phone_type_other_fax);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
            	strType = ctx.getString(R.string.phone_type_pager);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:
            	strType = ctx.getString(R.string.phone_type_radio);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:
            	strType = ctx.getString(R.string.phone_type_telex);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:
            	strType = ctx.getString(R.string.phone_type_tty_tdd);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
            	strType = ctx.getString(R.string.phone_type_work);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
            	strType = ctx.getString(R.string.phone_type_work_mobile);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
            	strType = ctx.getString(R.string.phone_type_work_pager);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
            	strType = label;
            	break;
    	}
    	return strType;
    }
    
    
    /**
     * Parses the packed phone string built by getContatListNew, where each entry is
     * "type:label:number|", into PhoneNumberInfo objects, keeping all three parts as strings. It
     * returns what it has as soon as a separator is missing, so an incomplete trailing entry is
     * dropped and an empty string gives an empty list. Example: "2::010|0:Home:123|" yields type
     * "2" with empty label and number "010", then type "0", label "Home", number "123".
     */
    public static ArrayList<PhoneNumberInfo> getPhoneList(String numberStream)
    {
    	String number = numberStream;
    	
    	int pos1;
    	ArrayList<PhoneNumberInfo> mPhoneList = new ArrayList<PhoneNumberInfo>();
    	
    	// Each pass consumes one entry: text before the first ':' is the type, the next ':' closes
    	// the label, '|' closes the value, and number then moves past that '|'.
    	while(true){
    		pos1 = number.indexOf(":");
    		if(pos1 == -1) return mPhoneList;
    		String phone_type = number.substring(0, pos1);
    		String subStr = number.substring(pos1+1);
    		pos1 = subStr.indexOf(":");
    		if(pos1 == -1) return mPhoneList;
    		String label = subStr.substring(0, pos1);
    		subStr = subStr.substring(pos1+1);
    		pos1 = subStr.indexOf("|");
    		if(pos1 == -1) return mPhoneList;
    		String phone_number = subStr.substring(0, pos1);
    		number = subStr.substring(pos1+1);
    		PhoneNumberInfo data = new PhoneNumberInfo();
    		data.number = phone_number; 
    		data.label = label;
    		data.phone_type = phone_type;
    		mPhoneList.add(data);
    		Log.i(TAG, "[getPhoneList] number=" + phone_number + " label= " + label + " type= " + phone_type);
    	}
    }
    
    /**
     * Same mapping as getPhoneType for email type codes: four fixed types use resource strings,
     * TYPE_CUSTOM returns label, any other code returns null, and a non-numeric etype throws
     * NumberFormatException.
     */
    public static String getEmailType(Context ctx, String etype, String label){

    	int type = Integer.parseInt(etype);
    	String strType = null;
    	
        switch (type) {
            case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                strType = ctx.getString(R.string.email_type_home);
                break;
            case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
                strType = ctx.getString(R.string.email_type_mobile);
                break;
            case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
                strType = ctx.getString(R.string.email_type_other);
                break;
            case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                strType = ctx.getString(R.string.email_type_work);
                break;
            case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:
            	strType = label;
            	break;
        }
        
    	return strType;
    }
    
    /**
     * Splits the packed email string ("type:label:address|" entries) into EmailInfo objects with
     * the same parsing and early-return rules as getPhoneList.
     */
    public static ArrayList<EmailInfo> getEmailList(String numberStream)
    {
    	String number = numberStream;
    	int pos1;
    	ArrayList<EmailInfo> mEmailList = new ArrayList<EmailInfo>();
    	
    	while(true){
    		pos1 = number.indexOf(":");
    		if(pos1 == -1) return mEmailList;
    		String email_type = number.substring(0, pos1);
    		String subStr = number.substring(pos1+1);
    		pos1 = subStr.indexOf(":");
    		if(pos1 == -1) return mEmailList;
    		String label = subStr.substring(0, pos1);
    		subStr = subStr.substring(pos1+1);
    		pos1 = subStr.indexOf("|");
    		if(pos1 == -1) return mEmailList;
    		String email_data = subStr.substring(0, pos1);
    		number = subStr.substring(pos1+1);
    		EmailInfo data = new EmailInfo();
    		data.email_data = email_data; 
    		data.label = label;
    		data.email_type = email_type;
    		mEmailList.add(data);
    		Log.i(TAG, "[getEmailList] edata=" + email_data + " label= " + label + " type= " + email_type);
    	}
    }
    
    /**
     * Organization counterpart of getPhoneType: work and other use resource strings, TYPE_CUSTOM
     * returns label, anything else gives null.
     */
    public static String getOrganizationType(Context ctx, String otype, String label){
    	
    	int type = Integer.parseInt(otype);
    	String strType = null;
    	
    	switch(type){
	    	case ContactsContract.CommonDataKinds.Organization.TYPE_WORK :
	    		strType = ctx.getString(R.string.organization_type_work);
		        break;
		    case ContactsContract.CommonDataKinds.Organization.TYPE_OTHER :
		    	strType = ctx.getString(R.string.organization_type_other);
		        break;
		    case ContactsContract.CommonDataKinds.Organization.TYPE_CUSTOM:
            	strType = label;
            	break;
    	}
    	return strType;
	}
	/**
	 * Splits the packed company string ("type:label:name|" entries) into OrganizationInfo objects,
	 * putting the name in data and the type code in type, with the same stop-at-missing-separator
	 * rule as getPhoneList.
	 */
	public static ArrayList<OrganizationInfo> getOranizationList(String numberStream)
	{
	    	String number = numberStream;
	    	int pos1;
	    	ArrayList<OrganizationInfo> mEmailList = new ArrayList<OrganizationInfo>();
	    	
	    	while(true){
	    		pos1 = number.indexOf(":");
	    		if(pos1 == -1) return mEmailList;
	    		String email_type = number.substring(0, pos1);
	    		String subStr = number.substring(pos1+1);
	    		pos1 = subStr.indexOf(":");
	    		if(pos1 == -1) return mEmailList;
	    		String label = subStr.substring(0, pos1);
	    		subStr = subStr.substring(pos1+1);
	    		pos1 = subStr.indexOf("|");
	    		if(pos1 == -1) return mEmailList;
	    		String email_data = subStr.substring(0, pos1);
	    		number = subStr.substring(pos1+1);
	    		OrganizationInfo data = new OrganizationInfo();
	    		data.data = email_data; 
	    		data.label = label;
	    		data.type = email_type;
	    		mEmailList.add(data);
	    		Log.i(TAG, "[getOranizationList] getOranizationList=" + data + " label= " + label + " type= " + email_type);
	    	}
	    }

	/** 보이는 그룹의 연락처 데이터를 읽어 연락처별로 묶어 반환.
	 * 전화번호, 이메일, 회사는 "type:label:value|" 형태로 이어 붙인다. **/
	public static ArrayList<ContactData> getContatListNew(Context ctx)
	{
		// Sorting by contact_id keeps all data rows of one contact adjacent, which the grouping
		// below depends on: fields are collected into one ContactData until the id changes.
		String sortOrder = "contact_id ASC";
		ArrayList<ContactData> mContactList = new ArrayList<ContactData>();
		ContentResolver resolver = ctx.getContentResolver();
		long prev_id = -1;
		long id = -1;
		ContactData data = null;
		
		// Every column is requested because rows of different mimetypes keep their values in
		// different data columns; only contacts in a visible group are included.
		Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, null,
				"contact_id IN (SELECT _id FROM contacts WHERE in_visible_group!=0)", null, sortOrder);
		
		while(c.moveToNext()){
			id = c.getLong(c.getColumnIndex("contact_id"));
			String mimetype = c.getString(c.getColumnIndex("mimetype"));
			
			// contact_id 가 바뀌면 새 연락처 시작
			if(prev_id != id){
				// A finished contact is stored only when the next one begins, so the last contact
				// has to be added after the loop.
				if(data != null) mContactList.add(data);
				prev_id = id;
				data = new ContactData();
				// Fields start empty so the appends below can concatenate; office_number instead
				// starts with '|', so each digit-only number ends up between bars, e.g.
				// "|0101234|555|".
				data.mobile_number = "";
				data.office_number = "|";
				data.email = "";
				data.note = "";
				data.company = "";
				data._id = c.getString(c.getColumnIndex("contact_id"));
				// display_name comes from the contact's first row; later rows do not update it.
				data.display_name = c.getString(c.getColumnIndex("display_name"));
			}
			
			// A note row overwrites data.note, so with several notes only the last row's text
			// remains.
			if(mimetype.equalsIgnoreCase("vnd.android.cursor.item/note")){
				int noteIdx = c.getColumnIndex("data1");
				data.note = c.getString(noteIdx);
			}
			
			int typeIdx;
			if(mimetype.equalsIgnoreCase("vnd.android.cursor.item/organization")){
				typeIdx = c.getColumnIndex("data2");
				int orgIdx = c.getColumnIndex("data1");
				// data2 holds the type code: a non-zero code is stored with an empty label as
				// "code::value|", while code 0 (custom) carries the label from data3. A custom
				// entry whose label is null is skipped entirely.
				if(c.getInt(typeIdx) != 0){
					data.company = data.company + c.getInt(typeIdx) + ":" + ":" + c.getString(orgIdx) + "|";
				} else {
					int labelIdx = c.getColumnIndex("data3");
					String label = c.getString(labelIdx);
					if(label != null){
						// 구분자로 쓰이는 ':' 와 '|' 는 공백으로 바꾼다
						String label3 = label.replaceAll(":", " ").replaceAll("[|]", " ");
						Log.i(TAG, "Organization labe3=" + label3);
						data.company = data.company + c.getInt(typeIdx) + ":" + label3 + ":" + c.getString(orgIdx) + "|";
					}
				}
			}
			
			if(mimetype.equalsIgnoreCase("vnd.android.cursor.item/email_v2")){
				typeIdx = c.getColumnIndex("data2");
				int emailIdx = c.getColumnIndex("data1");
				// Same encoding as organizations, e.g. an email of type 1 appends "1::x@y|" to
				// data.email.
				if(c.getInt(typeIdx) != 0){
					data.email = data.email + c.getInt(typeIdx) + ":" + ":" + c.getString(emailIdx) + "|";
				} else {
					int labelIdx = c.getColumnIndex("data3");
					String label = c.getString(labelIdx);
					if(label != null){
						String label3 = label.replaceAll(":", " ").replaceAll("[|]", " ");
						Log.i(TAG, "email labe3=" + label3);
						data.email = data.email + c.getInt(typeIdx) + ":" + label3 + ":" + c.getString(emailIdx) + "|";
					}
				}
			}
			
			if(mimetype.equalsIgnoreCase("vnd.android.cursor.item/phone_v2")){
				typeIdx = c.getColumnIndex("data2");
				int numIdx = c.getColumnIndex("data1");
				// Each phone is appended twice: to mobile_number in the packed form read by
				// getPhoneList, and to office_number as digits only via getOnlyNumberString.
				// Example: type 2 number "010-1234" adds "2::010-1234|" and "0101234|".
				if(c.getInt(typeIdx) != 0){
					data.mobile_number = data.mobile_number + c.getInt(typeIdx) + ":" + ":" + c.getString(numIdx) + "|";
					data.office_number = data.office_number + getOnlyNumberString(c.getString(numIdx)) + "|";
				} else {
					int labelIdx = c.getColumnIndex("data3");
					String label = c.getString(labelIdx);
					if(label != null){
						String label3 = label.replaceAll(":", " ").replaceAll("[|]", " ");
						data.mobile_number = data.mobile_number + c.getInt(typeIdx) + ":" + label3 + ":" + c.getString(numIdx) + "|";
						data.office_number = data.office_number + getOnlyNumberString(c.getString(numIdx)) + "|";
					}
				}
			}
		}
		
		// After the loop prev_id always equals the last row's id, so this adds the final contact;
		// id stays -1 only when the cursor had no rows, leaving the list empty.
		if(prev_id == id && id != -1) mContactList.add(data);
		
		int dix = mContactList.size();
		for(int ix = 0; ix < dix; ix++){
			ContactData data1 = mContactList.get(ix);
		}
		
		c.close();
		return mContactList;
	}
	
	/** 600ms 후 최상위 Activity 가 다른 패키지이면 사용자가 앱을 떠난 것으로 저장한다. */
	public static void checkUserLeave(final Context context)
	{
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, normally the main thread; the check runs there 600 ms later.
		final Handler handler=new Handler();
		
		final Runnable r = new Runnable() {

			public void run() {
				
				String  sPackageName = CommonUtil.getTopActivityPackageName(context);
				
				if(CustomerApp.mbDebug) Logger.d(TAG, "[checkUserLeave] sPackageName = " + sPackageName);
				if(CustomerApp.mbDebug) Logger.d(TAG, "[checkUserLeave] context.getPackageName() = " + context.getPackageName());
				if(CustomerApp.mbDebug) Logger.d(TAG, "[checkUserLeave] CustomerApp.isNeedUserLeave = " + CustomerApp.isNeedUserLeave);
				
				// A leave is recorded only when another package is on top and isNeedUserLeave is
				// false; this method never sets the saved flag back to false.
				if(!sPackageName.equals(context.getPackageName())) {
					if(CustomerApp.isNeedUserLeave == false){
						if(CustomerApp.mbDebug) Logger.d(TAG, "[checkUserLeave] USER LEAVE .  CommonPrefs.SaveUserLeave(context, true) ===");
						CommonPrefs.SaveUserLeave(context, true);
					}
				}
			}
		};
		
	    handler.postDelayed(r, 600);
	}
	
	/**
	 * Build.VERSION.SDK is the API level as a string; below level 8 the package is restarted
	 * through ActivityManager.restartPackage, otherwise the current process is killed by its own
	 * pid, ending the caller along with it.
	 */
	public static void KillProcess(Context ctx) {
		int ver = Integer.parseInt(Build.VERSION.SDK);

		if (ver < 8) {
			ActivityManager actMng = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
			actMng.restartPackage(ctx.getPackageName());
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	/**
	 * Keeps only characters for which Character.isDigit is true, so "010-1234 5678" becomes
	 * "01012345678"; null is returned unchanged and a string without digits gives "".
	 */
	public static String getOnlyNumberString(String str) {
		if (str != null) {
			StringBuffer sb = new StringBuffer();
			int length = str.length();
			
			for (int i=0; i<length; i++) {
				char curChar = str.charAt(i);
				if (Character.isDigit(curChar)) sb.append(curChar);
			}
			
			str = sb.toString();
		}
		return str;
	}
	
	/*숫자와 + 만 남기기 */
	public static String getOnlyNumberStringNew(String str) {
		if (str != null) {
			StringBuffer sb = new StringBuffer();
			int length = str.length();
			
			for (int i=0; i<length; i++) {
				char curChar = str.charAt(i);
				if (Character.isDigit(curChar) || curChar == '+') sb.append(curChar);
			}
			
			str = sb.toString();
		}
		return str;
	}
	
	/**
	 * WIFI 연결 / 비연결 체크
	 * @param con
	 * @return boolean [true: 연결 , false: 비연결 ]
	 */
	public static boolean isWIFIEnabled(Context con) {
    	WifiManager wm = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);
    	if(wm == null){
    		return false;
    	}
    	return wm.isWifiEnabled();
    }
	
	
	/**
	 * Internet connect check
	 * @param con
	 * @return -1: null , 0: 3g(Mobile) , 1 : wifi
	 */
	public static int isOnline(Context con) {
		ConnectivityManager manager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = manager.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
        	return netInfo.getType();
        }
        return ERROR_CODE;
    }
	
	/**
	 * Checks the mobile network specifically rather than the active one, so it can be true while
	 * Wi-Fi is active; a device without mobile networking gives null info and false.
	 */
	public static boolean is3gConnected(Context con) {
	    ConnectivityManager manager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    return mobileInfo != null && mobileInfo.isConnectedOrConnecting();
	}

	/**
	 * Checks the Wi-Fi network's info directly, counting a connecting network as connected.
	 */
	public static boolean isWiFiConnected(Context con) {
	    ConnectivityManager manager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
	    return manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
	}
	
	/** Get ipaddress.
	 * @return ipAddressString - String
	 */
	public static String getipAddress() {
		
		try {
			for (Enumeration en = NetworkInterface.getNetworkInterfaces();
			en.hasMoreElements();) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				for (Enumeration enumIpAddr = intf.getInetAddresses();enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		}
		
		catch (SocketException ex){
			if(CustomerApp.mbDebug) Logger.e("Socket exception in GetIP Address of Utilities", ex.toString());
		}
		
		return null;
	}
	
	/** NextActivity 호출. isFinish 이면 현재 Activity 를 종료.
	 * @param mActivity = this
	 * @param nextActivityClass
	 * @param isFinish - boolean
	 */
	public static void nextActivity(Activity mActivity, Class nextActivityClass, boolean isFinish){
		Intent in = new Intent();
		in.setClass(mActivity, nextActivityClass);
		mActivity.startActivity(in);
		// Finishing after startActivity removes the current screen, so Back does not return to it.
		if(isFinish) mActivity.finish();
	}

	/** NextActivity 호출. isFinish 이면 현재 Activity 를 종료.
	 * @param mActivity = this
	 * @param nextActivityClass
	 * @param isFinish - boolean
	 * @param extras
	 */
	public static void nextActivity(Activity mActivity, Class nextActivityClass, boolean isFinish, Bundle extras){
		Intent in = new Intent();
		in.setClass(mActivity, nextActivityClass);
		// extras goes to putExtras without a null check, unlike the requestCode and flags
		// variants.
		in.putExtras(extras);
		mActivity.startActivity(in);
		if(isFinish) mActivity.finish();
	}
	
	/** Next Activity 를 결과를 받기 위해 호출하며 현재 Activity 는 종료하지 않는다.
	 * @param mActivity
	 * @param nextActivityClass
	 * @param extras
	 * @param requestCode
	 */
	public static void nextActivity(Activity mActivity, Class nextActivityClass, Bundle extras, int requestCode){
		Intent in = new Intent();
		in.setClass(mActivity, nextActivityClass);
		if(extras!=null) in.putExtras(extras);
		mActivity.startActivityForResult(in, requestCode);
	}
	
	/**
	 * Only records resultCode and an Intent carrying extras through setResult; the caller still
	 * has to finish mActivity for the calling activity to receive them.
	 */
	public static void returnActivity(Activity mActivity, Class CalledActivity, Bundle extras, int resultCode){
		Intent clickedList = new Intent();
		clickedList.setClass(mActivity,CalledActivity);
		clickedList.putExtras(extras);
		mActivity.setResult(resultCode, clickedList);
	}
	
	/** NextActivity 호출. 플레그 셋팅 추가.
	 * @param mActivity
	 * @param nextActivityClass
	 * @param extras
	 * @param isFinish
	 * @param isClearTop
	 * @param isSingleTop
	 */
	public static void nextActivity(Activity mActivity, Class nextActivityClass, Bundle extras, boolean isFinish, boolean isClearTop, boolean isSingleTop){
		Intent in = new Intent();
		in.setClass(mActivity, nextActivityClass);
		if(extras!=null) in.putExtras(extras);
		if(isClearTop){
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		if(isSingleTop){
			in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		mActivity.startActivity(in);
		if(isFinish) mActivity.finish();
	}
	
	/** Get available memory size by Byte.
	 * @return memorySize - long (Memory size by Byte)
	 */
	public static long getAvailableMemorySize(){
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long bytesAvailable = (long)stat.getFreeBlocks() * (long)stat.getBlockSize(); // 가용 메모리
		return bytesAvailable;
	}
	
	/** Look up this application's version 
	 */
	public static String getAppVersion(Context con){
		PackageInfo pi=null;
		try {
			pi = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi.versionName;
	}
	
	/** Show toast.
	 * @param con - Context
	 * @param message - Message
	 * @param showTime - Toast.LENGTH_SHORT or Toast.LENGTH_LONG
	 */
	public static void showToast(Context con, String message, int showTime){
		if(mToast == null){
			mToast = Toast.makeText(con, message, showTime);
		}
		else {
			mToast.setText(message);
		}
		mToast.show();
	}
	
	/** Show toast.
	 * @param con - Context
	 * @param res_id - resource id ex) R.string.login_success
	 * @param showTime - Toast.LENGTH_SHORT or Toast.LENGTH_LONG
	 */
	public static void showToast(Context con, int res_id, int showTime){
		if(mToast == null){
			mToast = Toast.makeText(con, res_id, showTime);
		}
		else {
			mToast.setText(res_id);
		}
		mToast.show();
	}
	
	/**
	 * Screen의 width를 구합니다. getWindow().getWindowManager()
	 * @param wm - getWindow().getWindowManager()
	 * @return int - width
	 */
	public static int getScreenWidth(WindowManager wm) {
		// Display.getWidth gives the default display's current width in pixels, which changes with
		// orientation.
		return wm.getDefaultDisplay().getWidth();
	}

	/**
	 * Screen의 height를 구합니다. getWindow().getWindowManager()
	 * @param wm - getWindow().getWindowManager()
	 * @return int - height
	 */
	public static int getScreenHeight(WindowManager wm) {
		return wm.getDefaultDisplay().getHeight();
	}

	/** Dp를 Px로 변환.**/ 
	public static int dipToPix(Context con, double dip){ 
		return (int)(dip * con.getResources().getDisplayMetrics().density);
		
	}
	
	 /**
	  * SDK_INT is the running device's API level as an int, unlike the string parsed in
	  * KillProcess.
	  */
	 public static int getApiVersion() {
		 return android.os.Build.VERSION.SDK_INT;
	}
	 
	 /**raw 리소스를 읽어 BitmapDrawable로 반환 
	  * @param resid 리소스 id 
	  * @return BitmapDrawable bd (BitmapDrawable) **/
	 public static BitmapDrawable imageResouceToBitmapDrawable(Context con, int resid) {
	     InputStream is = con.getResources().openRawResource(resid);
	     BitmapDrawable bd;
	     try {
	         bd = new BitmapDrawable(is);
	     } finally {
	         try {
	             is.close();
	         } catch (IOException e) {
	             e.printStackTrace();
	         }
	     }
	     return bd;
	}
	 
	 /**
	  * cancel(true) also interrupts the task's thread if it is running; a null task is ignored.
	  */
	 public static void closeAsyncTask(AsyncTask asyncTask){
		 if(asyncTask!=null) asyncTask.cancel(true);
	 }
	 
	/**
	 * Returns the current local time as 14 digits, year through seconds, with no separators.
	 */
	public static String getCurrentDateWithSec(){ // 년 월 일 시간 분 초 
		Calendar currentDate = Calendar.getInstance();
		return formattedDate(currentDate.getTime(), "yyyyMMddHHmmss");
	}
	    
    /** 기존의 포멧의 형태로 오는 시간을 로케일에 맞춘 포멧으로 변경 해준다.
	 * @param date
	 * @param fromFormatString
	 * @param toFormatString
	 * @return String - formatted date
	 * **/
	public static String formattedDate(String date, String fromFormatString, String toFormatString){
		SimpleDateFormat fromFormat = new SimpleDateFormat(fromFormatString);
		SimpleDateFormat toFormat;
		if (CustomerApp.mCurttentLocale == null) {
			toFormat = new SimpleDateFormat("MMM d,yyyy, h:mm a");
		} else {
			if (CustomerApp.mCurttentLocale.toString().equalsIgnoreCase("ko_KR")) {
				toFormat = new SimpleDateFormat(toFormatString);	
			} else {
				toFormat = new SimpleDateFormat("MMM d,yyyy, h:mm a");
			}
		}
		Date fromDate;
		try {
			fromDate = fromFormat.parse(date);
		} catch (ParseException e) {
			fromDate = new Date();
		}
		String formattedDate = toFormat.format(fromDate);
		return formattedDate;
	}
	
	/** 기존의 포멧의 형태로 오는 시간을 주어진 로케일로 변경 해준다.
	 * @param date
	 * @param fromFormatString
	 * @param toFormatString
	 * @param locale
	 * @return String - formatted date
	 * **/
	public static String formattedDate(String date, String fromFormatString, String toFormatString, Locale locale){
		// Only the output format gets the given locale; the input is parsed in the default locale,
		// and a parse failure again falls back to the current time.
		SimpleDateFormat fromFormat = new SimpleDateFormat(fromFormatString);
		SimpleDateFormat toFormat = new SimpleDateFormat(toFormatString, locale);
		Date fromDate;
		try {
			fromDate = fromFormat.parse(date);
		} catch (ParseException e) {
			fromDate = new Date();
		}
		String formattedDate = toFormat.format(fromDate);
		return formattedDate;
	}
	 
	/** Date 객체와 format String 을 이용하여 String 형태로 변경 시켜 준다.
	 * @param date
	 * @param toFormatString
	 * @return String - formatted date
	 * **/
	public static String formattedDate(Date date, String toFormatString) {
		String s="";
		if (date != null && !StringUtil.isNull(toFormatString)) {
			SimpleDateFormat toFormat = new SimpleDateFormat(toFormatString);
			s = toFormat.format(date);
		}
		return s;
	}
	
	/** 현재시간 형태에 맞는 String 으로 리턴 해준다.
	 * **/
	public static String getTodayDateString(String format){
		Date today = Calendar.getInstance().getTime();
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		String current = formatter.format(today);
		return current;
	}
	
	/** Get the thumbnail Bitmap from the thumbnail url. **/
	public static Bitmap thumbnailUrlToBitmap(String thmbnail_url) {
		Bitmap bitmapImage = null;
		URL imageURL = null;
		HttpURLConnection conn = null;
		
		try {
			imageURL = new URL(thmbnail_url);
			conn = (HttpURLConnection) imageURL.openConnection();
			
			BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), 1024);
			
			bitmapImage = BitmapFactory.decodeStream(bis);
			
			bis.close();
			
		} catch (MalformedURLException err) {
			err.printStackTrace();
		} catch (IOException err) {
			err.printStackTrace();
		}
		
		return bitmapImage;
	}
	/*Edittext 의 커서를 끝에 위치하도록 .*/
	public static void editTextMoveCursorEndPosition(EditText editText) {
			if (editText != null) editText.setSelection(editText.length());
	}
	
	/*Edittext 의 문자열이 전체 선택되도록 .*/
	public static void editTextAllTextSelection(EditText editText) {
		if (editText != null) editText.setSelection(0, editText.length());
	}

	/** Checking a string for existence pattern.  */
	public static boolean matchingPattern(String pattern, String str) {
		Matcher m = Pattern.compile(pattern).matcher(str);
		return m.matches();
	}
	/**문자열의 갯수 체크 . */
	public static int getMatchCount(String text, String matchString) {
		  int matchCount = 0;
		  int i = 0;
		  Pattern p = Pattern.compile(matchString);
		  Matcher m = p.matcher(text);
		  while (m.find(i)) {
		    matchCount++;
		    i = m.end();
		  }
		  return matchCount;
	 }
	
	/** getTopActivityPackageName : (package name)
	 * **/
	public static String getTopActivityPackageName(Context con) {
		ActivityManager am = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo ti = (ActivityManager.RunningTaskInfo) (am.getRunningTasks(1).get(0));
		ComponentName topActivity = ti.topActivity;
		return topActivity.getPackageName();

	}
	
	/** getTopActivity : (activity name)
	 * **/
	public static String getTopActivity(Context con) {
		ActivityManager am = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo ti = (ActivityManager.RunningTaskInfo) (am.getRunningTasks(1).get(0));
		ComponentName topActivity = ti.topActivity;
		if(CustomerApp.mbDebug) Logger.d("DEVLOG","topActivity : "+topActivity.getClassName());
		return topActivity.getClassName();
	}
	
	/** Look up this package name 
	 */
	public static String getPackageName(Context con){
		PackageInfo pi=null;
		try {
			pi = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi.packageName;
	}
	
	
	/**
	 * image resize bitmap 으로 리턴
	 * @param path - resize할 이미지파일의 이름(풀path)
	 * @param destWidth - 결과물로 원하는 이미지의 가로 크기(px단위)
	 * @param destHeight - 결과물로 원하는 이미지의 세로 크기(px단위)
	 * @return bitmap, 실패시 null
	 */
	public static Bitmap ResizeImageFromPath(String path, int destWidth, int destHeight){
		Bitmap bitmap=null;
		try {
			bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path), destWidth, destHeight, true);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}
	
	/**
	 * Reads a local file path, not a URL. inSampleSize 4 decodes at a quarter of each dimension,
	 * so a 4000x3000 image becomes 1000x750 with one sixteenth of the pixels; a null or missing
	 * path, an undecodable file or an OutOfMemoryError gives null.
	 */
	public static Bitmap urlToBitmap(String path) {
		Bitmap img = null;

		if(path != null) {
			File f = new File(path);

			if(f != null && f.exists()) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 4;

				try {
					img = BitmapFactory.decodeFile(path, opts);
				} catch(OutOfMemoryError e) {
					if(CustomerApp.mbDebug) Logger.e(TAG, "urlToBitmap(" + path + ") : error = " + e.getLocalizedMessage());
				}
			}
		}

		return img;
	}
	
	/**
	 * Writes the bitmap as a quality-70 JPEG into the app's private files directory, replacing any
	 * file of that name; openFileOutput rejects names containing a path separator. The File is
	 * returned only when compress reports success, otherwise null.
	 */
	public static File bitmapToFile(Context con, Bitmap bitmap, String originalFileName) {
		File file = null;
    	FileOutputStream fos = null;
    	
    	try {
			fos = con.openFileOutput(originalFileName, Context.MODE_PRIVATE);
			
			if(bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos)) {
				file = new File(con.getFilesDir().getAbsolutePath() + File.separator + originalFileName);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    	return file;
	}
	
	/**
	 * Saves into path, creating missing directories, and picks an unused name instead of
	 * overwriting; the returned File is the chosen path even if compress fails.
	 */
	public static File bitmapToFile(Context con, Bitmap bitmap, String path, String originalFileName) {
		File file = null;
    	FileOutputStream fos = null;
    	
    	try {
    		if(CustomerApp.mbDebug) Logger.d("DEVLOG", "path : "+path);
    		File fileDir = new File(path);
    		
    		if(!fileDir.exists()){
    			fileDir.mkdirs();
    		}
    		
    		file = new File(fileDir , originalFileName);
    		
    		
    		// check file already exist
    		int findex = originalFileName.indexOf(".");
    		String sExCreate = originalFileName.substring(findex, originalFileName.length());
    		String sTmp = originalFileName.substring( 0, originalFileName.length() - sExCreate.length() );
    		// For an existing photo.jpg it tries photo_1.jpg up to photo_149.jpg and stops at the
    		// first missing one; if all of them exist, photo_149.jpg is overwritten.
    		if(file.exists()){
    			for(int i=1;i<150;i++){
    				file = new File(fileDir , sTmp + "_" + i + sExCreate);
    				if(!file.exists()){
    					break;
    				}
    			}
    		}
    		
			fos = new FileOutputStream(file);
			
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    	return file;
	}
	
	/** Scale the image down to maxWidth, keeping its aspect ratio.
	 * @param path
	 * @param maxWidth
	 * **/
	public static Bitmap scaleImage(String path, int maxWidth) {

	    Bitmap bitmap = null;
	    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	    
	    File file = new File(path);
	    
	    if( file.exists() ) {

	        bitmapOptions.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(path, bitmapOptions);
	        int width = bitmapOptions.outWidth;
	        int height = bitmapOptions.outHeight;
	        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	        bitmapOptions.inJustDecodeBounds = false;
	        bitmap = BitmapFactory.decodeFile(path, bitmapOptions);

	        if( width > maxWidth ) {
	            float aspectRatio = (float) width / (float) height;
	            int resizeHeight = (int) (maxWidth / aspectRatio);

	            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, resizeHeight, true);
	        }
	    }
	    
	    return bitmap;
	}
	
	
	/**
	 * hideSoftInputWindow : 키보드창닫기
	 * 
	 * @param v
	 * @return boolean
	 */
	public static boolean hideSoftInputWindow(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public static boolean showSoftInputWindow(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.showSoftInput(v, 0);
				
	}
	
	
	/**
	 * getSDCardPath : SD 카드 경로
	 * 
	 * @return String
	 * 
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	
	/**
	 * CheckSDCard : SD 카드 있는지 읽기유무 체크
	 * 
	 * @return boolean
	 * 
	 */
	public static boolean CheckSDCard() {
		String EXS = Environment.getExternalStorageState();
		if (EXS != null && EXS.equals(Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}
	
	
	/**
	 * getAvailableTime : SDCARD 녹음 가능시간 찾아내기 
	 * 
	 * @return availablemilliseconds, 여유공간이 부족하면 -1
	 * 
	 */
	public static long getAvailableTime() {
		long availableMilliseconds = 0;
		try {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			long availableBytes = blockSize * availableBlocks;

			// 10메가는 남겨둔다
			long availableBytesForRecord = availableBytes - (1024 * 1024 * 10);
			if (availableBytesForRecord < 0) {
				availableMilliseconds = -1;
			} else {
				availableMilliseconds = Math.abs(availableBytesForRecord) / 650;
			}
		} catch (IllegalArgumentException e) {
		}

		return availableMilliseconds;
	}
	
	
	/**
	 * Copy a file on the local file system.
	 * 
	 * @param srcFile
	 * @param destFile
	 * @return
	 */
	public static boolean copyFile(File srcFile, File destFile) {
		boolean result = false;
		try {
			InputStream in = new FileInputStream(srcFile);
			try {
				result = copyToFile(in, destFile);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Overwrites destFile, copies in 4 KB chunks until read returns -1, and closes only the
	 * output, so the caller still owns inputStream and must close it. Any IOException returns
	 * false, possibly after part of the data was written.
	 */
	public static boolean copyToFile(InputStream inputStream, File destFile) {
		try {
			OutputStream out = new FileOutputStream(destFile);
			try {
				// Transfer bytes from in to out
				byte[] buf = new byte[4096];
				int len;
				while ((len = inputStream.read(buf)) >= 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}

	}
	
	/**
	 * Decodes at full size first and, each time decoding throws OutOfMemoryError, doubles
	 * inSampleSize: 1, 2, 4, 8, 16. When 16 also fails the size reaches 32, the loop ends and null
	 * is returned, as for a null, empty or missing path or a file BitmapFactory cannot decode.
	 */
	public static Bitmap getBitmapFromFileScaleIfNecessary(String imageFilePath){
		
		Bitmap bitmap = null;
		
		if ( imageFilePath==null || imageFilePath.length()<1 ){
			return bitmap;
		}
		
		File f = new File(imageFilePath);
		if(f==null || !f.exists()) return bitmap;
 	    BitmapFactory.Options opts = new BitmapFactory.Options();
 	    opts.inSampleSize = 1;
 	    
 	    while(opts.inSampleSize<32){
 	    	
	 	    try {
	 	    	bitmap = BitmapFactory.decodeFile(imageFilePath, opts);
	 	    	break;
	 	    } catch(OutOfMemoryError memoryErr){
	 	    	opts.inSampleSize = opts.inSampleSize * 2;	//2배씩 줄여가면서 decode 될때까지 
	 	    }
 	    }
 	    
 	    return bitmap;
	}
	
	/** Download file by url
	 * 
	 * @param urlPath
	 * @param storeFullPath
	 * @return
	 */
	public static boolean getFileFromHTTP(String urlPath, String storeFullPath){
		
		boolean isSuccess = false;
		
		try{
   	      URL mURL = new URL(urlPath);

   	      long startTime = System.currentTimeMillis();


   	      /*
   	       * Define InputStreams to read from the URLConnection.
   	       */
   	      URLConnection ucon = mURL.openConnection();
   	      InputStream is = ucon.getInputStream();
   	      BufferedInputStream bis = new BufferedInputStream(is);

   	      // ByteArrayBuffer starts with capacity 50 and grows as bytes are appended.
   	      ByteArrayBuffer baf = new ByteArrayBuffer(50);
   	      int current = 0;
   	      try {
   	      while ((current = bis.read()) != -1) {
   	         baf.append((byte) current);
   	      }
   	      } finally {
   	         bis.close();
   	      }

   	     long endTime =     System.currentTimeMillis();

   	     File fTarget = new File(storeFullPath);
   	     FileOutputStream fos = new FileOutputStream(fTarget);
   	     try {
   	        fos.write(baf.toByteArray());
   	     } finally {
   	        fos.close();
   	     }
   	      
   	     isSuccess = true;
   	   } catch (IOException e) {
   	      
   	    isSuccess = false;
   	   }
		
		return isSuccess;
	} 
	
	/**
	 * Read text from raw.
	 * 
	 * @param ctx
	 * @param resource
	 * @return
	 */
	public static String readRawTextFile(Context ctx, int resource){
		    InputStream inputStream = ctx.getResources().openRawResource(resource);
		    ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
		    try {
		    	int i = inputStream.read();
		        while (i != -1)
		        {
		        	byteArrayOS.write(i);
		        	i = inputStream.read();
		        }
		    } catch (IOException e) {
		    	if(CustomerApp.mbDebug) Logger.d(TAG, e.getMessage());
		    } finally {
		    	try {
					inputStream.close();
				} catch (IOException e) {
					if(CustomerApp.mbDebug) Logger.d(TAG, e.getMessage());
				}
		    }
		    return byteArrayOS.toString();
	}

	/**
	 * USIM 존재여부 체크
	 * 
	 * @param context
	 * 
	 * @return 
	 * 
	 */
	public boolean isExistUsim(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		switch(tm.getSimState()) {
		case TelephonyManager.SIM_STATE_ABSENT:
			return false;
		default:
			return true;
		}
	}
	
	/** Read file text.  **/
	public static String readText(Context context, String file) throws IOException {
		InputStream is = context.getAssets().open(file);
		int size = is.available();
		
		byte[] buffer = new byte[size];
		is.read(buffer);
		is.close();

		String text = new String(buffer);
		
		return text;
	}
	
	/** 텍스트파일 파일에쓰기****/
	public static void saveFileInLocalPath(Context context, String data, String dirPath, String outFilePath) throws IOException{
		
		ByteArrayInputStream bis=new ByteArrayInputStream(data.getBytes("utf-8"));
		
		File dir=new File(dirPath);
		if(!dir.exists()){
			dir.mkdirs();
		}
		
		File outfile=new File(outFilePath);
		outfile.createNewFile(); //없으면 만들기 
		
		FileOutputStream fos=new FileOutputStream(outfile);
		
		byte[] buffer = new byte[1024];
		int len=0;
		// ByteArrayInputStream.available() is the exact number of bytes left, so this loop copies
		// everything in 1 KB pieces.
		while(bis.available()>0){
			
			len=bis.read(buffer);
			fos.write(buffer, 0, len);
		}
		
		bis.close();
		fos.close();
	}
	
	
	/**파일쓰기**/
	public static void saveFile(Context context, String file, String outFilePath) throws IOException{
		
		InputStream is = null;
		FileOutputStream fos = null;
		
		try{
			is = context.getAssets().open(file);
			int size = is.available();
	 
			byte[] buffer = new byte[size];
			
			File outfile = new File(outFilePath);
			outfile.createNewFile(); //없으면 만들기 
			
			fos = new FileOutputStream(outfile);
			
			for (int c = is.read(buffer); c > 0; c = is.read(buffer)) {         
				fos.write(buffer, 0, c);
			}
		} catch(IOException e){
			e.printStackTrace();
			throw e;
		} finally{
			if(is != null) is.close();	
			if(fos != null) fos.close();
		}
	}
	
	/**본인전화번호 지역번호 + 빼서가져오기.**/
	public static String getLine1NumberLocaleRemove(Context context){
		String lineNumber="";
		lineNumber=PhoneNumberUtils.formatNumber(getPhoneNumber(context));
		lineNumber = lineNumber.replaceAll("-", "");
		if(lineNumber.startsWith("+")){
			lineNumber="0"+lineNumber.substring(lineNumber.indexOf("10", 2), lineNumber.length());
		} else if(lineNumber.startsWith("10")){
			lineNumber="0"+lineNumber;
		}
		return lineNumber;
	}
	
	/**본인전화번호 + 빼서가져오기 **/
	public static String getPhoneNumber(Context context){
		
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNum = telManager.getLine1Number();
		if(phoneNum==null){
			phoneNum = "";
		}
		String lineNumber = PhoneNumberUtils.formatNumber(phoneNum.replaceAll("-", ""));
		if(lineNumber.startsWith("+")){
			lineNumber="0"+lineNumber.substring(lineNumber.indexOf("10", 2), lineNumber.length());
		} else if(lineNumber.startsWith("10")){
			lineNumber="0"+lineNumber;
		}
		
		return lineNumber.replace("-", "");
	}
	
	/**
	 * TelephonyManager.getDeviceId requires the READ_PHONE_STATE permission and can return null
	 * when no identifier is available.
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String uid = tManager.getDeviceId();
		return uid;
	}
	
	/**
	 * Build.MODEL is the end-user device model name.
	 */
	public static String getPhoneName() {
		
		return Build.MODEL;
	}
	
	
	/** 디버그용 DB 파일 옮기기 **/
	public static void debugCopyDbFileToSdCard() {
		File sd;
		File data;
		FileChannel src;
		FileChannel dst;
		try {
			sd = Environment.getExternalStorageDirectory();
			data = Environment.getDataDirectory();
			if (sd.canWrite()) {
				String currentDBPath = "//data//com.prilarex.customer//databases//Customer.db";
				String backupDBPath = "Customer.db";
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(sd, backupDBPath);
				src = new FileInputStream(currentDB).getChannel();
				dst = new FileOutputStream(backupDB).getChannel();
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
