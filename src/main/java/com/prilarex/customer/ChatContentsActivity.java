/*
 * Shows one customer's counseling notes (CounselingData) in a list that loads in pages of 32, with
 * an action-bar search that filters the rows and two delete flows: delete checked rows, or delete
 * all. onCreate calls onInit, which reads the intent extras, picks the data source and sets the
 * title. setAdapter then builds the first list. After that, every search change, "more" click,
 * deletion and exit from delete mode goes through adapterDataChanged, which reloads rows from
 * DbOpenHelper with a limit of page size times clicks. The misDelete flags are rebuilt on each
 * reload so they stay index-aligned with mCounselTotalList. After a delete, the tab fragments of
 * the running HomeActivity are refreshed with their search keyword cleared.
 */
package com.prilarex.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.prilarex.customer.data.CounselingData;
import com.prilarex.customer.data.PhoneNumberInfo;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.plugin.PluginSupport;
import com.prilarex.customer.ui.PageSlidingTabStripFragment;
import com.prilarex.customer.ui.TabCounselingListFragment;
import com.prilarex.customer.ui.TabCustomerListFragment;
import com.prilarex.customer.ui.TabSpamListFragment;
import com.prilarex.customer.util.CommonUtil;
import com.prilarex.customer.util.Logger;
import com.prilarex.customer.widget.ChatListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChatContentsActivity extends SherlockActivity implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {
	
	public static final String TAG = "[ChatContentsActivity]";
	/**
	 * Applied in onCreate before super.onCreate so that the theme takes effect.
	 */
	public static int THEME = R.style.Theme_Sherlock_Light_DarkActionBar ;
    			
	private 	DbOpenHelper 			mDbOpenHelper;
	private 	PluginSupport 			mPluginSupport;
	/**
	 * Holds the rows shown now; each reload replaces it with a new list, and misDelete is rebuilt
	 * to the same length.
	 */
	private ArrayList<CounselingData> 	mCounselTotalList = new ArrayList<CounselingData>();
	private ChatListAdapter 			mChatListAdapter;
    private	ListView 					lvChatList;
    private 	RelativeLayout 				mrl_fullscreen;
    private 	Button 						btPageNotFound;
    private 	Button 						btPageNotFound2;
    private 	View 						mFooterView;
    
	/**
	 * When pb_id is not "0", this can hold several numbers as one stream, which
	 * CommonUtil.getPhoneList splits.
	 */
	private 	String mMobileNumber	= null;
	/**
	 * The value "0" picks the lookup by number or dead id; any other value is used directly as the
	 * customer id in queries.
	 */
	private 	String mpb_id	        = null;
	/**
	 * Read from the "dead_pb_id" extra (default -1) and used as the query id by setAdapter when
	 * pb_id is "0".
	 */
	private 	long mnDead_pb_id		= 0;
	private 	String mName 			= null;
	/**
	 * True only when the intent carries the needed extras; when false, the rows come from
	 * PluginSupport instead of the per-customer database queries.
	 */
	private 	boolean misNameMode 	= false;
	
	/**
	 * While true, menu item 3 (discard) is shown and items 1 and 2 are hidden; the back key leaves
	 * this mode instead of closing the screen.
	 */
	private 	boolean misDeleteMode = false;		
	private 	boolean mIsAllCheck = false;
	/**
	 * One checked flag per row, with the same index as mCounselTotalList; reallocated to all false
	 * on every reload.
	 */
	private 	boolean[] misDelete;
	/**
	 * Multiplied by mnPageIncludeList to give the row limit, so after two clicks the query asks
	 * for 32 * 2 = 64 rows.
	 */
	private 	int mnClickedMoreData 	= 1; // more button 누른 횟수
	private 	int mnPageIncludeList 	= 32; // 1페이지 에 넣을 리스트 개수
	private 	String mQuery 		= null;
	private 	boolean mbBackPressed 	= false;
	
	
	private SuggestionsAdapter mSuggestionsAdapter;
	private Menu mMenu;
	private SearchView msearchView;
	/**
	 * Static, so it is shared by all instances; mbIsDlgOn says whether it is showing.
	 */
	private static ProgressDialog progressDialog = null;
	
 
	/**
	 * Builds three items that the rest of the class finds by id: 1 is the search view, 2 is the
	 * overflow with the delete choices, 3 is the discard that confirms a checked delete.
	 */
	@Override 
	public boolean onCreateOptionsMenu(final Menu menu) {	
	
		final String strMsg = getString(R.string.chat_search_msg);
		
		// Place an action bar item for searching.
		final SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
		
		
		
		searchView.setQueryHint(strMsg);
		searchView.setOnQueryTextListener(this);
		searchView.setOnSuggestionListener(this);
		
		
		// When the search field loses focus, its text is cleared without submitting it.
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(TAG, "mSearchView focus changed: " + hasFocus);
				if (!hasFocus) {
					
					
					searchView.setQuery("", false);
				}
				
			}
		});

		// Kept so that onQueryTextSubmit can use its window token to hide the keyboard.
		msearchView = searchView;
		
		// COLLAPSE_ACTION_VIEW shows the search as an icon that expands into the SearchView when
		// tapped.
		menu.add(0, 1, 1,R.string.ic_dialpad)
		.setIcon(R.drawable.ic_action_search)
		.setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	
		
		menu.add(0, 2, 2,R.string.ic_dialpad).setIcon(R.drawable.ic_action_overflow_d).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		menu.add(0, 3, 3,R.string.ic_dialpad).setIcon(R.drawable.content_discard).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
	     
		mMenu = menu;			
		/* select mode, hide menu */
		MenuItem item = mMenu.findItem(3);
		item.setVisible(false);
		// Same rule as the end of adapterDataChanged: with no rows there is nothing to delete, so
		// the overflow is hidden.
		int nSize = mCounselTotalList.size();

		if (nSize == 0) {
			MenuItem item1 = mMenu.findItem(2);
			item1.setVisible(false);	
		}else {
			MenuItem item1 = mMenu.findItem(2);
			item1.setVisible(true);
		}
		return true;
		
	}

	/**
	 * Resets paging to the first page, reloads with the submitted text, then hides the soft
	 * keyboard; returning true marks the submit as handled.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
	
		mQuery = query;
		mnClickedMoreData = 1;
		adapterDataChanged();
		
		// 키패드 닫기
		InputMethodManager mgr = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    	mgr.hideSoftInputFromWindow(msearchView.getWindowToken(), 0);
		return true;
	}
	
	/**
	 * Reloads on every keystroke, restarting at one page; returning false leaves the SearchView's
	 * default handling in place.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		
		mQuery = newText;
		mnClickedMoreData = 1;
		adapterDataChanged();
		
		if (CustomerApp.mbDebug)
		Logger.i(TAG, "[onQueryTextChange] query = "+ newText);
		
		return false;
	}
	
	@Override
	public boolean onSuggestionSelect(int position) {
		return false;
	}
	
	/**
	 * Reads the SUGGEST_COLUMN_TEXT_1 value from the cursor row at the clicked position and shows
	 * it in a toast.
	 */
	@Override
	public boolean onSuggestionClick(int position) {
		final Cursor c = (Cursor) mSuggestionsAdapter.getItem(position);
	final String query = c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
	Toast.makeText(ChatContentsActivity.this, "Suggestion clicked: " + query, Toast.LENGTH_LONG).show();
		return true;
	}
	
	/**
	 * adapter to show search suggestions in a dropdown
	 */
	
	private class SuggestionsAdapter extends CursorAdapter {
		/**
		 * Flag 0 passes no auto-requery or observer flags to CursorAdapter.
		 */
		public SuggestionsAdapter(Context context, Cursor c) {
		super(context, c, 0);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Each suggestion row is the platform's single-line text item.
		final View v = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		 final TextView tv = (TextView) view;
		 final int textIndex = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
		 tv.setText(cursor.getString(textIndex));
		 
		}
	}
	
	/**
	 * Guards against a second progress dialog while one delete is already showing one.
	 */
	private boolean mbIsDlgOn = false;
	
	/**
	 * Shows a non-cancelable confirmation; only the positive button calls deleteAllNote, and the
	 * negative button just closes the dialog.
	 */
	private void DialogDeleteAll(){
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(getString(R.string.chat_list_dlgdelmsgAll))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.msg_restore_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						deleteAllNote();
					}
				})
				.setNegativeButton(getString(R.string.msg_restore_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						return;
					}
				});

		AlertDialog alert = alt_bld.create();
		alert.setTitle(getString(R.string.chat_list_dlgdeltitleAll));
		alert.show();
	}
	
	/**
	 * Set from the action bar height in onCreate and subtracted from the container height when the
	 * list is sized.
	 */
	private int mBarHeight = 0;
	/**
	 * Needs at least one row, because the customer id comes from row 0 and get(0) throws on an
	 * empty list. Item 2, the only way here, is hidden when the list is empty.
	 */
	private void deleteAllNote(){
		
		if (!mbIsDlgOn) {
			
			if (CustomerApp.mbDebug)
	    		Logger.i(TAG, "[deleteAllNote] delete dlg on");
			
			mbIsDlgOn= true;
			
		    progressDialog = ProgressDialog.show(mActivity,getString(R.string.chat_list_dlgdeltitle), getString(R.string.chat_list_dlgdelmsg));
		}
	
       // The delete runs between the helper's begin, set-successful and end transaction calls, so
       // it is committed as one unit.
       mDbOpenHelper.beginTransaction();
		
		CounselingData data = mCounselTotalList.get(0);
		if (CustomerApp.mbDebug)
    		Logger.i(TAG, "[deleteAllNote] delete all notes : pbid=" + data.customer_id);		
		// Removes every note for that customer_id, not only the rows loaded into the current page.
		mDbOpenHelper.deleteCounselingAll(data.customer_id);
		
		mDbOpenHelper.setTransactionSuccessful();
		mDbOpenHelper.endTransaction();

		// Reloads so that the emptied list, the not-found buttons and the hidden overflow all take
		// effect.
		adapterDataChanged();
		
		if (mbIsDlgOn) {
			if (CustomerApp.mbDebug) Logger.i(TAG, "[deleteAllNote] delete dlg off"); 
			progressDialog.dismiss();
			mbIsDlgOn = false;
		}
		
		
		// Home tabs may cache these notes, so pages 1 to 4 of its pager each get their search
		// keyword cleared and reload; this only happens when the home activity and its pager
		// exist.
		Activity act = CustomerApp.mHomeActivity;
		
		if (act != null ){
		
			HomeActivity a = (HomeActivity)act;
			
	    	PageSlidingTabStripFragment myFragment = (PageSlidingTabStripFragment) a.getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG);
		    	
		    	if (myFragment != null) {
		    		if (myFragment.mViewPager != null) {
		    			
		    			PageSlidingTabStripFragment.MyPagerAdapter adapter = (PageSlidingTabStripFragment.MyPagerAdapter)myFragment.mViewPager.getAdapter();
		    			
		    			// Counseling List fragment
		    			TabCounselingListFragment fragment2 = (TabCounselingListFragment) adapter.getFragment(1);
		    			
		    			if (fragment2 != null) {
		    				
		    				fragment2.SetSearchKeyword(null);
		    				fragment2.adapterDataChanged();
		    			}
		    			
		    			// Customer List fragment
		    			TabCustomerListFragment fragment4 = (TabCustomerListFragment) adapter.getFragment(2);
		    			
		    			if (fragment4 != null) {
		    				fragment4.SetSearchKeyword(null);
		    				fragment4.adapterDataChanged();
		    			}
		    			
		    			// Spam List fragment
		    			TabSpamListFragment fragment = (TabSpamListFragment) adapter.getFragment(4);
		    			
		    			if (fragment != null) {
		    				
		    					    			
		    				fragment.SetSearchKeyword(null);
		    				fragment.adapterDataChanged();
		    			}
		    			
		    			TabSpamListFragment fragment3 = (TabSpamListFragment) adapter.getFragment(3);
		    			
		    			if (fragment3 != null) {
		    				fragment3.SetSearchKeyword(null);
		    				fragment3.adapterDataChanged();
		    			}
		    			
		      		}
		    	}
		}
	
     }
	
	
	
	/**
	 * Handle app actions.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
		
	
		// Handles the overflow choices, the checked-row delete and the up button; every id,
		// handled or not, returns true.
		switch (item.getItemId()) {
			
		case 2:		
			
			List<String> list = new ArrayList<String>();
			list.add(mContext.getString(R.string.chat_del));
			list.add(mContext.getString(R.string.chat_delall));
			
			CharSequence[] cItems = list.toArray(new CharSequence[list.size()]);
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			
			builder.setTitle(mActivity.getString(R.string.context_menu_title))
			.setItems(cItems, new DialogInterface.OnClickListener() {
				// Index 0 turns on checkboxes in the adapter; index 1 asks to delete all and
				// returns before any menu change, so the menu stays in normal mode.
				public void onClick(DialogInterface dialog, int index) {
						// this will be called when a list item is selected 
						if (index == 0) {
							
							mChatListAdapter.setDeleteMode(true);
							adapterDataChanged();
						}else if (index ==1) {
							DialogDeleteAll();
							return;
						}
						
						// Entering delete mode hides search and overflow and shows discard;
						// onBackPressed and case 3 undo this.
						misDeleteMode = true;
						MenuItem item = mMenu.findItem(2);
						item.setVisible(false);
						
						item = mMenu.findItem(1);
						item.setVisible(false);
						
						item = mMenu.findItem(3);
						item.setVisible(true);
						
					}
				});
				
					AlertDialog dialog = builder.create();
					
					dialog.show();
					
		break;
			
		case 3:		
			
			// Scans for any set flag; if there is none, only a toast is shown and nothing is
			// deleted.
			boolean bisNotSelect = true;
			
			for (int i=0; i < misDelete.length; i++) {
				if (misDelete[i]) {
					bisNotSelect = false;
					break;
				}
			}
			
			if (bisNotSelect) {
				Toast.makeText(getApplicationContext(), getString(R.string.chat_list_delmsg), Toast.LENGTH_SHORT).show();
			}else {
				
				if (!mbIsDlgOn) {
				
					if (CustomerApp.mbDebug)
			    		Logger.i(TAG, "delete dlg on");
					
					mbIsDlgOn= true;
					
				    progressDialog = ProgressDialog.show(mActivity,getString(R.string.chat_list_dlgdeltitle), getString(R.string.chat_list_dlgdelmsg));
				}
			
				 mDbOpenHelper.beginTransaction();
				
				 // Works because misDelete and mCounselTotalList are rebuilt together. With flags
				 // {false, true, true}, rows 1 and 2 are deleted by their _id inside one
				 // transaction.
				 for (int i=0; i < misDelete.length; i++) {
				if (CustomerApp.mbDebug)
				Logger.i(TAG, "DELETE POS[" + i + "] misDelete : " + misDelete[i]);
				if (misDelete[i]) {
					
					CounselingData data = mCounselTotalList.get(i);
					
					mDbOpenHelper.deleteCounseling(data._id);
					
				}
			
            }
				mDbOpenHelper.setTransactionSuccessful();
				mDbOpenHelper.endTransaction();
				// Leaves delete mode and restores the normal menu before reloading, and the reload
				// resets every flag.
				misDeleteMode = false;
				mChatListAdapter.setDeleteMode(false);
				
				// show menu some menu
				MenuItem item2 = mMenu.findItem(3);
				item2.setVisible(false);
				item2 = mMenu.findItem(2);
				item2.setVisible(true);
				
				item2 = mMenu.findItem(1);
				item2.setVisible(true);
				
				adapterDataChanged();
				
				if (mbIsDlgOn) {
					if (CustomerApp.mbDebug) Logger.i(TAG, "delete dlg off");
					progressDialog.dismiss();
					mbIsDlgOn = false;
				}
				
				
				// Same home-tab refresh as in deleteAllNote, so the other lists reflect the
				// removed rows.
				Activity act = CustomerApp.mHomeActivity;
				
				if (act != null ){
				
					HomeActivity a = (HomeActivity)act;
					
			    	PageSlidingTabStripFragment myFragment = (PageSlidingTabStripFragment) a.getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG);
				    	
				    	if (myFragment != null) {
				    		if (myFragment.mViewPager != null) {
				    			
				    			PageSlidingTabStripFragment.MyPagerAdapter adapter = (PageSlidingTabStripFragment.MyPagerAdapter)myFragment.mViewPager.getAdapter();
				    			
				    			// Counseling List fragment
				    			TabCounselingListFragment fragment2 = (TabCounselingListFragment) adapter.getFragment(1);
				    			
				    			if (fragment2 != null) {
				    				
				    				fragment2.SetSearchKeyword(null);
				    				fragment2.adapterDataChanged();
				    			}
				    			
				    			// Customer List fragment
				    			TabCustomerListFragment fragment4 = (TabCustomerListFragment) adapter.getFragment(2);
				    			
				    			if (fragment4 != null) {
				    				fragment4.SetSearchKeyword(null);
				    				fragment4.adapterDataChanged();
				    			}
				    			
				    			// Spam List fragment
				    			TabSpamListFragment fragment = (TabSpamListFragment) adapter.getFragment(4);
				    			
				    			if (fragment != null) {
				    				
				    					    			
				    				fragment.SetSearchKeyword(null);
				    				fragment.adapterDataChanged();
				    			}
				    			
				    			TabSpamListFragment fragment3 = (TabSpamListFragment) adapter.getFragment(3);
				    			
				    			if (fragment3 != null) {
				    				
				    											    			
				    				fragment3.SetSearchKeyword(null);
				    				fragment3.adapterDataChanged();
				    			}
				    			
				      		}
				    	}
				}
				
				
			}
		
		
			
		break;
	
			
			
		// The up arrow goes through onBackPressed, so in delete mode it leaves delete mode rather
		// than closing the screen.
		case android.R.id.home:
		if (CustomerApp.mbDebug)
		Logger.i(TAG, "[onMenuItemSelected] R.id.home ========");
		
		onBackPressed();
		
		break;
		
		default:
		break;
	    }
		
		 
		
		return true;
	}
	
	
   
    /**
     * Uses the network country ISO, upper-cased (for example "us" becomes "US"), as the default
     * region for libphonenumber. A valid number keeps its original layout; a parsed but invalid
     * number falls back to PhoneNumberUtils.formatNumber; input that cannot be parsed is returned
     * unchanged.
     */
    public String getFormattedPhoneNumber(String strNumber) {
		String phoneNumber = strNumber;
		String formattedNumber;
		
		TelephonyManager tpMgr = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE); 
		String strlocale = tpMgr.getNetworkCountryIso();
	    String defaultCountry = strlocale.toUpperCase(); 
		
		try {
			Phonenumber.PhoneNumber number = mphoneUtil.parseAndKeepRawInput(phoneNumber, defaultCountry);
			boolean isNumberValid = mphoneUtil.isValidNumber(number);
			
			if (isNumberValid) {
				formattedNumber = mphoneUtil.formatInOriginalFormat(number, defaultCountry);
			} else {
				formattedNumber = PhoneNumberUtils.formatNumber(phoneNumber);
			}
		} catch (NumberParseException e) {
			formattedNumber = strNumber;
		}
		
		return formattedNumber;
    }
    
    
    /**
     * Splits the stream with CommonUtil.getPhoneList, formats each number and joins them with ";"
     * and no trailing separator. Two entries give "A;B", and an empty list gives "".
     */
    public String getFormattedPhoneNumberNew(String strNumberStream) {
    	String strMergedNumber = "";
    	ArrayList<PhoneNumberInfo> PhoneList = CommonUtil.getPhoneList(strNumberStream);
		int nSize = PhoneList.size();
		
		for (int ix = 0; ix < nSize; ix++) {
			
			PhoneNumberInfo PhoneInfo = PhoneList.get(ix);
			
			strMergedNumber += getFormattedPhoneNumber(PhoneInfo.number);
			
			if (ix + 1 != nSize) 					
				strMergedNumber += ";";				
		}
		
		return strMergedNumber;
	}
    
	/**
	 * The shared libphonenumber instance used by getFormattedPhoneNumber.
	 */
	private PhoneNumberUtil mphoneUtil = PhoneNumberUtil.getInstance();
    /**
     * Gives position-based access to the checked flags. Positions are valid only up to the current
     * row count, and the flags reset on every reload.
     */
    public boolean getIsDelete(int pos) {
		return misDelete[pos];
	}
	
	public void setDelete(int pos, boolean isDelete) {
		misDelete[pos] = isDelete;
	}
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate for the theme to apply.
		setTheme(THEME); 
		
		 super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_chat_contents);

         getSupportActionBar().setDisplayHomeAsUpEnabled(true);  
		 getSupportActionBar().setHomeButtonEnabled(true);
	     final ActionBar bar = getSupportActionBar();
	     bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33b5e5")));
	     bar.setIcon(R.drawable.ic_home2);
		
		mBarHeight = bar.getHeight();

		lvChatList 		= (ListView) 		findViewById(R.id.lv_chatContents);
		// The "more" row is inflated and added as a list header, so it sits at the top. Adding it
		// before setAdapter is required on older platform versions.
		mFooterView 	= LayoutInflater.from(getApplicationContext()).inflate(R.layout.chat_list_footer, null);
		lvChatList.addHeaderView(mFooterView);
		btPageNotFound 	= (Button) 			findViewById(R.id.bt_page_notfound);
		btPageNotFound2 = (Button) 			findViewById(R.id.bt_page_notfound2);
		
		// Each tap raises the page count by one and reloads, growing the query limit by 32.
		mFooterView.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	mnClickedMoreData++;
		        	adapterDataChanged();
		        }
		    });
		
		// Must run before setAdapter, because it sets the database helper, mpb_id and misNameMode
		// that the first load reads.
		onInit();	

		// Application context, used for strings in the overflow dialog; mActivity, set next, is
		// the owner for dialogs.
		mContext = getApplicationContext();
		mActivity = this;
		
		
		setAdapter();
		
		mrl_fullscreen   = 	(RelativeLayout) 	findViewById(R.id.rl_fullscreen);
		ViewTreeObserver vto = mrl_fullscreen.getViewTreeObserver();
		// Runs once after the first layout pass and then removes itself. It loads the banner ad
		// and gives the list the space that is left.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
            @Override
            public void onGlobalLayout() {
            	//-------------------------------
        		AdView adView = (AdView)ChatContentsActivity.this.findViewById(R.id.adView);
    		    	AdRequest adRequest = new AdRequest.Builder().build();
    		    	
    		    	if (adRequest != null && adView != null) {
    		    		adView.loadAd(adRequest);
    		    	}
        		//-------------------------------
            	if (CustomerApp.mbDebug) Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener] rl_fullscreen.getHeight()= " + mrl_fullscreen.getHeight());
            	
                // The listener-removal method name changed at JELLY_BEAN, so the older deprecated
                // name is used below that level.
                int currentapiVersion = android.os.Build.VERSION.SDK_INT; 
               	if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN){
                   	  
               		mrl_fullscreen.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	                	if (CustomerApp.mbDebug) Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener] sdk ver = "+currentapiVersion + " removeOnGlobalLayoutListener()");
	                	
                } else{
                	
                	mrl_fullscreen.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	                	if (CustomerApp.mbDebug) Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener] sdk ver = "+currentapiVersion + " removeGlobalOnLayoutListener()");
                }
	            
	            // Example: a 1700 px container, a 150 px ad and a bar height of 0 give a list
	            // height of 1550 px.
	            int nH = mrl_fullscreen.getHeight() - adView.getHeight() - mBarHeight ;
	            
	             if (CustomerApp.mbDebug) Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener] rl_fullscreen= " + mrl_fullscreen.getHeight());
	          
	            if (CustomerApp.mbDebug) Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener] adView= " + adView.getHeight());
	                
	             ViewGroup.LayoutParams params = lvChatList.getLayoutParams();
	              if (CustomerApp.mbDebug) Logger.i(TAG, "[onCreate] nH= " + nH);
	              params.height = nH;
	              lvChatList.requestLayout();
              
	        }
	    });
		

	 }
	 
	 private 	Context 				mContext;
	 private 	ChatContentsActivity	mActivity;
    /**
     * Initial load. It creates a new ChatListAdapter in the current delete mode and scrolls to the
     * end of the list. Later reloads reuse this adapter through adapterDataChanged.
     */
    private void setAdapter() {
        	
        	if (CustomerApp.mbDebug) Logger.i(TAG, "[setAdapter] start ! ==== : mpb_id= " + mpb_id);
         
        mCounselTotalList.clear(); 
         
         // In name mode the limit is 32 * clicks; with pb_id "0" the dead id is the query key,
         // otherwise mpb_id is. Outside name mode the rows come from PluginSupport.
         if (misNameMode) {
        	if (mpb_id.equalsIgnoreCase("0")) {
        			
        		if (mnDead_pb_id < 0) {
        			mCounselTotalList = mDbOpenHelper.getCounselingList3New(String.valueOf(mnDead_pb_id), mQuery, mnPageIncludeList*mnClickedMoreData);
        		}else {
        			mCounselTotalList = mDbOpenHelper.getCounselingList3New(String.valueOf(mnDead_pb_id), mQuery, mnPageIncludeList*mnClickedMoreData);
        		}
 			
			}else {
				mCounselTotalList = mDbOpenHelper.getCounselingList3New(mpb_id, mQuery, mnPageIncludeList*mnClickedMoreData);
			}	
        	
        	if (CustomerApp.mbDebug)
        	Logger.i(TAG, "[setAdapter] mMobileNumber =  "+mMobileNumber+"list cnt= "+ (mnPageIncludeList*mnClickedMoreData) + " query = " + mQuery);
         	
		} else  // 지정한 포맷으로 리스트 뿌림
			mCounselTotalList = mPluginSupport.getCouselingList(null);
         		
         // A null result becomes an empty list, so the code below can use size(), and the two
         // not-found buttons are shown.
         if (mCounselTotalList == null) {
        	 
        	 if (CustomerApp.mbDebug)
             	Logger.i(TAG, "[setAdapter] mCounselTotalList is null ");
        	 
        	 mCounselTotalList = new ArrayList<CounselingData>();
        	 
        	  btPageNotFound.setVisibility(View.VISIBLE);
              btPageNotFound2.setVisibility(View.VISIBLE);
				
			}else {
				 btPageNotFound.setVisibility(View.GONE);
		         btPageNotFound2.setVisibility(View.GONE);
			}
         
             
         misDelete = new boolean[mCounselTotalList.size()];
     
         if (CustomerApp.mbDebug)
         Logger.i(TAG, "[setAdapter] mCounselTotalList.size()="+ mCounselTotalList.size());
      
	     
	 	mChatListAdapter = new ChatListAdapter(this, R.layout.listitem_discuss, mCounselTotalList,
	 							misDeleteMode);
	 	  
	 	  
		lvChatList.setAdapter(mChatListAdapter);
		// Moves to the last row; the header counts as one position.
		lvChatList.setSelection(mCounselTotalList.size());
		
		int nSize = mCounselTotalList.size();
		
		// The "more" row stays only when the size is an exact multiple of the page size, meaning
		// more rows may exist. Example: 64 keeps it, while 0, 20 or 40 removes it.
		if (nSize  == 0) {   
			mFooterView.setVisibility(View.GONE);
			lvChatList.removeHeaderView(mFooterView);
			
		} else if (nSize < mnPageIncludeList) {
			mFooterView.setVisibility(View.GONE);
			lvChatList.removeHeaderView(mFooterView);
			
		} else if (((nSize / mnPageIncludeList) * mnPageIncludeList) != nSize ) {
			mFooterView.setVisibility(View.GONE);
			lvChatList.removeHeaderView(mFooterView);
		}
		
		if (CustomerApp.mbDebug) Logger.i(TAG, "[setAdapter] finish ! ==== ");
		
  	}
    
    
    
   /**
    * Reloads for paging, search and deletes, and updates the existing adapter in place. With pb_id
    * "0" the query here is by mobile number, not by the dead id that setAdapter uses.
    */
   private void adapterDataChanged() {
       
	    mCounselTotalList.clear(); 
         
         if (misNameMode) {
        		
           if (mpb_id.equalsIgnoreCase("0")) {
        			
      			mCounselTotalList = mDbOpenHelper.getCounselingList3(mMobileNumber, mQuery, mnPageIncludeList*mnClickedMoreData);
    		}else {
    			mCounselTotalList = mDbOpenHelper.getCounselingList3New(mpb_id, mQuery, mnPageIncludeList*mnClickedMoreData);
    		}	
     		
     		if (CustomerApp.mbDebug)
     		Logger.i(TAG, "[adapterDataChanged] mMobileNumber =  "+mMobileNumber+"list cnt= "+ (mnPageIncludeList*mnClickedMoreData) + " query = " + mQuery);
        	  
		} else  // 지정한 포맷으로 리스트 뿌림
			mCounselTotalList = mPluginSupport.getCouselingList(null);
         		
         if (mCounselTotalList == null) {
        	 mCounselTotalList = new ArrayList<CounselingData>();
         	
         	btPageNotFound.setVisibility(View.VISIBLE);
         	btPageNotFound2.setVisibility(View.VISIBLE);
				
			}else {
				 btPageNotFound.setVisibility(View.GONE);
		         btPageNotFound2.setVisibility(View.GONE);
			}
         
        
         if (CustomerApp.mbDebug)
         Logger.i(TAG, "[adapterDataChanged] mCounselTotalList.size()="+ mCounselTotalList.size());
          
         // Every reload resets all checked flags to false.
         misDelete = new boolean[mCounselTotalList.size()];
	     
	 	mChatListAdapter.setArrayData(mCounselTotalList);
	 	mChatListAdapter.notifyDataSetChanged();
	 	 
	 	// Scrolls to position mnPageIncludeList + 1, which is 33 with the default page size.
	 	lvChatList.setSelection(mnPageIncludeList+1);
		
	 	int nSize = mCounselTotalList.size();
	 	
	 	
	 	if (nSize  == 0) {   
			mFooterView.setVisibility(View.GONE);
			lvChatList.removeHeaderView(mFooterView);
			
		} else if (nSize < mnPageIncludeList) {
			mFooterView.setVisibility(View.GONE);
			lvChatList.removeHeaderView(mFooterView);
			
		} else if (((nSize / mnPageIncludeList) * mnPageIncludeList) != nSize ) {
			mFooterView.setVisibility(View.GONE);
			lvChatList.removeHeaderView(mFooterView);
		  
		  // The remainder of a partial last page: 70 rows give 70 - 64 = 6, so position 6 is
		  // selected.
		  int nPos = nSize - (nSize / mnPageIncludeList) * mnPageIncludeList;
		 
		  lvChatList.setSelection(nPos);
		  
		} else if (lvChatList.getHeaderViewsCount() == 0) {
			mFooterView.setVisibility(View.VISIBLE);
			lvChatList.addHeaderView(mFooterView);
		}
	 	
	 	// Reads mMenu, so it relies on onCreateOptionsMenu having already run.
	 	if (nSize == 0) {
	 		MenuItem item1 = mMenu.findItem(2);
			item1.setVisible(false);	
	 	}else
	 		mMenu.findItem(2).setVisible(true);

    }
    
  
    /**
     * The launching intent must carry a "pb_id" extra, because mpb_id is compared right after it
     * is read.
     */
    private void onInit(){
    	
    	if (CustomerApp.mbDebug) Logger.i(TAG, "[onInit] start ! ==== ");
    	
    	mDbOpenHelper = DbOpenHelper.getInstance(getApplicationContext());
    	mPluginSupport	= new PluginSupport(getApplicationContext(), mDbOpenHelper);  
        
        Intent intent = getIntent();
        
        if (intent != null && (intent.hasExtra("pb_id"))){
        	mpb_id= intent.getStringExtra("pb_id");
        	if (CustomerApp.mbDebug) Logger.i(TAG, "[onInit] mpb_id =" + mpb_id);
        }
        
      
        if (mpb_id.equalsIgnoreCase("0")) {
        	
        	
        	
        	// For pb_id "0", a "user_mibile_number" extra turns on name mode. The title is the
        	// formatted number alone when the name is null or "unKnown", otherwise "name[number]".
        	// A number of "0" makes the name alone the title.
        	if (intent != null && (intent.hasExtra("user_mibile_number"))){
    			mnDead_pb_id = intent.getLongExtra("dead_pb_id",-1);
    			if (CustomerApp.mbDebug) Logger.i(TAG, "[onInit] mnDead_pb_id =" + mnDead_pb_id);
    			misNameMode = true;
    			mMobileNumber = intent.getStringExtra("user_mibile_number");
    			mName = intent.getStringExtra("customer_name");
    			
    			String strFormatedNumber = getFormattedPhoneNumber(mMobileNumber);
    		     
    		     if (mName == null) {
					
    		    	 setTitle(strFormatedNumber);
				}else if (mName.equalsIgnoreCase("unKnown")) {
					setTitle(strFormatedNumber);
				}else {
					setTitle(mName+"["+strFormatedNumber+"]");
				}
    			
    			if (mMobileNumber.equalsIgnoreCase("0")) {
    				setTitle(mName);
				}
    			
    			if (CustomerApp.mbDebug)
    			Logger.i(TAG, "[onInit] mMobileNumber =  " + strFormatedNumber);
         } else {
        	misNameMode = false;	
         }
         
 		}else {
 			
 			// For any other id, the number extra may hold several numbers, so it is formatted with
 			// getFormattedPhoneNumberNew, using the same title rules.
 			if (intent != null && (intent.hasExtra("pb_id"))){
 				misNameMode = true;
 				mpb_id = intent.getStringExtra("pb_id");
 				mName = intent.getStringExtra("customer_name");
 				mMobileNumber = intent.getStringExtra("user_mibile_number");
 				
	    			String strFormatedNumber = getFormattedPhoneNumberNew(mMobileNumber);
	    		     
	    		     if (mName == null) {
	 					
	    		    	 setTitle(strFormatedNumber);
	 				}else if (mName.equalsIgnoreCase("unKnown")) {
	 					setTitle(strFormatedNumber);
	 				}else {
	 					setTitle(mName+"["+strFormatedNumber+"]");
	 				}
	    			if (CustomerApp.mbDebug)
	    			Logger.i(TAG, "[onInit] mMobileNumber =  " + strFormatedNumber);
	 				
			}else {
				 misNameMode = false;	
			}
 		}
 
        if (CustomerApp.mbDebug) Logger.i(TAG, "[onInit] finish ! ==== ");
	       
    }
   

 	    
  
    
    /**
     * In delete mode, back restores the normal menu, turns off the adapter's checkboxes and
     * reloads, which clears the flags. Otherwise the default back handling runs.
     */
    @Override
    public void onBackPressed() {
    	
    	if (CustomerApp.mbDebug) Logger.i(TAG, "[onBackPressed] start ========");
    	
       if(misDeleteMode) {    	
			
			//show menu some menu
			MenuItem item = mMenu.findItem(2);
			item.setVisible(true);
			
			item = mMenu.findItem(1);
			item.setVisible(true);
			
			item = mMenu.findItem(3);
			item.setVisible(false);
			
			 misDeleteMode = false;		
			 mChatListAdapter.setDeleteMode(false);
	    	
			 adapterDataChanged();
		}else {
			super.onBackPressed();
			if (CustomerApp.mbDebug) Logger.i(TAG, "[onBackPressed] finish ========");
			
		} 
    	
    }
    
 
    
    /**
     * Only logs around the default pause handling.
     */
    @Override
	protected void onPause() {
    	
    	if (CustomerApp.mbDebug) Logger.i(TAG, "[onPause] start ========");
		super.onPause();
		
		if (CustomerApp.mbDebug) Logger.i(TAG, "[onPause] finish ========");

	}

}
