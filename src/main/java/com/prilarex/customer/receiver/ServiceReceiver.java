/*
 * Reacts to boot, outgoing-call and phone-state broadcasts, and does nothing until a one-byte
 * marker file in the app's files directory shows the install has finished. On boot it may start a
 * phone book observer service. For each call it walks the stages new outgoing call, ringing,
 * connected and idle, writing call log rows at several of them and matching the number against
 * customer tables, first as dialled and then as country code plus national number. Each stage
 * arrives as a separate broadcast, so the stages pass the number, call type, start date, talking
 * flag and recording flag to each other through CommonPrefs. Ringing can end a call whose number
 * is on a block list, connecting starts a recording service, and the idle stage stops it and may
 * post a delayed counseling-note screen.
 */
package com.prilarex.customer.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.prilarex.customer.CallBlockActivity;
import com.prilarex.customer.CustomerApp;
import com.prilarex.customer.R;
import com.prilarex.customer.RecordService;
import com.prilarex.customer.RegisterCounselingInfoActivity;
import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.data.CallLogData;
import com.prilarex.customer.data.Customer2Data;
import com.prilarex.customer.data.CustomerData;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.service.AlarmService;
import com.prilarex.customer.service.DbObserverService;
import com.prilarex.customer.util.CommonUtil;
import com.prilarex.customer.util.Logger;
import com.prilarex.customer.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ServiceReceiver extends BroadcastReceiver 
{
	private final static String TAG = "[ServiceReceiver]";
	
	public static String PHONE_NUMBER = "PHONE_NUMBER";
	
	/**
	 * Customer2 entry of type "u" found in the idle stage for a connected call. The posted
	 * counseling runnable reads this field when it runs, and uses its name when no customer record
	 * matched.
	 */
	private Customer2Data mdata; 
	/**
	 * Set only in onReceive once the install check passes. Every later step and every posted
	 * runnable uses this context.
	 */
	private Context mContext = null;
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the receiver. Every
	 * delayed popup is posted through it.
	 */
	private Handler runActivity = new Handler();
	private DbOpenHelper mDbOpenHelper = null;
	/**
	 * One record is reused across all stages and overwritten field by field. The posted runnables
	 * read its fields when they run, not when they are posted.
	 */
	private CallLogData mCallLogData = new CallLogData();	

	/**
	 * Loaded from the "IS_TALK" preference, which the connected stage sets to true. It is never
	 * set directly from the call state.
	 */
	private boolean mbIsTalk = false;

	/**
	 * Recording start and finish times in epoch milliseconds. They are filled in the idle stage
	 * and passed on as the recStartTime and recFinishTime extras.
	 */
	private long mRecStartTime = 0;
	private long mRecFinishTime = 0;

	/**
	 * Static, so the recording path is shared by every instance of this receiver. The delayed
	 * popups take a copy of it when they are posted.
	 */
	private static String mstrCallRecordPath = null;

	/**
	 * 1 when a connected caller without a customer record has a "u" entry with a non-negative
	 * pb_id. Only some idle paths assign it, so the other paths keep its previous value, 0 on a
	 * new instance.
	 */
	private int mnIsKnownCall = 0;
	private boolean mbIsSetAlarm = false;
	/**
	 * When nonzero, the ringing and idle stages replace the broadcast's number with a fixed
	 * number. It starts at 0 and no shown code changes it.
	 */
	private int mnCallTest = 0;
	
	/**
	 * The shared libphonenumber instance, used to rebuild a number as country code plus national
	 * number when the raw lookup misses.
	 */
	private PhoneNumberUtil mphoneUtil = PhoneNumberUtil.getInstance();
		
	/**
	 * Parses both stamps as yyyyMMddHHmmss and returns whole minutes between them, truncated. For
	 * example, stamps ending 120000 and 120230 on the same day are 150 seconds apart, and 150 / 60
	 * gives 2. An end before the start gives a negative result, and a parse failure gives 0.
	 */
	private int getCallTimeToMin( String strat, String end )
	{
		 int calmin = 0;
		 
		 Calendar cal1 = Calendar.getInstance();
		 Calendar cal2 = Calendar.getInstance(); 
		 
		 // A new formatter is built on each call because SimpleDateFormat keeps mutable parse
		 // state. The pattern must match what CommonUtil.getCurrentDateWithSec produces for the
		 // stored dates.
		 DateFormat frm = new SimpleDateFormat ("yyyyMMddHHmmss");
		 
		
		 try 
		 { 
			 Date date1 = frm.parse(strat);  
			 Date date2 = frm.parse(end);  
			 
			 cal1.setTime(date1);  
			 cal2.setTime(date2); 
			 
			 long sec = cal1.getTimeInMillis();  
			 long sec2 = cal2.getTimeInMillis();  
			 
			 // Integer division truncates, first to seconds and then to minutes. A call of 59
			 // seconds therefore counts as 0 minutes.
			 long diffSec = (sec2 - sec)/1000;   
			 long diffMin = diffSec / 60;
			 
			 calmin = (int)diffMin;

		} 
		 catch( ParseException e ) 
		 {
			// An unparseable stamp, such as a missing stored start date, ends here, and the method
			// returns the initial 0.
			e.printStackTrace();
		 }
		 
		 return calmin;
	}
	
	/**
	 * Works like getCallTimeToMin but stops at seconds. With the earlier example, stamps ending
	 * 120000 and 120230 give 150. This value becomes the "duration" extra, while the minutes go
	 * into the log row.
	 */
	private int getCallTimeToSec( String strat, String end)
	{
		 int calmin = 0;
		 
		 Calendar cal1 = Calendar.getInstance();
		 Calendar cal2 = Calendar.getInstance(); 
		 
		 DateFormat frm = new SimpleDateFormat ("yyyyMMddHHmmss");
		 
		 try 
		 { 
			 Date date1 = frm.parse(strat);  
			 Date date2 = frm.parse(end);  
			 
			 cal1.setTime(date1);  
			 cal2.setTime(date2); 
			 
			 long sec = cal1.getTimeInMillis();  
			 long sec2 = cal2.getTimeInMillis();  
			 
			 long diffSec = (sec2 - sec)/1000;   
			 
			 calmin = (int)diffSec;

		} 
		 catch (ParseException e) 
		 {
			e.printStackTrace();
		 }
		 
		 return calmin;
	}
	
	/**
	 * Starts AlarmService only when the alarm preference says no alarm is set yet. The idle stage
	 * calls this after each call ends, so the alarm is re-armed if the preference was cleared.
	 */
	private void CheckAlarm()
	{
		if( CustomerApp.mbDebug )
		{
			Logger.i( TAG, "[CheckAlarm] ======== start ! ======== " );	
		}
		
		mbIsSetAlarm = CommonPrefs.getAlarmSet( mContext );
		
		if( mbIsSetAlarm )
		{
			if( CustomerApp.mbDebug )
			{
				Logger.i( TAG, "[CheckAlarm] ======== finish(alarm is already set) ! ======== " );	
			}
		}
		else
		{
			Intent localIntent1 = new Intent( mContext, AlarmService.class ); 
			
			mContext.startService( localIntent1 );  
			
			if( CustomerApp.mbDebug )
			{
				Logger.i( TAG, "[CheckAlarm] ======== finish(alarm start) ! ======== " );	
			}
		}
	}
	
	
	
	

	/**
	 * Returns true only when install.dat exists in the files directory and its first byte is 50. A
	 * missing file, any other first byte or an I/O exception returns false, and onReceive then
	 * ignores the broadcast.
	 */
	private boolean checkInstallStatus( Context context )
	{
		boolean bIsInstalled = false;
		
		ContextWrapper mCtxW = new ContextWrapper( context ); 
		File fdir = mCtxW.getFilesDir();
		String strInstallCheckFile = fdir.getAbsolutePath()+"/"+ "install.dat";
		
		// Only the first byte is read. For an empty file, read returns -1, buffer[0] stays 0 and
		// the check fails.
		byte[] buffer = new byte [1];
		
		try 
		{
			FileInputStream fileInput;
			File f = new File( strInstallCheckFile );
			
			// No marker file yet, so the broadcast is ignored.
			if( !f.exists() )
			{
				bIsInstalled = false;
				if( CustomerApp.mbDebug )
				{
					Logger.i( TAG, "[checkInstallStatus] \ucd5c\ucd08 \uc778\uc2a4\ud1a8\uc774\ub2e4" );
				}
			}
			else
			{
				fileInput = new FileInputStream( f );
				fileInput.read( buffer );
				fileInput.close();
				
				// '2' marks a finished restore
				if( buffer[0] != 50 )
				{
					bIsInstalled = false;
					if( CustomerApp.mbDebug )
					{
						Logger.i( TAG, "[checkInstallStatus]\uc544\uc9c1 \ubcf5\uad6c\uc911\uc774\uc5c8\ub2e4.. \ubcf5\uad6c\ud560 \ub370\uc774\ud130\uac00 \ub0a8\uc544 \uc788\ub2e4..." );
					}
				}
				else
				{
					bIsInstalled = true;
					if( CustomerApp.mbDebug )
					{ 
						Logger.i( TAG, "[checkInstallStatus]\ubcf5\uad6c \uc644\ub8cc\ud588\ub2e4...." );
					}
				}
			}
		
		} 
		catch( Exception e ) 
		{ 
            // The exception is swallowed, and bIsInstalled keeps false.
            e.printStackTrace();
		}
		
		return bIsInstalled;
	}
	

	
	/**
	 * Dispatches on the action: boot completed, new outgoing call, or anything else, which is
	 * handled by the live call state. In the last case the ringing check and the idle or offhook
	 * check are separate ifs, and each asks TelephonyManager again. One broadcast can therefore
	 * run the ringing stage and then the idle stage if the state changes in between.
	 */
	@Override
	public void onReceive( Context context, Intent intent )
	{		 
		if( CustomerApp.mbDebug )
		{
			Logger.i( TAG, "[onReceive] onReceive() ======== start ! ======== " );
		}	

		boolean bIsInstalled = false;
		
		// Every action, boot included, is dropped until the marker file says the install has
		// finished.
		bIsInstalled = checkInstallStatus( context );
		
		if( bIsInstalled )
		{
			mContext = context;
			
			// DbOpenHelper is taken as a shared instance for this context and backs every customer
			// lookup and call log insert below.
			mDbOpenHelper = DbOpenHelper.getInstance( mContext );
			
			TelephonyManager telephony = (TelephonyManager)context.getSystemService( Context.TELEPHONY_SERVICE ); 	
			// This snapshot only feeds the debug logs. The branches below read the call state
			// again.
			int nCallState = telephony.getCallState();
			
			if( CustomerApp.mbDebug )
			{
				Logger.i( TAG, "[onReceive] intent.getAction() = " + intent.getAction() );
			}
			
			if( nCallState == TelephonyManager.CALL_STATE_IDLE && CustomerApp.mbDebug )
			{
				Logger.i( TAG, "[onReceive] Callstate = TelephonyManager.CALL_STATE_IDLE(\ud3f0\uc774 \uc6b8\ub9ac\uac70\ub098 \ud1b5\ud654\uc911\uc774 \uc544\ub2cc \uc0c1\ud0dc)" );
			}
			
			if( nCallState == TelephonyManager.CALL_STATE_OFFHOOK && CustomerApp.mbDebug )
			{
				Logger.i( TAG, "[onReceive] Callstate = TelephonyManager.CALL_STATE_OFFHOOK(\ud1b5\ud654\uc911)" );
			}
			
			if( nCallState == TelephonyManager.CALL_STATE_RINGING && CustomerApp.mbDebug )
			{
				Logger.i( TAG, "[onReceive] Callstate = TelephonyManager.CALL_STATE_RINGING(\ubca8\uc774 \uc6b8\ub9ac\ub294 \uc911)" );
			}
				
			/************************************************************
			 * Boot completed: start the phone book observer service
			 ************************************************************/
			if( intent.getAction().equalsIgnoreCase( Intent.ACTION_BOOT_COMPLETED ) )
			{												
				if( CustomerApp.mbDebug )
				{
					Logger.i( TAG, "[onReceive] onReceive() start[ ACTION_BOOT_COMPLETED ]! ======== " );
				}
				
				// The observer service is started only when CustomerApp.isCompany is false.
				// Otherwise boot does nothing further here.
				if( !CustomerApp.isCompany )
				{
					if( CustomerApp.mbDebug )
					{
						Logger.i( TAG, "[onReceive]  call \ud3f0\ubd81\uc11c\ube44\uc2a4... DbObserverService.class " );
					}
					Intent localIntent1 = new Intent( mContext, DbObserverService.class ); 	        
					// FLAG_ACTIVITY_NEW_TASK has no effect on startService and only marks the
					// intent.
					localIntent1.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			        mContext.startService( localIntent1 );    		        
				}			
		        
				if( CustomerApp.mbDebug )
				{ 
					Logger.i( TAG, "[onReceive] onReceive() finish[ boot completed ]! ======== " );
				}
				
			}			
			/************************************************************
			 * Step 1. Outgoing call
			 ************************************************************/						
			else if( intent.getAction().equalsIgnoreCase( Intent.ACTION_NEW_OUTGOING_CALL ) )
			{
				// Clears the destroyed flag that the idle stage sets to true, so a new call starts
				// with it false.
				CommonPrefs.savePreference( mContext, "IS_DESTROYED", false );
				
				mCallLogData.in_out_number = intent.getStringExtra( Intent.EXTRA_PHONE_NUMBER );		
				// "2" is the call type for outgoing calls. The ringing stage uses "1", and a
				// blocked number is saved as "3". call_result records the stage: 2 outgoing, 1
				// ringing, 3 connected, 4 ended.
				mCallLogData.call_type = "2";
				mCallLogData.start_date = CommonUtil.getCurrentDateWithSec();
				mCallLogData.call_result = "2";
				// The company code from the database is stamped on every log row, in each of the
				// four stages.
				mCallLogData.company_code = mDbOpenHelper.getCompanyCode();
				
				if( CustomerApp.mbDebug )
				{
					Logger.i( TAG, "[onReceive] [OutCall Phone] Outcomming number : " + mCallLogData.in_out_number+ " start! ======== " );
				}
				
				String strCountryNumber = null;
				
				// First lookup with the number exactly as dialled.
				CustomerData cData = mDbOpenHelper.getCustomerByMobileNumberNew( mCallLogData.in_out_number );
				
				if( cData != null )
				{
					if( CustomerApp.mbDebug )
					{
						Logger.i( TAG, "[onReceive] [OutCall Phone] Outcomming number : " + mCallLogData.in_out_number+ " insertCallLog()" );
					}
					
					mCallLogData.pb_id = Long.parseLong( cData.pb_id );
					// Only a direct match writes a row at this stage. A match on the rebuilt
					// country number sets pb_id but writes no row here.
					mDbOpenHelper.insertCallLog( mCallLogData );
				}
				else
				{
					boolean bFindNumber = false;
					String defaultCountry = null;
					
					TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService( Context.TELEPHONY_SERVICE );
					
					// The network country ISO, upper-cased, is the default region for numbers
					// dialled without an international prefix.
					defaultCountry = mTelephonyManager.getNetworkCountryIso().toUpperCase();
					
					// retry the lookup with country code + national number
					try 
					{
						Phonenumber.PhoneNumber number = mphoneUtil.parseAndKeepRawInput( mCallLogData.in_out_number, defaultCountry );
						
						if( mphoneUtil.isValidNumber( number ) )
						{
								int nCountry_Code = number.getCountryCode();
								long nNational_Number = number.getNationalNumber();
								
								if( CustomerApp.mbDebug )
								{
									Logger.i( TAG, "[onReceive][OutCall Phone]  nCountry_Code=  " + nCountry_Code + " nNational_Number=" + nNational_Number );
								}
								
								// Joins the country code and the national number with no "+" and
								// no separator. For example, country code 49 and national number
								// 301234 give "49301234". Because the national number is a long,
								// any leading zero of the national form is dropped.
								strCountryNumber = String.valueOf(nCountry_Code) + String.valueOf(nNational_Number);
								
								if( CustomerApp.mbDebug )
								{
									Logger.i( TAG, "[onReceive][OutCall Phone]  strCountryNumber= " + strCountryNumber );
								}
								
								cData = mDbOpenHelper.getCustomerByMobileNumberNew( strCountryNumber );
								
								if( cData != null )
								{
									mCallLogData.pb_id = Long.parseLong( cData.pb_id ); 
									bFindNumber = true;
								}	
						}
					}
					catch( NumberParseException e ) 
					{
						if( CustomerApp.mbDebug )
						{
							Logger.i( TAG, "[onReceive][OutCall Phone]  error !!! = " + e.toString() );
						}
						
						// If the number cannot be parsed, only the number is saved and the type
						// and start date keep their older values. Later stages read those stored
						// values.
						CommonPrefs.saveCallNumber( mContext, mCallLogData.in_out_number );
						return;
					}
					
					if( !bFindNumber )
					{
						// A number found in neither form is still saved, so the connected and idle
						// stages can log it. No popup is shown for it.
						CommonPrefs.saveCallNumber( mContext, mCallLogData.in_out_number );
						CommonPrefs.saveCallType( mContext, mCallLogData.call_type );
						CommonPrefs.saveCallStartDATE( mContext, mCallLogData.start_date );
						return;
					}
				}		
				
				CommonPrefs.saveCallNumber( mContext, mCallLogData.in_out_number );
				CommonPrefs.saveCallType( mContext, mCallLogData.call_type );
				CommonPrefs.saveCallStartDATE( mContext, mCallLogData.start_date );
				
				// The final copy lets the runnable read the rebuilt country number. It stays null
				// when the raw lookup matched.
				final String strCNumber = strCountryNumber;
				
				// The outgoing popup appears only when this setting is "Y"; otherwise the number
				// is just saved and logged.
				if( CommonPrefs.getSettingSec1Set3( mContext ).equalsIgnoreCase( "Y" ) )
				{
					if( CustomerApp.mbDebug )
					{
						Logger.i( TAG, "[onReceive] [OutCall Phone] Outcomming number : " + mCallLogData.in_out_number
								+ " startActivity( CallBlockActivity )" );
					}
					
					// CallBlockActivity is posted one second after the outgoing-call broadcast
					// instead of being started at once.
					runActivity.postDelayed( new Runnable()
					{
						@Override
						public void run()
						{
							Intent localIntent = new Intent( mContext, CallBlockActivity.class );
							// These extras read mCallLogData when the runnable fires. A stage that
							// runs within that second can have changed the number or pb_id by
							// then.
							localIntent.putExtra( "incoming_call_number", mCallLogData.in_out_number );
							localIntent.putExtra( "pb_id", mCallLogData.pb_id );
							localIntent.putExtra( "CallType", "OUTGOING_CALL" );
							
							if( strCNumber != null )
							{
								localIntent.putExtra( "CountryNumber", strCNumber );
							}
							
							localIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP );
							
							// Both flags are cleared before the screen opens. The connected stage
							// starts recording only if the recording flag is true again when it
							// runs.
							CommonPrefs.SaveCallRecordFlag( mContext, false );
							CommonPrefs.SaveMemoPopUp( mContext, false );
							
							mContext.startActivity( localIntent );
						}
					}, 1000L );
				}
				
				if( CustomerApp.mbDebug )
				{
					Logger.i( TAG, "[onReceive] [OutCall Phone] Outcomming number : " + mCallLogData.in_out_number
							+ " finish! ======== " );
				}
			}
			else
			{
				/************************************************************
				 * Step 2. Incoming call ringing
				 ************************************************************/		
				if( telephony.getCallState() == TelephonyManager.CALL_STATE_RINGING )
				{
					// a call is already in progress: ignore the second ringing
					mbIsTalk = CommonPrefs.loadPreference( mContext, "IS_TALK" );
					
					if( CustomerApp.mbDebug )
					{
						Logger.i( TAG, "[onReceive] [Calling Ringing] mbIsTalk = " + mbIsTalk );
					}
					
					if( mbIsTalk )
					{
						if( CustomerApp.mbDebug )
						{
							Logger.i( TAG, "[onReceive] [Calling Ringing] Incomming number : " + mCallLogData.in_out_number
									+ " finish(mbIsTalk==1)! ====================== " );
						}
						return;
					}
					
					/************************************************************
					 * Save Incoming Call Data..
					 *  
					 ************************************************************/						
					CommonPrefs.savePreference( mContext, "IS_DESTROYED", false );
					
					
					// Announces a new ringing call with the com.prilarex.action.GOODBYE action to
					// any registered receiver.
					Intent intentGoodBye = new Intent( "com.prilarex.action.GOODBYE" );
					
					
					mContext.sendBroadcast( intentGoodBye );
					// The incoming number comes from the phone-state extra. It can be null or
					// empty when caller ID is hidden.
					mCallLogData.in_out_number = intent.getExtras().getString( TelephonyManager.EXTRA_INCOMING_NUMBER );
					
					// addeed for test 
					if( mnCallTest != 0)
					{
						// Replaces the broadcast's number with a fixed one whenever mnCallTest is
						// nonzero.
						mCallLogData.in_out_number = "07012345678";
					}
					
					
					// Null and empty numbers are both stored as "0", the value the idle stage
					// checks for.
					if( mCallLogData.in_out_number == null )
					{
						mCallLogData.in_out_number = "0";
					}
					else if( mCallLogData.in_out_number.isEmpty() )
					{
						mCallLogData.in_out_number = "0";
					}
					
					if( CustomerApp.mbDebug )
					{
						Logger.i( TAG, "[onReceive] [Ringing PhoneCall] Incomming number : " + mCallLogData.in_out_number+" start! ======== " );
					}
					
					// Removing the extra makes a later read of it on this same intent, such as the
					// idle stage below, get null. That read then falls back to the number saved in
					// CommonPrefs.
					intent.removeExtra( TelephonyManager.EXTRA_INCOMING_NUMBER );
					
					CustomerData cData = mDbOpenHelper.getCustomerByMobileNumberNew( mCallLogData.in_out_number );
					
					String strCountryNumber = null;
					
					if( cData != null )
					{
						mCallLogData.pb_id = Long.parseLong( cData.pb_id );
					}
					else 
					{
						// pb_id is reset to 0 because the reused record may still hold the
						// previous call's customer.
						mCallLogData.pb_id = 0;
						String defaultCountry = null;
						
						TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService( Context.TELEPHONY_SERVICE );
						
						defaultCountry = mTelephonyManager.getNetworkCountryIso().toUpperCase();
						
						try
						{
							Phonenumber.PhoneNumber number = mphoneUtil.parseAndKeepRawInput( mCallLogData.in_out_number, defaultCountry );
							
							if (mphoneUtil.isValidNumber(number)) 
							{
									int nCountry_Code = number.getCountryCode();
									long nNational_Number = number.getNationalNumber();
									
									if( CustomerApp.mbDebug )
									{
										Logger.i( TAG, "[onReceive][Calling Ringing]  nCountry_Code=  " + nCountry_Code + " nNational_Number=" + nNational_Number );
									}
									
									// Builds the same country-code form as the outgoing stage. It
									// is reused below for the block-list check and is passed to
									// the popup.
									strCountryNumber = String.valueOf(nCountry_Code) + String.valueOf(nNational_Number);
									
									if( CustomerApp.mbDebug )
									{
										Logger.i( TAG, "[onReceive][Calling Ringing]  strCountryNumber= " + strCountryNumber );
									}
									
									cData = mDbOpenHelper.getCustomerByMobileNumberNew( strCountryNumber );
									
									if( cData != null )
									{
										mCallLogData.pb_id = Long.parseLong( cData.pb_id );
									}
							}
						}
						
						catch (NumberParseException e) 
						{
							if( CustomerApp.mbDebug )
							{
								Logger.i( TAG, "[onReceive][Calling Ringing]  error !!! = " + e.toString() );
							}
							
							CommonPrefs.saveCallNumber( mContext, mCallLogData.in_out_number );
							return;
						}
					}
					
					// The ringing time is stored as the start date. If the call is answered, the
					// connected stage overwrites it, so the idle stage measures talk time. For an
					// unanswered call it measures from the first ring.
					mCallLogData.start_date = CommonUtil.getCurrentDateWithSec();
					mCallLogData.call_type = "1";
					mCallLogData.call_result = "1";
					mCallLogData.company_code = mDbOpenHelper.getCompanyCode();
					
					// A ringing row is written for every incoming number, matched or not, before
					// the block check. A blocked call still leaves this row.
					mDbOpenHelper.insertCallLog( mCallLogData );
					
					CommonPrefs.saveCallNumber( mContext, mCallLogData.in_out_number );
					CommonPrefs.saveCallType( mContext, mCallLogData.call_type );
					CommonPrefs.saveCallStartDATE( mContext, mCallLogData.start_date );
					
					int nBlocked = 0;
					
					// Entries of type "b" in the Customer2 table form the block list. The raw
					// number is checked first, then the country form.
					Customer2Data cData2 = mDbOpenHelper.getCustomer2ByMobileNumberNew( mCallLogData.in_out_number, "b" );
					
					if( cData2 != null )
					{
						nBlocked = 1;
						// Saving type "3" makes the idle stage log a blocked call with end date
						// equal to start date, which gives a duration of 0.
						CommonPrefs.saveCallType( mContext, "3" );
					}
					else if( strCountryNumber != null )
					{
						cData2 = mDbOpenHelper.getCustomer2ByMobileNumberNew( strCountryNumber, "b" );
						
						if( cData2 != null )
						{
							nBlocked = 1;
							CommonPrefs.saveCallType( mContext, "3" );
						}
					}
					
					String sUnknownNumber;
					String strCNumber;
					
					if( cData == null || nBlocked == 1 )
					{
						if( nBlocked == 1 )
							/* blocked number: end the call through the hidden ITelephony interface */
						{
							try
							{
								// getITelephony is looked up by reflection on the runtime
								// TelephonyManager class, and the ITelephony it returns has
								// endCall.
								Method m = Class.forName( telephony.getClass().getName() ).getDeclaredMethod( "getITelephony" );
								m.setAccessible( true );
								ITelephony telephonyService = (ITelephony) m.invoke( telephony );
								
								telephonyService.endCall();
								
								if( CustomerApp.mbDebug )
								{
									Logger.i( TAG, "[onReceive] [Ringing PhoneCall] spam number = " + mCallLogData.in_out_number );
								}
								// Both the success and the failure paths return. No popup is shown
								// for a blocked number, and IS_TALK is left as it was.
								return;
							}
							catch( Exception e )
							{
								if( CustomerApp.mbDebug )
								{
									Logger.i( TAG, "getTeleService() Exception" );
								}

								e.printStackTrace();
								
								return;
							}
							
						}
						else
						{
							// "yes" here and "no" below go to the popup as UnknowNumber. "yes"
							// means neither lookup found a customer.
							sUnknownNumber = "yes";
						}
						
						strCNumber = strCountryNumber;
					}
					else
					{
						sUnknownNumber = "no";
						strCNumber = strCountryNumber;
					}
					
					if( CustomerApp.mbDebug )
					{
						Logger.i( TAG, "[onReceive] [Ringing PhoneCall] settings.getSettingView = " + CommonPrefs.getSettingView( mContext ) );
					}
					
					// The ringing popup appears only when this setting is "Y". The call log and
					// the saved preferences are written either way.
					if( CommonPrefs.getSettingView( mContext ).equalsIgnoreCase( "Y" ) )
					{
						final String unknownNumber = sUnknownNumber;
						// The 100 ms delay is much shorter than the one-second delays used by the
						// other popups.
						runActivity.postDelayed( new Runnable()
						{

							@Override
							public void run()
							{
								if( CustomerApp.mbDebug )
								{
									Logger.i( TAG, "[onReceive] [Ringing PhoneCall] call CallBlockActivity mCallLogData.in_out_number = "
											+ mCallLogData.in_out_number );
								}
								
								Intent localIntent = new Intent( mContext, CallBlockActivity.class );
								localIntent.putExtra( "incoming_call_number", mCallLogData.in_out_number );
								localIntent.putExtra( "pb_id", mCallLogData.pb_id );
								localIntent.putExtra( "CallType", "INGOING_CALL" );
								
								// The extra key is spelled UnknowNumber, so any reader must use
								// that exact key.
								localIntent.putExtra( "UnknowNumber", unknownNumber );
								
								if( strCNumber != null )
								{
									localIntent.putExtra( "CountryNumber", strCNumber );
								}
								
								localIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP );
								
								CommonPrefs.SaveCallRecordFlag( mContext, false );
								CommonPrefs.SaveMemoPopUp( mContext, false );
								
								mContext.startActivity( localIntent );
							}
						}, 100l );
					}
					
					if( CustomerApp.mbDebug )
					{
						Logger.i( TAG, "[onReceive] [Ringing PhoneCall] mCallLogData.in_out_number : " + mCallLogData.in_out_number + " finish" );
					}
				}
				/************************************************************
				 * Step 3. Call ended
				 ************************************************************/	
				
				if( telephony.getCallState() == TelephonyManager.CALL_STATE_IDLE )
				{
					// Becomes 1 when no customer matches in either form. It selects the branch
					// that computes nIsTalk.
					int nIsUnknown = 0;
					
					// RecordService is stopped on every idle broadcast, whether or not recording
					// was on. The boolean result is only logged.
					Boolean stopped = context.stopService(new Intent(context, RecordService.class));
					
					if( CustomerApp.mbDebug )
					{
						Logger.i( TAG, "[onReceive] [Calling Disconected] stopService for RecordService returned " + stopped );
					}
					
					// The recording flag is true only if recording was requested for this call.
					// The ringing and outgoing popups set it to false when they open.
					if( CommonPrefs.GetCallRecordFlag( mContext ) )
					{
	    				mRecStartTime = CommonPrefs.getRecStartTime( mContext );
	    				
	    				if( CustomerApp.mbDebug )
	    				{
	    					Logger.i( TAG, "[onReceive] [Calling Disconected] recStartTime = " + mRecStartTime );
	    				}
	    				
	    				// The finish time is taken when this idle broadcast is handled, not when
	    				// the recorder actually stopped.
	    				mRecFinishTime = System.currentTimeMillis();
	    				
	    				if( CustomerApp.mbDebug )
	    				{
	    					Logger.i( TAG, "[onReceive] [Calling Disconected] recFinishTime = " + mRecFinishTime );
	    				}
	    				
	    				CommonPrefs.saveRecFinishTime( mContext, mRecFinishTime );
	    				
	    				// The path goes into the shared static field that the javadoc above
	    				// describes, and the popups copy it when they are posted.
	    				mstrCallRecordPath = CommonPrefs.getCallRecordPath( mContext );
	    				
	    				if( CustomerApp.mbDebug )
	    				{
	    					Logger.i( TAG, "[onReceive] [Calling Disconected] CallReordPath = " + mstrCallRecordPath );
	    				}
	    				
	    				// The flag is cleared here, so a later idle broadcast without a new
	    				// recording skips this block.
	    				CommonPrefs.SaveCallRecordFlag( mContext, false );
	    				
	    				// A path that does not exist is kept as it is. Only a zero-length file is
	    				// deleted and its path dropped.
	    				File f = new File( mstrCallRecordPath );
	    				
	    				// an empty recording file means the recording failed
	    				if( !f.exists() )
	    				{
	    				}
	    				else if( f.length() == 0 )
	    				{
	    					String msg = mContext.getString( R.string.rec_msg_err_callrecording );
	    					Toast.makeText( mContext, msg, Toast.LENGTH_LONG ).show();
	    					f.delete();
	    					
	    					mstrCallRecordPath = null;
	    				}
					}
					else
					{
						// Without recording, the popups get a null call_record_path.
						mstrCallRecordPath = null;
					}
					
					// The alarm check runs for every ended call, hidden numbers included.
					CheckAlarm();
							
					String incomoing_Number = intent.getExtras().getString( TelephonyManager.EXTRA_INCOMING_NUMBER );
					
					// addeed for test 
					if( mnCallTest != 0)
					{
						incomoing_Number = "07012345678";
					}
					
					// The broadcast's own number is preferred. Otherwise the number saved by the
					// ringing or outgoing stage is used.
					if( !StringUtil.isNull( incomoing_Number ) )
					{
						mCallLogData.in_out_number = incomoing_Number;
					}
					else
					{
						mCallLogData.in_out_number = CommonPrefs.getCallNumber( mContext );
					}
					
					// "0" is the value stored for a hidden caller ID. Such calls skip logging and
					// popups.
					if( !mCallLogData.in_out_number.equalsIgnoreCase( "0" ) )
					{						
						if( CustomerApp.mbDebug )
						{
							Logger.i( TAG, "[onReceive] [Calling Disconected] Incomming number : " + mCallLogData.in_out_number
									+ " start! " );
						}
							
						// The start date is the one last saved: the connection time if the call
						// was answered, otherwise the ringing or dialling time.
						mCallLogData.start_date = CommonPrefs.getCallStartDATE( mContext );
						mCallLogData.call_type = CommonPrefs.getCallType( mContext );
						mCallLogData.call_result = "4";
						
						if( mCallLogData.call_type.equalsIgnoreCase( "3" ) )
						{
							// A blocked call gets an end date equal to its start date, so both
							// duration helpers return 0.
							mCallLogData.end_date = mCallLogData.start_date;
						}
						else
						{
							mCallLogData.end_date = CommonUtil.getCurrentDateWithSec();
						}
						// call_date holds the call length in whole minutes as a string, not a
						// date.
						mCallLogData.call_date = String.valueOf( getCallTimeToMin( mCallLogData.start_date , mCallLogData.end_date ) );
						mCallLogData.company_code = mDbOpenHelper.getCompanyCode();
						
						if( CustomerApp.mbDebug )
						{
							Logger.i( TAG, "[onReceive] [Calling Disconected] mCallLogData.call_date : " + mCallLogData.call_date );
						}
						
						CustomerData cData = mDbOpenHelper.getCustomerByMobileNumberNew( mCallLogData.in_out_number );
						
						String strCountryNumber = null;						
						
						if( cData != null )
						{
							mCallLogData.pb_id = Long.parseLong( cData.pb_id );
						}
						else
						{
							String defaultCountry = null;
							
							// pb_id is reset to 0 because the reused record may still hold the
							// previous call's customer.
							mCallLogData.pb_id = 0;
							
							TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService( Context.TELEPHONY_SERVICE );
							
							defaultCountry = mTelephonyManager.getNetworkCountryIso().toUpperCase();
							
							try
							{
								Phonenumber.PhoneNumber number = mphoneUtil.parseAndKeepRawInput( mCallLogData.in_out_number, defaultCountry );
								
								if( mphoneUtil.isValidNumber( number ) )
								{
										int nCountry_Code = number.getCountryCode();
										long nNational_Number = number.getNationalNumber();
										
										if( CustomerApp.mbDebug )
										{
											Logger.i( TAG, "[onReceive][Calling Disconected]  nCountry_Code=  " + nCountry_Code + " nNational_Number=" + nNational_Number );
										}
										
										strCountryNumber = String.valueOf( nCountry_Code ) + String.valueOf( nNational_Number );
										
										if( CustomerApp.mbDebug )
										{
											Logger.i( TAG, "[onReceive][Calling Disconected]  strCountryNumber= " + strCountryNumber );
										}
										
										cData = mDbOpenHelper.getCustomerByMobileNumberNew( strCountryNumber );
										
										if( cData != null )
										{
											mCallLogData.pb_id = Long.parseLong( cData.pb_id );
										}
									}
							}
							
							catch( NumberParseException e ) 
							{
								if( CustomerApp.mbDebug )
								{
									Logger.i( TAG, "[onReceive][Calling Ringing]  error !!! = " + e.toString() );
								}

								if( mCallLogData.in_out_number.equalsIgnoreCase( "0" ) )
								{							 
								}
								else
								{
									// A number that fails to parse gets no end-of-call row and no
									// popup. The talking flag is still cleared before returning,
									// because this return skips the final reset below.
									CommonPrefs.savePreference( mContext, "IS_TALK", false );
									return;
								}
							}
						}
						
						// The end-of-call row is written for both matched and unmatched numbers,
						// with pb_id 0 when nothing matched.
						mDbOpenHelper.insertCallLog( mCallLogData );
						
						// Seconds between the same start and end dates, sent to the popups as the
						// "duration" extra.
						String strCallDateSec = String.valueOf( getCallTimeToSec( mCallLogData.start_date , mCallLogData.end_date ) );
						
						if( CustomerApp.mbDebug )
						{
							Logger.i( TAG, "[onReceive] [Calling Disconected] strCallDateSec : " + strCallDateSec );
							
						}
						
						String strUserType;
						
						// "n" marks a caller found in the customer table in either form; "e" marks
						// one found in neither.
						if( cData != null )
						{
							strUserType = "n";
						}
						else
						{
							nIsUnknown = 1;
							strUserType = "e";
						}
						
						if( CustomerApp.mbDebug )
						{
							Logger.i( TAG, "[onReceive] [Calling Disconected] mCallLogData = " + mCallLogData.toString() );
							Logger.i( TAG, "[onReceive] [Calling Disconected] CommonPrefs.getSettingPopup(mContext) : " 
									+ CommonPrefs.getSettingPopup( mContext ) + ", mDbOpenHelper.hasCustomerFieldNew(mIncomingNumber) : " 
									+ mDbOpenHelper.hasCustomerFieldNew( mCallLogData.in_out_number ) );
						}
						
						// Announces the end of the call with the com.prilarex.action.DESTROY
						// action and marks IS_DESTROYED, the flag the outgoing and ringing stages
						// clear.
						Intent intentDestroy = new Intent( "com.prilarex.action.DESTROY" );
						mContext.sendBroadcast( intentDestroy );								

						CommonPrefs.savePreference( mContext, "IS_DESTROYED", true );
						
						// The flag is true only if the connected stage ran for this call, so it
						// separates answered calls from missed ones.
						mbIsTalk = CommonPrefs.loadPreference( mContext, "IS_TALK" );
						
						if( CustomerApp.mbDebug )
						{
							Logger.i( TAG, "[onReceive] [Calling Disconected] mbIsTalk = " + mbIsTalk + "  CommonPrefs.getSettingEdit( mContext ) = "
									+ CommonPrefs.getSettingEdit( mContext ) );
						}
						
						// nIsTalk becomes 0 for a number on the block list, 2 for an unanswered
						// call not on it, and 1 for an answered call.
						int nIsTalk = 0;
						
						// Unanswered call from a known customer. The block list is checked with
						// the raw number, then with the country form.
						if( !mbIsTalk && nIsUnknown == 0 )
						{
							if( mDbOpenHelper.getCustomer2ByMobileNumberNew( mCallLogData.in_out_number, "b" ) != null )
							{
								if( CustomerApp.mbDebug )
								{
									Logger.i( TAG, "[onReceive] [Calling Disconected] number=" + mCallLogData.in_out_number + " \uc5f0\ub77d\ucc98\uc874\uc7ac + \ucc28\ub2e8 " );
								}
								
								nIsTalk = 0;
							}
							else
							{
								if( CustomerApp.mbDebug )
								{
									Logger.i( TAG, "[onReceive] [Calling Disconected] number=" + mCallLogData.in_out_number + " \uc5f0\ub77d\ucc98\uc874\uc7ac + \ubd80\uc7ac\uc911 " );
								}
								
								if( strCountryNumber != null )
								{
									if( mDbOpenHelper.getCustomer2ByMobileNumberNew( strCountryNumber, "b" ) != null )
									{
										nIsTalk = 0;
									}
									else
									{									
										nIsTalk = 2;
									}
								}
								else
								{
									nIsTalk = 2;
								}
							}
						}
						else if( !mbIsTalk && nIsUnknown == 1 )
						{
							// Unanswered call from an unknown number. Besides nIsTalk, this branch
							// also resets mnIsKnownCall to 0 when the number is not blocked.
							if( mDbOpenHelper.getCustomer2ByMobileNumberNew( mCallLogData.in_out_number, "b" ) != null )
							{
								if( CustomerApp.mbDebug )
								{
									Logger.i( TAG, "[onReceive] [Calling Disconected] number=" + mCallLogData.in_out_number + " \uc5f0\ub77d\ucc98NO + \ucc28\ub2e8 " );
								}
								
								nIsTalk = 0;
							}
							else
							{
								if( CustomerApp.mbDebug )
								{
									Logger.i( TAG, "[onReceive] [Calling Disconected] number=" + mCallLogData.in_out_number + " \uc5f0\ub77d\ucc98NO + \ubd80\uc7ac\uc911  " );
								}
								
								if( strCountryNumber != null )
								{
									if( mDbOpenHelper.getCustomer2ByMobileNumberNew( strCountryNumber, "b" ) != null ) 
									{
										nIsTalk = 0;
									}
									else
									{									
										
										nIsTalk = 2;
										mnIsKnownCall = 0;
									}
								}
								else
								{								
									nIsTalk = 2;
									mnIsKnownCall = 0;
								}
							}
						}
						else
						{
							// Answered call. A "u" entry with a negative pb_id leaves
							// mnIsKnownCall at 0, and a non-negative pb_id sets it to 1. With no
							// entry in either form, mnIsKnownCall keeps its previous value.
							mdata = mDbOpenHelper.getCustomer2ByMobileNumberNew( mCallLogData.in_out_number, "u" );
							
							if( mdata != null )
							{
								if( Long.parseLong( mdata.pb_id ) < 0 )
								{
									if( CustomerApp.mbDebug )
									{
										Logger.i( TAG, "[onReceive] [Calling Disconected] number=" + mCallLogData.in_out_number + " \uc5f0\ub77d\ucc98NO +  \uc2a4\ud338\uc758\uc2ec " );
									}
									
									mnIsKnownCall = 0;
								}
								else
								{
									if( CustomerApp.mbDebug )
									{
										Logger.i( TAG, "[onReceive] [Calling Disconected] number=" + mCallLogData.in_out_number + " \uc5f0\ub77d\ucc98\uc874\uc7ac + \uc2a4\ud338\uc758\uc2ec " );
									}
										
									mnIsKnownCall = 1;
								}
							}
							else if( strCountryNumber != null )
							{
								mdata = mDbOpenHelper.getCustomer2ByMobileNumberNew( strCountryNumber, "u" );
								
								if( mdata != null )
								{
									if( Long.parseLong( mdata.pb_id ) < 0 )
									{
										if( CustomerApp.mbDebug )
										{
											Logger.i( TAG, "[onReceive] [Calling Disconected] number=" + mCallLogData.in_out_number + " \uc5f0\ub77d\ucc98NO-2 +  \uc2a4\ud338\uc758\uc2ec-2 " );
										}
										
										mnIsKnownCall = 0;
									}
									else
									{
										if( CustomerApp.mbDebug )
										{
											Logger.i( TAG, "[onReceive] [Calling Disconected] number=" + mCallLogData.in_out_number + " \uc5f0\ub77d\ucc98\uc874\uc7ac-2 + \uc2a4\ud338\uc758\uc2ec-2 " );
										}
											
										mnIsKnownCall = 1;
									}
								}
							}
							
							nIsTalk = 1;
						}
						
						// nDontBotherMe is 0 when the edit setting is "Y" and the caller is known,
						// or when the not-registered setting is "Y" and no customer record
						// matched. Otherwise it is 1. For example, with edit "Y", not-registered
						// "N" and an unknown caller whose mnIsKnownCall is 0, both tests fail and
						// the result is 1.
						int nDontBotherMe;
						
						if( CommonPrefs.getSettingEdit( mContext ).equalsIgnoreCase( "Y" ) && ( cData != null || mnIsKnownCall == 1 ) )
						{
							nDontBotherMe = 0;
						}
						else if( CommonPrefs.getSettingNotReg(mContext).equalsIgnoreCase( "Y" ) && cData == null )
						{
							nDontBotherMe = 0;
						}
						else
						{
							if( CustomerApp.mbDebug )
							{
								Logger.i( TAG, "[onReceive] [Calling Disconected] \ud1b5\ud654\uc885\ub8cc\ud6c4 \uc544\ubb34\ucc3d\ub3c4 \ub728\uc9c0 \uc54a\uae38 \uc6d0\ud55c\ub2e4 " );
							}
							
							nDontBotherMe = 1;
						}
						
						if( CustomerApp.mbDebug )
						{
							Logger.i( TAG, "[onReceive] [Calling Disconected] mnIsKnownCall=" + mnIsKnownCall + " nDontBotherMe=" + nDontBotherMe );
						}
						
						// The edit popup needs a known caller, either a customer record or
						// mnIsKnownCall 1. For such a caller it opens whenever nDontBotherMe is 1,
						// even with the edit setting off. In the example above the caller is
						// unknown, so the else branch runs instead.
						if( ( CommonPrefs.getSettingEdit( mContext ).equalsIgnoreCase( "Y" ) || nDontBotherMe == 1 ) && ( cData != null || mnIsKnownCall == 1 ) )
						{			
							if( CustomerApp.mbDebug )
							{
								Logger.i( TAG, "[onReceive] [Calling Disconected] runEDit!!!!!!!!!!!!!!!!!!!!" );
							}
							
							// Values computed in this stage are copied into finals, so the popup
							// posted one second later gets them even if the fields change
							// meanwhile.
							final String userType = strUserType;
							final CustomerData cData2 = cData;
							final String strCallRecordPath2 = mstrCallRecordPath;
							final int nIsTalk2 = nIsTalk;
							final String strCallDateSec2 = strCallDateSec;
							final int dontBotherMe = nDontBotherMe; 
							
							runActivity.postDelayed( new Runnable() 
							{
								public void run() 
								{
									if( CustomerApp.mbDebug )
									{
										Logger.i( TAG, "[onReceive] [Calling Disconected] runEdit.  mCallLogData.in_out_number = " + mCallLogData.in_out_number );									
									}
									
									CustomerData data = cData2;
									
									Intent customerIntent = new Intent();
									
									// When mnIsKnownCall is 0 the outer test required a customer
									// record, so data is not null here. The else branch runs only
									// for a caller known through the "u" entry, and it takes the
									// name from mdata.
									if( mnIsKnownCall == 0 || data != null )
									{
										customerIntent.putExtra( "_id", data._id );
										customerIntent.putExtra( "temp_id", data.temp_id );
										customerIntent.putExtra( "pb_id", Long.parseLong( data.pb_id ) );
										customerIntent.putExtra( "customer_name", data.name );
										
										if( CustomerApp.mbDebug )
										{
											Logger.i( TAG, "[onReceive] [Calling Disconected] \uc2a4\ud338 \uc5f0\ub77d\ucc98\uc5d0 \ub4f1\ub85d\ub418\uc9c0 \uc54a\uc740 \uacbd\uc6b0... pb_id=" + data.pb_id );									
										}
										
										customerIntent.putExtra( "company_name", data.company_name );
										customerIntent.putExtra( "company_code", data.company_code );
									}
									else
									{
										customerIntent.putExtra( "pb_id", 0L );
										
										customerIntent.putExtra( "customer_name", mdata.name ); 
										
										if( CustomerApp.mbDebug )
										{
											Logger.i( TAG, "[onReceive] [Calling Disconected] \uc2a4\ud338 \uc5f0\ub77d\ucc98\uc5d0 \ub4f1\ub85d\ub418\uc5b4 \uc788\ub294 \uacbd\uc6b0..... pb_id=0" );								
										}
									}
																	
									customerIntent.putExtra( "call_number", mCallLogData.in_out_number );
									// These two fields are read when the runnable runs, not copied
									// when it is posted.
									customerIntent.putExtra( "recStartTime", mRecStartTime );
									customerIntent.putExtra( "recFinishTime", mRecFinishTime );
									customerIntent.putExtra( "call_record_path", strCallRecordPath2 );
									customerIntent.putExtra( "calltype", mCallLogData.call_type );
									customerIntent.putExtra( "usertype", userType );
									customerIntent.putExtra( "istalk", nIsTalk2 );
									customerIntent.putExtra( "call_date", mCallLogData.start_date );
									customerIntent.putExtra( "call_type", mCallLogData.call_type );
									// call_result is sent as a long 0, unlike the string codes
									// stored in the log.
									customerIntent.putExtra( "call_result", 0L );
									customerIntent.putExtra( "duration", strCallDateSec2 );
									customerIntent.putExtra( "dontbotherme", dontBotherMe );
									
									if( CustomerApp.mbDebug )
									{
										Logger.i( TAG, "[onReceive] [Calling Disconected]\uba54\ubaa8 \uc800\uc7a5 : mCallLogData.call_type = " + mCallLogData.call_type );									
									}
									
									// SINGLE_TOP reuses a RegisterCounselingInfoActivity already
									// on top instead of opening a second one. NEW_TASK is needed
									// because the start comes from a receiver's context.
									customerIntent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
									customerIntent.setClass( mContext, RegisterCounselingInfoActivity.class );	
									CommonPrefs.SaveMemoPopUp( mContext, false );
									mContext.startActivity( customerIntent );
								}
							}, 1000L );
						}
						else
						{
							// This path serves callers that are not known. A customer record that
							// reaches here only writes the debug log.
							if( CommonPrefs.getSettingNotReg( mContext ).equalsIgnoreCase( "Y" ) || nDontBotherMe == 1 )
							{					
								if( cData != null )
								{
									if( CustomerApp.mbDebug )
									{
										Logger.i( TAG, "[onReceive] [Calling Disconected] \uc774 \ub728\uc9c0 \uc54a\uc744 \uacbd\uc6b0 \ud1b5\ud654\uc815\ubcf4\ub97c db\uc5d0 \uae30\ub85d\ud55c\ub2e4" );
									}
								}
								else
								{	
									if( CustomerApp.mbDebug )
									{
										Logger.i( TAG, "[onReceive] [Calling Disconected] \ubbf8\ub4f1\ub85d \uace0\uac1d \ub4f1\ub85d \ud31d\uc5c5" );
									}
									
									// For an unknown caller the raw number serves as both the
									// customer name and the mobile number on the registration
									// screen.
									final String mIncomingNumber = mCallLogData.in_out_number; 
									final int dontBotherMe = nDontBotherMe; 
									
									// The popup is posted only for a non-empty number.
									if( !StringUtil.isNull( mIncomingNumber) )
									{														
										final String userType = strUserType;
										final String strCallDateSec2 = strCallDateSec;
										final int nIsTalk2 = nIsTalk;
										final String strCallRecordPath2 = mstrCallRecordPath;
										
										runActivity.postDelayed( new Runnable() 
										{
											public void run() 
											{
											
												Intent customerIntent = new Intent();
												customerIntent.putExtra( "customer_id", 0 );
												customerIntent.putExtra( "customer_name", mIncomingNumber );
												customerIntent.putExtra( "user_mibile_number", mIncomingNumber );
												customerIntent.putExtra( "call_number", mCallLogData.in_out_number );
												customerIntent.putExtra( "recStartTime", mRecStartTime );
												customerIntent.putExtra( "recFinishTime", mRecFinishTime );
												customerIntent.putExtra( "call_record_path", strCallRecordPath2 );
												customerIntent.putExtra( "calltype", mCallLogData.call_type );
												customerIntent.putExtra( "incoming_call_number", mCallLogData.in_out_number );
												customerIntent.putExtra( "usertype", userType );
												
												customerIntent.putExtra( "istalk", nIsTalk2 );
												
												customerIntent.putExtra( "call_date", mCallLogData.start_date );
												customerIntent.putExtra( "call_type", mCallLogData.call_type );
												customerIntent.putExtra( "call_result", 0L );
												
												customerIntent.putExtra( "duration", strCallDateSec2 );
											
												customerIntent.putExtra( "dontbotherme", dontBotherMe );
												
												customerIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP );
												
												customerIntent.setClass( mContext, RegisterCounselingInfoActivity.class );											
												CommonPrefs.SaveMemoPopUp( mContext, false );
												
												mContext.startActivity( customerIntent );	
											}
										}, 1000L );
									}
								} 
							}
							else
							{
								if( CustomerApp.mbDebug )
								{
									Logger.i( TAG, "[onReceive] [Calling Disconected] \uc774 \ub728\uc9c0 \uc54a\uc744 \uacbd\uc6b0 \ud1b5\ud654\uc815\ubcf4\ub97c db\uc5d0 \uae30\ub85d\ud55c\ub2e4" );								
								}
							}
						}
						
						if( CustomerApp.mbDebug )
						{
							Logger.i( TAG, "[onReceive] [Calling Disconected] Incomming number : " + mCallLogData.in_out_number
									+ " finish! =============== " );
						}
					}
					// Cleared for every ended call, hidden numbers included. Without it, the next
					// ring would be taken for a second call and ignored.
					CommonPrefs.savePreference( mContext, "IS_TALK", false );
				}
				/************************************************************
				 * Step 4. Call connected
				 ************************************************************/		
				else if( telephony.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK )			 
				{				
					// Marks the call as answered. A second ring now returns early, and the idle
					// stage reads this flag to pick nIsTalk.
					CommonPrefs.savePreference( mContext, "IS_TALK", true );	
					
					// The number and type come from CommonPrefs because this broadcast may carry
					// no number.
					mCallLogData.in_out_number = CommonPrefs.getCallNumber( mContext );
					// The start date is reset to the connection time and saved below, so the idle
					// stage measures talk time rather than ringing time.
					mCallLogData.start_date = CommonUtil.getCurrentDateWithSec();
					mCallLogData.call_type = CommonPrefs.getCallType( mContext );
					mCallLogData.call_result = "3";
					mCallLogData.company_code = mDbOpenHelper.getCompanyCode();
							
					if( CustomerApp.mbDebug )
					{
						Logger.i( TAG, "[onReceive] [Calling Connected] Incomming number : " + mCallLogData.in_out_number
								+ " start! ================ " );
					}
					
					// The connected row is written only when the raw number matches a customer.
					// The country-code form is not tried at this stage.
					CustomerData cData = mDbOpenHelper.getCustomerByMobileNumberNew( mCallLogData.in_out_number );
					if( cData != null )
					{
						mCallLogData.pb_id = Long.parseLong( cData.pb_id );
						
						if( CustomerApp.mbDebug )
						{
							Logger.i( TAG, "[onReceive] [Calling Connected] insertCallLog() : insert phone_number = " + mCallLogData.in_out_number );
						}
						
						mDbOpenHelper.insertCallLog( mCallLogData );
					}
					
					// Announces the connection with the com.prilarex.action.CONNECTED action to
					// any registered receiver.
					mContext.sendBroadcast( new Intent( "com.prilarex.action.CONNECTED" ) );
									
					// Recording starts only if the flag is set at connection time. The idle stage
					// stops the service and reads the path it recorded to.
					if( CommonPrefs.GetCallRecordFlag( mContext ) )
					{
						Intent callIntent = new Intent( context, RecordService.class );
						ComponentName name = context.startService( callIntent );
						
						if( name == null )
						{
							if( CustomerApp.mbDebug )
							{
								Logger.i( TAG, "[onReceive] [Calling Connected]  startService for RecordService returned null ComponentName" );
							}
							else if( CustomerApp.mbDebug )
							{
								Logger.i( TAG, "[onReceive] [Calling Connected]  startService returned " + name.flattenToString() );
							}
						}
					}
					
					// Saving the new start date is what moves the idle stage's duration to the
					// moment of connection.
					CommonPrefs.saveCallStartDATE( mContext, mCallLogData.start_date );
					
					if( CustomerApp.mbDebug )
					{
						Logger.i( TAG, "[onReceive] [Calling Connected] Incomming number : " + mCallLogData.in_out_number
								+ " finish! ====================" );
					}
				}
			}
		}
	}
}
