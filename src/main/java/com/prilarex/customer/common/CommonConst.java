/*
 * Holds the app's shared constants in one interface: date format patterns, intent extra keys, sync
 * type codes, broadcast action names, call type and result codes, a request code and analytics
 * screen and event names. Nested classes in an interface are implicitly public and static, so
 * callers reach them as CommonConst.EXTRAKEY.FACEBOOKID and so on. Every value is a compile-time
 * constant, so code that sends and code that reads a key must share it.
 */
package com.prilarex.customer.common;

public interface CommonConst {

	/**
	 * The patterns follow SimpleDateFormat letters. This one reads a 12-digit compact timestamp on
	 * a 24-hour clock (HH is 0 to 23), and toFormatString writes the same fields with dots and a
	 * colon.
	 */
	public static final String fromFormatString = "yyyyMMddHHmm";
	public static final String toFormatString = "yyyy.MM.dd HH:mm";
	public static final String toFormatStringEnglish = "MMM d,yyyy, h:mm a";
	public static final String toFormatStringTest = "yyyy.MM.dd HH:mm Z";
	public static final String toFormatStringTimeSche = "yyyyMMddHHmm";
	/**
	 * Combines the am/pm marker "aa" with the 24-hour "HH", so an afternoon time shows the marker
	 * beside an hour of 13 or more.
	 */
	public static final String toFormatStringSchedule = "yyyy.MM.dd aa HH:mm";
	public static final String toFormatStringDate = "yyyy.MM.dd";
	/**
	 * "KK" is the 0 to 11 hour, so 12:30 in the afternoon prints as the marker plus "00:30".
	 */
	public static final String toFormatStringTime = "aa KK:mm";
	public static final String toFormatStringOnlyTime = "KK:mm";
	/**
	 * "LL" is the stand-alone month and "EE" the short day-of-week name.
	 */
	public static final String toFormatStringOnlyMonth = "LL";
	public static final String toFormatStringAmPm = "aa";
	public static final String toFormatStringWeek = "EE";
	public static final String toFormatStringYear = "yyyy";
	public static final String toFormatStringMonth = "yyyyMM";
	public static final String toFormatStringDay = "yyyyMMdd";
	/**
	 * Adds seconds to the compact form, giving 14 digits instead of 12.
	 */
	public static final String fromFormatStringWithSecond = "yyyyMMddHHmmss";	
	/**
	 * The two patterns differ only in the hour letter. "K" counts 0 to 11 and "h" counts 1 to 12,
	 * so 12:05 after noon prints hour 0 with the AM pattern and 12 with the PM pattern.
	 */
	public static final String toFormatStringScheduleDetailAM = "yyyy년M월d일 aa K시m분";
	public static final String toFormatStringScheduleDetailPM = "yyyy년M월d일 aa h시m분";
			
	
	
	public static final String SDCARD_DIR = "Customer";
	public static final String IS_TALK = "IS_TALK";
	public static final String IS_DESTORYED = "IS_DESTROYED";
	
	
	/**
	 * Intent extra names. ViewFacebookActivity reads FACEBOOKID and CUSTOMER_NAME, so whoever
	 * starts it must put the extras under these exact strings, since lookups match the string
	 * exactly.
	 */
	class EXTRAKEY{
		public static final String CUSTOMER_NAME = "customer_name";
		public static final String CUSTOMER_ID = "customer_id";
		public static final String COMPANY_NAME = "company_name";
		public static final String COMPANY_CODE = "company_code";
		public static final String MOBILE_NUMBER = "mibile_number";
		public static final String USER_MOBILE_NUMBER = "user_mibile_number";
		public static final String EMAIL= "email";
		public static final String ISTALK = "istalk";
		public static final String PB_ID = "pb_id";
		public static final String DEAD_PB_ID = "dead_pb_id";
		public static final String CALL_TYPE = "call_type";
		public static final String CALL_DATE = "call_date";
		public static final String TEMP_ID = "temp_id";	
		public static final String _ID = "_id";
		public static final String SYNC_TYPE = "sync_type";
		public static final String CALL_NUMBER = "call_number";
		public static final String INCOMING_NUMBER = "incoming_call_number";
		public static final String USERTYPE = "usertype";
		public static final String CALLTYPE = "calltype";	
		public static final String FROM_USER = "from_user";
		public static final String FACEBOOKID ="facebookID";
		public static final String CALL_RESULT = "call_result";
		public static final String DURATION = "duration";
		public static final String MemoStartTime = "MemoStartTime";
		public static final String MemoFinishTime = "MemoFinishTime";
		public static final String RecStartTime = "recStartTime";
		public static final String RecFinishTime = "recFinishTime";
		public static final String DONTBOTHERME = "dontbotherme";
		public static final String COUNSELING_ID = "counseling_id";
		public static final String CALL_RECORD_PATH = "call_record_path";
		public static final String MEMO_RECORD_PATH = "memo_record_path";
		public static final String POPUP_TITLE = "popup_title";
		public static final String POPUP_MSG = "popup_msg";
		
		
		
	}
	
	/**
	 * Distinct int codes from 1001 to 1005 naming the kind of sync work.
	 */
	class SyncType
	{
		public static final int  TOTAL_SYNC = 1001;
		public static final int  REG_CUSTOMER = 1002;
		public static final int  REG_COUNSELING = 1003;
		public static final int  REG_CALL_LOG = 1004;
		public static final int  GET_COUNSELING_TYPE = 1005;
		
				

	}
	
	/**
	 * Action strings for broadcasts. A receiver matches only on the exact string, so sender and
	 * receiver must both use these constants.
	 */
	class Action{

		public static final String NETWORK_EXCEPTION = "network_exception";
		public static final String SYNC_COMPLETE = "com.prilarex.action.sync.complete";
		public static final String SYNC_COMPLETE_DOWNLOAD ="com.prilarex.action.syncDownload.complete";  
		public static final String SYNC_COMPLETE_UPLOAD ="com.prilarex.action.syncUpload.complete";  
		public static final String SYNC_COMPLETE_DOWNLOAD_EACH ="com.prilarex.action.syncDownloadeach.complete";  
		public static final String SYNC_FAIL = "com.prilarex.action.sync.fail";
		public static final String JUST_UPDATE_PAGES = "com.prilarex.action.justupdatepages";
    	public static final String CONNECTED = "com.prilarex.action.CONNECTED";  				
    	public static final String GOODBYE = "com.prilarex.action.GOODBYE"; 	
    	public static final String DESTORY = "com.prilarex.action.DESTROY";     	

	}
	
	class CALLTYPE {
		/**
		 * The codes are Strings, so compare them with equals, not ==.
		 */
		public static final String OUTGOING = "2";
		public static final String INCOMING = "1";
		public static final String INCOMMING_BLOCKED = "3";
	}
	
	// 콜 결과( 1: 벨울림 2.다이얼링,  3. 수신(접속), 4.포기(실패)
	class CALLRESULT {
		/**
		 * Codes "1" to "4" match the comment above; "5" is the catch-all for any other outcome.
		 */
		public static final String RINGING = "1";
		public static final String DIALING = "2";
		public static final String ESTABLISHED = "3";
		public static final String ABANDONED = "4";
		public static final String ETC = "5";
	}
	
	class REQUEST {
		public static final int CUSTOMERACTIVITY = 101;
	}
	
	/**
	 * SETTING_PATH and EVENT_SETTING share the value "Setting", so the two are told apart only by
	 * whether they are sent as a screen or as an event.
	 */
	class Analytics{
			
		//screen		
		public static final String HOME_PATH = "Home";
		public static final String SETTING_PATH = "Setting";
		
		//event
		public static final String EVENT_INSTALL = "Install";		
		public static final String EVENT_HOME = "HomeEvent";
		public static final String EVENT_SETTING = "Setting";
		
		public static final String EVENT_CALLING = "Calling";
		public static final String EVENT_CALL_HISTORY = "Call_history";
		public static final String EVENT_CALL_NOTE = "Call_note";	
		public static final String POPUP_CALL_HISTORY = "Popup_call_history";
		public static final String POPUP_CALL_NOTE = "Popup_call_note";
		public static final String EVENT_INCOMMING_INFO = "show_incomming_call_info";
		public static final String EVENT_OUTCOMMING_INFO = "show_outcomming_call_info";
		public static final String EVENT_VIEW_FACEBOOK = "view_facebook";
		public static final String EVENT_ON_ACTION = "on"; 
		public static final String EVENT_OFF_ACTION = "off";
		public static final String EVENT_HIDE_HISTORY = "hide_history";

		public static final String EVENT_SEARCH_UNKNOWN_PHONE = "search_unknown_phone";
		public static final String EVENT_CALLNOTE_FOR_UNKNOWN = "show_callnote_for_unknown";
		public static final String EVENT_CALLNOTE_FOR_CONTACT = "show_callnote_for_contact";
		public static final String EVENT_SHARE = "share_adphone";
		
		public static final String EVENT_CALL_RECENTS = "call_recents";
		public static final String EVENT_CALL_FAVORITES = "call_favorites";
		public static final String EVENT_CALL_CONTACTS = "call_contacts";
		
		public static final String EVENT_CONNECT_FACEBOOK = "connect_facebook";
		public static final String EVENT_SKIP_FACEBOOK = "skip_facebook";
		public static final String EVENT_SING_IN_FACEBOOK = "sign_in_facebook";
		
		public static final String EVENT_BACKUP = "bcakup_data"; 
		
		public static final String EVENT_RECODING_VOICE = "recoding_voice"; 		
		public static final String EVENT_RECODING_CALL = "recoding_call"; 
		
		
		
		
		
	}
}
