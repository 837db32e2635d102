/*
 * Shows a searchable list of counseling records, either all of them or, when started with a
 * "customer_id" extra, only that customer's, and lets the user mark rows in a delete mode and
 * remove them in one database transaction. setAdapter re-queries with the current search text and
 * builds a new adapter, while adapterDataChanged re-queries into the existing adapter; both
 * recreate isDelete with the new list's length, so list index, row position and flag index line
 * up. onResume registers a receiver for sync results and may start a background sync. onPause
 * unregisters it and either finishes after a back-key exit or, when another app's task is on top,
 * reopens the login screen and finishes.
 */
package com.prilarex.customer;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.data.CounselingData;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.plugin.PluginSupport;
import com.prilarex.customer.sync.SyncService;
import com.prilarex.customer.util.CommonUtil;
import com.prilarex.customer.util.Logger;
import com.prilarex.customer.widget.CounselingListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CounselingListActivity extends BaseActivity {
	public static final String TAG = "aPhone";
	private static final String TAG_CLASS = "[" + CounselingListActivity.class.getSimpleName() +"]";

	private Button btSearch;
	private EditText etSearch;
	private ListView lvCounseling;
	private Button btRemoveKeyword;
	
	/**
	 * Replaced by each setAdapter call; adapterDataChanged reuses it, so it must already exist
	 * when that runs.
	 */
	private CounselingListAdapter mCounselAdapter;

	private DbOpenHelper mDbOpenHelper;
	private PluginSupport mPluginSupport;
	/**
	 * Index i here is row i of the adapter and flag i of isDelete; row clicks and deletion both
	 * read it by position.
	 */
	private ArrayList<CounselingData> mCounselTotalList = new ArrayList<CounselingData>();
	private NotiSyncComplete mReceiver = new NotiSyncComplete();
	/**
	 * True only between the register in onResume and the unregister in onPause, so onPause never
	 * unregisters a receiver that is not registered.
	 */
	private boolean m_registrFlag = false;

	private TextView tvTitle;
	private RelativeLayout rlDeleteContainer;
	private CheckBox cbDeleteAll;
	private Button btDelete;
	private Button btDeleteCancel;

	private boolean isDeleteMode = false;
	private boolean mIsAllCheck = false;
	private boolean[] isDelete;
	/**
	 * Set in onBackPressed and read in onPause to tell a back-key exit from the screen being
	 * covered.
	 */
	private boolean mbBackPressed = false;
	
	private boolean isNameMode;
	private long mCustomerId;
	private String mTempId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.counseling_list_activity);
	    
	    if(CustomerApp.mbDebug) Logger.e("JINLOGIN", "### CounselingListActivity onCreate()");
	    
	    btSearch = (Button) findViewById(R.id.bt_counseling_list_search);
	    etSearch = (EditText) findViewById(R.id.et_counseling_list_search);
	    lvCounseling = (ListView) findViewById(R.id.lv_counseling_list);
	    btRemoveKeyword = (Button) findViewById(R.id.bt_counseling_remove_search);
	    tvTitle = (TextView) findViewById(R.id.tv_counsel_main_title);
	    rlDeleteContainer = (RelativeLayout) findViewById(R.id.rl_counseling_delete_all_container);
	    cbDeleteAll = (CheckBox) findViewById(R.id.cb_counseling_delete_all);
	    btDelete = (Button) findViewById(R.id.bt_counseling_delete);
	    btDeleteCancel = (Button) findViewById(R.id.bt_counseling_delete_cangel);

	    // onInit must run before setAdapter, which needs mPluginSupport and isNameMode.
	    setListener();

	    onInit();
	    setAdapter();
	}
	@Override
	protected void onResume() {
		
		// setMode rebuilds the adapter, so every resume re-queries the list with the current
		// search text and clears all marks.
		setMode();
		
		if(mReceiver == null) mReceiver = new NotiSyncComplete();

	    // One receiver gets both actions and tells them apart by the intent action in onReceive.
	    registerReceiver(mReceiver, new IntentFilter("com.prilarex.action.sync.complete"));    
	    registerReceiver(mReceiver, new IntentFilter("network_exception"));
		m_registrFlag = true;
	    
	    // The flag is set by a back-key exit in onPause, so a sync starts on the next resume and
	    // the flag is cleared so it runs only once.
	    if(CommonPrefs.GetUserLeave(this.getApplicationContext())) {
	        // 백그라운드 동기화
	        Intent serviceIntent = new Intent(getApplicationContext(), SyncService.class);
	        serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        serviceIntent.putExtra("sync_type", 1001);
	        startService(serviceIntent);
			
			// userLeave 갱신
			CommonPrefs.SaveUserLeave(this.getApplicationContext(), false);
		}
	    
	    // Reloads once per request and clears the flag so later resumes skip it.
	    if (CommonPrefs.getIsRefreshCounselingList(this.getApplicationContext())) {
	    	adapterDataChanged();
	    	
	    	CommonPrefs.saveIsRefreshCounselingList(this.getApplicationContext(), false);
	    }
	    
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if(mReceiver != null && m_registrFlag) {
			unregisterReceiver(mReceiver);
			m_registrFlag = false;
		}
		
		super.onPause();
		
		// Not a back-key exit, so check whether the foreground task now belongs to another app.
		if (!mbBackPressed) { //Home Button
			//Leave Application.
			Context mContext = getApplicationContext();
			ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);

			// Logs the base and top activity of up to 100 running tasks.
			List<ActivityManager.RunningTaskInfo> taskList = am
					.getRunningTasks(100);
			
			for(int i=0;i<taskList.size();i++) {
			   Log.d(TAG, TAG_CLASS+"[onPause] base="+taskList.get(i).baseActivity.getPackageName() +","+"top="+taskList.get(i).topActivity.getPackageName() );
			   Log.d(TAG, TAG_CLASS+"[onPause] base="+taskList.get(i).baseActivity.getClassName() +","+"top="+taskList.get(i).topActivity.getClassName() );
			}						 
			List<ActivityManager.RunningTaskInfo> taskInfo = am
					.getRunningTasks(1);
	
			// With no task information nothing is done and the screen stays alive.
			if(taskInfo.isEmpty()) {
				 return;
			}
							
			ComponentName componentInfo = taskInfo.get(0).topActivity;				
	
			String packageName = componentInfo.getPackageName();
	
			// A top activity from this package, such as another screen of the app, leaves
			// everything as is; only a foreign package sends the user to login with the "EXIT"
			// extra.
			if (!packageName.equals(mContext.getPackageName())) { //Leave Our Application==
	
				Toast.makeText(mContext, TAG_CLASS+" YOU LEFT YOUR APP. ", Toast.LENGTH_SHORT).show();
	
				Intent intent = new Intent(getBaseContext(), LoginActivity.class);
				intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
	
				intent.putExtra("EXIT", "OK");
				getBaseContext().startActivity(intent);
				
				Log.d(TAG, TAG_CLASS+"[onPause] =============================");
				
				finish(); //To Prevent redundant execution
	
		} 
	  }else { //==========BackKeyPressed

			// The stored flag makes the next onResume start a background sync.
			Log.d(TAG, TAG_CLASS+"[onPause] mbBackPressed == true =============================");

			// Set userLeave Flag
			CommonPrefs.SaveUserLeave(this.getApplicationContext(), true);
		
			finish(); // KeyBack --> onPause -->Destroyed
	  }
	}
	
	@Override
	protected void onDestroy() {	
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item flips the mode, since the menu holds at most one item.
		isDeleteMode = !isDeleteMode;
		setMode();
		
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * pos must be below the current list size, since the array is sized to the list.
	 */
	public boolean getIsDelete(int pos) {
		return isDelete[pos];
	}
	
	/**
	 * After storing the flag, every flag is scanned so the header checkbox is checked only when
	 * all rows are marked; with flags true, true, false it is unchecked. mIsAllCheck is computed
	 * first so the checkbox listener, fired by setChecked(false), skips its clear-all branch and
	 * the other marks stay.
	 */
	public void setDelete(int pos, boolean isDelete) {
		this.isDelete[pos] = isDelete; 
		mIsAllCheck = true;
		for (int i=0; i<this.isDelete.length; i++) {
			if (!this.isDelete[i]) {
				mIsAllCheck = false;
			}
		}
		if (mIsAllCheck) {
			cbDeleteAll.setChecked(true);
		} else {
			cbDeleteAll.setChecked(false);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		// In the company edition the menu is left as it is; otherwise its single item names the
		// mode it switches to.
		if (CustomerApp.isCompany) {
			return super.onPrepareOptionsMenu(menu);
		}
		
		if (isDeleteMode) {
			menu.clear();
			menu.add(CounselingListActivity.this.getString(R.string.customer_list_view));
		} else {
			menu.clear();
			menu.add(CounselingListActivity.this.getString(R.string.customer_list_delete));
		}
        return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Switching mode always clears the marks, because setAdapter recreates isDelete.
	 */
	private void setMode() {
		if (isDeleteMode) {
			tvTitle.setText(CounselingListActivity.this.getString(R.string.counseling_list_delete_title));
			rlDeleteContainer.setVisibility(View.VISIBLE);
			btDelete.setVisibility(View.VISIBLE);
			btDeleteCancel.setVisibility(View.VISIBLE);
		} else {
			tvTitle.setText(CounselingListActivity.this.getString(R.string.counseling_list_main_title));
			rlDeleteContainer.setVisibility(View.GONE);
			btDelete.setVisibility(View.GONE);
			btDeleteCancel.setVisibility(View.GONE);
		}
		// The adapter takes the mode when it is built, so the rows show or hide their checkboxes.
		setAdapter();
	}
	/**
	 * Positions past the end of the list are ignored; the record is opened by its _id under
	 * "counseling_id".
	 */
	public void onItemClick(int pos) {
		if (pos < mCounselTotalList.size()) {
			CounselingData data = mCounselTotalList.get(pos);
		    Intent intent = new Intent(CounselingListActivity.this, RegisterCounselingActivity.class);
		    intent.putExtra("counseling_id", data._id);
		    
		    CounselingListActivity.this.startActivity(intent);
		}
	}
	private void setListener() {
		btDeleteCancel.setOnClickListener(new View.OnClickListener() {
            
			public void onClick(View v) {
		      if(isDeleteMode) {
		    	  isDeleteMode = !isDeleteMode;
		    	  setMode();
		      }
			}
		});
		
	    btDelete.setOnClickListener(new View.OnClickListener() {
	        
            
	        public void onClick(View v) {
	        	// Looks for at least one marked row; with none a toast is shown and no dialog
	        	// opens.
	        	boolean isNotSelct = true;
	        	for(int i=0; i<isDelete.length; i++){
	        		if (isDelete[i]) {
	        			isNotSelct = false;
	        			break;
	        		}
	        	}
	        	if (isNotSelct) {
	        		Toast.makeText(getApplicationContext(), "선택된 항목이 없습니다.", Toast.LENGTH_SHORT).show();
	        	} else {
	        		showDoubleDialog(getString(R.string.popup_delete_title), getString(R.string.popup_delete_content), new View.OnClickListener() {
	    				
	    				
	    				public void onClick(View v) {
	    					
	    					dissmissDialog();
	    					
	    					// All deletions commit together, and the list is reloaded only after
	    					// the loop, since the loop reads mCounselTotalList by the indices the
	    					// marks refer to.
	    					mDbOpenHelper.beginTransaction();
	    					
	    		        	for(int i=0; i<isDelete.length; i++){
	    		        		if (isDelete[i]) {
	    		        			CounselingData data = mCounselTotalList.get(i);
	    		        			mDbOpenHelper.deleteCounseling(data._id);
	    		        		}
	    		        	}
	    					mDbOpenHelper.setTransactionSuccessful();
	    					mDbOpenHelper.endTransaction();
	    					
	    					adapterDataChanged();
	    				}
	    			});
	        	}
	        }
	    });
	    
	    cbDeleteAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

	        
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the header marks every row and refreshes the list.
				if (isChecked) {
					mIsAllCheck = true;
		        	for(int i=0; i<isDelete.length; i++){
		        		isDelete[i] = true;
		        		mCounselAdapter.notifyDataSetChanged();
		        	}
		        	
				} else {
					// Unchecking clears the marks only if all rows were marked, so an uncheck
					// caused by setDelete after one row was cleared keeps the other marks.
					if (mIsAllCheck){
			        	for(int i=0; i<isDelete.length; i++){
			        		isDelete[i] = false;
			        		mCounselAdapter.notifyDataSetChanged();
			        	}
		        	}
				}
			}
		});

	    
	    etSearch.addTextChangedListener(new TextWatcher() {
	        
            
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        }
	        
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        
            // Each edit re-queries and rebuilds the list, and the clear button shows only while
            // there is text.
            public void afterTextChanged(Editable s) {
	            if (s.length() > 0) {
	            	btRemoveKeyword.setVisibility(View.VISIBLE);
	            	setAdapter();
	            } else {
	            	btRemoveKeyword.setVisibility(View.GONE);
	            	setAdapter();
	            }
	        }

	    });
	    btRemoveKeyword.setOnClickListener(new View.OnClickListener() {
	        
            
	        public void onClick(View v) {
	            etSearch.setText("");
	            setAdapter();
	        }
	    });
	    
	    etSearch.setOnKeyListener(new View.OnKeyListener() {

	        
	    	public boolean onKey(View v, int keyCode, KeyEvent event) {
	    	    // 1 is KeyEvent.ACTION_UP, so Enter searches once on key release; returning false
	    	    // still lets the field handle the key.
	    	    if (event.getAction() ==1)
	    	    {
	    	        switch (keyCode)
	    	        {
	    	            case KeyEvent.KEYCODE_ENTER:
	    	            	setAdapter();
	    	            	if (mCounselTotalList == null || mCounselTotalList.size() == 0) {
	    	            		showSingleDialog(getString(R.string.no_search_popup_title), getString(R.string.no_search_popup));
	    	        		}
	    	                break;
	    	            default:
	    	                break;
	    	        }
	    	    }
	    	    return false;
	    	}

	    });
	    
	    btSearch.setOnClickListener(new View.OnClickListener() {
	        
	        public void onClick(View v) {
	        	setAdapter();
	        	// After setAdapter the list is never null, so an empty result shows the no-result
	        	// dialog.
	        	if (mCounselTotalList == null || mCounselTotalList.size() == 0) {
	        		showSingleDialog(getString(R.string.no_search_popup_title), getString(R.string.no_search_popup));
        		}
	        }
	    });
	}
	
	private void onInit() {
		mDbOpenHelper = DbOpenHelper.getInstance(getApplicationContext());
		mPluginSupport = new PluginSupport(getApplicationContext(), mDbOpenHelper);
		
		Intent intent = getIntent();
		// Name mode is chosen only when the intent carries "customer_id"; "temp_id" is read along
		// with it.
		if (intent != null && intent.hasExtra("customer_id")) {
			isNameMode = true;
			mCustomerId = intent.getLongExtra("customer_id", -1);
			mTempId = intent.getStringExtra("temp_id");
		} else {
			isNameMode = false;
		}
	}
	private void adapterDataChanged() {
		if (isNameMode) {
			mCounselTotalList = mPluginSupport.getCouselingListNameModeByCid(mCustomerId, mTempId, etSearch.getText().toString());
		} else {
			mCounselTotalList = mPluginSupport.getCouselingList(etSearch.getText().toString());
		}
		if (mCounselTotalList == null) {
			mCounselTotalList = new ArrayList<CounselingData>();
		}
		// The checkbox is cleared while the old flag array is still in place, and only then is a
		// new array sized to the reloaded list.
		cbDeleteAll.setChecked(false);
		isDelete = new boolean[mCounselTotalList.size()];
		mCounselAdapter.setArrayData(mCounselTotalList);
		mCounselAdapter.notifyDataSetChanged();
	}
	
	private void setAdapter() {
		if (isNameMode) {
			mCounselTotalList = mPluginSupport.getCouselingListNameModeByCid(mCustomerId, mTempId, etSearch.getText().toString());
		} else {
			mCounselTotalList = mPluginSupport.getCouselingList(etSearch.getText().toString());
		}
		if (mCounselTotalList == null) {
			mCounselTotalList = new ArrayList<CounselingData>();
		}
		cbDeleteAll.setChecked(false);
		isDelete = new boolean[mCounselTotalList.size()];
		mCounselAdapter = new CounselingListAdapter(this, R.layout.row_counseling_item, mCounselTotalList, isDeleteMode);
		lvCounseling.setAdapter(mCounselAdapter);
	}
	
	@Override
	protected void onBackTask(Object[] input) {
		super.onBackTask(input);
	}
	
	@Override
	protected void onPostBackTask() {
		super.onPostBackTask();
	}	
	
	@Override
	public void onBackPressed() {
		// The flag is set only when back leaves the screen, not when it only leaves delete mode,
		// so the next onPause treats it as a back-key exit.
		if(isDeleteMode) {
			// Leaves delete mode only; the back key does not close the screen here.
			isDeleteMode = isDeleteMode ? false : true;
			setMode();
			return;
		}
		
		mbBackPressed = true;
		super.onBackPressed();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// A "KILL_ACT" extra set to true closes this screen when it is brought back by a new
		// intent.
		boolean isKill = intent.getBooleanExtra("KILL_ACT", false);
		
        if(isKill)
       	 close();
	}
	
	private void close() {
         finish();

   }

	private class NotiSyncComplete extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            
        	if(CustomerApp.mbDebug) Logger.e("JINLOGIN", "### NotiSyncComplete()");
        	
        	
        	String action = intent.getAction();
        	// Marks the first sync as done and stores the completion time before reloading the
        	// list.
        	if (action.equalsIgnoreCase("com.prilarex.action.sync.complete")) {
        		CommonPrefs.saveIsFirst(getApplicationContext(), false);
            	CommonPrefs.saveLastUpdate(getApplicationContext(), CommonUtil.getCurrentDateWithSec());

        		adapterDataChanged();
        	} else if (action.equalsIgnoreCase("network_exception")) {
        		// After a failure the dialog is shown and the list is still reloaded from local
        		// data.
        		showSingleDialog(getString(R.string.sync_faild_popup_title), getString(R.string.sync_faild_popup));
        		adapterDataChanged();
        	}
        	
        }
    };
}
