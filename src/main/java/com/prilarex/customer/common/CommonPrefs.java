/*
 * Persists and reads back app state in one private SharedPreferences file: login details, company
 * and server info, call and memo recording paths and timestamps, yes/no screen settings, backup
 * progress markers and several boolean flags. Each setter opens the file through the given
 * Context, writes a single key and commits it. Each getter opens the file again and returns the
 * stored value, or a fixed default when the key is absent. Components share values only by one
 * side saving and another reading, so the key strings below are what ties them together. No call
 * order is enforced; reading before any save just yields the getter's default.
 */
package com.prilarex.customer.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilarex.customer.CustomerApp;
import com.prilarex.customer.util.Logger;

/**
 * 회원정보 저장용 
 * 
 *
 */
public class CommonPrefs {
	
	// Debugging
	public static final String TAG = "[CommonPrefs]";
	
	/**
	 * Static handle that every save method reassigns just before building its editor. Getters use
	 * a local variable instead and never read it. Since it is private and always reassigned before
	 * use, it carries nothing from one call to the next.
	 */
	private static SharedPreferences m_commonPref;
	/**
	 * Name of the single file that every method here reads and writes. Changing it makes all
	 * previously saved values look absent, so every getter would return its default. It is opened
	 * with MODE_PRIVATE, which restricts access to the calling app's user ID.
	 */
	private static final String COMPANY_INFO_PREF = "com.phonegap.customer.common.pref";
	
    /**
     * The string values below are the identifiers actually stored on disk. Changing a string
     * orphans data saved under the old one, while renaming only the Java constant changes nothing
     * on disk.
     */
    private static final String COMPANY_NAME_KEY = "company_name";
	private static final String SERVER_IP = "server_ip";
	private static final String FIRST_RUN_KEY = "first_run";
	private static final String FIRST_INSTALL_KEY = "first_install";
	
	private static final String CALL_NUMBER_KEY = "call_number";
	private static final String CALL_TYPE_KEY = "call_type";
	private static final String CALL_STARTDATE_KEY = "call_start_date";

	private static final String SETTING_VIEW_KEY = "setting_view";
	private static final String SETTING_POPUP_KEY = "setting_popup";
	private static final String SETTING_EDIT_KEY = "setting_edit";
	private static final String SETTING_NOTREG_KEY = "setting_not_reg";
	
	/**
	 * These section/setting keys and SETTING_HIDE_HISTORY are written as strings and read back
	 * with a default of "N".
	 */
	private static final String SETTING_SEC1_SET2 = "sec1_set2";
	private static final String SETTING_SEC1_SET3 = "sec1_set3";
	private static final String SETTING_SEC3_SET1 = "sec3_set1";
	private static final String SETTING_SEC4_SET1 = "sec4_set1";
	private static final String SETTING_SEC5_SET2 = "sec5_set2";
	private static final String SETTING_HIDE_HISTORY = "hide_history";
	
	/**
	 * The stored string is used exactly as spelled. Any change to it means getAlarmSet no longer
	 * finds values saved under the old string and returns false.
	 */
	private static final String ALARM_SET = "alram_set";
	
	private static final String GOOGLE_ID = "google_id";

	/**
	 * As with ALARM_SET, the stored string is used as spelled. GetGDriveUpdate only finds values
	 * saved under this exact string.
	 */
	private static final String GDRIVE_UPDATE_DATE = "gdirve_update_date";

	/**
	 * Holds a string read back with a default of "0". GDRIVE_UPDATE_PROCESS below holds a boolean
	 * instead.
	 */
	private static final String GDRIVE_RESTORE_PROCESS = "gdrive_restore_process";

	private static final String GDRIVE_UPDATE_PROCESS = "gdrive_update_process";
	
	private static final String USER_ID = "user_id"; 
	private static final String USER_NAME = "user_name"; 
	private static final String USER_PWD = "user_password"; 
	private static final String COMPANY_CODE = "company_code";
	private static final String LAST_UPDATE_DATE = "last_update_date";
	
	private static final String LAST_LOGIN_TIME = "last_login_time";
	
	private static final String REFRESH_CUSTOMER_LIST = "refresh_customer";
	private static final String REFRESH_COUNSELING_LIST = "refresh_counseling";
	
	private static final String MEMO_RECORD_PATH = "memo_record_path";
	
	private static final String CALL_RECORD_PATH = "call_record_path";
	private static final String CALL_RECORD = "call_record";
	
	/**
	 * These keys hold long values written with putLong. MemoPopUp is the exception and holds a
	 * boolean.
	 */
	private static final String RecStartTime = "rec_start_time";
	private static final String RecFinishTime = "rec_finish_time";
	private static final String MemoPopUp = "memo_popup";
	private static final String MemoStartTime = "memo_start_time";
	private static final String MemoFinishTime = "memo_finish_time";
	
	/**
	 * Read with a default of true, so GetCallingNow reports true until something has been saved.
	 */
	private static final String Calling_Now = "calling_now";

	
	/**
	 * Writes the boolean under "calling_now". commit() blocks the calling thread until the file is
	 * written.
	 */
	public static void SaveCallingNow(Context context, boolean isLock)
	{
		m_commonPref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = m_commonPref.edit();
		editor.putBoolean(Calling_Now, isLock);
		editor.commit();
	}
	
	/**
	 * Returns true when nothing has been saved. On a fresh install this reads as set until
	 * SaveCallingNow(context, false) runs.
	 */
	public static boolean GetCallingNow(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		return pref.getBoolean(Calling_Now, true);
	}	
	
	
	/**
	 * Shares the file with every other key. The parameter value is stored as given under
	 * "memo_popup".
	 */
	public static void SaveMemoPopUp(Context context, boolean isLock)
	{
		m_commonPref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = m_commonPref.edit();
		editor.putBoolean(MemoPopUp, isLock);
		editor.commit();
	}
	
	/**
	 * Like GetCallingNow, defaults to true when the key has never been written.
	 */
	public static boolean GetMemoPopUp(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		return pref.getBoolean(MemoPopUp, true);
	}		
	
	/**
	 * Stores the long unchanged. Units are whatever the caller passes; nothing here converts or
	 * checks them.
	 */
	public static void saveRecStartTime(Context context, long nTime)
	{
		m_commonPref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = m_commonPref.edit();
		editor.putLong(RecStartTime, nTime);
		editor.commit();
	}
	
	/**
	 * Returns 0 when never saved, so a caller cannot tell "never recorded" from a stored 0.
	 */
	public static long getRecStartTime(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		return pref.getLong(RecStartTime, 0);
	}	
	
	public static void saveRecFinishTime(Context context, long nTime)
	{
		m_commonPref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = m_commonPref.edit();
		editor.putLong(RecFinishTime, nTime);
		editor.commit();
	}
	
	/**
	 * Defaults to 0 like getRecStartTime. Before either is saved, finish minus start is 0.
	 */
	public static long getRecFinishTime(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		return pref.getLong(RecFinishTime, 0);
	}		
	
	public static void saveMemoStartTime(Context context, long nTime)
	{
		m_commonPref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = m_commonPref.edit();
		editor.putLong(MemoStartTime, nTime);
		editor.commit();
	}
	
	public static long getMemoStartTime(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		return pref.getLong(MemoStartTime, 0);
	}		
	
	
	public static void saveMemoFinishTime(Context context, long nTime)
	{
		m_commonPref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = m_commonPref.edit();
		editor.putLong(MemoFinishTime, nTime);
		editor.commit();
	}
	
	/**
	 * Example: after saveMemoStartTime(ctx, 1000) and saveMemoFinishTime(ctx, 4000),
	 * getMemoFinishTime minus getMemoStartTime is 3000 in the caller's units. If only the start
	 * was saved, the finish reads 0 and the difference is -1000.
	 */
	public static long getMemoFinishTime(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		return pref.getLong(MemoFinishTime, 0);
	}	
	
	/**
	 * The string passed, whatever it holds, is stored under "last_update_date". It is read back
	 * only by GetLastUpdate and does not change what GetServerIp returns.
	 */
	public static void saveLastUpdate(Context context, String serverIp)
	{
		m_commonPref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = m_commonPref.edit();
		editor.putString(LAST_UPDATE_DATE, serverIp);
		editor.commit();
	}
	
	/**
	 * Returns "" when nothing has been saved.
	 */
	public static String GetLastUpdate(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		return pref.getString(LAST_UPDATE_DATE, "");
	}
	
	/**
	 * Stores the path text as given. Nothing checks that the file or folder exists.
	 */
	public static void saveCallRecordPath(Context context, String strPath)
	{
		m_commonPref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = m_commonPref.edit();
		editor.putString(CALL_RECORD_PATH, strPath);
		editor.commit();
	}
	
	/**
	 * Returns "" when no path was saved, so callers must treat an empty string as "no path".
	 */
	public static String getCallRecordPath(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		return pref.getString(CALL_RECORD_PATH, "");
	}	
	
	public static void saveMemoRecordPath(Context context, String strPath)
	{
		m_commonPref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = m_commonPref.edit();
		editor.putString(MEMO_RECORD_PATH, strPath);
		editor.commit();
	}
	
	public static String getMemoRecordPath(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		return pref.getString(MEMO_RECORD_PATH, "");
	}
	
	/**
	 * Stored under "call_record" and read back by GetCallRecordFlag.
	 */
	public static void SaveCallRecordFlag(Context context, boolean isRecorded)
	{
		m_commonPref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = m_commonPref.edit();
		editor.putBoolean(CALL_RECORD, isRecorded);
		editor.commit();
	}
	
	/**
	 * When CustomerApp.mbDebug is true, this logs once before opening the file, once after opening
	 * it and once after reading. The returned value is the same whether or not logging is on.
	 */
	public static boolean GetCallRecordFlag(Context context)
	{
		if (CustomerApp.mbDebug)
		{
			Logger.e(TAG, "[GetCallRecordFlag] ======== start! ======= ");
		}
		
		SharedPreferences pref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		if (CustomerApp.mbDebug)
		{
			Logger.e(TAG, "[GetCallRecordFlag] getSharedPreferences() ");
		}
		
		// Defaults to false when the flag was never saved.
		boolean ret = pref.getBoolean(CALL_RECORD, false);

		if (CustomerApp.mbDebug)
		{
			Logger.e(TAG, "[GetCallRecordFlag] ======== finish ! ======= ");
		}
		return ret;
		
	}
	
	/**
	 * The value is logged before the write, so a logged line does not prove the commit finished.
	 */
	public static void SavePBupdate(Context context, boolean isLock)
	{
		if (CustomerApp.mbDebug)
		{
			Logger.i(TAG, "[SavePBupdate] PB_UPDATE=" + isLock);
		}
		m_commonPref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = m_commonPref.edit();
		// PB_UPDATE is declared further down the class. Java allows a method body to use a static
		// final field declared later.
		editor.putBoolean(PB_UPDATE, isLock);
		editor.commit();
	}
	
	public static boolean GetPBupdate(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		// Defaults to false. The debug log shows the value actually returned, including that
		// default.
		boolean ret = pref.getBoolean(PB_UPDATE, false);
		
		if (CustomerApp.mbDebug)
		{
			Logger.i(TAG, "[GetPBupdate] PB_UPDATE=" + ret);
		}
		
		return ret;
	}	
	
	/**
	 * Used by SavePBupdate/GetPBupdate above. Declaration order does not matter for use inside
	 * method bodies.
	 */
	private static final String PB_UPDATE = "pb_update";
	private static final String PREFS_USER_LEAVE = "user_leave";
	
	/**
	 * Logs after commit(), so the logged value has already been handed to the file.
	 */
	public static void SaveUserLeave(Context context, boolean isLock)
	{
		m_commonPref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = m_commonPref.edit();
		editor.putBoolean(PREFS_USER_LEAVE, isLock);
		editor.commit();
		
		if(CustomerApp.mbDebug )
		{
			Logger.e(TAG, "[SaveUserLeave] isLock =  " +  isLock);
		}
	}
	
	/**
	 * Defaults to false. The debug line logs the value returned.
	 */
	public static boolean GetUserLeave(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		boolean isLock = pref.getBoolean(PREFS_USER_LEAVE, false);
		
		if(CustomerApp.mbDebug )
		{
			Logger.e(TAG, "[GetUserLeave] isLock =  " +  isLock);
		}
		
		return isLock;
	}		

    /**
     * Stores the string as given, with no format or reachability check.
     */
    public static void saveServerIp(Context context, String serverIp)
    {
        m_commonPref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = m_commonPref.edit();
        editor.putString(SERVER_IP, serverIp);
        editor.commit();
    }
    
    public static String GetServerIp(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        // Returns "" when no server address was saved. Callers need to handle the empty case
        // before using it.
        return pref.getString(SERVER_IP, "");
    }
    
    /**
     * Company name text is stored as given under "company_name".
     */
    public static void saveCompanyName(Context context, String companyName)
    {
        m_commonPref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = m_commonPref.edit();
        editor.putString(COMPANY_NAME_KEY, companyName);
        editor.commit();
    }
    
    public static String GetCompanyName(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        return pref.getString(COMPANY_NAME_KEY, "");
    }
    
    /**
     * Stored under "first_run" and read by getIsFirst.
     */
    public static void saveIsFirst(Context context, boolean isFirst)
    {
    	m_commonPref = context.getSharedPreferences(
    			COMPANY_INFO_PREF, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = m_commonPref.edit();
        editor.putBoolean(FIRST_RUN_KEY, isFirst);
        editor.commit();
    }
    
    /**
     * Defaults to true, so the first read on a new install returns true until saveIsFirst(context,
     * false) runs.
     */
    public static boolean getIsFirst(Context context)
    {
    	SharedPreferences pref = context.getSharedPreferences(
    			COMPANY_INFO_PREF, Context.MODE_PRIVATE);
    	return pref.getBoolean(FIRST_RUN_KEY, true);
    }
    
    public static void saveIsFirstInstall(Context context, boolean isFirst)
    {
    	m_commonPref = context.getSharedPreferences(
    			COMPANY_INFO_PREF, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = m_commonPref.edit();
        editor.putBoolean(FIRST_INSTALL_KEY, isFirst);
        editor.commit();
    }
    
    /**
     * Defaults to false, the opposite of getIsFirst. Before either is saved, getIsFirst returns
     * true and getIsFirstInstall returns false.
     */
    public static boolean getIsFirstInstall(Context context)
    {
    	SharedPreferences pref = context.getSharedPreferences(
    			COMPANY_INFO_PREF, Context.MODE_PRIVATE);
    	return pref.getBoolean(FIRST_INSTALL_KEY, false);
    }
    
    /**
     * The number is kept as text, so leading zeros and symbols such as "+" are preserved exactly.
     */
    public static void saveCallNumber(Context context, String number)
    {
        m_commonPref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = m_commonPref.edit();
        editor.putString(CALL_NUMBER_KEY, number);
        editor.commit();
    }
    
    public static String getCallNumber(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        return pref.getString(CALL_NUMBER_KEY, "");
    }
    
    /**
     * Call type is free text; no set of allowed values is checked here.
     */
    public static void saveCallType(Context context, String type)
    {
        m_commonPref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = m_commonPref.edit();
        editor.putString(CALL_TYPE_KEY, type);
        editor.commit();
    }
    
    public static String getCallType(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        return pref.getString(CALL_TYPE_KEY, "");
    }
    
    /**
     * The date is stored as text with no parsing. Whatever format the caller writes comes back
     * unchanged from getCallStartDATE.
     */
    public static void saveCallStartDATE(Context context, String date)
    {
        m_commonPref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = m_commonPref.edit();
        editor.putString(CALL_STARTDATE_KEY, date);
        editor.commit();
    }
    
    public static String getCallStartDATE(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        return pref.getString(CALL_STARTDATE_KEY, "");
    }
    
    /**
     * Accepts any string, not just "Y" or "N". Nothing restricts the value.
     */
    public static void saveSettingView(Context context, String yn)
    {
        m_commonPref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = m_commonPref.edit();
        editor.putString(SETTING_VIEW_KEY, yn);
        editor.commit();
    }
    
    /**
     * Returns "N" only when the key is missing. A stored "" is returned as "", not "N", because
     * the default applies to absent keys only.
     */
    public static String getSettingView(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        return pref.getString(SETTING_VIEW_KEY, "N");
    }
    
    public static void saveSettingPopup(Context context, String yn)
    {
        m_commonPref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = m_commonPref.edit();
        editor.putString(SETTING_POPUP_KEY, yn);
        editor.commit();
    }
    
    public static String getSettingPopup(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        return pref.getString(SETTING_POPUP_KEY, "N");
    }
    
    public static void saveSettingEdit(Context context, String yn)
    {
        m_commonPref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = m_commonPref.edit();
        editor.putString(SETTING_EDIT_KEY, yn);
        editor.commit();
    }
    
    public static String getSettingEdit(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        return pref.getString(SETTING_EDIT_KEY, "N");
    }
    
    public static void saveSettingNotReg(Context context, String yn)
    {
        m_commonPref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = m_commonPref.edit();
        editor.putString(SETTING_NOTREG_KEY, yn);
        editor.commit();
    }
    
    public static String getSettingNotReg(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        return pref.getString(SETTING_NOTREG_KEY, "N");
    }
    
    /**
     * This pair and the setting pairs that follow share one pattern: each stores a string under
     * its own key, and its getter falls back to "N".
     */
    public static void saveSettingSec1Set2(Context context, String yn)
    {
        m_commonPref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = m_commonPref.edit();
        editor.putString(SETTING_SEC1_SET2, yn);
        editor.commit();
    }
    
    public static String getSettingSec1Set2(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        return pref.getString(SETTING_SEC1_SET2, "N");
    }
    
    public static void saveSettingSec1Set3(Context context, String yn)
    {
        m_commonPref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = m_commonPref.edit();
        editor.putString(SETTING_SEC1_SET3, yn);
        editor.commit();
    }
    
    public static String getSettingSec1Set3(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        return pref.getString(SETTING_SEC1_SET3, "N");
    }
    
    public static void saveSettingSec3Set1(Context context, String yn)
    {
        m_commonPref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = m_commonPref.edit();
        editor.putString(SETTING_SEC3_SET1, yn);
        editor.commit();
    }
    
    public static String getSettingSec3Set1(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        return pref.getString(SETTING_SEC3_SET1, "N");
    }
    
    public static void saveSettingSec4Set1(Context context, String yn)
    {
        m_commonPref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = m_commonPref.edit();
        editor.putString(SETTING_SEC4_SET1, yn);
        editor.commit();
    }
    
    public static String getSettingSec4Set1(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        return pref.getString(SETTING_SEC4_SET1, "N");
    }
    
    public static void saveSettingSec5Set2(Context context, String yn)
    {
        m_commonPref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = m_commonPref.edit();
        editor.putString(SETTING_SEC5_SET2, yn);
        editor.commit();
    }
    
    /**
     * Example: saveSettingSec5Set2(ctx, "Y") makes this return "Y". On a fresh install with no
     * save it returns "N".
     */
    public static String getSettingSec5Set2(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        return pref.getString(SETTING_SEC5_SET2, "N");
    }
    
    public static void saveSettingHideHistory(Context context, String yn)
    {
        m_commonPref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = m_commonPref.edit();
        editor.putString(SETTING_HIDE_HISTORY, yn);
        editor.commit();
    }
    
    /**
     * Hide-history uses the same "N" default as the other setting getters.
     */
    public static String getSettingHideHistory(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(
                COMPANY_INFO_PREF, Context.MODE_PRIVATE);
        return pref.getString(SETTING_HIDE_HISTORY, "N");
    }
    
    /**
     * 알람 실행 여부 저장 함수
     * @param context
     * @param flag 알람 실행 여부
     */
    public static void saveAlarmSet(Context context, boolean flag)
    {
    	// Opens the file and edits "alram_set"; the value is only written by the commit at the
    	// end.
    	m_commonPref = context.getSharedPreferences(
    			COMPANY_INFO_PREF, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = m_commonPref.edit();
    	editor.putBoolean(ALARM_SET, flag);
    	
    	// This logs the requested value before commit() runs.
    	if(CustomerApp.mbDebug)
    	{
    		Logger.i(TAG, "[saveAlarmSet] ALARM_SET : " + flag);
    	}
    	
    	// Writes the flag synchronously on the calling thread.
    	editor.commit();
    }
    
    /**
     * 알람 실행 여부 반환 함수
     * @param context
     * @return 알람 실행여부
     */
    public static boolean getAlarmSet(Context context)
    {
    	SharedPreferences pref = context.getSharedPreferences(
    			COMPANY_INFO_PREF, Context.MODE_PRIVATE);
    	
    	// Defaults to false, so the alarm reads as not set until saveAlarmSet(context, true) runs.
    	boolean ret = pref.getBoolean(ALARM_SET, false);
    	
    	if(CustomerApp.mbDebug)
    	{
    		Logger.i(TAG, "[getAlarmSet] ALARM_SET : " + ret);
    	}
    	
    	return ret;
    }

	public static void saveGoogleId(Context context, String googleId)
	{
		// With mbDebug on, the full id string goes to the log.
		if(CustomerApp.mbDebug)
		{
			Logger.i(TAG, "[saveGoogleId] google id : " + googleId);
		}
		
		m_commonPref = context.getSharedPreferences(COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = m_commonPref.edit();
		
		editor.putString(GOOGLE_ID, googleId);
		editor.commit();
	}
	
	/**
	 * Returns "" when no id has been saved.
	 */
	public static String GetGoogleId(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		return pref.getString(GOOGLE_ID, "");
	}
	
	/**
	 * The date is kept as text, unparsed, and read back by GetGDriveUpdate.
	 */
	public static void saveGDriveUpdate(Context context, String strDate)
	{
		m_commonPref = context.getSharedPreferences(COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = m_commonPref.edit();
		
		editor.putString(GDRIVE_UPDATE_DATE, strDate);
		editor.commit();
	}
	
	public static String GetGDriveUpdate(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		return pref.getString(GDRIVE_UPDATE_DATE, "");
	}
	
	/**
	 * Restore progress is stored as a string. The matching update-progress value below is a
	 * boolean, so the two are read with different getter types.
	 */
	public static void saveGDriveRestoreProcessSet(Context context, String flag)
	{
		m_commonPref = context.getSharedPreferences(COMPANY_INFO_PREF,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = m_commonPref.edit();
		editor.putString(GDRIVE_RESTORE_PROCESS, flag);
		editor.commit();
	}
	
	public static String getGDriveRestoreProcessSet(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		// Returns "0" when absent, so a never-started restore reads as "0" rather than "".
		return pref.getString(GDRIVE_RESTORE_PROCESS, "0");
	}
	
	/**
	 * Stores a boolean under "gdrive_update_process". Reading this key with getString would throw
	 * ClassCastException.
	 */
	public static void saveGDriveUpdateProcessSet(Context context, boolean flag)
	{
		m_commonPref = context.getSharedPreferences(COMPANY_INFO_PREF,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = m_commonPref.edit();
		editor.putBoolean(GDRIVE_UPDATE_PROCESS, flag);
		editor.commit();
	}

	public static boolean getGDriveUpdateProcessSet(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		return pref.getBoolean(GDRIVE_UPDATE_PROCESS, false);
	}
	
	/**
	 * Writes a boolean under any caller-supplied key into the same file as every named key here.
	 * Example: savePreference(ctx, "calling_now", false) makes GetCallingNow return false.
	 */
	public static void savePreference(Context context, String key, boolean value)
	{
		m_commonPref = context.getSharedPreferences(COMPANY_INFO_PREF,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = m_commonPref.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	/**
	 * Returns false for a missing key. If the key holds a non-boolean, such as "setting_view"
	 * saved as a string, getBoolean throws ClassCastException.
	 */
	public static boolean loadPreference(Context context, String key)
	{
		SharedPreferences prefs = context.getSharedPreferences(COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		return prefs.getBoolean(key, false);
	}
	
	
	/**
	 * Does the same as savePreference, in the same file and key space. After savePreference(ctx,
	 * "x", true), loadDestroyFlag(ctx, "x") also returns true.
	 */
	public static void saveDestroyFlag(Context context, String key, boolean value)
	{
		m_commonPref = context.getSharedPreferences(COMPANY_INFO_PREF,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = m_commonPref.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	/**
	 * Defaults to false for an unknown key, with the same type rule as loadPreference.
	 */
	public static boolean loadDestroyFlag(Context context, String key)
	{
		SharedPreferences prefs = context.getSharedPreferences(COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		return prefs.getBoolean(key, false);
	}		
	
	/**
	 * Stores the id text as given. Passing null removes the key, after which GetUserId returns "".
	 */
	public static void saveUserId(Context context, String userId)
	{
		m_commonPref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = m_commonPref.edit();
		editor.putString(USER_ID, userId);
		editor.commit();
	}
	
	public static String GetUserId(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		return pref.getString(USER_ID, "");
	}
	
	/**
	 * Whatever the userId parameter holds is stored under "user_name" and read back only by
	 * GetUserName.
	 */
	public static void saveUserName(Context context, String userId)
	{
		m_commonPref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = m_commonPref.edit();
		editor.putString(USER_NAME, userId);
		editor.commit();
	}
	
	public static String GetUserName(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		return pref.getString(USER_NAME, "");
	}
	
	/**
	 * Stores exactly the string passed; GetUserPwd returns it unchanged.
	 */
	public static void saveUserPwd(Context context, String userPwd)
	{
		m_commonPref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = m_commonPref.edit();
		editor.putString(USER_PWD, userPwd);
		editor.commit();
	}
	
	public static String GetUserPwd(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		return pref.getString(USER_PWD, "");
	}	
	
	/**
	 * Company code text is stored under "company_code".
	 */
	public static void saveCompanyCode(Context context, String companyCode)
	{
		m_commonPref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = m_commonPref.edit();
		editor.putString(COMPANY_CODE, companyCode);
		editor.commit();
	}
	
	public static String GetCompanyCode(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		return pref.getString(COMPANY_CODE, "");
	}
	
	/**
	 * Login time is stored as text with no parsing, so comparisons depend on the caller's format.
	 */
	public static void saveLastLoginTime(Context context, String lastLoginTime)
	{
		m_commonPref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = m_commonPref.edit();
		editor.putString(LAST_LOGIN_TIME, lastLoginTime);
		editor.commit();
	}
	
	public static String GetLastLoginTime(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(
				COMPANY_INFO_PREF, Context.MODE_PRIVATE);
		return pref.getString(LAST_LOGIN_TIME, "");
	}	
	
    /**
     * The parameter named isFirst is written as the customer-list refresh flag.
     */
    public static void saveIsRefreshCustomerList(Context context, boolean isFirst)
    {
    	m_commonPref = context.getSharedPreferences(
    			COMPANY_INFO_PREF, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = m_commonPref.edit();
        editor.putBoolean(REFRESH_CUSTOMER_LIST, isFirst);
        editor.commit();
    }
	
    /**
     * Writes the counseling-list refresh flag, a separate key from the customer-list one.
     */
    public static void saveIsRefreshCounselingList(Context context, boolean isFirst)
    {
    	m_commonPref = context.getSharedPreferences(
    			COMPANY_INFO_PREF, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = m_commonPref.edit();
        editor.putBoolean(REFRESH_COUNSELING_LIST, isFirst);
        editor.commit();
    }	
	
    /**
     * Defaults to false. Reading does not clear the flag, so a saved true stays true until false
     * is saved again.
     */
    public static boolean getIsRefreshCustomerList(Context context)
    {
    	SharedPreferences pref = context.getSharedPreferences(
    			COMPANY_INFO_PREF, Context.MODE_PRIVATE);
    	return pref.getBoolean(REFRESH_CUSTOMER_LIST, false);
    }
    
    /**
     * Same rule as getIsRefreshCustomerList, for its own separate key.
     */
    public static boolean getIsRefreshCounselingList(Context context)
    {
    	SharedPreferences pref = context.getSharedPreferences(
    			COMPANY_INFO_PREF, Context.MODE_PRIVATE);
    	return pref.getBoolean(REFRESH_COUNSELING_LIST, false);
    }	
    
    
    
}
