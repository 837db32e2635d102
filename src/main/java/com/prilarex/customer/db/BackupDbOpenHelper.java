/*
 * Opens a second SQLite file, BackupCustomer.db, through one shared helper and copies its
 * customer, counseling, setting, call log, counseling type and company code rows into data
 * objects. getInstance() builds the helper once, and its constructor opens the writable database
 * at once. That database is kept in a static field that rawQuery(), checkDBPresence() and the
 * transaction methods all read. Each getter builds a SELECT and passes it to the private
 * rawQuery(), which runs it in a transaction and returns a cursor on its first row; the getter
 * then copies columns into new objects and closes the cursor. Several getters also read column
 * names from DbOpenHelper's constants, so the file must hold those columns as well.
 * closeDatabase() clears both static references, so the next getInstance() builds a new helper and
 * reopens the file.
 */
package com.prilarex.customer.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilarex.customer.CustomerApp;
import com.prilarex.customer.data.CallLogData;
import com.prilarex.customer.data.CounselingData;
import com.prilarex.customer.data.CounselingTypeData;
import com.prilarex.customer.data.CustomerData;
import com.prilarex.customer.data.SettingData;
import com.prilarex.customer.util.Logger;

import java.util.ArrayList;

/**
 * Helper for the backup file; callers reach it only through getInstance(), and the one instance is
 * shared until closeDatabase() or close() clears it.
 */
public class BackupDbOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * Log tag; rawQuery() writes its logs under the same string typed in directly, and all logging
	 * here runs only when CustomerApp.mbDebug is set.
	 */
	private final String TAG = "DbOpenHelper";
	
	/**
	 * The main database's version (DbOpenHelper), since the file read here is a copy of it that
	 * FileExplorer exported. Raising this calls onUpgrade(), which changes nothing. Edited CREATE
	 * strings therefore reach only newly created database files.
	 */
	private static final int DATABASE_VERSION = 7;
	public static final String DATABASE_NAME = "BackupCustomer.db";
	
    /**
     * Every table gets an AUTOINCREMENT _id; SQLite does not enforce the VARCHAR lengths, so
     * longer text is stored as given.
     */
    public static final String CREATE_TABLE_CUSTOMER =
    	    "CREATE TABLE " + Customer.TABLE_NAME + " ("
    	    + Customer._ID                 + " INTEGER PRIMARY KEY AUTOINCREMENT, "
    	    + Customer.PB_ID               + " VARCHAR(10), "
    	    + Customer.COMPANY_CODE        + " VARCHAR(100), "
    	    + Customer.LAST_UPDATE_DATE    + " VARCHAR(100), "
    	    + Customer.USER_MOBILE_NUMBER  + " VARCHAR(20), "
    	    + Customer.NAME                + " VARCHAR(100), "
    	    + Customer.COMPANY_NAME        + " VARCHAR(100), "
    	    + Customer.OFFICE_NUMBER       + " VARCHAR(20), "
    	    + Customer.MOBILE_NUMBER       + " VARCHAR(20), "
    	    + Customer.ADDRESS             + " VARCHAR(100), "
    	    + Customer.MEMO                + " VARCHAR(500), "
    	    + Customer.CHOSUNG             + " VARCHAR(100), "
    	    + Customer.SYNC                + " VARCHAR(1)"
    	    + ")";
    
    /**
     * customer_id is the only INTEGER column besides _id and is read back with getInt() in
     * getCounselingList().
     */
    public static final String CREATE_TABLE_COUNSELING =
    	    "CREATE TABLE " + Counseling.TABLE_NAME + " ("
    	    + Counseling._ID                 + " INTEGER PRIMARY KEY AUTOINCREMENT, "
    	    + Counseling.COMPANY_CODE        + " VARCHAR(100), "
    	    + Counseling.LAST_UPDATE_DATE    + " VARCHAR(100), "
    	    + Counseling.USER_MOBILE_NUMBER  + " VARCHAR(20), "
    	    + Counseling.CUSTOMER_ID         + " INTEGER, "
    	    + Counseling.COMPANY_NAME        + " VARCHAR(100), "
    	    + Counseling.CUSTOMER_NAME       + " VARCHAR(100), "
    	    + Counseling.DATE    			 + " VARCHAR(100), "
    	    + Counseling.TITLE    			 + " VARCHAR(100), "
    	    + Counseling.CALL_NUMBER    	 + " VARCHAR(100), "
    	    + Counseling.CONTENT   			 + " VARCHAR(500), "
    	    + Counseling.TYPE       	 	 + " VARCHAR(100), "
    	    + Counseling.CHOSUNG    		 + " VARCHAR(100), "
    	    + Counseling.SYNC                + " VARCHAR(1)"
    	    + ")";
    
    /**
     * The index on the date column (counseling_) serves the ORDER BY in getCounselingList().
     */
    public static final String CREATE_TABLE_COUNSELING_INDEX1 =
    		"CREATE INDEX COUNSELING_X1 ON " + Counseling.TABLE_NAME +
    		"(" + Counseling.DATE + ")";
    
    /**
     * Second index on the counseling table, on the customer name column; onCreate() builds it
     * after the table it names.
     */
    public static final String CREATE_TABLE_COUNSELING_INDEX2 =
    		"CREATE INDEX COUNSELING_X2 ON " + Counseling.TABLE_NAME +
    		"(" + Counseling.CUSTOMER_NAME + ")";
    
    /**
     * getSetting() reads only the row whose _id is 1 from this table.
     */
    public static final String CREATE_TABLE_SETTING =
    	    "CREATE TABLE " + Setting.TABLE_NAME + " ("
    	    + Setting._ID                 + " INTEGER PRIMARY KEY AUTOINCREMENT, "
    	    + Setting.VIEW        		  + " VARCHAR(1), "
    	    + Setting.EDIT_POPUP    	  + " VARCHAR(1), "
    	    + Setting.EDIT                + " VARCHAR(1), "
    	    + Setting.NOT_REG_CLIENT      + " VARCHAR(1), "
    	    + Setting.SERVER_IP           + " VARCHAR(20)"
    	    + ")";
    
    /**
     * getCallLogList() reads this table without ORDER BY, so the order of its rows is up to
     * SQLite.
     */
    public static final String CREATE_TABLE_CALL_LOG =
    	    "CREATE TABLE " + CallLog.TABLE_NAME + " ("
    	    + CallLog._ID                 + " INTEGER PRIMARY KEY AUTOINCREMENT, "
    	    + CallLog.START_DATE          + " VARCHAR(100), "
    	    + CallLog.END_DATE            + " VARCHAR(100), "
    	    + CallLog.CALL_DATE     	  + " VARCHAR(100), "
    	    + CallLog.LINE_NUMBER         + " VARCHAR(100), "
    	    + CallLog.IN_OUT_NUMBER       + " VARCHAR(100), "
    	    + CallLog.CALL_TYPE           + " VARCHAR(100), "
    	    + CallLog.CALL_RESULT         + " VARCHAR(100), "
    	    + CallLog.COMPANY_CODE        + " VARCHAR(100), "
    	    + CallLog.SYNC                + " VARCHAR(1)"
    	    + ")";
    
    /**
     * The counseling type table is named "type", the same text as Counseling.TYPE, which is
     * harmless because that is a column of another table.
     */
    public static final String CREATE_TABLE_COUNSELING_TYPE =
    	    "CREATE TABLE " + CounselType.TABLE_NAME + " ("
    	    + CounselType._ID                 + " INTEGER PRIMARY KEY AUTOINCREMENT, "
    	    + CounselType.CODE_NAME           + " VARCHAR(100), "
    	    + CounselType.CODE                + " VARCHAR(100)"
    	    + ")";
    
    /**
     * getCompanyCode() and getCompanyName() both read only row 1 of this table.
     */
    public static final String CREATE_TABLE_COMPANY_CODE =
    	    "CREATE TABLE " + CompanyCode.TABLE_NAME + " ("
    	    + CompanyCode._ID                 + " INTEGER PRIMARY KEY AUTOINCREMENT, "
    	    + CompanyCode.NAME                + " VARCHAR(100), "
    	    + CompanyCode.CODE                + " VARCHAR(100)"
    	    + ")";   
    
    /**
     * Column names shared by the CREATE string and getCustomerList(); changing a value changes
     * only newly created files, so reads of an existing file by the new name would no longer find
     * the column.
     */
    public interface Customer {
	    public static final String TABLE_NAME = "customer";
	    public static final String _ID = "_id";
	    public static final String PB_ID = "pb_id";
	    public static final String COMPANY_CODE = "company_code";
	    public static final String LAST_UPDATE_DATE = "update_date";
	    public static final String USER_MOBILE_NUMBER = "user_mobile_number";
	    public static final String NAME = "name";
	    public static final String COMPANY_NAME = "company_name";
	    public static final String OFFICE_NUMBER = "office_number";
	    public static final String MOBILE_NUMBER = "mobile_number";
	    public static final String ADDRESS = "address";
	    public static final String MEMO = "memo";
	    public static final String CHOSUNG = "chosung";
	    public static final String SYNC = "sync";	    
    }
    
    public interface Counseling {
    	public static final String TABLE_NAME = "counseling";
    	public static final String _ID = "_id";
    	public static final String COMPANY_CODE = "company_code";
	    public static final String LAST_UPDATE_DATE = "update_date";
	    public static final String USER_MOBILE_NUMBER = "user_mobile_number";
	    public static final String CUSTOMER_ID = "customer_id";
	    public static final String COMPANY_NAME = "company_name";
	    public static final String CUSTOMER_NAME = "customer_name";
	    /**
	     * The counseling date column is named "counseling_"; getCounselingList() sorts on it and
	     * COUNSELING_X1 indexes it.
	     */
	    public static final String DATE = "counseling_";
	    public static final String TITLE = "title";
	    public static final String CALL_NUMBER = "call_number";
	    public static final String CONTENT = "content";
	    public static final String TYPE = "type";
	    public static final String CHOSUNG = "chosung";
	    public static final String SYNC = "sync";
    }
    
    /**
     * Call log column names, used by CREATE_TABLE_CALL_LOG and getCallLogList().
     */
    public interface CallLog {
    	public static final String TABLE_NAME = "calllog";
    	public static final String _ID = "_id";
    	public static final String START_DATE = "start_date";
    	public static final String END_DATE = "end_date";
    	public static final String CALL_DATE = "call_date";
    	public static final String LINE_NUMBER = "line_number";
    	public static final String IN_OUT_NUMBER = "in_out_number";
    	public static final String CALL_TYPE = "call_type";
    	public static final String CALL_RESULT = "call_result";
    	public static final String COMPANY_CODE = "company_code";
    	public static final String SYNC = "sync";
    }
    
    /**
     * Setting column names; the EDIT_POPUP column text "edit_pupup" matches the SettingData field
     * that getSetting() fills.
     */
    public interface Setting {
    	public static final String TABLE_NAME = "setting";
    	public static final String _ID = "_id";
    	public static final String VIEW = "view";
    	public static final String EDIT_POPUP = "edit_pupup";
    	public static final String EDIT = "edit";
    	public static final String NOT_REG_CLIENT = "not_reg_client";
    	public static final String SERVER_IP = "server_ip";
    }
    
    /**
     * Counseling type column names, read into CounselingTypeData by getCounselCode-style lookups
     * in getCounselType().
     */
    public interface CounselType {
    	public static final String TABLE_NAME = "type";
    	public static final String _ID = "_id";
    	public static final String CODE_NAME = "code_name";
    	public static final String CODE = "code";
    }
    
    /**
     * Company code column names; the table is read only at _id 1.
     */
    public interface CompanyCode {
    	public static final String TABLE_NAME = "companycode";
    	public static final String _ID = "_id";
    	public static final String NAME = "name";
    	public static final String CODE = "code";
    }
 
    /**
     * Static so the static checkDBPresence() can reach the database; the constructor fills
     * mSQLiteDatabase, and closeDatabase() or close() set both fields back to null.
     */
    private static BackupDbOpenHelper mDbOpenHelper = null;
    private static SQLiteDatabase mSQLiteDatabase = null;
    
    // Prevent from instantiating, allow singleton access only
	private BackupDbOpenHelper(Context con) {
		// The application context keeps the helper from holding an Activity; version 7 is compared
		// with the file's stored version to choose onCreate() or onUpgrade().
		super(con.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
		
		if(CustomerApp.mbDebug)
			Logger.d(TAG, "constructor()");
		
		// Opening here runs onCreate() when the file is new, so the tables exist before any getter
		// runs.
		openDatabase();
	}
	
	/** 
	 * singleton pattern
	 */
	public static BackupDbOpenHelper getInstance(Context con) {
		// The first call's context fixes where the file is opened; later calls ignore their
		// argument until closeDatabase() or close() clears the instance.
		if(mDbOpenHelper == null)
			mDbOpenHelper = new BackupDbOpenHelper(con.getApplicationContext());
		
		return mDbOpenHelper;
	}
	
	/**
	 * 	open database 
	 */
	public void openDatabase() {
		
		// 데이터베이스가 열려있지 않은 경우
		if(!isDBOpen()) {
			// getWritableDatabase() creates the file and calls onCreate() if needed; an
			// SQLiteException thrown here reaches the caller uncaught.
			mSQLiteDatabase = super.getWritableDatabase();
			
			if(CustomerApp.mbDebug)
				Logger.d(TAG, "openDatabase() .. not opened yet, so open it now");
		}
		
		// Checked again after the open attempt; a failure is only logged, so callers must test
		// isDBOpen() themselves.
		if(!isDBOpen()){
			if(CustomerApp.mbDebug)
				Logger.e(TAG, "openDatabase() .. failed to OPEN");
		}
		else {
			if(CustomerApp.mbDebug)
				Logger.d(TAG, "openDatabase() .. SUCCEED to OPEN database");
		}
	}
	
	/**
	 * return if the db is in open state
	 */
	public boolean isDBOpen() {
		// Both tests are needed: the field is null before the first open and after
		// closeDatabase(), and a closed database object can still be referenced.
		boolean bOpened = (mSQLiteDatabase != null && mSQLiteDatabase.isOpen());
		
		return bOpened;
	}
	
	
	/** 
	 * close database
	 */
	public void closeDatabase() {
		
		if(CustomerApp.mbDebug)
			Logger.d(TAG, "closeDatabase() ===================");
		
		// If the database is already closed, only a log is written and the singleton is left in
		// place.
		if(isDBOpen()) {
			if(CustomerApp.mbDebug)
				Logger.d(TAG, "db is in open state, close it now ===================");
			
			// Closes the connection and gives up the reference it holds before the static fields
			// are cleared.
			mSQLiteDatabase.close();
			mSQLiteDatabase.releaseReference();
			
			// Nulling the field first makes the overridden close() skip a second database close
			// and only clear the instance, so the next getInstance() reopens the file.
			mSQLiteDatabase = null;
			mDbOpenHelper.close();
			mDbOpenHelper = null;
		}
		else {
			if(CustomerApp.mbDebug)
				Logger.e(TAG, "db is NOT in open state ===================");
		}
		
	}
	
	/**
	 * Needs getInstance() to have run, since it reads the static database field. An empty table
	 * still yields a non-null cursor, so true means the table exists, not that it has rows. A
	 * missing table raises SQLiteException and gives false.
	 */
	public static boolean checkDBPresence(String tableName)
	{	
		boolean bPresent = false;
		Cursor c = null;
		
		try {
	        c = mSQLiteDatabase.rawQuery("select * from " + tableName, null);
	        if (c != null) 
	            bPresent = true;
	        
	    } catch (SQLiteException e) {
	        bPresent = false;
	    }
	    
	    // The cursor is closed on both the found and the not-found path.
	    if (c!= null)
	    	c.close();
	    
	    return bPresent;
	}
	
	
	/**
	 * Runs only when the file has no stored version yet; SQLiteOpenHelper wraps it in a
	 * transaction, so a failing statement undoes the whole creation.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		if(CustomerApp.mbDebug)
			Logger.e("oncreate","DBOpenhelper oncreate");
		db.execSQL(CREATE_TABLE_CUSTOMER);
		db.execSQL(CREATE_TABLE_COUNSELING);
		db.execSQL(CREATE_TABLE_SETTING);
		db.execSQL(CREATE_TABLE_CALL_LOG);
		db.execSQL(CREATE_TABLE_COUNSELING_TYPE);
		db.execSQL(CREATE_TABLE_COMPANY_CODE);
		
		// Indexes come after the tables because both reference the counseling table, which must
		// already exist.
		db.execSQL(CREATE_TABLE_COUNSELING_INDEX1);
		db.execSQL(CREATE_TABLE_COUNSELING_INDEX2);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	 
	/**
	 * runs a query with the given arguments inside a transaction
	 * @return Cursor
	 */
	private synchronized Cursor rawQuery(String sql, String[] bindArgs){
		Cursor c = null;
	    // Null SQL returns null without touching the database.
	    if(sql == null || sql.length() < 0) {
	    	if(CustomerApp.mbDebug) Logger.e("DbOpenHelper", "rawQuery(null or empty)");
	        return null;
	    }
	        
	    if(mSQLiteDatabase !=null && mSQLiteDatabase.isOpen()) {
	    	if(CustomerApp.mbDebug) Logger.d("DbOpenHelper", "rawQuery(" + sql + ") : db working ");
	        try{
	            // The transaction stays open while getCount() first runs the query and fills the
	            // cursor window. If a caller already began a transaction, this one nests inside
	            // it, and an exception here marks the outer one as failed.
	            mSQLiteDatabase.beginTransaction();
	            c = mSQLiteDatabase.rawQuery(sql, bindArgs);
	            // Moving to the first row lets callers read columns at once; an empty result
	            // leaves the cursor before the first row, which callers guard with getCount().
	            if(c != null && c.getCount() > 0) { 
	            	c.moveToFirst(); // 커서는 첫번째 위치해야함.. 
	            }
	            mSQLiteDatabase.setTransactionSuccessful();
	        }catch (Exception e) {
	        	if(CustomerApp.mbDebug) Logger.d("DbOpenHelper", "Transaction Error !! " + e.toString());
				
			} finally {
	        	// endTransaction() runs even after an exception, so the transaction begun above
	        	// never stays open.
	        	mSQLiteDatabase.endTransaction();
			}
	    } else {
	    	// A closed or never-opened database gives null.
	    	if(CustomerApp.mbDebug) Logger.e("DbOpenHelper", "rawQuery(" + sql + ") : db is NOT open");
	    }    
	    return c;
	}
	
	public SettingData getSetting()
	{
		// The text '1' is compared with the INTEGER _id column; SQLite converts it to a number, so
		// it matches the row whose _id is 1.
		String sql = "SELECT * FROM " + Setting.TABLE_NAME + " WHERE " + Setting._ID + " = '1'";
		
		Cursor c = rawQuery(sql, null);
		
		SettingData data = null;
		// Returns null when the row is missing or the query failed, so callers must handle null.
		if(c != null && c.getCount() != 0) {
			data = new SettingData();
			data.view = c.getString(c.getColumnIndex(Setting.VIEW));
			data.edit_pupup = c.getString(c.getColumnIndex(Setting.EDIT_POPUP));
			data.edit = c.getString(c.getColumnIndex(Setting.EDIT));
			data.not_reg_client = c.getString(c.getColumnIndex(Setting.NOT_REG_CLIENT));
			data.server_ip = c.getString(c.getColumnIndex(Setting.SERVER_IP));
			// These columns are named by DbOpenHelper.Setting, not by this class's schema, so the
			// file must carry DbOpenHelper's setting columns.
			data.sec1_set2 = c.getString(c.getColumnIndex(DbOpenHelper.Setting.SEC1_SET2));
			data.sec1_set3 = c.getString(c.getColumnIndex(DbOpenHelper.Setting.SEC1_SET3));
			data.sec3_set1 = c.getString(c.getColumnIndex(DbOpenHelper.Setting.SEC3_SET1));
			data.sec4_set1 = c.getString(c.getColumnIndex(DbOpenHelper.Setting.SEC4_SET1));
			data.sec5_set2 = c.getString(c.getColumnIndex(DbOpenHelper.Setting.SEC5_SET2));
			data.hide_history = c.getString(c.getColumnIndex(DbOpenHelper.Setting.HIDE_HISTORY));
		}
		if(c != null)
			c.close();
		
		return data;
	}
	
	public ArrayList<CounselingTypeData> getCounselType()
	{
		String sql = "SELECT * FROM " + CounselType.TABLE_NAME;
		
		Cursor c = rawQuery(sql, null);
		
		ArrayList<CounselingTypeData> dataList = new ArrayList<CounselingTypeData>();
		
		if(c != null && c.getCount() != 0) {
			// The loop relies on rawQuery() having moved to the first row. Each pass reads the
			// current row and then advances, and isAfterLast() ends it, so 3 rows give a list of 3
			// objects.
			while (!c.isAfterLast()) {
				CounselingTypeData data = new CounselingTypeData();
				data._id = c.getInt(c.getColumnIndex(CounselType._ID));
				data.code = c.getString(c.getColumnIndex(CounselType.CODE));
				data.name = c.getString(c.getColumnIndex(CounselType.CODE_NAME));
				
				c.moveToNext();
				dataList.add(data);
			}
			
			// 데이터 다 읽었으면 Cursor 를 닫아줍니다.
			c.close();
		} else {
			if(c != null)
				c.close();
			// An empty table or a failed query returns null rather than an empty list.
			return null;
		}
		
		return dataList;
	}
	
	public ArrayList<CustomerData> getCustomerList()
	{
		// Names sort in SQLite's default BINARY collation, that is, by the bytes of the text.
		String sql = "SELECT * FROM " + Customer.TABLE_NAME + " ORDER BY " + Customer.NAME + " ASC";
		
		Cursor c = rawQuery(sql, null);
		
		ArrayList<CustomerData> dataList = new ArrayList<CustomerData>();
		
		if(c != null && c.getCount() != 0) {
			while (!c.isAfterLast()) {
				CustomerData data = new CustomerData();
				data._id = c.getInt(c.getColumnIndex(Customer._ID));
				data.pb_id = c.getString(c.getColumnIndex(Customer.PB_ID));
				// The Facebook and Twitter id columns are named by DbOpenHelper.Customer
				// constants.
				data.strFaceBookID = c.getString(c.getColumnIndex(DbOpenHelper.Customer.FACEBOOKID));
				data.strTwitterID = c.getString(c.getColumnIndex(DbOpenHelper.Customer.TWITTERID));
				data.company_code = c.getString(c.getColumnIndex(Customer.COMPANY_CODE));
				data.update_date = c.getString(c.getColumnIndex(Customer.LAST_UPDATE_DATE));
				data.user_mobile_number = c.getString(c.getColumnIndex(Customer.USER_MOBILE_NUMBER));
				data.name = c.getString(c.getColumnIndex(Customer.NAME));
				data.company_name = c.getString(c.getColumnIndex(Customer.COMPANY_NAME));
				data.office_number = c.getString(c.getColumnIndex(Customer.OFFICE_NUMBER));
				data.mobile_number = c.getString(c.getColumnIndex(Customer.MOBILE_NUMBER));
				data.address = c.getString(c.getColumnIndex(Customer.ADDRESS));
				data.memo = c.getString(c.getColumnIndex(Customer.MEMO));
				data.chosung = c.getString(c.getColumnIndex(Customer.CHOSUNG));
				data.sync = c.getString(c.getColumnIndex(Customer.SYNC));
				
				
				c.moveToNext();
				dataList.add(data);
			}
			
			// 데이터 다 읽었으면 Cursor 를 닫아줍니다.
			c.close();
		} else {
			if(c != null)
				c.close();
			return null;
		}
		
		return dataList;
	}
	
	public ArrayList<CounselingData> getCounselingList()
	{
		// The date column is text, so DESC gives newest first only when dates are stored year
		// first in a fixed width.
		String sql = "SELECT * FROM " + Counseling.TABLE_NAME + " ORDER BY " + Counseling.DATE + " DESC";
		
		Cursor c = rawQuery(sql, null);
		
		ArrayList<CounselingData> dataList = new ArrayList<CounselingData>();
		
		if(c != null && c.getCount() != 0) {
			while (!c.isAfterLast()) {
				CounselingData data = new CounselingData();
				data._id = c.getInt(c.getColumnIndex(Counseling._ID));
				data.company_code = c.getString(c.getColumnIndex(Counseling.COMPANY_CODE));
				data.update_date = c.getString(c.getColumnIndex(Counseling.LAST_UPDATE_DATE));
				data.user_mobile_number = c.getString(c.getColumnIndex(Counseling.USER_MOBILE_NUMBER));
				// customer_id is read as an int, matching its INTEGER column.
				data.customer_id = c.getInt(c.getColumnIndex(Counseling.CUSTOMER_ID));
				data.counseling_date = c.getString(c.getColumnIndex(Counseling.DATE));
				data.title = c.getString(c.getColumnIndex(Counseling.TITLE));
				data.content = c.getString(c.getColumnIndex(Counseling.CONTENT));
				data.type = c.getString(c.getColumnIndex(Counseling.TYPE));
				data.customer_name = c.getString(c.getColumnIndex(Counseling.CUSTOMER_NAME));
				data.company_name = c.getString(c.getColumnIndex(Counseling.COMPANY_NAME));
				data.call_number = c.getString(c.getColumnIndex(Counseling.CALL_NUMBER));
				data.chosung = c.getString(c.getColumnIndex(Counseling.CHOSUNG));
				data.sync = c.getString(c.getColumnIndex(Counseling.SYNC));
				// The recordings and call columns of the exported file (DbOpenHelper's schema).
				data.call_record_path = c.getString(c.getColumnIndex(DbOpenHelper.Counseling.CALL_RECORD_PATH));
				data.memo_record_path = c.getString(c.getColumnIndex(DbOpenHelper.Counseling.MEMO_RECORD_PATH));
				data.call_record_time = c.getString(c.getColumnIndex(DbOpenHelper.Counseling.CALL_RECORD_TIME));
				data.memo_record_time = c.getString(c.getColumnIndex(DbOpenHelper.Counseling.MEMO_RECORD_TIME));
				data.call_date = c.getString(c.getColumnIndex(DbOpenHelper.Counseling.CALL_DATE));
				data.call_type = c.getString(c.getColumnIndex(DbOpenHelper.Counseling.CALL_TYPE));
				data.call_result = c.getString(c.getColumnIndex(DbOpenHelper.Counseling.CALL_RESULT));
				data.duration = c.getString(c.getColumnIndex(DbOpenHelper.Counseling.DURATION));
				
				c.moveToNext();
				dataList.add(data);
			}
			
			// 데이터 다 읽었으면 Cursor 를 닫아줍니다.
			c.close();
		} else {
			if(c != null)
				c.close();
			// As in the other list getters, no rows means null, not an empty list.
			return null;
		}
		
		return dataList;
	}
	
	public String getCompanyCode()
	{
		// Reads row 1 only; calling both getCompanyCode() and getCompanyName() runs two separate
		// queries on the same row.
		String sql = "SELECT * FROM " + CompanyCode.TABLE_NAME + " WHERE " + CompanyCode._ID + " = '1'";
		
		Cursor c = rawQuery(sql, null);
		
		String strValue = null;
		if(c != null && c.getCount() != 0) {
			// Returns null when row 1 is missing or the query failed.
			strValue = c.getString(c.getColumnIndex(CompanyCode.CODE));
		}
		if(c != null)
			c.close();
		
		return strValue;
	}
	
	public String getCompanyName()
	{
		String sql = "SELECT * FROM " + CompanyCode.TABLE_NAME + " WHERE " + CompanyCode._ID + " = '1'";
		
		Cursor c = rawQuery(sql, null);
		
		String strValue = null;
		if(c != null && c.getCount() != 0) {
			// Same lookup as getCompanyCode(), but it returns the name column.
			strValue = c.getString(c.getColumnIndex(CompanyCode.NAME));
		}
		if(c != null)
			c.close();
		
		return strValue;
	}
	
	public ArrayList<CallLogData> getCallLogList()
	{
		// No ORDER BY, so the rows come back in whatever order SQLite returns them.
		String sql = "SELECT * FROM " + CallLog.TABLE_NAME;
		
		Cursor c = rawQuery(sql, null);
		
		ArrayList<CallLogData> dataList = new ArrayList<CallLogData>();
		
		if(c != null && c.getCount() != 0) {
			while (!c.isAfterLast()) {
				CallLogData data = new CallLogData();
				data._id = c.getInt(c.getColumnIndex(CallLog._ID));
				// pb_id is read as a long from a column named by DbOpenHelper.CallLog.
				data.pb_id = c.getLong(c.getColumnIndex(DbOpenHelper.CallLog.PB_ID));
				data.company_code = c.getString(c.getColumnIndex(CallLog.COMPANY_CODE));
				data.start_date = c.getString(c.getColumnIndex(CallLog.START_DATE));
				data.end_date = c.getString(c.getColumnIndex(CallLog.END_DATE));
				data.call_date = c.getString(c.getColumnIndex(CallLog.CALL_DATE));
				data.line_number = c.getString(c.getColumnIndex(CallLog.LINE_NUMBER));
				data.in_out_number = c.getString(c.getColumnIndex(CallLog.IN_OUT_NUMBER));
				data.call_type = c.getString(c.getColumnIndex(CallLog.CALL_TYPE));
				data.call_result = c.getString(c.getColumnIndex(CallLog.CALL_RESULT));
				data.sync = c.getString(c.getColumnIndex(CallLog.SYNC));
				
				c.moveToNext();
				dataList.add(data);
			}
			
			// 데이터 다 읽었으면 Cursor 를 닫아줍니다.
			c.close();
		} else {
			if(c != null)
				c.close();
			// Null for an empty table or a failed query, as in the other list getters.
			return null;
		}
		
		return dataList;
	}
	
	
	/**
	 * transaction start
	 */
	public void beginTransaction() {
		if(CustomerApp.mbDebug) Logger.d(TAG, "beginTransaction()");
		
		if(isDBOpen())
			mSQLiteDatabase.beginTransaction();
	}
	
	/**
	 * transaction success
	 */
	public void setTransactionSuccessful() {
		if(CustomerApp.mbDebug) Logger.d(TAG, "setTransactionSuccessful()");
		// Without this call, the matching endTransaction() rolls back the work done since
		// beginTransaction().
		if(isDBOpen())
			mSQLiteDatabase.setTransactionSuccessful();
	}
	
	/**
	 * transaction end
	 */
	public void endTransaction() {
		if(CustomerApp.mbDebug) Logger.d(TAG, "endTransaction()");
		// Ends the innermost open transaction; it commits only if setTransactionSuccessful() was
		// called and no nested transaction failed.
		if(isDBOpen())
			mSQLiteDatabase.endTransaction();
	}
	
	/**
	 * Overridden so that closing the helper also clears the singleton, which makes the next
	 * getInstance() build a new one.
	 */
	@Override
	public void close() {
		// closeDatabase() clears the database reference before calling this
		if(mSQLiteDatabase != null)
			mSQLiteDatabase.close();
		// Cleared even when the database field was already null, as it is when closeDatabase()
		// calls this.
		mDbOpenHelper = null;
	}

	
}
