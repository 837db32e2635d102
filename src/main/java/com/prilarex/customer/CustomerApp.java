/*
 * Holds process-wide static settings, namely the debug flag, the edition flag, the current locale
 * and the external-storage working directory, plus Google Analytics trackers created on demand.
 * onCreate calls init, which sets the working directory, records the locale and reads the edition
 * flag from a string resource. getTracker creates at most one tracker per TrackerName and caches
 * it in a map.
 */
package com.prilarex.customer;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.facebook.model.GraphUser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.prilarex.customer.util.Logger;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

public class CustomerApp extends Application {
	
	public static final String TAG = "[CustomerApp]";
	
	// SDCard 내의 workingDirectory 명
	public static String sSDCArdWorkingDirectory = null;
	// 업무용 또는 개인용에 따라서 소스내용이 다르동
	public static boolean isCompany = true;
	public static boolean isHook = false;
	public static boolean isNeedUserLeave = false;
    
	public static boolean misScrolling = false;
	
	// /////////////////////////////// DEBUG용
	// ///////////////////////////////////////
	public static boolean mbDebug = false;
	// default locale
	public static Locale mCurttentLocale ;
	
	public static Activity mHomeActivity = null;

    public static int GENERAL_TRACKER = 0;
	
    // SDK
    private Collection<GraphUser> selectedUsers;
    
	private static final String PROPERTY_ID = "UA-00000000-0";

	public enum TrackerName {
		APP_TRACKER, // Tracker used only in this app.
		GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg:
						// roll-up tracking.
		ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a
							// company.
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Synchronized so two threads asking for the same name do not both create a tracker.
	 * APP_TRACKER is built from PROPERTY_ID, GLOBAL_TRACKER from its XML resource, and every other
	 * name from the ecommerce XML.
	 */
	synchronized public Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t;
			if (trackerId == TrackerName.APP_TRACKER) {
				t = analytics.newTracker(PROPERTY_ID);
			} else if (trackerId == TrackerName.GLOBAL_TRACKER) {
				t = analytics.newTracker(R.xml.global_tracker);
			} else {
				t = analytics.newTracker(R.xml.ecommerce_tracker);
			}
			mTrackers.put(trackerId, t);

		}
		return mTrackers.get(trackerId);
	}
    
    public Collection<GraphUser> getSelectedUsers() {
        if (mbDebug) Logger.d(TAG, "[getSelectedUsers] called ========");
        return selectedUsers;
    }
    
    public void setSelectedUsers(Collection<GraphUser> users) {
        if (mbDebug) Logger.d(TAG, "[setSelectedUsers] called ========");
        selectedUsers = users;
        
    }
	@Override
	public void onCreate() {
		super.onCreate();
		
        if (mbDebug) Logger.d(TAG, "[onCreate] start ========");
		init();
        if (mbDebug) Logger.d(TAG, "[onCreate] finish ========");
	}
			
	public void init() {

        setSDCardPath();        
        
        // remember the current locale
        mCurttentLocale = getResources().getConfiguration().locale;
        // The edition, for a process that no screen has started yet (e.g. one started by a
        // broadcast); BaseActivity sets it the same way.
        isCompany = Boolean.parseBoolean(getString(R.string.is_company));
	}
	
	/**
	 * Builds the external storage root plus a "Customer" folder and creates it if it is missing.
	 * It returns true when the folder exists or was created. When storage is not mounted or mkdirs
	 * fails, the path is set to null and false is returned, so callers must check for null.
	 */
	public static boolean setSDCardPath() {
        if (mbDebug) Logger.d(TAG, "[setSDCardPath] start ========");
        boolean ret = true;
        if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {          
            sSDCArdWorkingDirectory = new StringBuilder()
                    .append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator)
                    .append("Customer").toString();
            
            File f = new File(sSDCArdWorkingDirectory);                
            if (!f.exists()) {
                boolean bResult = f.mkdirs();
                if (bResult == false) {
                    if (mbDebug) Logger.e("YKLEE", "ERROR: unable to create directory : " + sSDCArdWorkingDirectory);
                    sSDCArdWorkingDirectory = null;           
                    ret = false;
                }
            }       
        } else {
            sSDCArdWorkingDirectory = null;
            ret = false;
        }
        
        if (mbDebug) Logger.d(TAG, "=== working directory is \"" + sSDCArdWorkingDirectory + "\"");
        if (mbDebug) Logger.d(TAG, "[setSDCardPath] finish ========");
        return ret;
    }
	
}
