/*
 * Keeps the app's local SQLite database of customers, a second customer table, counseling records,
 * settings, counseling types, a company code and call logs, all behind one process-wide helper.
 * getInstance builds the helper once, and its constructor opens a writable connection into the
 * static mSQLiteDatabase that every read and write method then shares. Reads go through the
 * private rawQuery, which hands back a cursor already on its first row; each getter copies columns
 * into the matching data object, and the list getters return null rather than an empty list when
 * nothing matches. Writes go through insert, update and delete or direct execSQL calls, and the
 * restore and sync methods merge outside lists into these tables, some inside explicit
 * transactions. close is overridden to only log, so closeDatabase is the path that closes the
 * connection and clears the singleton.
 */
package com.prilarex.customer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.prilarex.customer.CustomerApp;
import com.prilarex.customer.data.CallLogData;
import com.prilarex.customer.data.ContactData;
import com.prilarex.customer.data.CounselingData;
import com.prilarex.customer.data.CounselingTypeData;
import com.prilarex.customer.data.Customer2Data;
import com.prilarex.customer.data.CustomerData;
import com.prilarex.customer.data.PhoneNumberInfo;
import com.prilarex.customer.data.SettingData;
import com.prilarex.customer.plugin.PluginSupport;
import com.prilarex.customer.util.CommonUtil;
import com.prilarex.customer.util.HangulUtils;
import com.prilarex.customer.util.Logger;
import com.prilarex.customer.util.StringUtil;

import java.util.ArrayList;

/**
 * Extends SQLiteOpenHelper so the platform runs onCreate or onUpgrade when the connection is first
 * opened; everything else is a data-access layer over that one connection. The methods use the
 * static mSQLiteDatabase rather than asking the helper for a database each time, so callers must
 * go through getInstance, which opens it, before any query. After closeDatabase the static is
 * null, and the methods that use it directly cannot run until getInstance is called again.
 */
public class DbOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * File name handed to SQLiteOpenHelper; the platform keeps the database in the app's database
	 * directory under this name, so changing it starts a new, empty database and the old file is
	 * no longer opened.
	 */
	public static final String DATABASE_NAME = "Customer.db";
    /**
     * Schema version stored inside the database file. A new file runs onCreate; an existing file
     * with a lower stored version runs onUpgrade. Raising this number makes onUpgrade run on every
     * installed database, so each of its steps must succeed against every older schema still in
     * use.
     */
    private static final int DATABASE_VERSION = 7;
    
    /**
     * Tag passed to Logger in the debug branches; some methods log under other tags such as QLOG,
     * PBLOG and synclog instead.
     */
    public static final String TAG = "[DbOpenHelper]";

    /**
     * Column names of the customer table, used by CREATE_TABLE_CUSTOMER and as the keys of every
     * query and ContentValues for that table. The string values are the stored column names:
     * changing one alters the schema of new installs only, while existing databases keep the old
     * name and lookups of the new one would fail.
     */
    public interface Customer {
    	
    	public static final String TABLE_NAME = "customer";
    	
    	/**
    	 * Reuses BaseColumns._ID, so the primary key is named _id like other platform tables;
    	 * every table below does the same.
    	 */
    	public static final String _ID = BaseColumns._ID;
    	public static final String PB_ID = "pb_id";
    	public static final String COMPANY_CODE = "company_code"; 
    	/**
    	 * Compared with a server record's temp_id, ignoring case, in hasCustomerField, as the
    	 * alternative to a customer_id match during syncCustomer.
    	 */
    	public static final String TEMP_ID = "temp_id"; 
    	/**
    	 * Declared LONG in the table, which gives the column numeric affinity in SQLite; queries
    	 * here that put the id in quotes still compare it as a number.
    	 */
    	public static final String CUSTOMER_ID = "customer_id"; 
    	/**
    	 * The stored column is update_date; getCustomerLastUpdate sorts on it as text.
    	 */
    	public static final String LAST_UPDATE_DATE = "update_date"; 
    	/**
    	 * Filled from CommonUtil.getPhoneNumber on insertCustomer, updateCustomer and
    	 * restoreCustomerList rather than from the caller's object; syncCustomer's update path is
    	 * the one write that stores the server's value.
    	 */
    	public static final String USER_MOBILE_NUMBER = "user_mobile_number"; 
    	public static final String NAME = "name"; 
    	public static final String COMPANY_NAME = "company_name"; 
    	/**
    	 * Besides plain equality lookups, the ...New lookups search this column with the pattern
    	 * %|number|%, so it may hold several numbers, each enclosed by '|' characters.
    	 */
    	public static final String OFFICE_NUMBER = "office_number"; 
    	public static final String MOBILE_NUMBER = "mobile_number"; 
    	/**
    	 * The phone-book sync methods store a contact's email here, and restoreCustomerList looks
    	 * for the first e-mail in it.
    	 */
    	public static final String ADDRESS = "address"; 
    	public static final String MEMO = "memo"; 
    	/**
    	 * Filled from HangulUtils.getHangulInitialSound of the name on insert, update and sync, or
    	 * copied as given in restoreCustomerList; getCustomerListKeyWord prefix-matches it next to
    	 * the name.
    	 */
    	public static final String CHOSUNG = "chosung";
    	public static final String FACEBOOKID = "strFaceBookID";
    	public static final String TWITTERID = "strTwitterID";
    	/**
    	 * The no-sync getters select only rows whose value is exactly 'N'; any other value,
    	 * including NULL, keeps a row out of those lists.
    	 */
    	public static final String SYNC = "sync";

    }
    
    /**
     * Column names of the customer2 table, a smaller record keyed by pb_id and split by user_type;
     * its getters filter on user_type together with phone_number, office_number or pb_id, or on
     * pb_id alone.
     */
    public interface Customer2 {
    	
    	public static final String TABLE_NAME = "customer2";
    	
    	public static final String _ID = BaseColumns._ID;
    	public static final String PB_ID = "pb_id";
    	public static final String NAME = "name"; 
    	/**
    	 * updateCustomer2ByCallNumber and updateCustomer2ByCallNumber2 select rows by exact
    	 * equality on this column.
    	 */
    	public static final String PHONE_NUMBER = "phone_number"; 
    	public static final String OFFICE_NUMBER = "office_number"; 
    	public static final String MEMO = "memo";
    	public static final String LAST_UPDATE_DATE = "update_date"; 
    	/**
    	 * Declared VARCHAR(1) with text affinity; lookups bind the caller's user_type and compare
    	 * it as text, so a row matches only a caller passing the same string.
    	 */
    	public static final String USER_TYPE = "user_type";
    	public static final String SYNC = "sync";
    	
    }
    
    /**
     * Column names of the counseling table. Rows are tied to a customer through customer_id and,
     * optionally, temp_id; the getters that take both match either one.
     */
    public interface Counseling {
    	
    	public static final String TABLE_NAME = "counseling";
    	
    	public static final String _ID = BaseColumns._ID;
    	public static final String COMPANY_CODE = "company_code"; 
    	public static final String TEMP_ID = "temp_id";
    	public static final String LAST_UPDATE_DATE = "update_date"; 
    	public static final String USER_MOBILE_NUMBER = "user_mobile_number"; 
    	public static final String CUSTOMER_ID = "customer_id"; 
    	public static final String COMPANY_NAME = "company_name"; 
    	public static final String CUSTOMER_NAME = "customer_name"; 
    	/**
    	 * The stored column name is counseling_. It is the sort key of every latest-first
    	 * counseling query here, and restoreCounseling and syncCounseling use it in their
    	 * duplicate checks.
    	 */
    	public static final String DATE = "counseling_";
    	public static final String TITLE = "title"; 
    	/**
    	 * getCounselByTel, getCounselingList3 and updateCounselingByCallNumber match this column
    	 * by exact equality.
    	 */
    	public static final String CALL_NUMBER = "call_number"; 
    	public static final String CONTENT = "content"; 
    	public static final String TYPE = "type"; 
    	public static final String CHOSUNG = "chosung";
    	public static final String CALL_RECORD_PATH = "call_record_path";
    	public static final String MEMO_RECORD_PATH = "memo_record_path";
    	/**
    	 * Declared VARCHAR(8); SQLite does not enforce VARCHAR lengths, so a longer value is
    	 * stored unchanged.
    	 */
    	public static final String CALL_RECORD_TIME = "call_record_time";
    	public static final String MEMO_RECORD_TIME = "memo_record_time";
    	public static final String SYNC = "sync";
    	public static final String CALL_DATE = "call_date";
    	public static final String CALL_TYPE = "call_type";
    	public static final String CALL_RESULT = "call_result";
    	public static final String DURATION = "duration";
    	
    }
    
    
    /**
     * Column names of the setting table, which works as a single row: getSetting and updateSetting
     * address only the row whose _id is 1.
     */
    public interface Setting {
    	
    	public static final String TABLE_NAME = "setting";
    	
    	public static final String _ID = BaseColumns._ID; 
    	public static final String VIEW = "view"; 
    	/**
    	 * The stored name is edit_pupup and SettingData uses the same spelling; changing either
    	 * side breaks the column lookup in getSetting.
    	 */
    	public static final String EDIT_POPUP = "edit_pupup"; 
    	public static final String EDIT = "edit"; 
    	public static final String NOT_REG_CLIENT = "not_reg_client";
    	public static final String SERVER_IP = "server_ip";
    	public static final String SEC1_SET2 = "sec1_set2";
    	public static final String SEC1_SET3 = "sec1_set3";
    	public static final String SEC3_SET1 = "sec3_set1";
    	public static final String SEC4_SET1 = "sec4_set1";
    	/**
    	 * Present in CREATE_TABLE_SETTING for new tables, and added to an existing table by
    	 * upgradeTable.
    	 */
    	public static final String SEC5_SET2 = "sec5_set2";
    	/**
    	 * Present in CREATE_TABLE_SETTING for new tables, and added with ALTER TABLE by onUpgrade
    	 * when an older database is opened.
    	 */
    	public static final String HIDE_HISTORY = "hide_history";

    }
    
    /**
     * Column names of the counseling-type lookup table, whose SQL name is type; getTypeName maps a
     * code to its code_name.
     */
    public interface CounselType {
    	
    	public static final String TABLE_NAME = "type";
    	
    	public static final String _ID = BaseColumns._ID; 
    	public static final String CODE_NAME = "code_name"; 
    	public static final String CODE = "code"; 

    }
    
    
    /**
     * Column names of the companycode table; getCompanyCode and getCompanyName read only the row
     * with _id 1, which the first insertCompany on an empty table receives.
     */
    public interface CompanyCode {
    	
    	public static final String TABLE_NAME = "companycode";
    	
    	public static final String _ID = BaseColumns._ID; 
    	public static final String NAME = "name"; 
    	public static final String CODE = "code"; 

    }
    
    /**
     * Column names of the calllog table. start_date is the duplicate key in restoreCallLog and the
     * latest-first sort key in the call-log getters.
     */
    public interface CallLog {
    	
    	public static final String TABLE_NAME = "calllog";
    	
    	public static final String _ID = BaseColumns._ID;
    	/**
    	 * Declared VARCHAR(10), giving it text affinity, while CallLogData holds pb_id as a long:
    	 * the number is stored as its decimal text and read back with getLong.
    	 */
    	public static final String PB_ID = "pb_id";
    	public static final String COMPANY_CODE = "company_code"; 
    	public static final String START_DATE = "start_date"; 
    	public static final String END_DATE = "end_date"; 
    	public static final String CALL_DATE = "call_date"; 
    	public static final String LINE_NUMBER = "line_number"; 
    	public static final String IN_OUT_NUMBER = "in_out_number"; 
    	public static final String CALL_TYPE = "call_type"; 
    	public static final String CALL_RESULT = "call_result";
    	public static final String SYNC = "sync";

    }
    

    /**
     * The instance handed out by getInstance; closeDatabase resets it to null so that the next
     * getInstance builds a new helper and reopens the database.
     */
    private static DbOpenHelper mDbOpenHelper    = null;
    /**
     * Connection shared by every method. Being static, all callers see the same open or closed
     * state; isDBOpen and rawQuery check it, while insert, update, delete and the execSQL methods
     * use it without a check.
     */
    private static SQLiteDatabase mSQLiteDatabase = null;
    /**
     * Context kept for CommonUtil.getPhoneNumber and PluginSupport. getInstance is the only caller
     * of the constructor and passes the application context.
     */
    private Context mContext = null;
    /**
     * Holds the last result of insert, update or delete: a new row id, -1 for a failed insert, or
     * an affected-row count. Each of those helpers overwrites it and returns it at once.
     */
    private long lInsertResult = -1;
    
    /**
     * Builds the customer schema from the constants. SQLite affinity rules apply: VARCHAR columns
     * take text affinity and their lengths are not enforced, LONG takes numeric affinity, and _id
     * is an AUTOINCREMENT integer key whose values are not reused after deletion.
     */
    public static final String CREATE_TABLE_CUSTOMER = 
    		"CREATE TABLE " + Customer.TABLE_NAME + " (" + Customer._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
    		+ Customer.PB_ID + " VARCHAR(10), "
    		+ Customer.COMPANY_CODE + " VARCHAR(100), " 
    		+ Customer.TEMP_ID + " VARCHAR(100), " 
    		+ Customer.CUSTOMER_ID + " LONG, " 
    		+ Customer.LAST_UPDATE_DATE + " VARCHAR(100), " +
    		Customer.USER_MOBILE_NUMBER + " VARCHAR(20), " + 
    		Customer.NAME + " VARCHAR(100), " +
    		Customer.COMPANY_NAME + " VARCHAR(100), " + 
    		Customer.OFFICE_NUMBER + " VARCHAR(20), " +
    		Customer.MOBILE_NUMBER + " VARCHAR(20), " +
    		Customer.ADDRESS + " VARCHAR(100), " +
    		Customer.MEMO + " VARCHAR(500), " +
    		Customer.CHOSUNG + " VARCHAR(100), " +
    		Customer.FACEBOOKID + " VARCHAR(100), " +
    		Customer.TWITTERID + " VARCHAR(100), " +
    		Customer.SYNC + " VARCHAR(1))";
    
    
    /**
     * Customer2 schema; pb_id, phone_number, office_number, user_type and sync are all text
     * columns, so lookups compare their bound arguments as strings.
     */
    public static final String CREATE_TABLE_CUSTOMER2 = 
    		"CREATE TABLE " + Customer2.TABLE_NAME + " (" + Customer2._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
    		+ Customer2.PB_ID + " VARCHAR(10), "
    		+ Customer2.NAME + " VARCHAR(100), " 
    		+ Customer2.PHONE_NUMBER + " VARCHAR(20), " 
    		+ Customer2.OFFICE_NUMBER + " VARCHAR(20), " 
    		+ Customer2.MEMO + " VARCHAR(500), " +
    		Customer2.LAST_UPDATE_DATE + " VARCHAR(100), " + 
    		Customer2.USER_TYPE + " VARCHAR(1), " + 
    		Customer2.SYNC + " VARCHAR(1))";
    
    


    /**
     * Counseling schema. customer_id is the only numeric column besides _id, so a text value bound
     * against it, as in getCounselByTelNew, is converted to a number for the comparison when it
     * looks like one.
     */
    public static final String CREATE_TABLE_COUNSELING = 
    		"CREATE TABLE " + Counseling.TABLE_NAME + " (" + Counseling._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
    		+ Counseling.COMPANY_CODE + " VARCHAR(100), " 
    		+ Counseling.TEMP_ID + " VARCHAR(100), " 
    		+ Counseling.LAST_UPDATE_DATE + " VARCHAR(100), " 
    		+ Counseling.USER_MOBILE_NUMBER + " VARCHAR(20), " 
    		+ Counseling.CUSTOMER_ID + " LONG, " 
    		+ Counseling.COMPANY_NAME + " VARCHAR(100), " 
    		+ Counseling.CUSTOMER_NAME + " VARCHAR(100), " 
    		+ Counseling.DATE + " VARCHAR(100), " 
    		+ Counseling.TITLE + " VARCHAR(100), " 
    		+ Counseling.CALL_NUMBER + " VARCHAR(100), " 
    		+ Counseling.CONTENT + " VARCHAR(500), " +
    		Counseling.TYPE + " VARCHAR(100), " + 
    		Counseling.CHOSUNG + " VARCHAR(100), " +
    		Counseling.CALL_RECORD_PATH + " VARCHAR(100), " +
    		Counseling.MEMO_RECORD_PATH + " VARCHAR(100), " +
    		Counseling.CALL_RECORD_TIME + " VARCHAR(8), " +
    		Counseling.MEMO_RECORD_TIME + " VARCHAR(8), " +
    		Counseling.SYNC + " VARCHAR(1), " +
    		Counseling.CALL_DATE + " VARCHAR(100), " +
    		Counseling.CALL_TYPE + " VARCHAR(1), " +
    		Counseling.CALL_RESULT + " VARCHAR(1), " +
    		Counseling.DURATION + " VARCHAR(10))";
    
	/**
	 * Setting schema, one VARCHAR(1) flag per option plus server_ip. A database created from this
	 * string already has sec5_set2 and hide_history, the two columns that upgradeTable and
	 * onUpgrade add with ALTER TABLE.
	 */
	public static final String CREATE_TABLE_SETTING = 
		"CREATE TABLE " + Setting.TABLE_NAME + " (" + Setting._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ Setting.VIEW + " VARCHAR(1), "
		+ Setting.EDIT_POPUP + " VARCHAR(1), " 
		+ Setting.EDIT + " VARCHAR(1), " 
		+ Setting.NOT_REG_CLIENT + " VARCHAR(1), " 
		+ Setting.SERVER_IP + " VARCHAR(20), " 
		+ Setting.SEC1_SET2 + " VARCHAR(1), " 
		+ Setting.SEC1_SET3 + " VARCHAR(1), " 
		+ Setting.SEC3_SET1 + " VARCHAR(1)," 
		+ Setting.SEC4_SET1 + " VARCHAR(1)," 
		+ Setting.SEC5_SET2 + " VARCHAR(1)," 
		+ Setting.HIDE_HISTORY + " VARCHAR(1))";
	
	/**
	 * Counseling-type table holding a code and its display name; the SQL table name is type.
	 */
	public static final String CREATE_TABLE_COUNSELING_TYPE = 
    	"CREATE TABLE " + CounselType.TABLE_NAME + " (" + CounselType._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
    	+ CounselType.CODE_NAME + " VARCHAR(100), " 
    	+ CounselType.CODE + " VARCHAR(100))";
	
	/**
	 * Company table with name and code; only row 1 is ever read back.
	 */
	public static final String CREATE_TABLE_COMPANY_CODE = 
    	"CREATE TABLE " + CompanyCode.TABLE_NAME + " (" + CompanyCode._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
    	+ CompanyCode.NAME + " VARCHAR(100), " 
    	+ CompanyCode.CODE + " VARCHAR(100))";
	
	/**
	 * Call-log schema; every column except _id is text, including the start, end and call dates,
	 * so the date sorts on this table are text comparisons.
	 */
	public static final String CREATE_TABLE_CALL_LOG = 
	        "CREATE TABLE " + CallLog.TABLE_NAME + " (" + CallLog._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	        + CallLog.PB_ID + " VARCHAR(10), "
	        + CallLog.START_DATE + " VARCHAR(100), "
	        + CallLog.END_DATE + " VARCHAR(100), " 
	        + CallLog.CALL_DATE + " VARCHAR(100), " 
	        + CallLog.LINE_NUMBER + " VARCHAR(100), " 
	        + CallLog.IN_OUT_NUMBER + " VARCHAR(100), " 
	        + CallLog.CALL_TYPE + " VARCHAR(100), " 
	        + CallLog.CALL_RESULT + " VARCHAR(100), " 
	        + CallLog.COMPANY_CODE + " VARCHAR(100), " +
	        CallLog.SYNC + " VARCHAR(1))";


    /**
     * Private, so instances come only from getInstance. It registers the file name and version
     * with SQLiteOpenHelper and then calls openDatabase, so the schema is created or upgraded
     * during construction and the static connection is ready when getInstance returns.
     */
    private DbOpenHelper( Context cxt , int mode) {
        super(cxt.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        
	    if(CustomerApp.mbDebug) Logger.d(TAG, "[DbOpenHelper] ==== start ! ==== ");
	    
        // Stored before openDatabase runs; the write methods that call CommonUtil.getPhoneNumber
        // depend on it.
        mContext = cxt;
        openDatabase();
        if(CustomerApp.mbDebug) Logger.d(TAG, "[DbOpenHelper] ==== finish ! ==== ");
    }
    
    /**
     * Returns the shared helper, building it on the first call and after each closeDatabase. Once
     * built, later calls return the existing instance whatever context they pass.
     */
    public static DbOpenHelper getInstance( Context ctx ) {
    	if( mDbOpenHelper == null ) {
    	    if(CustomerApp.mbDebug) Logger.d(TAG, "[getInstance] ==== start ! ==== : mDbOpenHelper == null ");
    	    
            // The application context is used because the helper lives in a static field and
            // outlives any single activity or service.
            mDbOpenHelper = new DbOpenHelper( ctx.getApplicationContext(), 0 );
        }
        if(CustomerApp.mbDebug) Logger.d(TAG, "[getInstance] ==== called ! ==== ");
        return mDbOpenHelper;
    }
    
    /**
     * Opens the shared connection only when isDBOpen reports it closed, so repeated calls keep a
     * single connection.
     */
    public void openDatabase() {        
        if( !isDBOpen() ) {
            // getWritableDatabase creates the file and runs onCreate, or runs onUpgrade for an
            // older version, before it returns; it throws when the database cannot be opened for
            // writing.
            mSQLiteDatabase = super.getWritableDatabase();
            if(CustomerApp.mbDebug) Logger.d(TAG, "[openDatabase] not opened yet, so open it now");
        }
        
        if( !isDBOpen() ) {
            if(CustomerApp.mbDebug) Logger.e(TAG, "[openDatabase] failed to OPEN");
            else if(CustomerApp.mbDebug) Logger.d(TAG, "[openDatabase] SUCCEED to OPEN database");
        }
    }
    
    /**
     * True only when the static connection exists and reports itself open; the public transaction
     * wrappers use it to do nothing on a closed database, and rawQuery applies the same condition
     * inline.
     */
    public boolean isDBOpen() {
        if( (mSQLiteDatabase != null) && (mSQLiteDatabase.isOpen()) )return true;
        return false;
    }
    
    /**
     * Closes the shared connection and forgets the singleton, so the next getInstance opens
     * everything again. When the connection is already closed or null, it only logs and leaves
     * mDbOpenHelper in place.
     */
    public void closeDatabase() {         
    	if(CustomerApp.mbDebug) Logger.d(TAG, "[closeDatabase] ==== start ! ==== ");
    	if( isDBOpen() ) {
    	    if(CustomerApp.mbDebug) Logger.d(TAG, "[closeDatabase] db is in open state, close it now ===================");
    	    mSQLiteDatabase.close();
    	    mSQLiteDatabase.releaseReference();
            mSQLiteDatabase = null;
            // This resolves to the overridden close further down, which only logs; the connection
            // was already closed by the lines above.
            mDbOpenHelper.close();
            // Clearing the singleton makes the next getInstance construct a new helper, which
            // reopens the database in its constructor.
            mDbOpenHelper = null;
        }
        else {
            if(CustomerApp.mbDebug) Logger.e(TAG, "[closeDatabase] db is NOT in open state ===================");
        }
    }
 
    /**
     * Reports whether a table can be queried by selecting from it; an SQLiteException, such as one
     * for a missing table, gives false. It uses the static connection directly, so getInstance
     * must have opened it first, and tableName becomes part of the SQL text, so it must be a bare
     * table name.
     */
    public static boolean checkDBPresence( String tableName ) {
        
        Cursor cursor = null;
        
        try {
            cursor = mSQLiteDatabase.rawQuery("select * from "+tableName, null);
            
            if( cursor == null ) return false;
            
        } catch ( SQLiteException e ) {
            return false;
        }
        
        // The rows are never read; getting this far shows the statement compiled, which requires
        // the table to exist.
        cursor.close();
        
        return true;
        
    }
    
    /**
     * Runs a select on the shared connection and returns its cursor already moved to the first row
     * when there is one, which is why the callers read columns or loop on isAfterLast without
     * calling moveToFirst themselves. It returns null when the connection is closed or the query
     * fails before a cursor exists; callers treat null like an empty result.
     */
    private Cursor rawQuery( String query, String[] selectArgs ) {
        Cursor rValue = null;

        if(query == null || query.length() < 0) {
        	if(CustomerApp.mbDebug) Logger.e(TAG, "[rawQuery] rawQuery(null or empty)");
            return rValue;
        }

        if( mSQLiteDatabase != null && mSQLiteDatabase.isOpen() ) {            
            try {
                // The query runs inside its own transaction. Called between beginTransaction and
                // endTransaction, as in the restore and sync methods, it nests in the outer one;
                // on Android an inner transaction that ends without being marked successful makes
                // the outer commit fail, so the success mark below matters.
                mSQLiteDatabase.beginTransaction();
                rValue = mSQLiteDatabase.rawQuery( query, selectArgs );
                // getCount forces the cursor to run its query and fill its window, so the rows are
                // fetched here, inside the transaction, rather than on first access after it has
                // ended.
                if( rValue != null && rValue.getCount() > 0 ) {
                    rValue.moveToFirst();
                }
                mSQLiteDatabase.setTransactionSuccessful();
            } catch ( Exception e ) {
            	if(CustomerApp.mbDebug) Logger.d( TAG, "[rawQuery] Transaction Error !! " + e.toString() );
            }
            finally {
                // Ends the transaction on every path; if the try block threw, it ends without the
                // success mark, and rValue keeps whatever was assigned before the exception.
                mSQLiteDatabase.endTransaction();
            }
        }
        else {
        	if(CustomerApp.mbDebug) Logger.e(TAG, "[rawQuery] rawQuery(" + query + ") : db is NOT open");
        }
        return rValue;
    }
    
    /**
     * Delegates to SQLiteDatabase.insert, which returns the new row id, or -1 on failure instead
     * of throwing; the boolean callers test the result with > 0.
     */
    private long insert( String tableName, String nullColumnHack, ContentValues values ) {
        lInsertResult = mSQLiteDatabase.insert(tableName, nullColumnHack, values);
        
        return lInsertResult;
    }
    
    /**
     * Returns the number of rows changed, so callers testing > 0 report false when the where
     * clause matched nothing even though no error occurred.
     */
    private long update( String tableName, ContentValues values, String whereClause, String[] whereArgs ) {
        lInsertResult = mSQLiteDatabase.update(tableName, values, whereClause, whereArgs );
        
        return lInsertResult;
    }
    
    /**
     * Turns each argument into its String.valueOf text for a bound ? parameter, e.g. bindArgs(12L,
     * "N") gives {"12", "N"}. A null argument becomes the four-letter text null, which matches
     * only rows storing that text, never SQL NULL.
     */
    private static String[] bindArgs( Object... values ) {
        String[] args = new String[values.length];
        for( int i = 0; i < values.length; i++ ) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }
    
    /**
     * Returns how many rows were deleted; the boolean delete methods report true when at least one
     * went.
     */
    private long delete( String tableName, String whereClause, String[] whereArgs ) {
        lInsertResult = mSQLiteDatabase.delete(tableName, whereClause, whereArgs );
        
        return lInsertResult;
    }
    
    /**
     * Overwrites every column of the customer2 row whose _id equals customer2Data._id with the
     * object's values, nulls included; since _id is the primary key, true means that row existed.
     */
    public boolean updateCustomer2(Customer2Data customer2Data) {
    	if(CustomerApp.mbDebug) Logger.i(TAG, "[updateCustomer2] ==== start ==== ");
    	
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(Customer2.PB_ID, customer2Data.pb_id);
    	initialValues.put(Customer2.NAME, customer2Data.name);
    	initialValues.put(Customer2.PHONE_NUMBER, customer2Data.phone_number);
    	initialValues.put(Customer2.OFFICE_NUMBER, customer2Data.office_number);
    	initialValues.put(Customer2.MEMO, customer2Data.memo);
    	initialValues.put(Customer2.LAST_UPDATE_DATE, customer2Data.update_date);
    	initialValues.put(Customer2.USER_TYPE, customer2Data.user_type);
    	initialValues.put(Customer2.SYNC, customer2Data.sync);
    	
    	if(CustomerApp.mbDebug) Logger.i(TAG, "[updateCustomer2] ==== finish ==== ");
    	
       // The id is written into the SQL as a quoted literal; the integer key column converts '5'
       // to 5 for the comparison.
       return update( Customer2.TABLE_NAME, initialValues, Customer2._ID + " = '" + customer2Data._id + "'", null) > 0;
    }
    
    /**
     * Deletes one customer2 row by primary key; false when no row had that _id.
     */
    public boolean deleteCustomer2(int _id) {
    	if(CustomerApp.mbDebug) Logger.i(TAG, "[deleteCustomer2] == called == ");
        return delete( Customer2.TABLE_NAME, Customer2._ID + " = '" + _id + "'", null) > 0;
    }
    
    /**
     * Deletes every customer2 row whose pb_id text equals the number's decimal form, e.g. 42
     * matches '42' but not '042'; true when any row went.
     */
    public boolean deleteCustomer2New(long pb_id) {
    	if(CustomerApp.mbDebug) Logger.i(TAG, "[deleteCustomer2New] == called == ");
        return delete( Customer2.TABLE_NAME, Customer2.PB_ID + " = '" + pb_id + "'", null) > 0;
    }
    
    /**
     * Adds a new customer2 row; the object's _id is not written, so the table assigns one. No
     * existing pb_id or phone number is checked first, so several rows may share them.
     */
    public boolean insertCustomer2( Customer2Data customer2Data ) {
    	if(CustomerApp.mbDebug) Logger.i(TAG, "[insertCustomer2] == start == : " + customer2Data.toString());
    	
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(Customer2.PB_ID, customer2Data.pb_id);
    	initialValues.put(Customer2.NAME, customer2Data.name);
    	initialValues.put(Customer2.PHONE_NUMBER, customer2Data.phone_number);
    	initialValues.put(Customer2.OFFICE_NUMBER, customer2Data.office_number);
    	initialValues.put(Customer2.MEMO, customer2Data.memo);
    	initialValues.put(Customer2.LAST_UPDATE_DATE, customer2Data.update_date);
    	initialValues.put(Customer2.USER_TYPE, customer2Data.user_type);
    	initialValues.put(Customer2.SYNC, customer2Data.sync);
    	
    	if(CustomerApp.mbDebug) Logger.i(TAG, "[insertCustomer2] == finish == ");

        return insert( Customer2.TABLE_NAME, null, initialValues) > 0;
    }
    
    /**
     * Returns the first customer2 row whose phone_number and user_type both equal the arguments
     * exactly, or null. With LIMIT 1 and no ORDER BY, which of several matching rows comes back is
     * left to SQLite.
     */
    public Customer2Data getCustomer2ByMobileNumber(String phone_number, String user_type) {
		Customer2Data customer2Data = null;
		String sql = "SELECT * FROM " + Customer2.TABLE_NAME + " WHERE " + Customer2.PHONE_NUMBER + " = ? AND " + Customer2.USER_TYPE + " = ? LIMIT 1";
		
		Cursor cursor = rawQuery(sql, bindArgs(phone_number, user_type) );
		
		if(CustomerApp.mbDebug) Logger.e(TAG, "[getCustomer2ByMobileNumber] getCustomer2 sql = " + sql);
		
		// rawQuery has already put the cursor on the single row, so the columns can be read
		// straight away; a null or empty cursor leaves the result null.
		if (cursor != null && cursor.getCount() != 0) {

		    customer2Data = new Customer2Data();
		    customer2Data._id = cursor.getInt((cursor.getColumnIndex(Customer2._ID)));
		    customer2Data.pb_id = cursor.getString((cursor.getColumnIndex(Customer2.PB_ID)));
	    	customer2Data.name = cursor.getString((cursor.getColumnIndex(Customer2.NAME)));
	    	if(CustomerApp.mbDebug) Logger.e(TAG, "[getCustomer2ByMobileNumber] data.name = " + customer2Data.name);
	    	customer2Data.phone_number = cursor.getString((cursor.getColumnIndex(Customer2.PHONE_NUMBER)));
	    	customer2Data.office_number = cursor.getString((cursor.getColumnIndex(Customer2.OFFICE_NUMBER)));
	    	customer2Data.memo = cursor.getString((cursor.getColumnIndex(Customer2.MEMO)));
	    	if(CustomerApp.mbDebug) Logger.e(TAG, "[getCustomer2ByMobileNumber] data.memo = " + customer2Data.memo);
	    	customer2Data.update_date = cursor.getString((cursor.getColumnIndex(Customer2.LAST_UPDATE_DATE)));
	    	customer2Data.user_type = cursor.getString((cursor.getColumnIndex(Customer2.USER_TYPE)));
	    	customer2Data.sync = cursor.getString((cursor.getColumnIndex(Customer2.SYNC)));
		    
		    cursor.close();
		}
		
		return customer2Data;
    }
    
    /**
     * Looks a number up inside office_number, which may list several numbers each enclosed by '|'.
     * For office_number 222 the pattern is %|222|%, matching a stored |111|222| but neither |1222|
     * nor a bare 222 without bars; user_type must also match exactly.
     */
    public Customer2Data getCustomer2ByMobileNumberNew(String office_number, String user_type) {
		Customer2Data customer2Data = null;
		String sql = "SELECT * FROM " + Customer2.TABLE_NAME + " WHERE " + Customer2.OFFICE_NUMBER + " LIKE ? AND " + Customer2.USER_TYPE + " = ? LIMIT 1";
		
		// The bars on both sides stop a shorter number from matching inside a longer one: 22
		// builds %|22|%, which does not match |222|.
		Cursor cursor = rawQuery(sql, bindArgs("%|" + office_number + "|%", user_type) );
		
		if(CustomerApp.mbDebug) Logger.e(TAG, "[getCustomer2ByMobileNumber] getCustomer2 sql = " + sql);
		
		if (cursor != null && cursor.getCount() != 0) {

		    customer2Data = new Customer2Data();
		    customer2Data._id = cursor.getInt((cursor.getColumnIndex(Customer2._ID)));
		    customer2Data.pb_id = cursor.getString((cursor.getColumnIndex(Customer2.PB_ID)));
	    	customer2Data.name = cursor.getString((cursor.getColumnIndex(Customer2.NAME)));
	    	if(CustomerApp.mbDebug) Logger.e(TAG, "[getCustomer2ByMobileNumber] data.name = " + customer2Data.name);
	    	customer2Data.phone_number = cursor.getString((cursor.getColumnIndex(Customer2.PHONE_NUMBER)));
	    	customer2Data.office_number = cursor.getString((cursor.getColumnIndex(Customer2.OFFICE_NUMBER)));
	    	customer2Data.memo = cursor.getString((cursor.getColumnIndex(Customer2.MEMO)));
	    	if(CustomerApp.mbDebug) Logger.e(TAG, "[getCustomer2ByMobileNumber] data.memo = " + customer2Data.memo);
	    	customer2Data.update_date = cursor.getString((cursor.getColumnIndex(Customer2.LAST_UPDATE_DATE)));
	    	customer2Data.user_type = cursor.getString((cursor.getColumnIndex(Customer2.USER_TYPE)));
	    	customer2Data.sync = cursor.getString((cursor.getColumnIndex(Customer2.SYNC)));
		    
		    cursor.close();
		}
		
		return customer2Data;
    }
    
    /**
     * This one-argument overload tests office_number for exact equality with no user_type filter,
     * so a row stored as |111|222| is not found by 222 here; null when nothing matches.
     */
    public Customer2Data getCustomer2ByMobileNumber(String office_number) {
		Customer2Data customer2Data = null;
		
		String sql = "SELECT * FROM " + Customer2.TABLE_NAME + " WHERE " + Customer2.OFFICE_NUMBER + " = ? LIMIT 1";
		
		Cursor cursor = rawQuery(sql, bindArgs(office_number) );
		
		if (cursor != null && cursor.getCount() != 0) {

		    customer2Data = new Customer2Data();
		    customer2Data._id = cursor.getInt((cursor.getColumnIndex(Customer2._ID)));
		    customer2Data.pb_id = cursor.getString((cursor.getColumnIndex(Customer2.PB_ID)));
	    	customer2Data.name = cursor.getString((cursor.getColumnIndex(Customer2.NAME)));
	    	customer2Data.phone_number = cursor.getString((cursor.getColumnIndex(Customer2.PHONE_NUMBER)));
	    	customer2Data.office_number = cursor.getString((cursor.getColumnIndex(Customer2.OFFICE_NUMBER)));
	    	customer2Data.memo = cursor.getString((cursor.getColumnIndex(Customer2.MEMO)));
	    	customer2Data.update_date = cursor.getString((cursor.getColumnIndex(Customer2.LAST_UPDATE_DATE)));
	    	customer2Data.user_type = cursor.getString((cursor.getColumnIndex(Customer2.USER_TYPE)));
	    	customer2Data.sync = cursor.getString((cursor.getColumnIndex(Customer2.SYNC)));
		    
		    cursor.close();
		}
		
		return customer2Data;
    }
    
    /**
     * This one-string overload matches its argument against pb_id, not a number column, and
     * applies no user_type filter; it returns the first matching row or null.
     */
    public Customer2Data getCustomer2ByMobileNumberNew(String pb_id) {
		Customer2Data customer2Data = null;
		
		String sql = "SELECT * FROM " + Customer2.TABLE_NAME + " WHERE " + Customer2.PB_ID + " = ? LIMIT 1";
		
		if(CustomerApp.mbDebug) Logger.i(TAG, "[getCustomer2ByMobileNumber] getCustomer2 sql = " + sql);
		
		Cursor cursor = rawQuery(sql, bindArgs(pb_id) );
		
		if (cursor != null && cursor.getCount() != 0) {

		    customer2Data = new Customer2Data();
		    customer2Data._id = cursor.getInt((cursor.getColumnIndex(Customer2._ID)));
		    customer2Data.pb_id = cursor.getString((cursor.getColumnIndex(Customer2.PB_ID)));
	    	customer2Data.name = cursor.getString((cursor.getColumnIndex(Customer2.NAME)));
	    	customer2Data.phone_number = cursor.getString((cursor.getColumnIndex(Customer2.PHONE_NUMBER)));
	    	customer2Data.office_number = cursor.getString((cursor.getColumnIndex(Customer2.OFFICE_NUMBER)));
	    	customer2Data.memo = cursor.getString((cursor.getColumnIndex(Customer2.MEMO)));
	    	customer2Data.update_date = cursor.getString((cursor.getColumnIndex(Customer2.LAST_UPDATE_DATE)));
	    	customer2Data.user_type = cursor.getString((cursor.getColumnIndex(Customer2.USER_TYPE)));
	    	customer2Data.sync = cursor.getString((cursor.getColumnIndex(Customer2.SYNC)));
		    
		    cursor.close();
		} else {
			if(CustomerApp.mbDebug) Logger.e(TAG, "[getCustomer2ByMobileNumber] result is null ");
		}
		
		return customer2Data;
    }

    /**
     * Lists customer2 rows of one user_type whose name starts with keyword, e.g. keyword ab builds
     * ab%. SQLite's LIKE ignores case only for ASCII letters, so other scripts must match the
     * exact prefix, and a % or _ in the keyword acts as a wildcard. Returns null, not an empty
     * list, when nothing matches.
     */
    public ArrayList<Customer2Data> getCustomer2ListKeyWord(String keyword, String user_type) {
    	if(CustomerApp.mbDebug) Logger.i(TAG, "[getCustomer2ListKeyWord] == start == ");
    	
		ArrayList<Customer2Data> customerDataList = new ArrayList<Customer2Data>();
		
		// An empty keyword gives the pattern %, which lists every row of that user_type whose name
		// is not NULL.
		Cursor cursor = rawQuery("SELECT * FROM " + Customer2.TABLE_NAME + " WHERE " + Customer2.USER_TYPE + " == ? AND " + Customer2.NAME + " LIKE ?", bindArgs(user_type, keyword + "%") );
		if (cursor != null && cursor.getCount() != 0) {

            // Each pass reads the row rawQuery left current, advances the cursor and then adds the
            // object; the loop ends once the cursor moves past the last row.
            while (!cursor.isAfterLast()) {
               Customer2Data customer2Data = new Customer2Data();
          			
          		customer2Data._id = cursor.getInt((cursor.getColumnIndex(Customer2._ID)));
          		customer2Data.pb_id = cursor.getString((cursor.getColumnIndex(Customer2.PB_ID)));
          		customer2Data.name =  cursor.getString(cursor.getColumnIndex(Customer2.NAME));
          		customer2Data.phone_number = cursor.getString((cursor.getColumnIndex(Customer2.PHONE_NUMBER)));
          		customer2Data.office_number = cursor.getString((cursor.getColumnIndex(Customer2.OFFICE_NUMBER)));
          		customer2Data.memo =  cursor.getString(cursor.getColumnIndex(Customer2.MEMO));
          		customer2Data.update_date = cursor.getString((cursor.getColumnIndex(Customer2.LAST_UPDATE_DATE)));
          		customer2Data.user_type = cursor.getString((cursor.getColumnIndex(Customer2.USER_TYPE)));
          		customer2Data.sync = cursor.getString((cursor.getColumnIndex(Customer2.SYNC)));
          		
          		cursor.moveToNext();	
          		customerDataList.add(customer2Data);
            }
            cursor.close();
            
            if(CustomerApp.mbDebug) Logger.i(TAG, "[getCustomer2ListKeyWord] == finish == ");
            
            return customerDataList;
        }
		
		if (cursor != null) {
            cursor.close();
        }
		
		if(CustomerApp.mbDebug) Logger.i(TAG, "[getCustomer2ListKeyWord] == finish == : null ");
		
		return null;
		
    }
    
    /**
     * Lists all customer2 rows of one user_type sorted by UPPER(name). SQLite's UPPER changes only
     * ASCII letters, so 'b' and 'B' sort together while other scripts sort by their stored text,
     * and rows with a NULL name come first in ascending order; null when there are no rows.
     */
    public ArrayList<Customer2Data> getCustomer2List(String user_type) {
    	if(CustomerApp.mbDebug) Logger.i(TAG, "[getCustomer2List] == start == ");
    	
		ArrayList<Customer2Data> customerDataList = new ArrayList<Customer2Data>();
		
		Cursor cursor = rawQuery("SELECT * FROM " + Customer2.TABLE_NAME + " WHERE " + Customer2.USER_TYPE + " == ? "  + " ORDER BY UPPER(" + Customer2.NAME +") ASC", bindArgs(user_type) );
        if(CustomerApp.mbDebug) Logger.d(TAG, "[getCustomer2List] SQL = "+"SELECT * FROM " + Customer2.TABLE_NAME + " ORDER BY UPPER(" + Customer2.NAME +") ASC");
		if (cursor != null && cursor.getCount() != 0) {

            while (!cursor.isAfterLast()) {
            	Customer2Data customer2Data = new Customer2Data();
          			
    	    	customer2Data._id = cursor.getInt((cursor.getColumnIndex(Customer2._ID))); 
    	    	customer2Data.pb_id = cursor.getString((cursor.getColumnIndex(Customer2.PB_ID)));
    	    	customer2Data.name = cursor.getString((cursor.getColumnIndex(Customer2.NAME)));
    	    	customer2Data.phone_number = cursor.getString((cursor.getColumnIndex(Customer2.PHONE_NUMBER)));
    	    	customer2Data.office_number = cursor.getString((cursor.getColumnIndex(Customer2.OFFICE_NUMBER)));
    	    	customer2Data.memo = cursor.getString((cursor.getColumnIndex(Customer2.MEMO)));
    	    	customer2Data.update_date = cursor.getString((cursor.getColumnIndex(Customer2.LAST_UPDATE_DATE)));
    	    	customer2Data.user_type = cursor.getString((cursor.getColumnIndex(Customer2.USER_TYPE)));
    	    	customer2Data.sync = cursor.getString((cursor.getColumnIndex(Customer2.SYNC)));
          		
          		cursor.moveToNext();	
          		customerDataList.add(customer2Data);
            }
            cursor.close();
            
            if(CustomerApp.mbDebug) Logger.i(TAG, "[getCustomer2List] == finish == ");
            
            return customerDataList;
        }
		
		if (cursor != null) {
            cursor.close();
        }
		
		return null;
		
    }
    
    /**
     * Appends a setting row built from the object's flags. Only the row with _id 1 is ever read
     * back: on a fresh table the first insert receives 1, while a second insert creates a row with
     * a higher id that getSetting never returns.
     */
    public boolean insertSetting( SettingData settingData ) {

    	ContentValues initialValues = new ContentValues();
    	initialValues.put(Setting.VIEW, settingData.view);
    	initialValues.put(Setting.EDIT_POPUP, settingData.edit_pupup);
    	initialValues.put(Setting.EDIT, settingData.edit);
    	initialValues.put(Setting.NOT_REG_CLIENT, settingData.not_reg_client);
    	initialValues.put(Setting.SERVER_IP, settingData.server_ip);
    	initialValues.put(Setting.SEC1_SET2, settingData.sec1_set2);
    	initialValues.put(Setting.SEC1_SET3, settingData.sec1_set3);
    	initialValues.put(Setting.SEC3_SET1, settingData.sec3_set1);
    	initialValues.put(Setting.SEC4_SET1, settingData.sec4_set1);
    	initialValues.put(Setting.SEC5_SET2, settingData.sec5_set2);
    	initialValues.put(Setting.HIDE_HISTORY, settingData.hide_history);
    	
    	if(CustomerApp.mbDebug) Logger.i(TAG, "[insertSetting] " + settingData.server_ip);
        return insert( Setting.TABLE_NAME, null, initialValues) > 0;
    }
    
    /**
     * Overwrites every setting column of row 1; returns false when that row does not exist yet, in
     * which case nothing is written and insertSetting has to run first.
     */
    public boolean updateSetting( SettingData settingData ) {
    	
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(Setting.VIEW, settingData.view);
    	initialValues.put(Setting.EDIT_POPUP, settingData.edit_pupup);
    	initialValues.put(Setting.EDIT, settingData.edit);
    	initialValues.put(Setting.NOT_REG_CLIENT, settingData.not_reg_client);
    	initialValues.put(Setting.SERVER_IP, settingData.server_ip);
    	initialValues.put(Setting.SEC1_SET2, settingData.sec1_set2);
    	initialValues.put(Setting.SEC1_SET3, settingData.sec1_set3);
    	initialValues.put(Setting.SEC3_SET1, settingData.sec3_set1);
    	initialValues.put(Setting.SEC4_SET1, settingData.sec4_set1);
    	initialValues.put(Setting.SEC5_SET2, settingData.sec5_set2);
    	initialValues.put(Setting.HIDE_HISTORY, settingData.hide_history);
        
    	if(CustomerApp.mbDebug) Logger.i(TAG, "[updateSetting] " + settingData.server_ip);
    	
       return update( Setting.TABLE_NAME, initialValues, Setting._ID + " = '1'", null) > 0;
    }
    
    /**
     * Reads row 1 of setting into a new SettingData, or returns null when that row is missing, for
     * example right after dropSetting.
     */
    public SettingData getSetting() {
    	
    	SettingData settingData = null;

		Cursor cursor = rawQuery("SELECT * FROM " + Setting.TABLE_NAME + " WHERE " + Setting._ID + " = '1'", null );
		if (cursor != null && cursor.getCount() != 0) {
			
			settingData = new SettingData();
			
    		settingData.view = cursor.getString(cursor.getColumnIndex(Setting.VIEW));
    		settingData.edit_pupup = cursor.getString(cursor.getColumnIndex(Setting.EDIT_POPUP));
    		settingData.edit = cursor.getString(cursor.getColumnIndex(Setting.EDIT));
    		settingData.not_reg_client = cursor.getString(cursor.getColumnIndex(Setting.NOT_REG_CLIENT));
    		settingData.server_ip = cursor.getString(cursor.getColumnIndex(Setting.SERVER_IP));
    		settingData.sec1_set2 = cursor.getString(cursor.getColumnIndex(Setting.SEC1_SET2));
    		settingData.sec1_set3 = cursor.getString(cursor.getColumnIndex(Setting.SEC1_SET3));
    		settingData.sec3_set1 = cursor.getString(cursor.getColumnIndex(Setting.SEC3_SET1));
    		settingData.sec4_set1 = cursor.getString(cursor.getColumnIndex(Setting.SEC4_SET1));
   		  	settingData.sec5_set2 = cursor.getString(cursor.getColumnIndex(Setting.SEC5_SET2));
   		    settingData.hide_history = cursor.getString(cursor.getColumnIndex(Setting.HIDE_HISTORY));
    		
    		cursor.close();
        }
		
		return settingData;
    }
    
    /**
     * Returns the code_name of the first type row whose code equals the argument exactly, or null
     * when no row carries that code.
     */
    public String getTypeName(String code) {
		String type = null;

		Cursor cursor = rawQuery("SELECT * FROM " + CounselType.TABLE_NAME + " WHERE " + CounselType.CODE + " = ?", bindArgs(code) );
		if (cursor != null && cursor.getCount() != 0) {
            type = cursor.getString(cursor.getColumnIndex(CounselType.CODE_NAME));
            cursor.close();
        }
		
		return type;
    }
    
    /**
     * Returns every counseling-type row in table order as id, code and name, or null when the
     * table is empty.
     */
    public ArrayList<CounselingTypeData> getCounselType() {
		ArrayList<CounselingTypeData> counselingTypeDataList = new ArrayList<CounselingTypeData>();
		
		Cursor cursor = rawQuery("SELECT * FROM " + CounselType.TABLE_NAME, null );
		if (cursor != null && cursor.getCount() != 0) {

            while (!cursor.isAfterLast()) {
            	CounselingTypeData counselingTypeData = new CounselingTypeData();
            	
            	counselingTypeData._id = cursor.getInt(cursor.getColumnIndex(CounselType._ID));
            	counselingTypeData.code = cursor.getString(cursor.getColumnIndex(CounselType.CODE));
                counselingTypeData.name = cursor.getString(cursor.getColumnIndex(CounselType.CODE_NAME));
        		
          		cursor.moveToNext();	
          		counselingTypeDataList.add(counselingTypeData);
            }
            cursor.close();
            
            return counselingTypeDataList;
        }
		if (cursor != null) {
			cursor.close();
		}
		
		return null;
    }
    
    /**
     * Inserts all given types inside one transaction and returns true only when every insert
     * produced a row id, e.g. 3 of 3; an empty list gives 0 == 0 and therefore true. Existing rows
     * are neither cleared nor checked, so the same code can end up stored twice.
     */
    public boolean insertCounselType(ArrayList<CounselingTypeData> counselingTypeDataList) {
    	
    	int ret = 0;
    	beginTransaction();
    	for(int i = 0; i < counselingTypeDataList.size(); i++) {
    		CounselingTypeData counselingTypeData = counselingTypeDataList.get(i);
    		ContentValues initialValues = new ContentValues();
        	initialValues.put(CounselType.CODE, counselingTypeData.code);
        	initialValues.put(CounselType.CODE_NAME, counselingTypeData.name);
            if(insert( CounselType.TABLE_NAME, null, initialValues) > 0) ret++;
    	}
        // The transaction is marked successful even when some inserts returned -1, so the rows
        // that did succeed are committed and the false result only reports the shortfall.
        setTransactionSuccessful();
        endTransaction();
        
        if(ret == counselingTypeDataList.size()) {
        	return true;
        }
        
    	return false;
    }
    
    /**
     * Returns the update_date of the counseling row that sorts first in descending text order, or
     * null for an empty table. Because the column is text, ordering is by characters, e.g. 9 sorts
     * above 10; values sharing one fixed-width format order as their digits do.
     */
    public String getCounselingLastUpdate() {
		String lastUpdateDate = null;

		Cursor cursor = rawQuery("SELECT * FROM " + Counseling.TABLE_NAME + " ORDER BY " + Counseling.LAST_UPDATE_DATE + " DESC", null );
		if (cursor != null && cursor.getCount() != 0) {

            lastUpdateDate = cursor.getString(cursor.getColumnIndex(Counseling.LAST_UPDATE_DATE));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

		return lastUpdateDate;
    }
    
    // upload data methods
    
    public boolean updateCustomer(CustomerData customerData) {
    	
    	// Rewrites the customer row whose _id equals customerData._id from the object.
    	// user_mobile_number is replaced with the value CommonUtil.getPhoneNumber gives for the
    	// stored context, and chosung is recomputed from the name, so both follow the current
    	// inputs rather than what was stored.
    	if(CustomerApp.mbDebug) Logger.i(TAG, "updateCustomer");
    	
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(Customer.PB_ID, customerData.pb_id);
    	initialValues.put(Customer.COMPANY_CODE, customerData.company_code);
    	initialValues.put(Customer.TEMP_ID, customerData.temp_id);
    	initialValues.put(Customer.CUSTOMER_ID, customerData.customer_id);
    	initialValues.put(Customer.LAST_UPDATE_DATE, customerData.update_date);
    	initialValues.put(Customer.USER_MOBILE_NUMBER, CommonUtil.getPhoneNumber(mContext));
    	initialValues.put(Customer.NAME, customerData.name);
    	initialValues.put(Customer.COMPANY_NAME, customerData.company_name);
    	initialValues.put(Customer.OFFICE_NUMBER, customerData.office_number);
    	initialValues.put(Customer.MOBILE_NUMBER, customerData.mobile_number);
    	initialValues.put(Customer.ADDRESS, customerData.address);
    	initialValues.put(Customer.MEMO, customerData.memo);
    	initialValues.put(Customer.FACEBOOKID, customerData.strFaceBookID);
    	initialValues.put(Customer.TWITTERID, customerData.strTwitterID);
    	initialValues.put(Customer.SYNC, customerData.sync);
    	
    	// chosung defaults to empty text when StringUtil.isNull reports the name missing, so this
    	// method never leaves that column NULL.
    	String chosung = "";
		if(!StringUtil.isNull(customerData.name)) {
	    	chosung = HangulUtils.getHangulInitialSound(customerData.name);
	    }
		initialValues.put(Customer.CHOSUNG, chosung);

       // Returns true when a row with that _id existed; an _id of 0 matches nothing because
       // AUTOINCREMENT keys start at 1.
       return update( Customer.TABLE_NAME, initialValues, Customer._ID + " = '" + customerData._id + "'", null) > 0;
    }

    // contact data methods
    
    public CustomerData getCustomerByMobileNumber(String number) {
		// Finds the first customer whose mobile_number or office_number equals number exactly,
		// binding the same value to both placeholders; null when neither column matches. chosung
		// is not copied into the result.
		CustomerData customerData = null;
		
		String sql = "SELECT * FROM " + Customer.TABLE_NAME + " WHERE " + Customer.MOBILE_NUMBER + " = ? OR " + Customer.OFFICE_NUMBER + " = ? LIMIT 1";
		
		Cursor cursor = rawQuery(sql, bindArgs(number, number) );
		
		if(CustomerApp.mbDebug) Logger.e("QLOG", "### getCustomer sql = " + sql);
		
		if (cursor != null && cursor.getCount() != 0) {
		    customerData = new CustomerData();   
		    customerData._id = cursor.getInt((cursor.getColumnIndex(Customer._ID))); 
		    customerData.pb_id = cursor.getString((cursor.getColumnIndex(Customer.PB_ID)));
		    customerData.temp_id = cursor.getString((cursor.getColumnIndex(Customer.TEMP_ID)));
		    customerData.customer_id = cursor.getLong((cursor.getColumnIndex(Customer.CUSTOMER_ID)));
		    customerData.company_code = cursor.getString((cursor.getColumnIndex(Customer.COMPANY_CODE)));
		    customerData.update_date = cursor.getString((cursor.getColumnIndex(Customer.LAST_UPDATE_DATE)));
		    customerData.user_mobile_number = cursor.getString((cursor.getColumnIndex(Customer.USER_MOBILE_NUMBER)));
		    customerData.name = cursor.getString((cursor.getColumnIndex(Customer.NAME)));
		    customerData.company_name = cursor.getString((cursor.getColumnIndex(Customer.COMPANY_NAME)));
		    customerData.office_number = cursor.getString((cursor.getColumnIndex(Customer.OFFICE_NUMBER)));
		    customerData.mobile_number = cursor.getString((cursor.getColumnIndex(Customer.MOBILE_NUMBER)));
		    customerData.address = cursor.getString((cursor.getColumnIndex(Customer.ADDRESS)));
		    customerData.memo = cursor.getString((cursor.getColumnIndex(Customer.MEMO)));
		    customerData.strFaceBookID = cursor.getString((cursor.getColumnIndex(Customer.FACEBOOKID)));
		    customerData.strTwitterID = cursor.getString((cursor.getColumnIndex(Customer.TWITTERID)));
		    customerData.sync = cursor.getString((cursor.getColumnIndex(Customer.SYNC)));
		    
		    cursor.close();
		}
		
		return customerData;
    }
    
    /**
     * Searches office_number for number enclosed by '|', as in the customer2 lookup: 222 matches
     * |111|222|. Unlike the exact-match version, mobile_number is not searched here.
     */
    public CustomerData getCustomerByMobileNumberNew(String office_number) {
		CustomerData customerData = null;
		
		String sql = "SELECT * FROM " + Customer.TABLE_NAME + " WHERE " + Customer.OFFICE_NUMBER + " LIKE ?  LIMIT 1";
		
		Cursor cursor = rawQuery(sql, bindArgs("%|" + office_number + "|%") );
		
		if(CustomerApp.mbDebug) Logger.e(TAG, "[getCustomerByMobileNumberNew]  getCustomer sql = " + sql);
		
		if (cursor != null && cursor.getCount() != 0) {
		    customerData = new CustomerData();   
		    customerData._id = cursor.getInt((cursor.getColumnIndex(Customer._ID))); 
		    customerData.pb_id = cursor.getString((cursor.getColumnIndex(Customer.PB_ID)));
		    customerData.temp_id = cursor.getString((cursor.getColumnIndex(Customer.TEMP_ID)));
		    customerData.customer_id = cursor.getLong((cursor.getColumnIndex(Customer.CUSTOMER_ID)));
		    customerData.company_code = cursor.getString((cursor.getColumnIndex(Customer.COMPANY_CODE)));
		    customerData.update_date = cursor.getString((cursor.getColumnIndex(Customer.LAST_UPDATE_DATE)));
		    customerData.user_mobile_number = cursor.getString((cursor.getColumnIndex(Customer.USER_MOBILE_NUMBER)));
		    customerData.name = cursor.getString((cursor.getColumnIndex(Customer.NAME)));
		    customerData.company_name = cursor.getString((cursor.getColumnIndex(Customer.COMPANY_NAME)));
		    customerData.office_number = cursor.getString((cursor.getColumnIndex(Customer.OFFICE_NUMBER)));
		    customerData.mobile_number = cursor.getString((cursor.getColumnIndex(Customer.MOBILE_NUMBER)));
		    customerData.address = cursor.getString((cursor.getColumnIndex(Customer.ADDRESS)));
		    customerData.memo = cursor.getString((cursor.getColumnIndex(Customer.MEMO)));
		    customerData.strFaceBookID = cursor.getString((cursor.getColumnIndex(Customer.FACEBOOKID)));
		    customerData.strTwitterID = cursor.getString((cursor.getColumnIndex(Customer.TWITTERID)));
		    customerData.sync = cursor.getString((cursor.getColumnIndex(Customer.SYNC)));

		    cursor.close();
		}
		
		return customerData;
    }
    
    /**
     * Finds the first customer with this pb_id; pb_id is text, so '7' and '07' are different keys.
     * Null when none matches.
     */
    public CustomerData getCustomerByMobileNumberNewID(String pb_id) {
		CustomerData customerData = null;
		
		String sql = "SELECT * FROM " + Customer.TABLE_NAME + " WHERE " + Customer.PB_ID + "= ?  LIMIT 1";
		
		Cursor cursor = rawQuery(sql, bindArgs(pb_id) );
		
		if(CustomerApp.mbDebug) Logger.e(TAG, "[getCustomerByMobileNumberNew]  getCustomer sql = " + sql);
		
		if (cursor != null && cursor.getCount() != 0) {
		    customerData = new CustomerData();   
		    customerData._id = cursor.getInt((cursor.getColumnIndex(Customer._ID))); 
		    customerData.pb_id = cursor.getString((cursor.getColumnIndex(Customer.PB_ID)));
		    customerData.temp_id = cursor.getString((cursor.getColumnIndex(Customer.TEMP_ID)));
		    customerData.customer_id = cursor.getLong((cursor.getColumnIndex(Customer.CUSTOMER_ID)));
		    customerData.company_code = cursor.getString((cursor.getColumnIndex(Customer.COMPANY_CODE)));
		    customerData.update_date = cursor.getString((cursor.getColumnIndex(Customer.LAST_UPDATE_DATE)));
		    customerData.user_mobile_number = cursor.getString((cursor.getColumnIndex(Customer.USER_MOBILE_NUMBER)));
		    customerData.name = cursor.getString((cursor.getColumnIndex(Customer.NAME)));
		    customerData.company_name = cursor.getString((cursor.getColumnIndex(Customer.COMPANY_NAME)));
		    customerData.office_number = cursor.getString((cursor.getColumnIndex(Customer.OFFICE_NUMBER)));
		    customerData.mobile_number = cursor.getString((cursor.getColumnIndex(Customer.MOBILE_NUMBER)));
		    customerData.address = cursor.getString((cursor.getColumnIndex(Customer.ADDRESS)));
		    customerData.memo = cursor.getString((cursor.getColumnIndex(Customer.MEMO)));
		    customerData.strFaceBookID = cursor.getString((cursor.getColumnIndex(Customer.FACEBOOKID)));
		    customerData.strTwitterID = cursor.getString((cursor.getColumnIndex(Customer.TWITTERID)));
		    customerData.sync = cursor.getString((cursor.getColumnIndex(Customer.SYNC)));

		    cursor.close();
		}
		
		return customerData;
    }
    
    /**
     * Lists every customer whose mobile or office number equals number exactly, in table order;
     * null when there is none.
     */
    public ArrayList<CustomerData> getCustomerListByMobileNumber(String number) {
		ArrayList<CustomerData> customerDataList = new ArrayList<CustomerData>();
		String sql = "SELECT * FROM " + Customer.TABLE_NAME + " WHERE " + Customer.MOBILE_NUMBER + " = ? OR " + Customer.OFFICE_NUMBER + " = ?";
		Cursor cursor = rawQuery(sql, bindArgs(number, number) );
		// An empty cursor is closed and dropped here, so the block below sees null and the method
		// returns null without touching the cursor again.
		if (cursor != null && cursor.getCount() == 0) {
			cursor.close();
			cursor = null;
		}

		if(CustomerApp.mbDebug) Logger.e("QLOG", "### getCustomer sql = " + sql);
		
		if (cursor != null && cursor.getCount() != 0) {

            while (!cursor.isAfterLast()) {
          		CustomerData customerData = new CustomerData();
          		
          		customerData._id = cursor.getInt((cursor.getColumnIndex(Customer._ID)));
          		customerData.pb_id = cursor.getString((cursor.getColumnIndex(Customer.PB_ID)));
          	    customerData.temp_id = cursor.getString((cursor.getColumnIndex(Customer.TEMP_ID)));
          	    customerData.customer_id = cursor.getLong((cursor.getColumnIndex(Customer.CUSTOMER_ID)));
          	    customerData.company_code = cursor.getString((cursor.getColumnIndex(Customer.COMPANY_CODE)));
          	    customerData.update_date = cursor.getString((cursor.getColumnIndex(Customer.LAST_UPDATE_DATE)));
          	    customerData.user_mobile_number = cursor.getString((cursor.getColumnIndex(Customer.USER_MOBILE_NUMBER)));
          	    customerData.name = cursor.getString((cursor.getColumnIndex(Customer.NAME)));
          	    customerData.company_name = cursor.getString((cursor.getColumnIndex(Customer.COMPANY_NAME)));
          	    customerData.office_number = cursor.getString((cursor.getColumnIndex(Customer.OFFICE_NUMBER)));
          	    customerData.mobile_number = cursor.getString((cursor.getColumnIndex(Customer.MOBILE_NUMBER)));
          	    customerData.address = cursor.getString((cursor.getColumnIndex(Customer.ADDRESS)));
          	    customerData.memo = cursor.getString((cursor.getColumnIndex(Customer.MEMO)));
          	    customerData.strFaceBookID = cursor.getString((cursor.getColumnIndex(Customer.FACEBOOKID)));
          	    customerData.strTwitterID = cursor.getString((cursor.getColumnIndex(Customer.TWITTERID)));
          	    customerData.sync = cursor.getString((cursor.getColumnIndex(Customer.SYNC)));
          		
          		cursor.moveToNext();	
          		customerDataList.add(customerData);
            }
            cursor.close();
            
            return customerDataList;
        }
		
		return null;
    }
    
    /**
     * Lists every customer whose office_number holds number between '|' bars, e.g. 222 finds
     * |111|222| and |222|; null when none matches.
     */
    public ArrayList<CustomerData> getCustomerListByMobileNumberNew(String office_number) {
		ArrayList<CustomerData> customerDataList = new ArrayList<CustomerData>();
		String sql = "SELECT * FROM " + Customer.TABLE_NAME + " WHERE " + Customer.OFFICE_NUMBER + " LIKE ?";
		Cursor cursor = rawQuery(sql, bindArgs("%|" + office_number + "|%") );

		if(CustomerApp.mbDebug) Logger.e(TAG, "[getCustomerListByMobileNumberNew] getCustomer sql = " + sql);
		
		if (cursor != null && cursor.getCount() != 0) {

            while (!cursor.isAfterLast()) {
          		CustomerData customerData = new CustomerData();
          		
          		customerData._id = cursor.getInt((cursor.getColumnIndex(Customer._ID)));
          		customerData.pb_id = cursor.getString((cursor.getColumnIndex(Customer.PB_ID)));
          	    customerData.temp_id = cursor.getString((cursor.getColumnIndex(Customer.TEMP_ID)));
          	    customerData.customer_id = cursor.getLong((cursor.getColumnIndex(Customer.CUSTOMER_ID)));
          	    customerData.company_code = cursor.getString((cursor.getColumnIndex(Customer.COMPANY_CODE)));
          	    customerData.update_date = cursor.getString((cursor.getColumnIndex(Customer.LAST_UPDATE_DATE)));
          	    customerData.user_mobile_number = cursor.getString((cursor.getColumnIndex(Customer.USER_MOBILE_NUMBER)));
          	    customerData.name = cursor.getString((cursor.getColumnIndex(Customer.NAME)));
          	    customerData.company_name = cursor.getString((cursor.getColumnIndex(Customer.COMPANY_NAME)));
          	    customerData.office_number = cursor.getString((cursor.getColumnIndex(Customer.OFFICE_NUMBER)));
          	    customerData.mobile_number = cursor.getString((cursor.getColumnIndex(Customer.MOBILE_NUMBER)));
          	    customerData.address = cursor.getString((cursor.getColumnIndex(Customer.ADDRESS)));
          	    customerData.memo = cursor.getString((cursor.getColumnIndex(Customer.MEMO)));
          	    customerData.strFaceBookID = cursor.getString((cursor.getColumnIndex(Customer.FACEBOOKID)));
          	    customerData.strTwitterID = cursor.getString((cursor.getColumnIndex(Customer.TWITTERID)));
          	    customerData.sync = cursor.getString((cursor.getColumnIndex(Customer.SYNC)));
          		
          		cursor.moveToNext();	
          		customerDataList.add(customerData);
            }
            cursor.close();
            
            return customerDataList;
        }
		
		return null;
    }
    
    /**
     * Lists all customers sharing this pb_id; the schema puts no unique constraint on pb_id, so
     * several rows can share it. Null when none.
     */
    public ArrayList<CustomerData> getCustomerListByMobileNumberNewID(String pb_id) {
		ArrayList<CustomerData> customerDataList = new ArrayList<CustomerData>();
		String sql = "SELECT * FROM " + Customer.TABLE_NAME + " WHERE " + Customer.PB_ID + " = ?";
		Cursor cursor = rawQuery(sql, bindArgs(pb_id) );

		if(CustomerApp.mbDebug) Logger.e(TAG, "[getCustomerListByMobileNumberNew] getCustomer sql = " + sql);
		
		if (cursor != null && cursor.getCount() != 0) {

            while (!cursor.isAfterLast()) {
          		CustomerData customerData = new CustomerData();
          		
          		customerData._id = cursor.getInt((cursor.getColumnIndex(Customer._ID)));
          		customerData.pb_id = cursor.getString((cursor.getColumnIndex(Customer.PB_ID)));
          	    customerData.temp_id = cursor.getString((cursor.getColumnIndex(Customer.TEMP_ID)));
          	    customerData.customer_id = cursor.getLong((cursor.getColumnIndex(Customer.CUSTOMER_ID)));
          	    customerData.company_code = cursor.getString((cursor.getColumnIndex(Customer.COMPANY_CODE)));
          	    customerData.update_date = cursor.getString((cursor.getColumnIndex(Customer.LAST_UPDATE_DATE)));
          	    customerData.user_mobile_number = cursor.getString((cursor.getColumnIndex(Customer.USER_MOBILE_NUMBER)));
          	    customerData.name = cursor.getString((cursor.getColumnIndex(Customer.NAME)));
          	    customerData.company_name = cursor.getString((cursor.getColumnIndex(Customer.COMPANY_NAME)));
          	    customerData.office_number = cursor.getString((cursor.getColumnIndex(Customer.OFFICE_NUMBER)));
          	    customerData.mobile_number = cursor.getString((cursor.getColumnIndex(Customer.MOBILE_NUMBER)));
          	    customerData.address = cursor.getString((cursor.getColumnIndex(Customer.ADDRESS)));
          	    customerData.memo = cursor.getString((cursor.getColumnIndex(Customer.MEMO)));
          	    customerData.strFaceBookID = cursor.getString((cursor.getColumnIndex(Customer.FACEBOOKID)));
          	    customerData.strTwitterID = cursor.getString((cursor.getColumnIndex(Customer.TWITTERID)));
          	    customerData.sync = cursor.getString((cursor.getColumnIndex(Customer.SYNC)));
          		
          		cursor.moveToNext();	
          		customerDataList.add(customerData);
            }
            cursor.close();
            
            return customerDataList;
        }
		
		return null;
    }
    
    /**
     * Finds a customer by server id alone or by server id or temp id. An empty tempId restricts
     * the search to customer_id; any other value, including null (bound as the text null), adds OR
     * temp_id = ?. With several matches, the first row SQLite returns wins.
     */
    public CustomerData getCustomerByCutomerIdTempId(long customerId, String tempId) {
		CustomerData customerData = null;
		
		String sql = null;
		
		if("".equals(tempId)) {
			// customerId is written as a quoted literal; the numeric affinity of the LONG column
			// turns '15' back into 15 for the comparison.
			sql = "SELECT * FROM " + Customer.TABLE_NAME + " WHERE " + Customer.CUSTOMER_ID + " = '" + customerId + "'";
		} else {
			sql = "SELECT * FROM " + Customer.TABLE_NAME + " WHERE " + Customer.CUSTOMER_ID + " = '" + customerId + "' OR " + Customer.TEMP_ID + " = ?";
		}
		
		// The argument array has to agree with the SQL chosen above: no array when the SQL has no
		// ?, one element when it has one.
		Cursor cursor = rawQuery(sql, "".equals(tempId) ? null : bindArgs(tempId) );
		if(CustomerApp.mbDebug) Logger.d(TAG, sql);
		if (cursor != null && cursor.getCount() != 0) {
			
			customerData = new CustomerData();
			
			customerData._id = cursor.getInt((cursor.getColumnIndex(Customer._ID)));
			customerData.pb_id = cursor.getString((cursor.getColumnIndex(Customer.PB_ID)));
			customerData.company_code = cursor.getString((cursor.getColumnIndex(Customer.COMPANY_CODE)));
			customerData.temp_id = cursor.getString((cursor.getColumnIndex(Customer.TEMP_ID)));
			customerData.customer_id = cursor.getLong((cursor.getColumnIndex(Customer.CUSTOMER_ID)));
			customerData.update_date = cursor.getString((cursor.getColumnIndex(Customer.LAST_UPDATE_DATE)));
			customerData.user_mobile_number = cursor.getString((cursor.getColumnIndex(Customer.USER_MOBILE_NUMBER)));
			customerData.name = cursor.getString((cursor.getColumnIndex(Customer.NAME)));
			customerData.company_name = cursor.getString((cursor.getColumnIndex(Customer.COMPANY_NAME)));
			customerData.office_number = cursor.getString((cursor.getColumnIndex(Customer.OFFICE_NUMBER)));
			customerData.mobile_number = cursor.getString((cursor.getColumnIndex(Customer.MOBILE_NUMBER)));
			customerData.address = cursor.getString((cursor.getColumnIndex(Customer.ADDRESS)));
			customerData.memo = cursor.getString((cursor.getColumnIndex(Customer.MEMO)));
			customerData.strFaceBookID = cursor.getString((cursor.getColumnIndex(Customer.FACEBOOKID)));
			customerData.strTwitterID = cursor.getString((cursor.getColumnIndex(Customer.TWITTERID)));
			customerData.sync = cursor.getString((cursor.getColumnIndex(Customer.SYNC)));
			
			if(CustomerApp.mbDebug) Logger.e("QLOG", "### getCustomer.data.name = " + customerData.name);
			if(CustomerApp.mbDebug) Logger.e("QLOG", "### getCustomer.data.user_mobile_number = " + customerData.user_mobile_number);
			if(CustomerApp.mbDebug) Logger.e("QLOG", "### getCustomer.data.mobile_number = " + customerData.mobile_number);
			
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		
		return customerData;
    }

    /**
     * Reads the customer with this primary key into a new CustomerData, or returns null; the
     * cursor is closed on both paths.
     */
    public CustomerData getCustomer(int _id) {
		CustomerData customerData = null;

		Cursor cursor = rawQuery("SELECT * FROM " + Customer.TABLE_NAME + " WHERE " + Customer._ID + " = '" + _id + "'", null );
		
		if(CustomerApp.mbDebug) Logger.d(TAG, "SELECT * FROM " + Customer.TABLE_NAME + " WHERE " + Customer._ID + " = '" + _id + "'");
		
		if (cursor != null && cursor.getCount() != 0) {
			
			customerData = new CustomerData();
			
			customerData._id = cursor.getInt((cursor.getColumnIndex(Customer._ID)));
			customerData.pb_id = cursor.getString((cursor.getColumnIndex(Customer.PB_ID)));
			customerData.company_code = cursor.getString((cursor.getColumnIndex(Customer.COMPANY_CODE)));
		    customerData.temp_id = cursor.getString((cursor.getColumnIndex(Customer.TEMP_ID)));
		    customerData.customer_id = cursor.getLong((cursor.getColumnIndex(Customer.CUSTOMER_ID)));
		    customerData.update_date = cursor.getString((cursor.getColumnIndex(Customer.LAST_UPDATE_DATE)));
		    customerData.user_mobile_number = cursor.getString((cursor.getColumnIndex(Customer.USER_MOBILE_NUMBER)));
		    customerData.name = cursor.getString((cursor.getColumnIndex(Customer.NAME)));
		    customerData.company_name = cursor.getString((cursor.getColumnIndex(Customer.COMPANY_NAME)));
		    customerData.office_number = cursor.getString((cursor.getColumnIndex(Customer.OFFICE_NUMBER)));
		    customerData.mobile_number = cursor.getString((cursor.getColumnIndex(Customer.MOBILE_NUMBER)));
		    customerData.address = cursor.getString((cursor.getColumnIndex(Customer.ADDRESS)));
		    customerData.memo = cursor.getString((cursor.getColumnIndex(Customer.MEMO)));
		    customerData.strFaceBookID = cursor.getString((cursor.getColumnIndex(Customer.FACEBOOKID)));
		    customerData.strTwitterID = cursor.getString((cursor.getColumnIndex(Customer.TWITTERID)));
		    customerData.sync = cursor.getString((cursor.getColumnIndex(Customer.SYNC)));
			
			
			if(CustomerApp.mbDebug) Logger.e("QLOG", "### getCustomer.data.name = " + customerData.name);
			if(CustomerApp.mbDebug) Logger.e("QLOG", "### getCustomer.data.user_mobile_number = " + customerData.user_mobile_number);
			if(CustomerApp.mbDebug) Logger.e("QLOG", "### getCustomer.data.mobile_number = " + customerData.mobile_number);
			
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		
		return customerData;
    }
    
    /**
     * Returns the first customer whose temp_id equals tempId. SQLite compares text
     * case-sensitively here, unlike the case-insensitive temp_id match in hasCustomerField.
     */
    public CustomerData getCustomerByTempId(String tempId) {
		CustomerData customerData = null;

		Cursor cursor = rawQuery("SELECT * FROM " + Customer.TABLE_NAME + " WHERE " + Customer.TEMP_ID + " = ?", bindArgs(tempId) );
		
		if(CustomerApp.mbDebug) Logger.d(TAG, "SELECT * FROM " + Customer.TABLE_NAME + " WHERE " + Customer.TEMP_ID + " = '" + tempId + "'");
		
		if (cursor != null && cursor.getCount() != 0) {
			
			customerData = new CustomerData();
			
			customerData._id = cursor.getInt((cursor.getColumnIndex(Customer._ID)));
			customerData.pb_id = cursor.getString((cursor.getColumnIndex(Customer.PB_ID)));
			customerData.company_code = cursor.getString((cursor.getColumnIndex(Customer.COMPANY_CODE)));
		    customerData.temp_id = cursor.getString((cursor.getColumnIndex(Customer.TEMP_ID)));
		    customerData.customer_id = cursor.getLong((cursor.getColumnIndex(Customer.CUSTOMER_ID)));
		    customerData.update_date = cursor.getString((cursor.getColumnIndex(Customer.LAST_UPDATE_DATE)));
		    customerData.user_mobile_number = cursor.getString((cursor.getColumnIndex(Customer.USER_MOBILE_NUMBER)));
		    customerData.name = cursor.getString((cursor.getColumnIndex(Customer.NAME)));
		    customerData.company_name = cursor.getString((cursor.getColumnIndex(Customer.COMPANY_NAME)));
		    customerData.office_number = cursor.getString((cursor.getColumnIndex(Customer.OFFICE_NUMBER)));
		    customerData.mobile_number = cursor.getString((cursor.getColumnIndex(Customer.MOBILE_NUMBER)));
		    customerData.address = cursor.getString((cursor.getColumnIndex(Customer.ADDRESS)));
		    customerData.memo = cursor.getString((cursor.getColumnIndex(Customer.MEMO)));
		    customerData.strFaceBookID = cursor.getString((cursor.getColumnIndex(Customer.FACEBOOKID)));
		    customerData.strTwitterID = cursor.getString((cursor.getColumnIndex(Customer.TWITTERID)));
		    customerData.sync = cursor.getString((cursor.getColumnIndex(Customer.SYNC)));
			
			
			if(CustomerApp.mbDebug) Logger.e("QLOG", "### getCustomer.data.name = " + customerData.name);
			if(CustomerApp.mbDebug) Logger.e("QLOG", "### getCustomer.data.user_mobile_number = " + customerData.user_mobile_number);
			if(CustomerApp.mbDebug) Logger.e("QLOG", "### getCustomer.data.mobile_number = " + customerData.mobile_number);
			
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		
		return customerData;
    }
    
    /**
     * Works like getCounselingLastUpdate on the customer table: the update_date that sorts highest
     * as text, or null when there are no customers.
     */
    public String getCustomerLastUpdate() {
		String lastUpdateDate = null;

		Cursor cursor = rawQuery("SELECT * FROM " + Customer.TABLE_NAME + " ORDER BY " + Customer.LAST_UPDATE_DATE + " DESC", null );
		if (cursor != null && cursor.getCount() != 0) {
			
			lastUpdateDate = cursor.getString((cursor.getColumnIndex(Customer.LAST_UPDATE_DATE)));
			
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}

		return lastUpdateDate;
    }
    
    /**
     * Inserts list entries into customer inside one transaction, skipping any whose mobile number,
     * or name when the number is missing, already exists, and passing each new entry to
     * PluginSupport. temp_id and customer_id are not written, and chosung is taken from the entry
     * as given rather than computed from the name.
     */
    public int restoreCustomerList(ArrayList<CustomerData> customerDataList) {
    	
    	int ret = 0;
    	beginTransaction();
    	for(int i = 0; i < customerDataList.size(); i++) {
    		
        	if(CustomerApp.mbDebug) Logger.i(TAG, "insertCustomer");
        	
    		CustomerData data = customerDataList.get(i);
        	
        	ContentValues initialValues = new ContentValues();
        	
        	initialValues.put(Customer.PB_ID, data.pb_id);
            
            initialValues.put(Customer.COMPANY_CODE, data.company_code); 
        	initialValues.put(Customer.LAST_UPDATE_DATE, data.update_date); 
        	// user_mobile_number comes from the device value returned by
        	// CommonUtil.getPhoneNumber, not from the entry.
        	initialValues.put(Customer.USER_MOBILE_NUMBER, CommonUtil.getPhoneNumber(mContext)); 
        	initialValues.put(Customer.NAME, data.name); 
        	initialValues.put(Customer.COMPANY_NAME, data.company_name); 
        	initialValues.put(Customer.OFFICE_NUMBER, data.office_number); 
        	initialValues.put(Customer.MOBILE_NUMBER, data.mobile_number); 
        	initialValues.put(Customer.ADDRESS, data.address); 
        	initialValues.put(Customer.MEMO, data.memo); 
        	initialValues.put(Customer.SYNC, data.sync); 
        	initialValues.put(Customer.CHOSUNG, data.chosung);
        	initialValues.put(Customer.FACEBOOKID, data.strFaceBookID);
            initialValues.put(Customer.TWITTERID, data.strTwitterID);
        	
        	
    		// hasPbField queries through rawQuery, which nests a transaction inside the one opened
    		// above. The check reads the table as it stands, so an entry inserted earlier in this
    		// loop blocks a later entry with the same mobile number.
    		if(!hasPbField(data.mobile_number, data.name)) {
    			ret = ret + (int)insert( Customer.TABLE_NAME, null, initialValues);
    			
    			// Each entry inserted here is also passed to PluginSupport.insertPhoneBook with
    			// its name, plain numbers and address: the first two numbers of the mobile
    			// stream (mobile, office) and its first e-mail. Entries that already existed are not.
    			PluginSupport mSupport = new PluginSupport(mContext, mDbOpenHelper);
    			ArrayList<PhoneNumberInfo> numbers = CommonUtil.getPhoneList(data.mobile_number);
    			String email = StringUtil.findFirstEmail(data.address);
    			
    			// Empty text fills any missing slot: one parsed number is passed as the first
    			// number with "" as the second, none gives "" twice, and a null e-mail is passed
    			// as "".
    			mSupport.insertPhoneBook(data.name, numbers.isEmpty() ? "" : numbers.get(0).number,
    					numbers.size() > 1 ? numbers.get(1).number : "", email == null ? "" : email);  // restore contact 
    		}
    	}
        // The transaction is marked successful even if some inserts returned -1, so every entry
        // that did insert is committed.
        setTransactionSuccessful();
        endTransaction();
        
    	return ret;
    }
    
    /**
     * Deletes one customer by primary key only; counseling rows that refer to that customer stay,
     * and deleteCounselingAll removes those by customer id.
     */
    public boolean deleteCustomer(int _id) {
        return delete( Customer.TABLE_NAME, Customer._ID + " = '" + _id + "'", null) > 0;
    }
    
    /**
     * Adds a customer row with every field of data, the device value from
     * CommonUtil.getPhoneNumber as user_mobile_number, and a chosung computed from the name. No
     * duplicate check is made; callers such as the sync methods decide when to insert.
     */
    public boolean insertCustomer( CustomerData data ) {

    	ContentValues initialValues = new ContentValues();
    	initialValues.put(Customer.PB_ID, data.pb_id);
    	initialValues.put(Customer.COMPANY_CODE, data.company_code);
    	initialValues.put(Customer.TEMP_ID, data.temp_id);
    	initialValues.put(Customer.CUSTOMER_ID, data.customer_id);
    	initialValues.put(Customer.LAST_UPDATE_DATE, data.update_date);
    	initialValues.put(Customer.USER_MOBILE_NUMBER, CommonUtil.getPhoneNumber(mContext));
    	initialValues.put(Customer.NAME, data.name);
    	initialValues.put(Customer.COMPANY_NAME, data.company_name);
    	initialValues.put(Customer.OFFICE_NUMBER, data.office_number);
    	initialValues.put(Customer.MOBILE_NUMBER, data.mobile_number);
    	initialValues.put(Customer.ADDRESS, data.address);
    	initialValues.put(Customer.MEMO, data.memo);
    	initialValues.put(Customer.SYNC, data.sync);
    	initialValues.put(Customer.FACEBOOKID, data.strFaceBookID);
    	initialValues.put(Customer.TWITTERID, data.strTwitterID);
    	
    	String chosung = "";
		if(!StringUtil.isNull(data.name)) {
	    	chosung = HangulUtils.getHangulInitialSound(data.name);
	    }
		initialValues.put(Customer.CHOSUNG, chosung);

        return insert( Customer.TABLE_NAME, null, initialValues) > 0;
    }
    
    
    /**
     * Lists customers whose sync column is exactly 'N', in table order; rows with any other value
     * or NULL are left out, and null is returned when none qualify.
     */
    public ArrayList<CustomerData> getCustomerNoSyncList() {
		ArrayList<CustomerData> customerDataList = new ArrayList<CustomerData>();
		
		Cursor cursor = rawQuery("SELECT * FROM " + Customer.TABLE_NAME + " WHERE " + Customer.SYNC + " = 'N'", null );
		if (cursor != null && cursor.getCount() != 0) {

            while (!cursor.isAfterLast()) {
                CustomerData data = new CustomerData(); 
                
                data._id = cursor.getInt((cursor.getColumnIndex(Customer._ID)));
                data.pb_id = cursor.getString((cursor.getColumnIndex(Customer.PB_ID)));
                data.company_code = cursor.getString((cursor.getColumnIndex(Customer.COMPANY_CODE)));
                data.temp_id = cursor.getString((cursor.getColumnIndex(Customer.TEMP_ID)));
                data.customer_id = cursor.getLong((cursor.getColumnIndex(Customer.CUSTOMER_ID)));
                data.update_date = cursor.getString((cursor.getColumnIndex(Customer.LAST_UPDATE_DATE)));
                data.user_mobile_number = cursor.getString((cursor.getColumnIndex(Customer.USER_MOBILE_NUMBER)));
                data.name = cursor.getString((cursor.getColumnIndex(Customer.NAME)));
                data.company_name = cursor.getString((cursor.getColumnIndex(Customer.COMPANY_NAME)));
                data.office_number = cursor.getString((cursor.getColumnIndex(Customer.OFFICE_NUMBER)));
                data.mobile_number = cursor.getString((cursor.getColumnIndex(Customer.MOBILE_NUMBER)));
                data.address = cursor.getString((cursor.getColumnIndex(Customer.ADDRESS)));
                data.memo = cursor.getString((cursor.getColumnIndex(Customer.MEMO)));
                data.sync = cursor.getString((cursor.getColumnIndex(Customer.SYNC)));
                data.strFaceBookID = cursor.getString((cursor.getColumnIndex(Customer.FACEBOOKID)));
                data.strTwitterID = cursor.getString((cursor.getColumnIndex(Customer.TWITTERID)));
          		
          		cursor.moveToNext();	
          		customerDataList.add(data);
            }
            cursor.close();
            
            return customerDataList;
        }
		
		if (cursor != null) {
            cursor.close();
        }
		
		return null;
    }
    
    /**
     * Prefix search over chosung or name with the same pattern bound twice, e.g. keyword ab
     * matches names starting with ab in any ASCII case. The result is in table order, a % or _ in
     * the keyword acts as a wildcard, and null means no match.
     */
    public ArrayList<CustomerData> getCustomerListKeyWord(String keyword) {
		ArrayList<CustomerData> customerDataList = new ArrayList<CustomerData>();
		
		Cursor cursor = rawQuery("SELECT * FROM " + Customer.TABLE_NAME + " WHERE " + Customer.CHOSUNG + " LIKE ?" + " OR " + Customer.NAME + " LIKE ?", bindArgs(keyword + "%", keyword + "%") );
		if (cursor != null && cursor.getCount() != 0) {

            while (!cursor.isAfterLast()) {
                CustomerData data = new CustomerData(); 
                
                data._id = cursor.getInt((cursor.getColumnIndex(Customer._ID)));
                data.pb_id = cursor.getString((cursor.getColumnIndex(Customer.PB_ID)));
                data.company_code = cursor.getString((cursor.getColumnIndex(Customer.COMPANY_CODE)));
                data.temp_id = cursor.getString((cursor.getColumnIndex(Customer.TEMP_ID)));
                data.customer_id = cursor.getLong((cursor.getColumnIndex(Customer.CUSTOMER_ID)));
                data.update_date = cursor.getString((cursor.getColumnIndex(Customer.LAST_UPDATE_DATE)));
                data.user_mobile_number = cursor.getString((cursor.getColumnIndex(Customer.USER_MOBILE_NUMBER)));
                data.name = cursor.getString((cursor.getColumnIndex(Customer.NAME)));
                data.company_name = cursor.getString((cursor.getColumnIndex(Customer.COMPANY_NAME)));
                data.office_number = cursor.getString((cursor.getColumnIndex(Customer.OFFICE_NUMBER)));
                data.mobile_number = cursor.getString((cursor.getColumnIndex(Customer.MOBILE_NUMBER)));
                data.address = cursor.getString((cursor.getColumnIndex(Customer.ADDRESS)));
                data.memo = cursor.getString((cursor.getColumnIndex(Customer.MEMO)));
                data.sync = cursor.getString((cursor.getColumnIndex(Customer.SYNC)));
                data.strFaceBookID = cursor.getString((cursor.getColumnIndex(Customer.FACEBOOKID)));
                data.strTwitterID = cursor.getString((cursor.getColumnIndex(Customer.TWITTERID)));
          		
          		cursor.moveToNext();	
          		customerDataList.add(data);
            }
            cursor.close();
            
            return customerDataList;
        }
		
		if (cursor != null) {
            cursor.close();
        }
		
		return null;
    }
    
    /**
     * Lists all customers sorted by UPPER(name), or null for an empty table; syncPhoneBook,
     * syncPhoneBook_new and syncCustomer take this list as their snapshot of local rows.
     */
    public ArrayList<CustomerData> getCustomerList() {
    	if(CustomerApp.mbDebug) Logger.d(TAG, "[getCustomerList] ======== start ======== ");
    	
		ArrayList<CustomerData> customerDataList = new ArrayList<CustomerData>();
		
		Cursor cursor = rawQuery("SELECT * FROM " + Customer.TABLE_NAME + " ORDER BY UPPER(" + Customer.NAME +") ASC", null );
		if(CustomerApp.mbDebug) Logger.d(TAG, "[getCustomerList] SQL = "+"SELECT * FROM " + Customer.TABLE_NAME + " ORDER BY UPPER(" + Customer.NAME +") ASC");
		if (cursor != null && cursor.getCount() != 0) {

            while (!cursor.isAfterLast()) {
                CustomerData data = new CustomerData(); 
                
                data._id = cursor.getInt((cursor.getColumnIndex(Customer._ID)));
                data.pb_id = cursor.getString((cursor.getColumnIndex(Customer.PB_ID)));
                data.company_code = cursor.getString((cursor.getColumnIndex(Customer.COMPANY_CODE)));
                data.temp_id = cursor.getString((cursor.getColumnIndex(Customer.TEMP_ID)));
                data.customer_id = cursor.getLong((cursor.getColumnIndex(Customer.CUSTOMER_ID)));
                data.update_date = cursor.getString((cursor.getColumnIndex(Customer.LAST_UPDATE_DATE)));
                data.user_mobile_number = cursor.getString((cursor.getColumnIndex(Customer.USER_MOBILE_NUMBER)));
                data.name = cursor.getString((cursor.getColumnIndex(Customer.NAME)));
                data.company_name = cursor.getString((cursor.getColumnIndex(Customer.COMPANY_NAME)));
                data.office_number = cursor.getString((cursor.getColumnIndex(Customer.OFFICE_NUMBER)));
                data.mobile_number = cursor.getString((cursor.getColumnIndex(Customer.MOBILE_NUMBER)));
                data.address = cursor.getString((cursor.getColumnIndex(Customer.ADDRESS)));
                data.memo = cursor.getString((cursor.getColumnIndex(Customer.MEMO)));
                data.sync = cursor.getString((cursor.getColumnIndex(Customer.SYNC)));
                data.strFaceBookID = cursor.getString((cursor.getColumnIndex(Customer.FACEBOOKID)));
                data.strTwitterID = cursor.getString((cursor.getColumnIndex(Customer.TWITTERID)));
          		
          		cursor.moveToNext();	
          		customerDataList.add(data);
            }
            cursor.close();
            if(CustomerApp.mbDebug) Logger.d(TAG, "[getCustomerList] ======== finish ======== ");
            return customerDataList;
        }
		
		if (cursor != null) {
            cursor.close();
        }
		
		if(CustomerApp.mbDebug) Logger.d(TAG, "[getCustomerList] ======== finish(null) ======== ");
		
		return null;
    }
    
    /**
     * True when at least one customer has number as mobile or office number exactly. An exception
     * on the way is printed and reported as false.
     */
    public boolean hasCustomerField(String number) {
		boolean rValue = false;
		Cursor cursor = null;
		
		try {
		    cursor = rawQuery("SELECT * FROM " + Customer.TABLE_NAME + " WHERE " + Customer.MOBILE_NUMBER + " = ? OR " + Customer.OFFICE_NUMBER + " = ?", bindArgs(number, number) );
		    if (cursor != null && cursor.getCount() == 0) {
		        cursor.close();
		        cursor = null;
		    }
		} catch (Exception e) {
			e.printStackTrace();
			
			return rValue;
		}

		if (cursor != null && cursor.getCount() != 0) {
			cursor.close();
			rValue = true;
		}
		
		return rValue;
    }
    
    /**
     * True when some customer's office_number contains number between '|' bars, e.g. 222 in
     * |111|222|.
     */
    public boolean hasCustomerFieldNew(String office_number) {
		boolean rValue = false;
		Cursor cursor = null;
		
		try {
		    cursor = rawQuery("SELECT * FROM " + Customer.TABLE_NAME + " WHERE " + Customer.OFFICE_NUMBER + " LIKE ?", bindArgs("%|" + office_number + "|%") );
		} catch (Exception e) {
			e.printStackTrace();
			
			return rValue;
		}

		if (cursor != null && cursor.getCount() != 0) {
			cursor.close();
			rValue = true;
		}
		
		return rValue;
    }
    
    /**
     * Returns the counseling row with the highest counseling_ value for this customer, matching
     * customer_id and, when tempId is not empty, temp_id as well. temp_id is not copied into the
     * result, and null means no row matched.
     */
    public CounselingData getCounselByCustomerId(long customerId, String tempId) {
		CounselingData counselingData = null;

		String sql = null;
		
		if("".equals(tempId)) {
			sql = "SELECT * FROM " + Counseling.TABLE_NAME + " WHERE " + Counseling.CUSTOMER_ID + " = '" + customerId + "' ORDER BY " + Counseling.DATE + " DESC LIMIT 1";
		} else {
			sql = "SELECT * FROM " + Counseling.TABLE_NAME + " WHERE " + Counseling.CUSTOMER_ID + " = '" + customerId + "' OR " + Counseling.TEMP_ID + " = ? ORDER BY " + Counseling.DATE + " DESC LIMIT 1";
		}
		
		Cursor cursor = rawQuery(sql, "".equals(tempId) ? null : bindArgs(tempId) );
		
		if (cursor != null && cursor.getCount() != 0) {
			
			// rawQuery already placed the cursor here; this call leaves it on the same row.
			cursor.moveToFirst();
			
			counselingData = new CounselingData();
			
			counselingData._id = cursor.getInt((cursor.getColumnIndex(Counseling._ID)));
			counselingData.company_code = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_CODE)));
			counselingData.update_date = cursor.getString((cursor.getColumnIndex(Counseling.LAST_UPDATE_DATE)));
			counselingData.user_mobile_number = cursor.getString((cursor.getColumnIndex(Counseling.USER_MOBILE_NUMBER)));
			counselingData.customer_id = cursor.getLong((cursor.getColumnIndex(Counseling.CUSTOMER_ID)));
			counselingData.counseling_date = cursor.getString((cursor.getColumnIndex(Counseling.DATE)));
			counselingData.title = cursor.getString((cursor.getColumnIndex(Counseling.TITLE)));
			counselingData.content = cursor.getString((cursor.getColumnIndex(Counseling.CONTENT)));
			counselingData.type = cursor.getString((cursor.getColumnIndex(Counseling.TYPE)));
			counselingData.customer_name = cursor.getString((cursor.getColumnIndex(Counseling.CUSTOMER_NAME)));
			counselingData.company_name = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_NAME)));
			counselingData.call_number = cursor.getString((cursor.getColumnIndex(Counseling.CALL_NUMBER)));
			counselingData.call_record_path = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_PATH)));
			counselingData.memo_record_path = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_PATH)));
			counselingData.call_record_time = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_TIME)));
			counselingData.memo_record_time = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_TIME)));
			counselingData.sync = cursor.getString((cursor.getColumnIndex(Counseling.SYNC)));
			counselingData.call_date = cursor.getString((cursor.getColumnIndex(Counseling.CALL_DATE)));
			counselingData.call_type = cursor.getString((cursor.getColumnIndex(Counseling.CALL_TYPE)));
			counselingData.call_result = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RESULT)));
			counselingData.duration = cursor.getString((cursor.getColumnIndex(Counseling.DURATION)));
			
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		
		return counselingData;
    }
    
    /**
     * Returns the latest counseling row, by counseling_ as text, whose customer_name equals the
     * argument exactly; names differing in case or spacing do not match.
     */
    public CounselingData getCounselByCustomerName(String customer_name) {
		CounselingData counselingData = null;

		Cursor cursor = rawQuery("SELECT * FROM " + Counseling.TABLE_NAME + " WHERE " + Counseling.CUSTOMER_NAME + " = ? ORDER BY " + Counseling.DATE + " DESC LIMIT 1", bindArgs(customer_name) );
		if (cursor != null && cursor.getCount() != 0) {
			
			cursor.moveToFirst();
			
			counselingData = new CounselingData();
			
			counselingData._id = cursor.getInt((cursor.getColumnIndex(Counseling._ID)));
			counselingData.company_code = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_CODE)));
			counselingData.update_date = cursor.getString((cursor.getColumnIndex(Counseling.LAST_UPDATE_DATE)));
			counselingData.user_mobile_number = cursor.getString((cursor.getColumnIndex(Counseling.USER_MOBILE_NUMBER)));
			counselingData.customer_id = cursor.getLong((cursor.getColumnIndex(Counseling.CUSTOMER_ID)));
			counselingData.counseling_date = cursor.getString((cursor.getColumnIndex(Counseling.DATE)));
			counselingData.title = cursor.getString((cursor.getColumnIndex(Counseling.TITLE)));
			counselingData.content = cursor.getString((cursor.getColumnIndex(Counseling.CONTENT)));
			counselingData.type = cursor.getString((cursor.getColumnIndex(Counseling.TYPE)));
			counselingData.customer_name = cursor.getString((cursor.getColumnIndex(Counseling.CUSTOMER_NAME)));
			counselingData.company_name = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_NAME)));
			counselingData.call_number = cursor.getString((cursor.getColumnIndex(Counseling.CALL_NUMBER)));
			counselingData.call_record_path = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_PATH)));
			counselingData.memo_record_path = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_PATH)));
			counselingData.call_record_time = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_TIME)));
			counselingData.memo_record_time = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_TIME)));
			counselingData.sync = cursor.getString((cursor.getColumnIndex(Counseling.SYNC)));
			counselingData.call_date = cursor.getString((cursor.getColumnIndex(Counseling.CALL_DATE)));
			counselingData.call_type = cursor.getString((cursor.getColumnIndex(Counseling.CALL_TYPE)));
			counselingData.call_result = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RESULT)));
			counselingData.duration = cursor.getString((cursor.getColumnIndex(Counseling.DURATION)));
			
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		
		return counselingData;
    }
    
    /**
     * Returns the latest counseling row whose call_number equals either argument; passing the same
     * number twice is the same as one equality test.
     */
    public CounselingData getCounselByTel(String strMobileNumber, String strPhoneNumber) {
		CounselingData counselingData = null;

		Cursor cursor = rawQuery("SELECT * FROM " + Counseling.TABLE_NAME + " WHERE " + Counseling.CALL_NUMBER + " = ? OR " + Counseling.CALL_NUMBER + " = ? ORDER BY " + Counseling.DATE + " DESC LIMIT 1", bindArgs(strMobileNumber, strPhoneNumber) );
		if (cursor != null && cursor.getCount() != 0) {
			
			cursor.moveToFirst();
			
			counselingData = new CounselingData();
			
			counselingData._id = cursor.getInt((cursor.getColumnIndex(Counseling._ID)));
			counselingData.company_code = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_CODE)));
			counselingData.update_date = cursor.getString((cursor.getColumnIndex(Counseling.LAST_UPDATE_DATE)));
			counselingData.user_mobile_number = cursor.getString((cursor.getColumnIndex(Counseling.USER_MOBILE_NUMBER)));
			counselingData.customer_id = cursor.getLong((cursor.getColumnIndex(Counseling.CUSTOMER_ID)));
			counselingData.counseling_date = cursor.getString((cursor.getColumnIndex(Counseling.DATE)));
			counselingData.title = cursor.getString((cursor.getColumnIndex(Counseling.TITLE)));
			counselingData.content = cursor.getString((cursor.getColumnIndex(Counseling.CONTENT)));
			counselingData.type = cursor.getString((cursor.getColumnIndex(Counseling.TYPE)));
			counselingData.customer_name = cursor.getString((cursor.getColumnIndex(Counseling.CUSTOMER_NAME)));
			counselingData.company_name = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_NAME)));
			counselingData.call_number = cursor.getString((cursor.getColumnIndex(Counseling.CALL_NUMBER)));
			counselingData.call_record_path = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_PATH)));
			counselingData.memo_record_path = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_PATH)));
			counselingData.call_record_time = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_TIME)));
			counselingData.memo_record_time = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_TIME)));
			counselingData.sync = cursor.getString((cursor.getColumnIndex(Counseling.SYNC)));
			counselingData.call_date = cursor.getString((cursor.getColumnIndex(Counseling.CALL_DATE)));
			counselingData.call_type = cursor.getString((cursor.getColumnIndex(Counseling.CALL_TYPE)));
			counselingData.call_result = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RESULT)));
			counselingData.duration = cursor.getString((cursor.getColumnIndex(Counseling.DURATION)));
			
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		
		return counselingData;
    }
    
    /**
     * Returns the latest counseling row for the customer whose id equals pb_id. The text argument
     * meets the numeric customer_id column, so '42' matches 42 while a non-numeric string matches
     * nothing.
     */
    public CounselingData getCounselByTelNew(String pb_id) {
		CounselingData counselingData = null;

		Cursor cursor = rawQuery("SELECT * FROM " + Counseling.TABLE_NAME + " WHERE " + Counseling.CUSTOMER_ID + " = ? ORDER BY " + Counseling.DATE + " DESC LIMIT 1", bindArgs(pb_id) );
		if (cursor != null && cursor.getCount() != 0) {
			
			cursor.moveToFirst();
			
			counselingData = new CounselingData();
			
			counselingData._id = cursor.getInt((cursor.getColumnIndex(Counseling._ID)));
			counselingData.company_code = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_CODE)));
			counselingData.update_date = cursor.getString((cursor.getColumnIndex(Counseling.LAST_UPDATE_DATE)));
			counselingData.user_mobile_number = cursor.getString((cursor.getColumnIndex(Counseling.USER_MOBILE_NUMBER)));
			counselingData.customer_id = cursor.getLong((cursor.getColumnIndex(Counseling.CUSTOMER_ID)));
			counselingData.counseling_date = cursor.getString((cursor.getColumnIndex(Counseling.DATE)));
			counselingData.title = cursor.getString((cursor.getColumnIndex(Counseling.TITLE)));
			counselingData.content = cursor.getString((cursor.getColumnIndex(Counseling.CONTENT)));
			counselingData.type = cursor.getString((cursor.getColumnIndex(Counseling.TYPE)));
			counselingData.customer_name = cursor.getString((cursor.getColumnIndex(Counseling.CUSTOMER_NAME)));
			counselingData.company_name = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_NAME)));
			counselingData.call_number = cursor.getString((cursor.getColumnIndex(Counseling.CALL_NUMBER)));
			counselingData.call_record_path = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_PATH)));
			counselingData.memo_record_path = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_PATH)));
			counselingData.call_record_time = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_TIME)));
			counselingData.memo_record_time = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_TIME)));
			counselingData.sync = cursor.getString((cursor.getColumnIndex(Counseling.SYNC)));
			counselingData.call_date = cursor.getString((cursor.getColumnIndex(Counseling.CALL_DATE)));
			counselingData.call_type = cursor.getString((cursor.getColumnIndex(Counseling.CALL_TYPE)));
			counselingData.call_result = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RESULT)));
			counselingData.duration = cursor.getString((cursor.getColumnIndex(Counseling.DURATION)));
			
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		
		return counselingData;
    }
    
    /**
     * Reads one counseling row by primary key, including temp_id, or returns null.
     */
    public CounselingData getCounseling(int _id) {
		CounselingData counselingData = null;

		Cursor cursor = rawQuery("SELECT * FROM " + Counseling.TABLE_NAME + " WHERE " + Counseling._ID + " = '" + _id + "'", null );
		if (cursor != null && cursor.getCount() != 0) {
			
			counselingData = new CounselingData();
			
			counselingData._id = cursor.getInt((cursor.getColumnIndex(Counseling._ID)));
			counselingData.company_code = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_CODE)));
			counselingData.update_date = cursor.getString((cursor.getColumnIndex(Counseling.LAST_UPDATE_DATE)));
			counselingData.user_mobile_number = cursor.getString((cursor.getColumnIndex(Counseling.USER_MOBILE_NUMBER)));
			counselingData.customer_id = cursor.getLong((cursor.getColumnIndex(Counseling.CUSTOMER_ID)));
			counselingData.temp_id = cursor.getString((cursor.getColumnIndex(Counseling.TEMP_ID)));
			counselingData.counseling_date = cursor.getString((cursor.getColumnIndex(Counseling.DATE)));
			counselingData.title = cursor.getString((cursor.getColumnIndex(Counseling.TITLE)));
			counselingData.content = cursor.getString((cursor.getColumnIndex(Counseling.CONTENT)));
			counselingData.type = cursor.getString((cursor.getColumnIndex(Counseling.TYPE)));
			counselingData.customer_name = cursor.getString((cursor.getColumnIndex(Counseling.CUSTOMER_NAME)));
			counselingData.company_name = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_NAME)));
			counselingData.call_number = cursor.getString((cursor.getColumnIndex(Counseling.CALL_NUMBER)));
			counselingData.call_record_path = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_PATH)));
			counselingData.memo_record_path = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_PATH)));
			counselingData.call_record_time = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_TIME)));
			counselingData.memo_record_time = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_TIME)));
			counselingData.sync = cursor.getString((cursor.getColumnIndex(Counseling.SYNC)));
			counselingData.call_date = cursor.getString((cursor.getColumnIndex(Counseling.CALL_DATE)));
			counselingData.call_type = cursor.getString((cursor.getColumnIndex(Counseling.CALL_TYPE)));
			counselingData.call_result = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RESULT)));
			counselingData.duration = cursor.getString((cursor.getColumnIndex(Counseling.DURATION)));
			
			cursor.close();
		}
		
		return counselingData;
    }

    /**
     * True when any counseling row has exactly this counseling_ value. As restoreCounseling's
     * duplicate test it looks at the date alone, so records of two customers with the same date
     * count as one.
     */
    public boolean hasCounseling(String counselingDate) {
		boolean rValue = false;

		Cursor cursor = rawQuery("SELECT * FROM " + Counseling.TABLE_NAME + " WHERE " + Counseling.DATE + " = ?", bindArgs(counselingDate) );
		if (cursor != null && cursor.getCount() != 0) {
			cursor.close();
			rValue = true;
		} else if (cursor != null) {
			cursor.close();
		}
		
		return rValue;
    }
    
    /**
     * Inserts counseling entries in one transaction, skipping each whose counseling_ value is
     * already stored. temp_id is not written, and chosung is copied from the entry rather than
     * computed from customer_name.
     */
    public int restoreCounseling(ArrayList<CounselingData> counselingDataList) {
    	if(CustomerApp.mbDebug) Logger.i(TAG, "restoreCounseling");
    	
    	int ret = 0;
    	beginTransaction();
    	for(int i = 0; i < counselingDataList.size(); i++) {
    	    
    	    CounselingData data = counselingDataList.get(i);
        
        	ContentValues initialValues = new ContentValues();
    		initialValues.put(Counseling.COMPANY_CODE, data.company_code); 
    		initialValues.put(Counseling.LAST_UPDATE_DATE, data.update_date); 
    		initialValues.put(Counseling.USER_MOBILE_NUMBER, data.user_mobile_number); 
    		initialValues.put(Counseling.CUSTOMER_ID, data.customer_id); 
    		initialValues.put(Counseling.DATE, data.counseling_date); 
    		initialValues.put(Counseling.TITLE, data.title); 
    		initialValues.put(Counseling.CONTENT, data.content); 
    		initialValues.put(Counseling.TYPE, data.type); 
    		initialValues.put(Counseling.CUSTOMER_NAME, data.customer_name); 
    		initialValues.put(Counseling.COMPANY_NAME, data.company_name); 
    		initialValues.put(Counseling.CALL_NUMBER, data.call_number); 
    		initialValues.put(Counseling.SYNC, data.sync);
    		initialValues.put(Counseling.CHOSUNG, data.chosung);
    		initialValues.put(Counseling.CALL_RECORD_PATH, data.call_record_path);
    		initialValues.put(Counseling.MEMO_RECORD_PATH, data.memo_record_path);
    		initialValues.put(Counseling.CALL_RECORD_TIME, data.call_record_time);
    		initialValues.put(Counseling.MEMO_RECORD_TIME, data.memo_record_time);
    		initialValues.put(Counseling.CALL_DATE, data.call_date);
    		initialValues.put(Counseling.CALL_TYPE, data.call_type);
    		initialValues.put(Counseling.CALL_RESULT, data.call_result);
    		initialValues.put(Counseling.DURATION, data.duration);
    		
    		// The check sees rows inserted earlier in this loop, so two entries with the same
    		// counseling_ value in one list produce a single row.
    		if(!hasCounseling(data.counseling_date)) {
    			ret = ret + (int)insert( Counseling.TABLE_NAME, null, initialValues);
    		}
    	}
        setTransactionSuccessful();
        endTransaction();
        
    	return ret;
    }
    
    /**
     * Adds a counseling row with every field of data plus a chosung computed from customer_name,
     * empty when the name is missing. syncCounseling also calls it for server records that have no
     * local match.
     */
    public boolean insertCounseling( CounselingData data ) {
    	if(CustomerApp.mbDebug) Logger.i(TAG, "insertCounseling");
    	
    	ContentValues initialValues = new ContentValues();
        initialValues.put(Counseling.COMPANY_CODE, data.company_code); 
        initialValues.put(Counseling.LAST_UPDATE_DATE, data.update_date); 
        initialValues.put(Counseling.USER_MOBILE_NUMBER, data.user_mobile_number); 
        initialValues.put(Counseling.CUSTOMER_ID, data.customer_id);
        initialValues.put(Counseling.TEMP_ID, data.temp_id);
        initialValues.put(Counseling.DATE, data.counseling_date); 
        initialValues.put(Counseling.TITLE, data.title); 
        initialValues.put(Counseling.CONTENT, data.content); 
        initialValues.put(Counseling.TYPE, data.type); 
        initialValues.put(Counseling.CUSTOMER_NAME, data.customer_name); 
        initialValues.put(Counseling.COMPANY_NAME, data.company_name); 
        initialValues.put(Counseling.CALL_NUMBER, data.call_number); 
        initialValues.put(Counseling.CALL_RECORD_PATH, data.call_record_path);
        initialValues.put(Counseling.MEMO_RECORD_PATH, data.memo_record_path);
        initialValues.put(Counseling.CALL_RECORD_TIME, data.call_record_time);
        initialValues.put(Counseling.MEMO_RECORD_TIME, data.memo_record_time);
        
        initialValues.put(Counseling.SYNC, data.sync);
        initialValues.put(Counseling.CALL_DATE, data.call_date);
        initialValues.put(Counseling.CALL_TYPE, data.call_type);
        initialValues.put(Counseling.CALL_RESULT, data.call_result);
        initialValues.put(Counseling.DURATION, data.duration);
        String chosung = "";
        if(!StringUtil.isNull(data.customer_name)) {
            chosung = HangulUtils.getHangulInitialSound(data.customer_name);
        }
        initialValues.put(Counseling.CHOSUNG, chosung);

        
        return insert( Counseling.TABLE_NAME, null, initialValues) > 0;
    }
    
    /**
     * Deletes one counseling row by primary key; false when no row had that _id.
     */
    public boolean deleteCounseling(int _id) {
        return delete( Counseling.TABLE_NAME, Counseling._ID + " = '" + _id + "'", null) > 0;
    }
    
    /**
     * Deletes every counseling row whose customer_id equals the given id, e.g. 42 removes all rows
     * stored with 42; true when at least one row went.
     */
    public boolean deleteCounselingAll(long _pbid) {
    	return delete( Counseling.TABLE_NAME, Counseling.CUSTOMER_ID + " = '" + _pbid + "'", null) > 0;
    }
    
    /**
     * Overwrites the counseling row whose _id equals data._id from the object, recomputing chosung
     * from customer_name; false when that row does not exist.
     */
    public boolean updateCounseling(CounselingData data) {
    	if(CustomerApp.mbDebug) Logger.i(TAG, "updateCounseling");
    	
    	ContentValues initialValues = new ContentValues();
        initialValues.put(Counseling.COMPANY_CODE, data.company_code); 
        initialValues.put(Counseling.LAST_UPDATE_DATE, data.update_date); 
        initialValues.put(Counseling.USER_MOBILE_NUMBER, data.user_mobile_number); 
        initialValues.put(Counseling.CUSTOMER_ID, data.customer_id);
        initialValues.put(Counseling.TEMP_ID, data.temp_id);
        initialValues.put(Counseling.DATE, data.counseling_date); 
        initialValues.put(Counseling.TITLE, data.title); 
        initialValues.put(Counseling.CONTENT, data.content); 
        initialValues.put(Counseling.TYPE, data.type); 
        initialValues.put(Counseling.CUSTOMER_NAME, data.customer_name); 
        initialValues.put(Counseling.COMPANY_NAME, data.company_name); 
        initialValues.put(Counseling.CALL_NUMBER, data.call_number); 
        initialValues.put(Counseling.CALL_RECORD_PATH, data.call_record_path);
        initialValues.put(Counseling.MEMO_RECORD_PATH, data.memo_record_path);
        initialValues.put(Counseling.CALL_RECORD_TIME, data.call_record_time);
        initialValues.put(Counseling.MEMO_RECORD_TIME, data.memo_record_time);
        
        initialValues.put(Counseling.SYNC, data.sync);
        initialValues.put(Counseling.CALL_DATE, data.call_date);
        initialValues.put(Counseling.CALL_TYPE, data.call_type);
        initialValues.put(Counseling.CALL_RESULT, data.call_result);
        initialValues.put(Counseling.DURATION, data.duration);
        String chosung = "";
        if(!StringUtil.isNull(data.customer_name)) {
            chosung = HangulUtils.getHangulInitialSound(data.customer_name);
        }
        initialValues.put(Counseling.CHOSUNG, chosung);
    	
       return update( Counseling.TABLE_NAME, initialValues, Counseling._ID + " = '" + data._id + "'", null) > 0;
    }
    
    /**
     * Sets customer_name on every counseling row with this exact call_number. execSQL returns
     * nothing, so callers cannot tell how many rows changed, and SQL errors surface as exceptions
     * rather than a false result.
     */
    public void updateCounselingByCallNumber(String call_number, String customer_name) {
        mSQLiteDatabase.execSQL("update " + Counseling.TABLE_NAME + " set " + Counseling.CUSTOMER_NAME + " = ? where " + Counseling.CALL_NUMBER + " = ? ", new Object[] { customer_name, call_number });
    }
    
    /**
     * Moves every counseling row from one customer id to another and sets the new name in the same
     * statement, so both columns change together on each affected row.
     */
    public void updateCounselingByPb_id(long prev_pb_id, long after_pb_id, String after_name) {
        mSQLiteDatabase.execSQL("update " + Counseling.TABLE_NAME + " set " + Counseling.CUSTOMER_ID + " = ? , " + Counseling.CUSTOMER_NAME + " = ? where " + Counseling.CUSTOMER_ID + " = ? ", new Object[] { after_pb_id, after_name, prev_pb_id });
    }

    /**
     * Sets customer_name on all counseling rows of one customer id; chosung is left as it was, so
     * searches on chosung still see the earlier name.
     */
    public void updateCounselingByName(long pb_id, String after_name) {
        mSQLiteDatabase.execSQL("update " + Counseling.TABLE_NAME + " set " + Counseling.CUSTOMER_NAME + " = ? where " + Counseling.CUSTOMER_ID + " = ? ", new Object[] { after_name, pb_id });
    }
    
    /**
     * Sets name on every customer2 row whose phone_number equals call_number, across all user
     * types.
     */
    public void updateCustomer2ByCallNumber(String call_number, String customer_name) {
        mSQLiteDatabase.execSQL("update " + Customer2.TABLE_NAME + " set " + Customer2.NAME + " = ? where " + Customer2.PHONE_NUMBER + " = ? ", new Object[] { customer_name, call_number });
    }
    
    /**
     * Rewrites pb_id, name, phone_number and memo on all customer2 rows with prev_pb_id; passing
     * the same id as old and new keeps the key and changes only the other three fields.
     */
    public void updateCustomer2ByPb_id(String prev_pb_id, String after_pb_id, String after_name, String after_phone_number, String after_memo) {
        mSQLiteDatabase.execSQL("update " + Customer2.TABLE_NAME + " set " + Customer2.PB_ID + " = ? , " + Customer2.NAME + " = ? , " + Customer2.PHONE_NUMBER + " = ? , " + Customer2.MEMO + " = ? where " + Customer2.PB_ID + " = ? ", new Object[] { after_pb_id, after_name, after_phone_number, after_memo, prev_pb_id });
    }
    
    /**
     * Same as updateCustomer2ByPb_id but also sets office_number; syncPhoneBook_new calls it with
     * the same id as old and new pb_id.
     */
    public void updateCustomer2ByPb_id2(String prev_pb_id, String after_pb_id, String after_name, String after_phone_number, String after_office_number, String after_memo) {
        mSQLiteDatabase.execSQL("update " + Customer2.TABLE_NAME + " set " + Customer2.PB_ID + " = ? , " + Customer2.NAME + " = ? , " + Customer2.PHONE_NUMBER + " = ? , " + Customer2.OFFICE_NUMBER + " = ? , " + Customer2.MEMO + " = ? where " + Customer2.PB_ID + " = ? ", new Object[] { after_pb_id, after_name, after_phone_number, after_office_number, after_memo, prev_pb_id });
    }

    /**
     * Sets name and memo on all customer2 rows with this pb_id, leaving the numbers unchanged.
     */
    public void updateCustomer2ByName(String pb_id, String after_name, String after_memo) {
        mSQLiteDatabase.execSQL("update " + Customer2.TABLE_NAME + " set " + Customer2.NAME + " = ? , " + Customer2.MEMO + " = ? where " + Customer2.PB_ID + " = ? ", new Object[] { after_name, after_memo, pb_id });
    }
    
    /**
     * Replaces one phone number with another on every customer2 row that has it exactly, whatever
     * its pb_id.
     */
    public void updateCustomer2ByCallNumber2(String call_number, String after_number) {
        mSQLiteDatabase.execSQL("update " + Customer2.TABLE_NAME + " set " + Customer2.PHONE_NUMBER + " = ? where " + Customer2.PHONE_NUMBER + " = ? ", new Object[] { after_number, call_number });
    }

    /**
     * Sets phone_number on all customer2 rows of one pb_id.
     */
    public void updateCustomer2ByCallNumber2ID(String pb_id, String after_number) {
        mSQLiteDatabase.execSQL("update " + Customer2.TABLE_NAME + " set " + Customer2.PHONE_NUMBER + " = ? where " + Customer2.PB_ID + " = ? ", new Object[] { after_number, pb_id });
    }
    
    /**
     * Substring search over chosung, customer_name, title and content, newest counseling_ first;
     * keyword ab becomes %ab% for all four placeholders. Null when nothing matches.
     */
    public ArrayList<CounselingData> getCounselingListKeyWord(String keyword) {
		ArrayList<CounselingData> counselingDataList = new ArrayList<CounselingData>();

		String pattern = "%" + keyword + "%";
		Cursor cursor = rawQuery("SELECT * FROM " + Counseling.TABLE_NAME + " WHERE " + Counseling.CHOSUNG + " LIKE ?" 
		        + " OR " + Counseling.CUSTOMER_NAME + " LIKE ?" 
		        + " OR " + Counseling.TITLE + " LIKE ?" 
		        + " OR " + Counseling.CONTENT + " LIKE ?" 
		        + " ORDER BY " + Counseling.DATE + " DESC", bindArgs(pattern, pattern, pattern, pattern) );
		if (cursor != null && cursor.getCount() != 0) {

            while (!cursor.isAfterLast()) {
                CounselingData data = new CounselingData(); 
                
                data._id = cursor.getInt((cursor.getColumnIndex(Counseling._ID)));
                data.company_code = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_CODE)));
                data.update_date = cursor.getString((cursor.getColumnIndex(Counseling.LAST_UPDATE_DATE)));
                data.user_mobile_number = cursor.getString((cursor.getColumnIndex(Counseling.USER_MOBILE_NUMBER)));
                data.customer_id = cursor.getLong((cursor.getColumnIndex(Counseling.CUSTOMER_ID)));
                data.temp_id = cursor.getString((cursor.getColumnIndex(Counseling.TEMP_ID)));
                data.counseling_date = cursor.getString((cursor.getColumnIndex(Counseling.DATE)));
                data.title = cursor.getString((cursor.getColumnIndex(Counseling.TITLE)));
                data.content = cursor.getString((cursor.getColumnIndex(Counseling.CONTENT)));
                data.type = cursor.getString((cursor.getColumnIndex(Counseling.TYPE)));
                data.customer_name = cursor.getString((cursor.getColumnIndex(Counseling.CUSTOMER_NAME)));
                data.company_name = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_NAME)));
                data.call_number = cursor.getString((cursor.getColumnIndex(Counseling.CALL_NUMBER)));
                data.call_record_path = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_PATH)));
                data.memo_record_path = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_PATH)));
                data.call_record_time = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_TIME)));
                data.memo_record_time = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_TIME)));
                
                data.sync = cursor.getString((cursor.getColumnIndex(Counseling.SYNC)));
                data.call_date = cursor.getString((cursor.getColumnIndex(Counseling.CALL_DATE)));
                data.call_type = cursor.getString((cursor.getColumnIndex(Counseling.CALL_TYPE)));
                data.call_result = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RESULT)));
                data.duration = cursor.getString((cursor.getColumnIndex(Counseling.DURATION)));
                
          		
          		cursor.moveToNext();	
          		counselingDataList.add(data);
            }
            cursor.close();
            
            return counselingDataList;
        }
		
		return null;
    }
    
    /**
     * The same search grouped by customer_id, giving one row per customer among the matches. With
     * SELECT *, SQLite fills the other columns from one row of each group that it picks, and the
     * ORDER BY then sorts the groups by that row's counseling_.
     */
    public ArrayList<CounselingData> getCounselingListKeyWordSummary(String keyword) {
		ArrayList<CounselingData> counselingDataList = new ArrayList<CounselingData>();

		String pattern = "%" + keyword + "%";
		Cursor cursor = rawQuery("SELECT * FROM " + Counseling.TABLE_NAME + " WHERE " + Counseling.CHOSUNG + " LIKE ?" 
		        + " OR " + Counseling.CUSTOMER_NAME + " LIKE ?" 
		        + " OR " + Counseling.TITLE + " LIKE ?" 
		        + " OR " + Counseling.CONTENT + " LIKE ?" 
		        + " GROUP BY " + Counseling.CUSTOMER_ID + " ORDER BY " + Counseling.DATE + " DESC", bindArgs(pattern, pattern, pattern, pattern) );
		if (cursor != null && cursor.getCount() != 0) {

            while (!cursor.isAfterLast()) {
                CounselingData data = new CounselingData(); 
                
                data._id = cursor.getInt((cursor.getColumnIndex(Counseling._ID)));
                data.company_code = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_CODE)));
                data.update_date = cursor.getString((cursor.getColumnIndex(Counseling.LAST_UPDATE_DATE)));
                data.user_mobile_number = cursor.getString((cursor.getColumnIndex(Counseling.USER_MOBILE_NUMBER)));
                data.customer_id = cursor.getLong((cursor.getColumnIndex(Counseling.CUSTOMER_ID)));
                data.temp_id = cursor.getString((cursor.getColumnIndex(Counseling.TEMP_ID)));
                data.counseling_date = cursor.getString((cursor.getColumnIndex(Counseling.DATE)));
                data.title = cursor.getString((cursor.getColumnIndex(Counseling.TITLE)));
                data.content = cursor.getString((cursor.getColumnIndex(Counseling.CONTENT)));
                data.type = cursor.getString((cursor.getColumnIndex(Counseling.TYPE)));
                data.customer_name = cursor.getString((cursor.getColumnIndex(Counseling.CUSTOMER_NAME)));
                data.company_name = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_NAME)));
                data.call_number = cursor.getString((cursor.getColumnIndex(Counseling.CALL_NUMBER)));
                data.call_record_path = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_PATH)));
                data.memo_record_path = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_PATH)));
                data.call_record_time = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_TIME)));
                data.memo_record_time = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_TIME)));
                
                data.sync = cursor.getString((cursor.getColumnIndex(Counseling.SYNC)));
                data.call_date = cursor.getString((cursor.getColumnIndex(Counseling.CALL_DATE)));
                data.call_type = cursor.getString((cursor.getColumnIndex(Counseling.CALL_TYPE)));
                data.call_result = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RESULT)));
                data.duration = cursor.getString((cursor.getColumnIndex(Counseling.DURATION)));
                
          		
          		cursor.moveToNext();	
          		counselingDataList.add(data);
            }
            cursor.close();
            
            return counselingDataList;
        }
		
		return null;
    }
    
    /**
     * Searches one customer's counseling rows for keyWord in chosung, title or content, newest
     * first. The parentheses keep the OR terms inside the customer filter; without them a title or
     * content match from any customer would be returned.
     */
    public ArrayList<CounselingData> getCounselingListKeyWordName( long customerId, String keyWord) {
		ArrayList<CounselingData> counselingDataList = new ArrayList<CounselingData>();

		String pattern = "%" + keyWord + "%";
		Cursor cursor = rawQuery("SELECT * FROM " + Counseling.TABLE_NAME + " WHERE " + Counseling.CUSTOMER_ID + " = '" + customerId + "' AND (" + Counseling.CHOSUNG + " LIKE ?" 
		        + " OR " + Counseling.TITLE + " LIKE ?" 
		        + " OR " + Counseling.CONTENT + " LIKE ?" 
		        + ") ORDER BY " + Counseling.DATE + " DESC", bindArgs(pattern, pattern, pattern) );
		
		// The logged SQL spells out the pattern for reading; the query actually run binds it as
		// parameters.
		if(CustomerApp.mbDebug) Logger.e("QLOG", "SELECT * FROM " + Counseling.TABLE_NAME + " WHERE " + Counseling.CUSTOMER_ID + " = '" + customerId + "' AND (" + Counseling.CHOSUNG + " LIKE '%" 
		        + keyWord + "%' OR " + Counseling.TITLE + " LIKE '%" 
		        + keyWord + "%' OR " + Counseling.CONTENT + " LIKE '%" 
		        + keyWord + "%') ORDER BY " + Counseling.DATE + " DESC");
		if (cursor != null && cursor.getCount() != 0) {

            while (!cursor.isAfterLast()) {
                CounselingData data = new CounselingData(); 
                
                data._id = cursor.getInt((cursor.getColumnIndex(Counseling._ID)));
                data.company_code = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_CODE)));
                data.update_date = cursor.getString((cursor.getColumnIndex(Counseling.LAST_UPDATE_DATE)));
                data.user_mobile_number = cursor.getString((cursor.getColumnIndex(Counseling.USER_MOBILE_NUMBER)));
                data.customer_id = cursor.getLong((cursor.getColumnIndex(Counseling.CUSTOMER_ID)));
                data.temp_id = cursor.getString((cursor.getColumnIndex(Counseling.TEMP_ID)));
                data.counseling_date = cursor.getString((cursor.getColumnIndex(Counseling.DATE)));
                data.title = cursor.getString((cursor.getColumnIndex(Counseling.TITLE)));
                data.content = cursor.getString((cursor.getColumnIndex(Counseling.CONTENT)));
                data.type = cursor.getString((cursor.getColumnIndex(Counseling.TYPE)));
                data.customer_name = cursor.getString((cursor.getColumnIndex(Counseling.CUSTOMER_NAME)));
                data.company_name = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_NAME)));
                data.call_number = cursor.getString((cursor.getColumnIndex(Counseling.CALL_NUMBER)));
                data.call_record_path = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_PATH)));
                data.memo_record_path = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_PATH)));
                data.call_record_time = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_TIME)));
                data.memo_record_time = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_TIME)));
                
                data.sync = cursor.getString((cursor.getColumnIndex(Counseling.SYNC)));
                data.call_date = cursor.getString((cursor.getColumnIndex(Counseling.CALL_DATE)));
                data.call_type = cursor.getString((cursor.getColumnIndex(Counseling.CALL_TYPE)));
                data.call_result = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RESULT)));
                data.duration = cursor.getString((cursor.getColumnIndex(Counseling.DURATION)));
                
          		
          		cursor.moveToNext();	
          		counselingDataList.add(data);
            }
            cursor.close();
            
            return counselingDataList;
        }
		
		return null;
    }
    
    /**
     * Returns counseling rows for one call_number, optionally filtered by keyword in content,
     * limited to the newest nLimitCnt rows and handed back oldest first. nLimitCnt 0 means no
     * limit and a null keyword means no content filter; null is returned when nothing matches.
     */
    public ArrayList<CounselingData> getCounselingList3( String mobile_number, String keyword, int nLimitCnt) {
		ArrayList<CounselingData> counselingDataList = new ArrayList<CounselingData>();
		ArrayList<CounselingData> counselingDataList2 = null;
		String sql = null;
		
		// Four SQL shapes cover the combinations of limit and keyword. The limit applies after the
		// descending sort, so with nLimitCnt 3 and rows dated d1 < d2 < d3 < d4 < d5 the query
		// takes d5, d4, d3. A negative count gives LIMIT -1, which SQLite treats as no limit.
		if (nLimitCnt == 0 && keyword != null) {
			sql = "SELECT * FROM " + Counseling.TABLE_NAME + " WHERE " + Counseling.CALL_NUMBER + " = ? AND " + Counseling.CONTENT + " LIKE ? ORDER BY " + Counseling.DATE + " DESC ";
		} else if (nLimitCnt == 0 && keyword == null) {
			sql = "SELECT * FROM " + Counseling.TABLE_NAME + " WHERE " + Counseling.CALL_NUMBER + " = ? ORDER BY " + Counseling.DATE + " DESC ";
			
		} else if (keyword != null) {
			sql = "SELECT * FROM " + Counseling.TABLE_NAME + " WHERE " + Counseling.CALL_NUMBER + " = ? AND " + Counseling.CONTENT + " LIKE ? ORDER BY " + Counseling.DATE + " DESC " + " LIMIT " + nLimitCnt;
		} else {
			sql = "SELECT * FROM " + Counseling.TABLE_NAME + " WHERE " + Counseling.CALL_NUMBER + " = ? ORDER BY " + Counseling.DATE + " DESC " + " LIMIT " + nLimitCnt;
		}
		// The argument array must fit the chosen SQL: two values when keyword is set, otherwise
		// one; the keyword gets % on both sides, so it matches anywhere in content.
		Cursor cursor = rawQuery(sql, keyword != null ? bindArgs(mobile_number, "%" + keyword + "%") : bindArgs(mobile_number) );

		if(CustomerApp.mbDebug) Logger.e("[DbOpenHelper]", "getCounselingList sql = " + sql);
		
		if (cursor != null && cursor.getCount() != 0) {

            while (!cursor.isAfterLast()) {
                CounselingData data = new CounselingData(); 
                
                data._id = cursor.getInt((cursor.getColumnIndex(Counseling._ID)));
                data.company_code = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_CODE)));
                data.update_date = cursor.getString((cursor.getColumnIndex(Counseling.LAST_UPDATE_DATE)));
                data.user_mobile_number = cursor.getString((cursor.getColumnIndex(Counseling.USER_MOBILE_NUMBER)));
                data.customer_id = cursor.getLong((cursor.getColumnIndex(Counseling.CUSTOMER_ID)));
                data.temp_id = cursor.getString((cursor.getColumnIndex(Counseling.TEMP_ID)));
                data.counseling_date = cursor.getString((cursor.getColumnIndex(Counseling.DATE)));
                data.title = cursor.getString((cursor.getColumnIndex(Counseling.TITLE)));
                data.content = cursor.getString((cursor.getColumnIndex(Counseling.CONTENT)));
                data.type = cursor.getString((cursor.getColumnIndex(Counseling.TYPE)));
                data.customer_name = cursor.getString((cursor.getColumnIndex(Counseling.CUSTOMER_NAME)));
                data.company_name = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_NAME)));
                data.call_number = cursor.getString((cursor.getColumnIndex(Counseling.CALL_NUMBER)));
                data.call_record_path = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_PATH)));
                data.memo_record_path = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_PATH)));
                data.call_record_time = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_TIME)));
                data.memo_record_time = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_TIME)));
                
                data.sync = cursor.getString((cursor.getColumnIndex(Counseling.SYNC)));
                data.call_date = cursor.getString((cursor.getColumnIndex(Counseling.CALL_DATE)));
                data.call_type = cursor.getString((cursor.getColumnIndex(Counseling.CALL_TYPE)));
                data.call_result = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RESULT)));
                data.duration = cursor.getString((cursor.getColumnIndex(Counseling.DURATION)));
          		
          		cursor.moveToNext();	
          		counselingDataList.add(data);
            }
            cursor.close();
            
            // return the rows in ascending date order
            int nSize = counselingDataList.size();
            counselingDataList2 = new ArrayList<CounselingData>();
            // For nSize 3 this copies indexes 2, 1, 0, turning the d5, d4, d3 example into d3, d4,
            // d5; the block is only reached with at least one row.
            for(int nCnt = nSize; nCnt !=0; nCnt--) {
            	counselingDataList2.add(counselingDataList.get(nCnt-1));
            }
            counselingDataList.clear();
            
            return counselingDataList2;
        }
		
		// Reached only when nothing matched or the query failed, so counselingDataList2 is still
		// null here.
		return counselingDataList2;
    }
    
    /**
     * Same as getCounselingList3 but selects on customer_id with pb_id as the bound value; a
     * numeric pb_id text matches the numeric column, a non-numeric one matches nothing.
     */
    public ArrayList<CounselingData> getCounselingList3New( String pb_id, String keyword, int nLimitCnt) {
		ArrayList<CounselingData> counselingDataList = new ArrayList<CounselingData>();
		ArrayList<CounselingData> counselingDataList2 = null;
		String sql = null;
		
		if (nLimitCnt == 0 && keyword != null) {
			sql = "SELECT * FROM " + Counseling.TABLE_NAME + " WHERE " + Counseling.CUSTOMER_ID + " = ? AND " + Counseling.CONTENT + " LIKE ? ORDER BY " + Counseling.DATE + " DESC ";
		} else if (nLimitCnt == 0 && keyword == null) {
			sql = "SELECT * FROM " + Counseling.TABLE_NAME + " WHERE " + Counseling.CUSTOMER_ID + " = ? ORDER BY " + Counseling.DATE + " DESC ";
			
		} else if (keyword != null) {
			sql = "SELECT * FROM " + Counseling.TABLE_NAME + " WHERE " + Counseling.CUSTOMER_ID + " = ? AND " + Counseling.CONTENT + " LIKE ? ORDER BY " + Counseling.DATE + " DESC " + " LIMIT " + nLimitCnt;
		} else {
			sql = "SELECT * FROM " + Counseling.TABLE_NAME + " WHERE " + Counseling.CUSTOMER_ID + " = ? ORDER BY " + Counseling.DATE + " DESC " + " LIMIT " + nLimitCnt;
		}
		
		Cursor cursor = rawQuery(sql, keyword != null ? bindArgs(pb_id, "%" + keyword + "%") : bindArgs(pb_id) );

		if(CustomerApp.mbDebug) Logger.e("[DbOpenHelper]", "getCounselingList sql = " + sql);
		
		if (cursor != null && cursor.getCount() != 0) {

            while (!cursor.isAfterLast()) {
                CounselingData data = new CounselingData(); 
                
                data._id = cursor.getInt((cursor.getColumnIndex(Counseling._ID)));
                data.company_code = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_CODE)));
                data.update_date = cursor.getString((cursor.getColumnIndex(Counseling.LAST_UPDATE_DATE)));
                data.user_mobile_number = cursor.getString((cursor.getColumnIndex(Counseling.USER_MOBILE_NUMBER)));
                data.customer_id = cursor.getLong((cursor.getColumnIndex(Counseling.CUSTOMER_ID)));
                data.temp_id = cursor.getString((cursor.getColumnIndex(Counseling.TEMP_ID)));
                data.counseling_date = cursor.getString((cursor.getColumnIndex(Counseling.DATE)));
                data.title = cursor.getString((cursor.getColumnIndex(Counseling.TITLE)));
                data.content = cursor.getString((cursor.getColumnIndex(Counseling.CONTENT)));
                data.type = cursor.getString((cursor.getColumnIndex(Counseling.TYPE)));
                data.customer_name = cursor.getString((cursor.getColumnIndex(Counseling.CUSTOMER_NAME)));
                data.company_name = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_NAME)));
                data.call_number = cursor.getString((cursor.getColumnIndex(Counseling.CALL_NUMBER)));
                data.call_record_path = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_PATH)));
                data.memo_record_path = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_PATH)));
                data.call_record_time = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_TIME)));
                data.memo_record_time = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_TIME)));
                
                data.sync = cursor.getString((cursor.getColumnIndex(Counseling.SYNC)));
                data.call_date = cursor.getString((cursor.getColumnIndex(Counseling.CALL_DATE)));
                data.call_type = cursor.getString((cursor.getColumnIndex(Counseling.CALL_TYPE)));
                data.call_result = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RESULT)));
                data.duration = cursor.getString((cursor.getColumnIndex(Counseling.DURATION)));
          		
          		cursor.moveToNext();	
          		counselingDataList.add(data);
            }
            cursor.close();
            
            // return the rows in ascending date order
            int nSize = counselingDataList.size();
            counselingDataList2 = new ArrayList<CounselingData>();
            for(int nCnt = nSize; nCnt !=0; nCnt--) {
            	counselingDataList2.add(counselingDataList.get(nCnt-1));
            }
            counselingDataList.clear();
            
            return counselingDataList2;
        }
		
		return counselingDataList2;
    }
    
    /**
     * Returns counseling rows whose customer_id is in a comma-separated list, newest first, e.g.
     * "3,7" builds IN (3,7). The list is placed into the SQL text, so it must hold only ids and
     * commas; null when nothing matches.
     */
    public ArrayList<CounselingData> getCounselingList( String customerIdList ) {
		ArrayList<CounselingData> counselingDataList = new ArrayList<CounselingData>();
		
		String sql = "SELECT * FROM " + Counseling.TABLE_NAME + " WHERE " + Counseling.CUSTOMER_ID + " IN (" + customerIdList + ") ORDER BY " + Counseling.DATE + " DESC"; 

		Cursor cursor = rawQuery(sql, null );

		if(CustomerApp.mbDebug) Logger.e("[DbOpenHelper]", "getCounselingList sql = " + sql);
		
		if (cursor != null && cursor.getCount() != 0) {

            while (!cursor.isAfterLast()) {
                CounselingData data = new CounselingData(); 
                
                data._id = cursor.getInt((cursor.getColumnIndex(Counseling._ID)));
                data.company_code = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_CODE)));
                data.update_date = cursor.getString((cursor.getColumnIndex(Counseling.LAST_UPDATE_DATE)));
                data.user_mobile_number = cursor.getString((cursor.getColumnIndex(Counseling.USER_MOBILE_NUMBER)));
                data.customer_id = cursor.getLong((cursor.getColumnIndex(Counseling.CUSTOMER_ID)));
                data.temp_id = cursor.getString((cursor.getColumnIndex(Counseling.TEMP_ID)));
                data.counseling_date = cursor.getString((cursor.getColumnIndex(Counseling.DATE)));
                data.title = cursor.getString((cursor.getColumnIndex(Counseling.TITLE)));
                data.content = cursor.getString((cursor.getColumnIndex(Counseling.CONTENT)));
                data.type = cursor.getString((cursor.getColumnIndex(Counseling.TYPE)));
                data.customer_name = cursor.getString((cursor.getColumnIndex(Counseling.CUSTOMER_NAME)));
                data.company_name = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_NAME)));
                data.call_number = cursor.getString((cursor.getColumnIndex(Counseling.CALL_NUMBER)));
                data.call_record_path = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_PATH)));
                data.memo_record_path = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_PATH)));
                data.call_record_time = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_TIME)));
                data.memo_record_time = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_TIME)));
                
                data.sync = cursor.getString((cursor.getColumnIndex(Counseling.SYNC)));
                data.call_date = cursor.getString((cursor.getColumnIndex(Counseling.CALL_DATE)));
                data.call_type = cursor.getString((cursor.getColumnIndex(Counseling.CALL_TYPE)));
                data.call_result = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RESULT)));
                data.duration = cursor.getString((cursor.getColumnIndex(Counseling.DURATION)));
          		
          		cursor.moveToNext();	
          		counselingDataList.add(data);
            }
            cursor.close();
            
            return counselingDataList;
        }
		
		return null;
    }
    
    /**
     * Lists all counseling rows of a customer, matching customer_id and, for a non-empty tempId,
     * temp_id as well; newest first, null when none.
     */
    public ArrayList<CounselingData> getCounselingListByCid( long customerId, String tempId ) {
		ArrayList<CounselingData> counselingDataList = new ArrayList<CounselingData>();
		
		String sql = null;
		
		if("".equals(tempId)) {
			sql = "SELECT * FROM " + Counseling.TABLE_NAME + " WHERE " + Counseling.CUSTOMER_ID + " = '" + customerId + "' ORDER BY " + Counseling.DATE + " DESC"; 
		} else {
			sql = "SELECT * FROM " + Counseling.TABLE_NAME + " WHERE " + Counseling.CUSTOMER_ID + " = '" + customerId + "' OR " + Counseling.TEMP_ID + " = ?" + " ORDER BY " + Counseling.DATE + " DESC"; 
		}

		Cursor cursor = rawQuery(sql, "".equals(tempId) ? null : bindArgs(tempId) );
		
		// Logs the SQL on every call, not only in debug mode.
		Log.e(TAG, "### getCounselingListByCid SQL = " + sql);
		
		if (cursor != null && cursor.getCount() != 0) {

            while (!cursor.isAfterLast()) {
                CounselingData data = new CounselingData(); 
                
                data._id = cursor.getInt((cursor.getColumnIndex(Counseling._ID)));
                data.company_code = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_CODE)));
                data.update_date = cursor.getString((cursor.getColumnIndex(Counseling.LAST_UPDATE_DATE)));
                data.user_mobile_number = cursor.getString((cursor.getColumnIndex(Counseling.USER_MOBILE_NUMBER)));
                data.customer_id = cursor.getLong((cursor.getColumnIndex(Counseling.CUSTOMER_ID)));
                data.temp_id = cursor.getString((cursor.getColumnIndex(Counseling.TEMP_ID)));
                data.counseling_date = cursor.getString((cursor.getColumnIndex(Counseling.DATE)));
                data.title = cursor.getString((cursor.getColumnIndex(Counseling.TITLE)));
                data.content = cursor.getString((cursor.getColumnIndex(Counseling.CONTENT)));
                data.type = cursor.getString((cursor.getColumnIndex(Counseling.TYPE)));
                data.customer_name = cursor.getString((cursor.getColumnIndex(Counseling.CUSTOMER_NAME)));
                data.company_name = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_NAME)));
                data.call_number = cursor.getString((cursor.getColumnIndex(Counseling.CALL_NUMBER)));
                data.call_record_path = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_PATH)));
                data.memo_record_path = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_PATH)));
                data.call_record_time = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_TIME)));
                data.memo_record_time = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_TIME)));
                
                data.sync = cursor.getString((cursor.getColumnIndex(Counseling.SYNC)));
                data.call_date = cursor.getString((cursor.getColumnIndex(Counseling.CALL_DATE)));
                data.call_type = cursor.getString((cursor.getColumnIndex(Counseling.CALL_TYPE)));
                data.call_result = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RESULT)));
                data.duration = cursor.getString((cursor.getColumnIndex(Counseling.DURATION)));
          		
          		cursor.moveToNext();	
          		counselingDataList.add(data);
            }
            cursor.close();
            
            return counselingDataList;
        }
		
		return null;
    }
    
    /**
     * Lists counseling rows whose sync is exactly 'N', in table order; null when none.
     */
    public ArrayList<CounselingData> getCounselingNoSyncList() {
		ArrayList<CounselingData> counselingDataList = new ArrayList<CounselingData>();
		
		Cursor cursor = rawQuery("SELECT * FROM " + Counseling.TABLE_NAME + " WHERE " + Counseling.SYNC + " = 'N'", null );
		
		if(CustomerApp.mbDebug) Logger.d("QLOG", "getCounselingNoSyncList = " + "SELECT * FROM " + Counseling.TABLE_NAME + " WHERE " + Counseling.SYNC + " = 'N'");
		
		if (cursor != null && cursor.getCount() != 0) {

            while (!cursor.isAfterLast()) {
                CounselingData data = new CounselingData(); 
                
                data._id = cursor.getInt((cursor.getColumnIndex(Counseling._ID)));
                data.company_code = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_CODE)));
                data.update_date = cursor.getString((cursor.getColumnIndex(Counseling.LAST_UPDATE_DATE)));
                data.user_mobile_number = cursor.getString((cursor.getColumnIndex(Counseling.USER_MOBILE_NUMBER)));
                data.customer_id = cursor.getLong((cursor.getColumnIndex(Counseling.CUSTOMER_ID)));
                data.temp_id = cursor.getString((cursor.getColumnIndex(Counseling.TEMP_ID)));
                data.counseling_date = cursor.getString((cursor.getColumnIndex(Counseling.DATE)));
                data.title = cursor.getString((cursor.getColumnIndex(Counseling.TITLE)));
                data.content = cursor.getString((cursor.getColumnIndex(Counseling.CONTENT)));
                data.type = cursor.getString((cursor.getColumnIndex(Counseling.TYPE)));
                data.customer_name = cursor.getString((cursor.getColumnIndex(Counseling.CUSTOMER_NAME)));
                data.company_name = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_NAME)));
                data.call_number = cursor.getString((cursor.getColumnIndex(Counseling.CALL_NUMBER)));
                
                data.call_record_path = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_PATH)));
                data.memo_record_path = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_PATH)));
                data.call_record_time = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_TIME)));
                data.memo_record_time = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_TIME)));
                
                data.sync = cursor.getString((cursor.getColumnIndex(Counseling.SYNC)));
                data.call_date = cursor.getString((cursor.getColumnIndex(Counseling.CALL_DATE)));
                data.call_type = cursor.getString((cursor.getColumnIndex(Counseling.CALL_TYPE)));
                data.call_result = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RESULT)));
                data.duration = cursor.getString((cursor.getColumnIndex(Counseling.DURATION)));
          		
          		cursor.moveToNext();	
          		counselingDataList.add(data);
            }
            cursor.close();
            
            return counselingDataList;
        }
		
		if (cursor != null) {
            cursor.close();
        }
		
		return null;
    }

    /**
     * Lists every counseling row, newest counseling_ first, or null for an empty table;
     * syncCounseling uses this as its snapshot of local rows.
     */
    public ArrayList<CounselingData> getCounselingList() {
        ArrayList<CounselingData> counselingDataList = new ArrayList<CounselingData>();
        
        System.currentTimeMillis();
        
        Cursor cursor = rawQuery("SELECT * FROM " + Counseling.TABLE_NAME + " ORDER BY " + Counseling.DATE + " DESC  " , null );
        
        
        if( cursor != null && cursor.getCount() != 0 ) {

            while (!cursor.isAfterLast()) {
                
                CounselingData data = new CounselingData(); 
                
                data._id = cursor.getInt((cursor.getColumnIndex(Counseling._ID)));
                data.company_code = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_CODE)));
                data.update_date = cursor.getString((cursor.getColumnIndex(Counseling.LAST_UPDATE_DATE)));
                data.user_mobile_number = cursor.getString((cursor.getColumnIndex(Counseling.USER_MOBILE_NUMBER)));
                data.customer_id = cursor.getLong((cursor.getColumnIndex(Counseling.CUSTOMER_ID)));
                data.temp_id = cursor.getString((cursor.getColumnIndex(Counseling.TEMP_ID)));
                data.counseling_date = cursor.getString((cursor.getColumnIndex(Counseling.DATE)));
                data.title = cursor.getString((cursor.getColumnIndex(Counseling.TITLE)));
                data.content = cursor.getString((cursor.getColumnIndex(Counseling.CONTENT)));
                data.type = cursor.getString((cursor.getColumnIndex(Counseling.TYPE)));
                data.customer_name = cursor.getString((cursor.getColumnIndex(Counseling.CUSTOMER_NAME)));
                data.company_name = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_NAME)));
                data.call_number = cursor.getString((cursor.getColumnIndex(Counseling.CALL_NUMBER)));
                data.call_record_path = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_PATH)));
                data.memo_record_path = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_PATH)));
                data.call_record_time = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_TIME)));
                data.memo_record_time = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_TIME)));
                
                data.sync = cursor.getString((cursor.getColumnIndex(Counseling.SYNC)));
                data.call_date = cursor.getString((cursor.getColumnIndex(Counseling.CALL_DATE)));
                data.call_type = cursor.getString((cursor.getColumnIndex(Counseling.CALL_TYPE)));
                data.call_result = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RESULT)));
                data.duration = cursor.getString((cursor.getColumnIndex(Counseling.DURATION)));

                cursor.moveToNext();    
                counselingDataList.add(data);
            }
            cursor.close();

            return counselingDataList;
        }
        if (cursor != null) {
            cursor.close();
        }
        
        return null;
    }
    
    /**
     * One row per customer_id across the whole table, built the same way as
     * getCounselingListKeyWordSummary: columns come from one row of each group that SQLite picks.
     */
    public ArrayList<CounselingData> getCounselingListSummary() {
		ArrayList<CounselingData> counselingDataList = new ArrayList<CounselingData>();
		
		Cursor cursor = rawQuery("SELECT * FROM " + Counseling.TABLE_NAME + " GROUP BY " + Counseling.CUSTOMER_ID + " ORDER BY " + Counseling.DATE + " DESC  ", null );
		
		if (cursor != null && cursor.getCount() != 0) {

            while (!cursor.isAfterLast()) {
                CounselingData data = new CounselingData(); 
                
                data._id = cursor.getInt((cursor.getColumnIndex(Counseling._ID)));
                data.company_code = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_CODE)));
                data.update_date = cursor.getString((cursor.getColumnIndex(Counseling.LAST_UPDATE_DATE)));
                data.user_mobile_number = cursor.getString((cursor.getColumnIndex(Counseling.USER_MOBILE_NUMBER)));
                data.customer_id = cursor.getLong((cursor.getColumnIndex(Counseling.CUSTOMER_ID)));
                data.temp_id = cursor.getString((cursor.getColumnIndex(Counseling.TEMP_ID)));
                data.counseling_date = cursor.getString((cursor.getColumnIndex(Counseling.DATE)));
                data.title = cursor.getString((cursor.getColumnIndex(Counseling.TITLE)));
                data.content = cursor.getString((cursor.getColumnIndex(Counseling.CONTENT)));
                data.type = cursor.getString((cursor.getColumnIndex(Counseling.TYPE)));
                data.customer_name = cursor.getString((cursor.getColumnIndex(Counseling.CUSTOMER_NAME)));
                data.company_name = cursor.getString((cursor.getColumnIndex(Counseling.COMPANY_NAME)));
                data.call_number = cursor.getString((cursor.getColumnIndex(Counseling.CALL_NUMBER)));
                data.call_record_path = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_PATH)));
                data.memo_record_path = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_PATH)));
                data.call_record_time = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RECORD_TIME)));
                data.memo_record_time = cursor.getString((cursor.getColumnIndex(Counseling.MEMO_RECORD_TIME)));
                
                data.sync = cursor.getString((cursor.getColumnIndex(Counseling.SYNC)));
                data.call_date = cursor.getString((cursor.getColumnIndex(Counseling.CALL_DATE)));
                data.call_type = cursor.getString((cursor.getColumnIndex(Counseling.CALL_TYPE)));
                data.call_result = cursor.getString((cursor.getColumnIndex(Counseling.CALL_RESULT)));
                data.duration = cursor.getString((cursor.getColumnIndex(Counseling.DURATION)));
          		
          		cursor.moveToNext();	
          		counselingDataList.add(data);
            }
            cursor.close();
            
            return counselingDataList;
        }
		
		return null;
    }
    
    /**
     * Linear search of the snapshot for a row with the same counseling_, ignoring case, and the
     * same customer_id. Rows for which StringUtil.isNull flags customer_name are skipped, so such
     * a row is never matched and syncCounseling inserts the server record as a new row.
     */
    private CounselingData hasCounselingField(ArrayList<CounselingData> cuDataList, String counselingDate, long customerId) {
		if (cuDataList != null) {
		    
		    CounselingData data = null;
		    
			for (int i = 0; i < cuDataList.size(); i++) {
				
				data = cuDataList.get(i);
				
				if(!StringUtil.isNull(data.customer_name)) {
					if (data.counseling_date.equalsIgnoreCase(counselingDate) && data.customer_id == customerId) {
						return data;
					}
				}
			}
		}
		
		return null;
    }
    
    /**
     * Merges server counseling records into the table. Each record is matched to a local row by
     * counseling_ and customer_id; a match is updated from the record, anything else is inserted.
     * Local rows missing from the server list are kept, and the result is true whenever nothing
     * throws.
     */
    public boolean syncCounseling(ArrayList<CounselingData> serverDataList) {

    	// The snapshot is read once before the loop, so a record inserted during this call is not
    	// found by a later record with the same date and customer.
    	ArrayList<CounselingData> cuDataList = getCounselingList();
    	
    	for (CounselingData serverData : serverDataList) {

    	    CounselingData cuData = null;
    	    
			if(cuDataList != null) {
				cuData = hasCounselingField(cuDataList, serverData.counseling_date, serverData.customer_id);  // update or insert sync
			}
			
			if(cuDataList != null && cuData != null) { // update 
				if(CustomerApp.mbDebug) Logger.i(TAG, "has Filed UPDATE");
				
				// The update leaves out call_record_path, memo_record_path, call_record_time and
				// memo_record_time, so the local values of those survive while the other columns
				// take the server's.
				ContentValues initialValues = new ContentValues();
	        	initialValues.put(Counseling.COMPANY_CODE, serverData.company_code); 
	        	initialValues.put(Counseling.LAST_UPDATE_DATE, serverData.update_date); 
	        	initialValues.put(Counseling.USER_MOBILE_NUMBER, serverData.user_mobile_number); 
	        	initialValues.put(Counseling.CUSTOMER_ID, serverData.customer_id); 
	        	initialValues.put(Counseling.TEMP_ID ,serverData.temp_id);
	        	initialValues.put(Counseling.DATE, serverData.counseling_date); 
	        	initialValues.put(Counseling.TITLE, serverData.title); 
	        	initialValues.put(Counseling.CONTENT, serverData.content); 
	        	initialValues.put(Counseling.TYPE, serverData.type); 
	        	initialValues.put(Counseling.CUSTOMER_NAME, serverData.customer_name); 
	        	initialValues.put(Counseling.COMPANY_NAME, serverData.company_name); 
	        	initialValues.put(Counseling.CALL_NUMBER, serverData.call_number); 
	        	initialValues.put(Counseling.SYNC, serverData.sync);
	        	
	        	initialValues.put(Counseling.CALL_DATE, serverData.call_date);
	    		
	    		initialValues.put(Counseling.CALL_TYPE, serverData.call_type);
	    		initialValues.put(Counseling.CALL_RESULT, serverData.call_result);
	    		initialValues.put(Counseling.DURATION, serverData.duration);
	    		
	    	
	    		if(CustomerApp.mbDebug) Logger.d("synclog", "serverData.company_code = "+ serverData.company_code);
	    		if(CustomerApp.mbDebug) Logger.d("synclog", "serverData.temp_id = "+ serverData.temp_id);
	    		if(CustomerApp.mbDebug) Logger.d("synclog", "serverData.update_date = "+ serverData.update_date);
	    		if(CustomerApp.mbDebug) Logger.d("synclog", "serverData.user_mobile_number = "+ serverData.user_mobile_number);
	    		if(CustomerApp.mbDebug) Logger.d("synclog", "serverData.customer_id = "+ serverData.customer_id);
	    		if(CustomerApp.mbDebug) Logger.d("synclog", "serverData.counseling_date = "+ serverData.counseling_date);
	    		if(CustomerApp.mbDebug) Logger.d("synclog", "serverData.title = "+ serverData.title);
	    		if(CustomerApp.mbDebug) Logger.d("synclog", "serverData.content = "+ serverData.content);
	    		if(CustomerApp.mbDebug) Logger.d("synclog", "serverData.type = "+ serverData.type);
	    		if(CustomerApp.mbDebug) Logger.d("synclog", "serverData.customer_name = "+ serverData.customer_name);
	    		if(CustomerApp.mbDebug) Logger.d("synclog", "serverData.company_name = "+ serverData.company_name);
	    		if(CustomerApp.mbDebug) Logger.d("synclog", "serverData.call_number = "+ serverData.call_number);
	    		if(CustomerApp.mbDebug) Logger.d("synclog", "serverData.sync = "+ serverData.sync);
	    		
	    		
	    		
	    		String chosung = "";
				if(!StringUtil.isNull(serverData.customer_name)) {
					chosung = HangulUtils.getHangulInitialSound(serverData.customer_name);
			    }
				initialValues.put(Counseling.CHOSUNG, chosung);
				
				// The where clause updates every local row with that date and customer id, not
				// only the one found in the snapshot; the id is bound as text and compared
				// numerically against customer_id.
				update( Counseling.TABLE_NAME, initialValues, Counseling.DATE + " = ?" + 
				        " AND " + Counseling.CUSTOMER_ID + " = ?", bindArgs(serverData.counseling_date, serverData.customer_id));
			} else {
				insertCounseling(serverData);
			}
    	}

		return true;
    }
    
    /**
     * Returns code from companycode row 1, or null when that row is missing.
     */
    public String getCompanyCode() {
		String code = null;

		Cursor cursor = rawQuery("SELECT * FROM " + CompanyCode.TABLE_NAME + " WHERE " + CompanyCode._ID + " = '1'", null );
		
		if (cursor != null && cursor.getCount() != 0) {
            code = cursor.getString(cursor.getColumnIndex(CompanyCode.CODE));
            cursor.close();
        }
		
		return code;
    }
    
    /**
     * Returns name from companycode row 1, or null when that row is missing.
     */
    public String getCompanyName() {
		String name = null;

		Cursor cursor = rawQuery("SELECT * FROM " + CompanyCode.TABLE_NAME + " WHERE " + CompanyCode._ID + " = '1'", null );
		
		if (cursor != null && cursor.getCount() != 0) {
            name = cursor.getString(cursor.getColumnIndex(CompanyCode.NAME));
            cursor.close();
        }
		
		return name;
    }
    
    /**
     * Appends a company row; only the first insert on an empty table becomes row 1, the row both
     * getters read.
     */
    public boolean insertCompany(String name, String code) {
    	if(CustomerApp.mbDebug) Logger.i(TAG, "insertCompany");
    	
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(CompanyCode.CODE, code); 
    	initialValues.put(CompanyCode.NAME, name);
    	
        return insert( CompanyCode.TABLE_NAME, null, initialValues) > 0;
    }
    
    /**
     * Returns the call log with the highest start_date text whose in_out_number equals either
     * argument, or null. The object is created up front and dropped on the empty path.
     */
    public CallLogData getCallLogFirst(String number, String office_number) {
    	CallLogData data = new CallLogData();
    	
    	Cursor cursor = rawQuery("SELECT * FROM " + CallLog.TABLE_NAME + " WHERE " + CallLog.IN_OUT_NUMBER + " = ? OR " + CallLog.IN_OUT_NUMBER + " = ? ORDER BY " + CallLog.START_DATE + " DESC LIMIT 1" , bindArgs(number, office_number) );
    	
    	if (cursor != null && cursor.getCount() != 0) {
    		cursor.moveToFirst();
    		
    		data._id = cursor.getInt((cursor.getColumnIndex(CallLog._ID)));
    		// pb_id is stored as text and read with getLong, which parses numeric text; a NULL
    		// value reads as 0.
    		data.pb_id = cursor.getLong((cursor.getColumnIndex(CallLog.PB_ID)));
    		data.company_code = cursor.getString(cursor.getColumnIndex(CallLog.COMPANY_CODE));
    		data.start_date = cursor.getString(cursor.getColumnIndex(CallLog.START_DATE));
    		data.end_date = cursor.getString(cursor.getColumnIndex(CallLog.END_DATE));
    		data.call_date = cursor.getString(cursor.getColumnIndex(CallLog.CALL_DATE));
    		data.line_number = cursor.getString(cursor.getColumnIndex(CallLog.LINE_NUMBER));
    		data.in_out_number = cursor.getString(cursor.getColumnIndex(CallLog.IN_OUT_NUMBER));
    		data.call_type = cursor.getString(cursor.getColumnIndex(CallLog.CALL_TYPE));
    		data.call_result = cursor.getString(cursor.getColumnIndex(CallLog.CALL_RESULT));
    		data.sync = cursor.getString(cursor.getColumnIndex(CallLog.SYNC));
        	cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			
			data = null;
		}
    	
    	return data;
    }
    
    /**
     * Returns the latest call log for one pb_id. Emptiness is detected by moveToFirst returning
     * false rather than by getCount, with the same outcome: null when no row matches.
     */
    public CallLogData getCallLogFirstNew(String pb_id) {
    	CallLogData data = new CallLogData();
    	
    	Cursor cursor = rawQuery("SELECT * FROM " + CallLog.TABLE_NAME + " WHERE " + CallLog.PB_ID + " = ? ORDER BY " + CallLog.START_DATE + " DESC LIMIT 1" , bindArgs(pb_id) );
    	
    	if(cursor == null) {
    		data = null;
    	} else if (!cursor.moveToFirst()) {
    		cursor.close();
    		
    		data = null;
    	} else {
    		cursor.moveToFirst();
    		
    		data._id = cursor.getInt((cursor.getColumnIndex(CallLog._ID)));
    		data.pb_id = cursor.getLong((cursor.getColumnIndex(CallLog.PB_ID)));
    		data.company_code = cursor.getString(cursor.getColumnIndex(CallLog.COMPANY_CODE));
    		data.start_date = cursor.getString(cursor.getColumnIndex(CallLog.START_DATE));
    		data.end_date = cursor.getString(cursor.getColumnIndex(CallLog.END_DATE));
    		data.call_date = cursor.getString(cursor.getColumnIndex(CallLog.CALL_DATE));
    		data.line_number = cursor.getString(cursor.getColumnIndex(CallLog.LINE_NUMBER));
    		data.in_out_number = cursor.getString(cursor.getColumnIndex(CallLog.IN_OUT_NUMBER));
    		data.call_type = cursor.getString(cursor.getColumnIndex(CallLog.CALL_TYPE));
    		data.call_result = cursor.getString(cursor.getColumnIndex(CallLog.CALL_RESULT));
    		data.sync = cursor.getString(cursor.getColumnIndex(CallLog.SYNC));
        	cursor.close();
		} 
    	
    	return data;
    }

    /**
     * Returns only the newest call log for one number: all matches are sorted by start_date
     * descending and the first is read.
     */
    public CallLogData getCallLog(String number) {
    	CallLogData data = new CallLogData();
    	
    	Cursor cursor = rawQuery("SELECT * FROM " + CallLog.TABLE_NAME + " WHERE " + CallLog.IN_OUT_NUMBER + " = ? ORDER BY " + CallLog.START_DATE + " DESC" , bindArgs(number) );
    	
    	if (cursor != null && cursor.getCount() != 0) {
    		cursor.moveToFirst();
    		
    		data._id = cursor.getInt((cursor.getColumnIndex(CallLog._ID)));
    		data.pb_id = cursor.getLong((cursor.getColumnIndex(CallLog.PB_ID)));
    		data.company_code = cursor.getString(cursor.getColumnIndex(CallLog.COMPANY_CODE));
    		data.start_date = cursor.getString(cursor.getColumnIndex(CallLog.START_DATE));
    		data.end_date = cursor.getString(cursor.getColumnIndex(CallLog.END_DATE));
    		data.call_date = cursor.getString(cursor.getColumnIndex(CallLog.CALL_DATE));
    		data.line_number = cursor.getString(cursor.getColumnIndex(CallLog.LINE_NUMBER));
    		data.in_out_number = cursor.getString(cursor.getColumnIndex(CallLog.IN_OUT_NUMBER));
    		data.call_type = cursor.getString(cursor.getColumnIndex(CallLog.CALL_TYPE));
    		data.call_result = cursor.getString(cursor.getColumnIndex(CallLog.CALL_RESULT));
    		data.sync = cursor.getString(cursor.getColumnIndex(CallLog.SYNC));
        	cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			
			data = null;
		}
    	
    	return data;
    }
    
    /**
     * True when any call log has exactly this start_date; restoreCallLog treats such an entry as
     * already present.
     */
    public boolean hasCallLog(String startDate) {
		boolean rValue = false;

		Cursor cursor = rawQuery("SELECT * FROM " + CallLog.TABLE_NAME + " WHERE " + CallLog.START_DATE + " = ?", bindArgs(startDate) );
		if (cursor != null && cursor.getCount() != 0) {
			cursor.close();
			rValue = true;
		} else if (cursor != null) {
			cursor.close();
		}
		
		return rValue;
    }
    
    /**
     * Inserts call-log entries in one transaction, skipping those whose start_date is already
     * stored, including ones inserted earlier in the same loop. Two entries with equal start dates
     * but different numbers therefore yield one row.
     */
    public int restoreCallLog(ArrayList<CallLogData> callLogDataList) {
    	if(CustomerApp.mbDebug) Logger.i(TAG, "restoreCallLog");
    	
    	int ret = 0;
    	beginTransaction();
    	
    	for(int i = 0; i < callLogDataList.size(); i++) {
    		
        	ContentValues initialValues = new ContentValues();
        	
    		CallLogData data = callLogDataList.get(i);
    		
    		initialValues.put(CallLog.PB_ID, data.pb_id);
    		initialValues.put(CallLog.COMPANY_CODE, data.company_code);
    		initialValues.put(CallLog.START_DATE, data.start_date);
    		initialValues.put(CallLog.END_DATE, data.end_date);
    		initialValues.put(CallLog.CALL_DATE, data.call_date);
    		initialValues.put(CallLog.LINE_NUMBER, data.line_number);
    		initialValues.put(CallLog.IN_OUT_NUMBER, data.in_out_number);
    		initialValues.put(CallLog.CALL_TYPE, data.call_type);
    		initialValues.put(CallLog.CALL_RESULT, data.call_result);
    		initialValues.put(CallLog.SYNC, data.sync);
        	
    		if(!hasCallLog(data.start_date)) {
    			ret = ret + (int)insert( CallLog.TABLE_NAME, null, initialValues);
    		}
    	}
        setTransactionSuccessful();
        endTransaction();
        
    	return ret;
    }
    
    /**
     * Rewrites every column of the call log whose _id equals data._id; false when that id does not
     * exist.
     */
    public boolean updateCallLog(CallLogData data) {
    	if(CustomerApp.mbDebug) Logger.i(TAG, "insertCallLog");
    	
    	ContentValues initialValues = new ContentValues();
    	
		initialValues.put(CallLog.PB_ID, data.pb_id);
		initialValues.put(CallLog.COMPANY_CODE, data.company_code);
		initialValues.put(CallLog.START_DATE, data.start_date);
		initialValues.put(CallLog.END_DATE, data.end_date);
		initialValues.put(CallLog.CALL_DATE, data.call_date);

		initialValues.put(CallLog.LINE_NUMBER, data.line_number);
		initialValues.put(CallLog.IN_OUT_NUMBER, data.in_out_number);
		initialValues.put(CallLog.CALL_TYPE, data.call_type);
		initialValues.put(CallLog.CALL_RESULT, data.call_result);
		initialValues.put(CallLog.SYNC, data.sync);
    	
       return update( CallLog.TABLE_NAME, initialValues, CallLog._ID + " = '" + data._id + "'", null) > 0;
    }
    
    /**
     * Adds a call-log row with no duplicate check, unlike restoreCallLog.
     */
    public boolean insertCallLog( CallLogData data ) {
    	if(CustomerApp.mbDebug) Logger.i(TAG, "insertCallLog: pb_id=" + data.pb_id);
    	
    	ContentValues initialValues = new ContentValues();
    	
		initialValues.put(CallLog.PB_ID, data.pb_id);
		initialValues.put(CallLog.COMPANY_CODE, data.company_code);
		initialValues.put(CallLog.START_DATE, data.start_date);
		initialValues.put(CallLog.END_DATE, data.end_date);
		initialValues.put(CallLog.CALL_DATE, data.call_date);
		initialValues.put(CallLog.LINE_NUMBER, data.line_number);
		initialValues.put(CallLog.IN_OUT_NUMBER, data.in_out_number);
		initialValues.put(CallLog.CALL_TYPE, data.call_type);
		initialValues.put(CallLog.CALL_RESULT, data.call_result);
		initialValues.put(CallLog.SYNC, data.sync);

        return insert( CallLog.TABLE_NAME, null, initialValues) > 0;
    }
    
    /**
     * Lists every call log in table order, or null for an empty table.
     */
    public ArrayList<CallLogData> getCallLogList() {
    	ArrayList<CallLogData> CallLogDataList = new ArrayList<CallLogData>();
    	
    	Cursor cursor = rawQuery("SELECT * FROM " + CallLog.TABLE_NAME, null );
    	
    	if (cursor != null && cursor.getCount() != 0) {
    		
    		while (!cursor.isAfterLast()) {
    			CallLogData data = new CallLogData(); 
    			
    			data._id = cursor.getInt((cursor.getColumnIndex(CallLog._ID)));
    			data.pb_id = cursor.getLong((cursor.getColumnIndex(CallLog.PB_ID)));
    			data.company_code = cursor.getString((cursor.getColumnIndex(CallLog.COMPANY_CODE)));
    			data.start_date = cursor.getString((cursor.getColumnIndex(CallLog.START_DATE)));
    			data.end_date = cursor.getString((cursor.getColumnIndex(CallLog.END_DATE)));
    			data.call_date = cursor.getString((cursor.getColumnIndex(CallLog.CALL_DATE)));
    			data.line_number = cursor.getString((cursor.getColumnIndex(CallLog.LINE_NUMBER)));
    			data.in_out_number = cursor.getString((cursor.getColumnIndex(CallLog.IN_OUT_NUMBER)));
    			data.call_type = cursor.getString((cursor.getColumnIndex(CallLog.CALL_TYPE)));
    			data.call_result = cursor.getString((cursor.getColumnIndex(CallLog.CALL_RESULT)));
    			data.sync = cursor.getString((cursor.getColumnIndex(CallLog.SYNC)));
    			
    			cursor.moveToNext();	
    			CallLogDataList.add(data);
    		}
    		cursor.close();
    		
    		return CallLogDataList;
    	}
    	
    	return null;
    }
    
    /**
     * Lists call logs whose sync is exactly 'N', or null when none.
     */
    public ArrayList<CallLogData> getCallLogNoSyncList() {
    	ArrayList<CallLogData> callLogDataList = new ArrayList<CallLogData>();
    	
    	Cursor cursor = rawQuery("SELECT * FROM " + CallLog.TABLE_NAME + " WHERE " + CallLog.SYNC + " = 'N'", null );
    	if (cursor != null && cursor.getCount() != 0) {
    		
    		while (!cursor.isAfterLast()) {
    			CallLogData data = new CallLogData(); 
    			
    			data._id = cursor.getInt((cursor.getColumnIndex(CallLog._ID)));
    			data.pb_id = cursor.getLong((cursor.getColumnIndex(CallLog.PB_ID)));
    			data.company_code = cursor.getString((cursor.getColumnIndex(CallLog.COMPANY_CODE)));
    			data.start_date = cursor.getString((cursor.getColumnIndex(CallLog.START_DATE)));
    			data.end_date = cursor.getString((cursor.getColumnIndex(CallLog.END_DATE)));
    			data.call_date = cursor.getString((cursor.getColumnIndex(CallLog.CALL_DATE)));
    			data.line_number = cursor.getString((cursor.getColumnIndex(CallLog.LINE_NUMBER)));
    			data.in_out_number = cursor.getString((cursor.getColumnIndex(CallLog.IN_OUT_NUMBER)));
    			data.call_type = cursor.getString((cursor.getColumnIndex(CallLog.CALL_TYPE)));
    			data.call_result = cursor.getString((cursor.getColumnIndex(CallLog.CALL_RESULT)));
    			data.sync = cursor.getString(cursor.getColumnIndex(CallLog.SYNC));
    			
    			cursor.moveToNext();	
    			callLogDataList.add(data);
    		}
    		cursor.close();
    		
    		return callLogDataList;
    	}
    	
    	return null;
    }
    
    /**
     * Used by restoreCustomerList to tell whether a customer already exists: by exact
     * mobile_number when a number is given, otherwise, when StringUtil.isNull reports the number
     * missing, by exact name.
     */
    public boolean hasPbField(String number, String name) {
        boolean hasPBField = false;
        
        Cursor cursor = null;
        
        String query = null;
        
        String[] queryArgs = null;
        
        if(!StringUtil.isNull(number)) {
            query = "select * from " + Customer.TABLE_NAME + " where " + Customer.MOBILE_NUMBER + " = ?";
            queryArgs = bindArgs(number);
        } else {
            query = "select * from " + Customer.TABLE_NAME + " where " + Customer.NAME + " = ?";
            queryArgs = bindArgs(name);
        }
        
        try {
            // A failed query reaches the code below as a null cursor from rawQuery and gives
            // false, the same as an empty result.
            cursor = rawQuery(query, queryArgs);
        } catch ( SQLiteException e ) {
            if(CustomerApp.mbDebug) Logger.e("PBLOG", "SQLiteException hasField!!!!!!!!!");
        
            return hasPBField;
        }

        if (cursor != null && cursor.getCount() != 0) {
            
            if(CustomerApp.mbDebug) Logger.e("PBLOG", "SQLiteException hasField!!!!!!!!! NOT NULL count : " + cursor.getCount());
            cursor.close();
            
            hasPBField = true;
        }
        else {
            if(CustomerApp.mbDebug) Logger.e("PBLOG", "SQLiteException hasField!!!!!!!!! NULL");
            
            if( cursor != null ) {
                if(CustomerApp.mbDebug) Logger.e("PBLOG", "SQLiteException hasField!!!!!!!!! NOT NULL" + cursor.getCount());
                cursor.close();
            }
        }
        
        return hasPBField;
    }
    
    /**
     * True when some customer has exactly this pb_id text; a failed query gives false.
     */
    public boolean hasPbFieldPB(String pb_id) {
        boolean hasPBField = false;
        
        Cursor cursor = null;
        
        String query = null;
        
        query = "select * from " + Customer.TABLE_NAME + " where " + Customer.PB_ID + " = ?";
        
        try {
            cursor = rawQuery(query, bindArgs(pb_id));
        } catch ( SQLiteException e ) {
            if(CustomerApp.mbDebug) Logger.e("PBLOG", "SQLiteException hasField!!!!!!!!!");
        
            return hasPBField;
        }

        if (cursor != null && cursor.getCount() != 0) {
            
            if(CustomerApp.mbDebug) Logger.e("PBLOG", "SQLiteException hasField!!!!!!!!! NOT NULL count : " + cursor.getCount());
            cursor.close();
            
            hasPBField = true;
        }
        else {
            if(CustomerApp.mbDebug) Logger.e("PBLOG", "SQLiteException hasField!!!!!!!!! NULL");
            
            if( cursor != null ) {
                if(CustomerApp.mbDebug) Logger.e("PBLOG", "SQLiteException hasField!!!!!!!!! NOT NULL" + cursor.getCount());
                cursor.close();
            }
        }
        
        return hasPBField;
    }
    
    /**
     * Returns the first entry whose pb_id equals pb_id ignoring case; entries with a missing pb_id
     * are skipped, and a null list gives null.
     */
    public CustomerData hasPbFieldList(ArrayList<CustomerData> cuDataList, String pb_id) {
		if (cuDataList != null) {
			for (int i = 0; i < cuDataList.size(); i++) {
				CustomerData data = cuDataList.get(i);
				if(!StringUtil.isNull(data.pb_id)) {
					if (data.pb_id.equalsIgnoreCase(pb_id)) {
						return data;
					}
				}
			}
		}
		
		return null;
    }
    
    /**
     * Makes the customer table mirror a list of phone-book contacts keyed by pb_id: matched rows
     * with any changed field are updated, unmatched contacts are inserted, and local customers
     * whose pb_id appears in no contact are deleted. No explicit transaction is opened, so each
     * write commits on its own.
     */
    public boolean syncPhoneBook(ArrayList<ContactData> contactDataList) {

    	ArrayList<CustomerData> cuDataList = getCustomerList();
    	
    	if(CustomerApp.mbDebug) Logger.d(TAG, "[syncPhoneBook] ==== start : update or insert !!! ==== ");
    	for (ContactData contactData : contactDataList) {

    		CustomerData cuData = hasPbFieldList(cuDataList, contactData._id);
    		
			if(cuDataList != null && cuData != null) { // update 
				
				ContentValues values = new ContentValues();

				// The contact's mobile_number, office_number, email and display_name are
				// dereferenced here, so they must not be null; when all four equal the stored
				// values ignoring case, the row is left untouched.
				if(contactData.mobile_number.equalsIgnoreCase(cuData.mobile_number) && 
						contactData.office_number.equalsIgnoreCase(cuData.office_number) && 
						contactData.email.equalsIgnoreCase(cuData.address) && 
						contactData.display_name.equalsIgnoreCase(cuData.name)) {
					continue;
				} 

				values.put(Customer.MOBILE_NUMBER, contactData.mobile_number);
				values.put(Customer.OFFICE_NUMBER, contactData.office_number);
				values.put(Customer.ADDRESS, contactData.email);
				
				values.put(Customer.NAME, contactData.display_name);

				if(CustomerApp.mbDebug) Logger.d(TAG, "[syncPhoneBook]  cuData.name(phonebook)="+cuData.name+" to  contactData.display_name(aPhone)="+contactData.display_name+" contactData._id= "+contactData._id);
				String chosung = "";
				if(!StringUtil.isNull(contactData.display_name)) {
					chosung = HangulUtils.getHangulInitialSound(contactData.display_name);
			    }
				values.put(Customer.CHOSUNG, chosung);
				
				// The update targets every row with this pb_id, so several rows stored for one
				// contact all receive the new values.
				update( Customer.TABLE_NAME, values, Customer.PB_ID + " = ?", bindArgs(contactData._id));
			} else {
	    		CustomerData data = new CustomerData();
	    		
	    		data.pb_id = contactData._id;
	    		data.name = contactData.display_name;
	    		data.mobile_number = contactData.mobile_number;
	    		data.office_number = contactData.office_number;
	    		data.address = contactData.email;
	    		
				// insertCustomer supplies the device number and a computed chosung; fields the
				// contact does not provide keep CustomerData's defaults.
				insertCustomer(data);  // restore contact
			}
    	}
    	
		if(CustomerApp.mbDebug) Logger.d(TAG, "[syncPhoneBook] ==== finish : update or insert !!! ==== ");
		
		// The snapshot is re-read only when it was null. Otherwise rows inserted above are missing
		// from it; each of those came from a contact in the list, so the delete pass would keep it
		// anyway.
		if(cuDataList == null) {
			cuDataList = getCustomerList();	
		}
		
		if(CustomerApp.mbDebug) Logger.d(TAG, "[syncPhoneBook] ==== start : delete !!! ==== ");
			
		// delete local data from customer
		for (int i = 0; cuDataList != null && i < cuDataList.size(); i++) {
			CustomerData data = cuDataList.get(i);
			
			boolean isMatch = false;
			
			// Every customer is compared with every contact, so this pass makes customers times
			// contacts comparisons, e.g. 500 by 500 is 250,000.
			for (ContactData contactData : contactDataList) {
				
				if(!StringUtil.isNull(data.pb_id)) {
					if (data.pb_id.equalsIgnoreCase(contactData._id)) {
						isMatch = true;
					}
				}
			}
			
			// isMatch also stays false for customers whose pb_id is missing, so those rows are
			// deleted as well.
			if(!isMatch) {
				delete(Customer.TABLE_NAME, Customer._ID + " = '" + data._id + "'", null);
			}
		}		
		if(CustomerApp.mbDebug) Logger.d(TAG, "[syncPhoneBook] ==== finish : delete !!! ==== ");
		
		return true;
    }
    

    /**
     * Mirrors the contacts like syncPhoneBook but also compares and writes company and note, keeps
     * customer2 in step for each updated contact, and runs the update-or-insert pass and the
     * delete pass each inside its own transaction.
     */
    public boolean syncPhoneBook_new(ArrayList<ContactData> contactDataList) {
    	
    	if(CustomerApp.mbDebug) Logger.d(TAG, "[syncPhoneBook] ==== start : update or insert !!! ==== ");
    	
    	ArrayList<CustomerData> cuDataList = getCustomerList();
    	
    	beginTransaction();
    	
    	for (ContactData contactData : contactDataList) {

    		CustomerData cuData = hasPbFieldList(cuDataList, contactData._id);
    		
			if(cuDataList != null && cuData != null) { // update 
			    
				ContentValues values = new ContentValues();

				// All six fields must match, ignoring case, for a contact to be skipped; company
				// and note join the four used by syncPhoneBook and must likewise be non-null.
				if(contactData.mobile_number.equalsIgnoreCase(cuData.mobile_number) && 
						contactData.office_number.equalsIgnoreCase(cuData.office_number) && 
						contactData.email.equalsIgnoreCase(cuData.address) && 
            			contactData.display_name.equalsIgnoreCase(cuData.name) &&
            			contactData.company.equalsIgnoreCase(cuData.company_name) &&
            			contactData.note.equalsIgnoreCase(cuData.memo)) {
					continue;
				} 

				values.put(Customer.MOBILE_NUMBER, contactData.mobile_number);
				values.put(Customer.OFFICE_NUMBER, contactData.office_number);
				values.put(Customer.ADDRESS, contactData.email);
				values.put(Customer.MEMO, contactData.note);
				values.put(Customer.COMPANY_NAME, contactData.company);
				
				values.put(Customer.NAME, contactData.display_name);

				if(CustomerApp.mbDebug) Logger.d(TAG, "[syncPhoneBook]  cuData.name(phonebook)="+cuData.name+" to  contactData.display_name(aPhone)="+contactData.display_name+" contactData._id= "+contactData._id);
				String chosung = "";
				if(!StringUtil.isNull(contactData.display_name)) {
					chosung = HangulUtils.getHangulInitialSound(contactData.display_name);
			    }
				values.put(Customer.CHOSUNG, chosung);
				
				update( Customer.TABLE_NAME, values, Customer.PB_ID + " = ?", bindArgs(contactData._id));
				
				if(CustomerApp.mbDebug) Logger.d(TAG, "[syncPhoneBook]  pbid=" + cuData.pb_id + " name=" + contactData.display_name + " mobile_number=" + contactData.mobile_number + " office_number=" + contactData.office_number );
				// Old and new pb_id are the same, so customer2 rows keep their key and take the
				// contact's name, both numbers and note.
				updateCustomer2ByPb_id2(cuData.pb_id, cuData.pb_id, contactData.display_name, contactData.mobile_number, contactData.office_number, contactData.note);
			} else {
	    		CustomerData data = new CustomerData();
	    		
	    		data.pb_id = contactData._id;
	    		data.name = contactData.display_name;
	    		data.mobile_number = contactData.mobile_number;
	    		data.office_number = contactData.office_number;
	    		data.address = contactData.email;
	    		data.memo = contactData.note;
                data.company_name = contactData.company;
	    		
				insertCustomer(data);  // restore contact
			}
    	}
    	
        // Committing here means the inserts and updates stay even if the delete pass below fails.
        setTransactionSuccessful();
        endTransaction();
    	
		if(CustomerApp.mbDebug) Logger.d(TAG, "[syncPhoneBook] ==== finish : update or insert !!! ==== ");
		
		if(cuDataList == null) {
			cuDataList = getCustomerList();	
		}
	
		// The delete pass runs only when a snapshot exists; null after the re-read means
		// getCustomerList found no rows, so there is nothing to delete.
		if(cuDataList != null) {
		
    		beginTransaction();
    		
    		if(CustomerApp.mbDebug) Logger.d(TAG, "[syncPhoneBook] ==== start : delete !!! ==== ");
    			
    		// delete local data from customer
    		for (int i = 0; i < cuDataList.size(); i++) {
    			CustomerData data = cuDataList.get(i);
    			
    			boolean isMatch = false;
    			
    			for (ContactData contactData : contactDataList) {
    				
    				if(!StringUtil.isNull(data.pb_id)) {
    					if (data.pb_id.equalsIgnoreCase(contactData._id)) {
    						isMatch = true;
    					}
    				}
    			}
    			
    			if(!isMatch) {
    				delete(Customer.TABLE_NAME, Customer._ID + " = '" + data._id + "'", null);
    			}
    		}
    		
            setTransactionSuccessful();
            endTransaction();
    		
    		if(CustomerApp.mbDebug) Logger.d(TAG, "[syncPhoneBook] ==== finish : delete !!! ==== ");
        }
    	
		return true;
    }

    /**
     * Finds the local customer a server record refers to: either both have a temp_id and they are
     * equal ignoring case, or their customer_id values are equal. A local row with temp_id t1 and
     * id 8 matches a record with T1 and id 9 through temp_id; without temp_ids only equal ids
     * count. A null record gives null, and the list must not be null.
     */
    private CustomerData hasCustomerField(ArrayList<CustomerData> cuDataList, CustomerData customerData) {
		if (customerData != null) {
	
			for (int i = 0; i < cuDataList.size(); i++) {
				
				CustomerData data = cuDataList.get(i);
				
				if((!StringUtil.isNull(data.temp_id) && !StringUtil.isNull(customerData.temp_id) && data.temp_id.equalsIgnoreCase(customerData.temp_id)) || data.customer_id == customerData.customer_id) {
					return data;
				}
			}
		}
		
		return null;
    }
    
    /**
     * Merges server customer records: a record matching a local row by temp_id or customer_id
     * updates it, and an unmatched record is inserted unless it has no name, office number and
     * mobile number. Local rows are never deleted here, and the result is true whenever nothing
     * throws.
     */
    public boolean syncCustomer(ArrayList<CustomerData> serverDataList) {

    	ArrayList<CustomerData> cuDataList = getCustomerList();
    	
    	for (CustomerData serverData : serverDataList) {
			
    		CustomerData cuData = null;
    		
			if(cuDataList != null) {
				cuData = hasCustomerField(cuDataList, serverData);
			}

			if(cuDataList != null && cuData != null) {
				
				if(CustomerApp.mbDebug) Logger.i(TAG, "has Filed UPDATE");
				
				ContentValues initialValues = new ContentValues();
				initialValues.put(Customer.PB_ID, serverData.pb_id);
				initialValues.put(Customer.COMPANY_CODE, serverData.company_code);
				initialValues.put(Customer.TEMP_ID ,serverData.temp_id);
				initialValues.put(Customer.CUSTOMER_ID, serverData.customer_id);
				initialValues.put(Customer.LAST_UPDATE_DATE, serverData.update_date);
				// Unlike insertCustomer and updateCustomer, this path keeps the server's
				// user_mobile_number.
				initialValues.put(Customer.USER_MOBILE_NUMBER, serverData.user_mobile_number);
				initialValues.put(Customer.NAME, serverData.name);
				initialValues.put(Customer.COMPANY_NAME, serverData.company_name);
				initialValues.put(Customer.OFFICE_NUMBER, serverData.office_number);
				initialValues.put(Customer.MOBILE_NUMBER, serverData.mobile_number);
				initialValues.put(Customer.ADDRESS, serverData.address);
				initialValues.put(Customer.MEMO, serverData.memo);
				initialValues.put(Customer.SYNC, serverData.sync);
				initialValues.put(Customer.FACEBOOKID, serverData.strFaceBookID);
		    	initialValues.put(Customer.TWITTERID, serverData.strTwitterID);
				
				String chosung = "";
				if(!StringUtil.isNull(serverData.name)) {
					chosung = HangulUtils.getHangulInitialSound(serverData.name);
			    }
				initialValues.put(Customer.CHOSUNG, chosung);
				
				// The where clause follows the snapshot match except that the temp_id test is
				// case-sensitive: with a temp_id, rows having that temp_id or the customer id are
				// updated; without one, only the customer id is used, written into the SQL as a
				// number.
				String whereArg;
				String[] whereArgs = null;
				if(!StringUtil.isNull(serverData.temp_id)) {
					whereArg = Customer.TEMP_ID + " = ? OR " + Customer.CUSTOMER_ID + " = " + serverData.customer_id;
					whereArgs = bindArgs(serverData.temp_id);
				} else {
					whereArg = Customer.CUSTOMER_ID + " = " + serverData.customer_id;
				}

				update( Customer.TABLE_NAME, initialValues, whereArg, whereArgs);
			} else {
				// An unmatched record is inserted through insertCustomer, which replaces its
				// user_mobile_number with the device value.
				if(!isEmpty(serverData)) {
					insertCustomer(serverData);
				}
			}
    	}

		return true;
    }
    
    /**
     * True when StringUtil.isNull reports name, office number and mobile number all missing;
     * syncCustomer does not insert such records.
     */
    private boolean isEmpty(CustomerData customerData) {
		return (StringUtil.isNull(customerData.name) && StringUtil.isNull(customerData.office_number) && StringUtil.isNull(customerData.mobile_number));
    }
    
    /**
     * Public wrappers so callers outside this class can group writes on the shared connection;
     * each does nothing while the connection is closed. Calls must be paired as begin, optional
     * setTransactionSuccessful, then end, or the transaction stays open.
     */
    public void beginTransaction() {
        if(CustomerApp.mbDebug) Logger.d(TAG, "beginTransaction()");
        if( isDBOpen() ) mSQLiteDatabase.beginTransaction();
    }
    
    /**
     * Marks the innermost open transaction to be committed when endTransaction is called.
     */
    public void setTransactionSuccessful() {
        if(CustomerApp.mbDebug) Logger.d(TAG, "setTransactionSuccessful()");
        if( isDBOpen() ) mSQLiteDatabase.setTransactionSuccessful();
    }
    
    /**
     * Commits or rolls back the innermost transaction depending on its success mark; in a nested
     * set, one inner end without the mark makes the outermost roll back.
     */
    public void endTransaction() {
        if(CustomerApp.mbDebug) Logger.d(TAG, "endTransaction()");
        if( isDBOpen() ) mSQLiteDatabase.endTransaction();
    }
    
    /**
     * Replaces SQLiteOpenHelper.close with a method that only logs, so no call to close on the
     * helper, including the one in closeDatabase, closes the connection; closeDatabase does that
     * by calling mSQLiteDatabase.close directly.
     */
    @Override
    public void close() {
        if(CustomerApp.mbDebug) Logger.i(TAG, "========================================");
        if(CustomerApp.mbDebug) Logger.i(TAG, "close() == cancel override .. do NOTHING");
        if(CustomerApp.mbDebug) Logger.i(TAG, "====== this method SHOULD NOT BE called =========");
        if(CustomerApp.mbDebug) Logger.i(TAG, "========================================");
    }
    
	/**
	 * Run by the platform inside getWritableDatabase when the database file is new. It creates all
	 * seven tables in their current form, so a fresh install has sec5_set2 and hide_history
	 * without upgradeTable or onUpgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	    if(CustomerApp.mbDebug) Logger.e(TAG, "[onCreate] ======== start ======== ");
		db.execSQL(CREATE_TABLE_CUSTOMER);
		db.execSQL(CREATE_TABLE_CUSTOMER2);
		db.execSQL(CREATE_TABLE_COUNSELING);
		
		db.execSQL(CREATE_TABLE_SETTING);
		db.execSQL(CREATE_TABLE_CALL_LOG);
		db.execSQL(CREATE_TABLE_COUNSELING_TYPE);
		db.execSQL(CREATE_TABLE_COMPANY_CODE);
		if(CustomerApp.mbDebug) Logger.e(TAG, "[onCreate] ======== finish ======== ");
	}
	
	/**
	 * Adds sec5_set2 to an existing setting table on the shared connection; onUpgrade does not
	 * call it. On a table created from CREATE_TABLE_SETTING, which already has the column, SQLite
	 * rejects the ALTER and execSQL throws.
	 */
	public void upgradeTable() {
	    if(CustomerApp.mbDebug) Logger.e(TAG, "[upgradeTable] ======== start ======== ");
		mSQLiteDatabase.execSQL("alter table " + Setting.TABLE_NAME + " add " + Setting.SEC5_SET2 + "  varchar(1) ");
		if(CustomerApp.mbDebug) Logger.e(TAG, "[upgradeTable] ======== finish ======== ");
	}
	
	/**
	 * Drops setting and recreates it empty from CREATE_TABLE_SETTING, which brings back the full
	 * current column set; getSetting returns null until insertSetting adds row 1 again.
	 */
	public void dropSetting() {
		mSQLiteDatabase.execSQL("drop table if exists " + Setting.TABLE_NAME);
	    if(CustomerApp.mbDebug) Logger.e(TAG, "[dropSetting] ======== called ======== ");
		
		mSQLiteDatabase.execSQL(CREATE_TABLE_SETTING);
		if(CustomerApp.mbDebug) Logger.e(TAG, "[dropSetting] ======== setting is recreated!!! ======== ");
	}

	/**
	 * Run by the platform inside getWritableDatabase when the stored version is lower than
	 * DATABASE_VERSION. It adds hide_history whatever the old version was, so on a database that
	 * already has that column the ALTER fails and the open throws; no other schema change is
	 * applied here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(CustomerApp.mbDebug) Logger.e(TAG, "[onUpgrade] ======== start ======== ");
		db.execSQL("alter table " + Setting.TABLE_NAME + " add " + Setting.HIDE_HISTORY + "  varchar(1) ");

		if(CustomerApp.mbDebug) Logger.e(TAG, "[onUpgrade] ======== finish ======== ");
	}
    
}
