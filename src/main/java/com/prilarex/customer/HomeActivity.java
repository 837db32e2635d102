/*
 * Runs the app's main screen: a left slide-out menu whose rows switch tabs in a paging tab-strip
 * fragment or open settings, the store page or an email composer. The action-bar search box
 * filters the list of whichever tab is showing, and a share item sends a store link to the app.
 * onCreate handles an EXIT extra, builds the drawer, adds the tab fragment on a fresh start, then
 * runs onInit. onInit checks install.dat to offer a data restore and seeds default settings into
 * the database and prefs. A back press sets a flag that onPause reads to record that the user left
 * and to finish.
 */
package com.prilarex.customer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.data.SettingData;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.ui.Item;
import com.prilarex.customer.ui.MenuAdapter;
import com.prilarex.customer.ui.PageSlidingTabStripFragment;
import com.prilarex.customer.ui.TabCounselingListFragment;
import com.prilarex.customer.ui.TabCustomerListFragment;
import com.prilarex.customer.ui.TabFavoriteListFragment;
import com.prilarex.customer.ui.TabSpamListFragment;
import com.prilarex.customer.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

/**
 * Implements MenuAdapter's listener so the adapter can report its active view, and the search and
 * share listeners so the action bar items created in onCreateOptionsMenu call back into this
 * activity.
 */
public class HomeActivity extends SherlockFragmentActivity implements
MenuAdapter.MenuListener,  SearchView.OnQueryTextListener,ShareActionProvider.OnShareTargetSelectedListener  {


	/**
	 * Prefix for every Logger call here; each call is gated by CustomerApp.mbDebug, so nothing is
	 * logged unless that flag is on.
	 */
	private static final String TAG = "[HomeActivity]";
	
	/**
	 * Static, so a change affects every later instance; onCreate applies it before super.onCreate.
	 */
	public static int        THEME =R.style.Theme_Sherlock_Light_DarkActionBar;

	/**
	 * Bundle key under which onSaveInstanceState stores mActivePosition and onCreate reads it
	 * back.
	 */
	private static final String STATE_ACTIVE_POSITION = "net.simonvt.menudrawer.samples.LeftDrawerSample.activePosition";
	/**
	 * Read only inside the mbAdWall branch of onCreate.
	 */
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"; 
		
	private MenuDrawer    mDrawer;
	protected MenuAdapter mAdapter;
	protected ListView    mList;
	/**
	 * Index of the selected drawer row; restored from the saved state and pushed to both the
	 * adapter and the drawer so their highlights match.
	 */
	private int           mActivePosition = 0;
	/**
	 * Set by onBackPressed once the drawer is closed; onPause checks it to save the user-leave
	 * flag and finish.
	 */
	private boolean       mbBackPressed = false; 
	/**
	 * Incremented by onPause and onResume and used only in log lines.
	 */
	private int           mnCalledCnt = 0;
	/**
	 * Tab-strip fragment shared by drawer rows 0 to 2; onCreate finds it again by tag after
	 * recreation, so onMenuItemClicked switches its tab instead of adding a second copy.
	 */
	PageSlidingTabStripFragment mpsTF=null;
	private  ViewPager 	 mViewPager;
	private HomeActivity   mActivity;
	private ContextWrapper mCtxW = null;
	/**
	 * Read together with mPagerOffsetPixels by the drawer's drag check to decide whether a
	 * horizontal swipe belongs to the pager.
	 */
	private int mPagerPosition;
	private int mPagerOffsetPixels;
	/**
	 * Result of the last checkFirstInstall; it stays false if that method fails before assigning
	 * it.
	 */
	private boolean mbFirstInstalled = false;
	private DbOpenHelper mDbOpenHelper;
	private SearchView msearchView;
	/**
	 * Chooses which extra drawer rows onCreate builds and how onMenuItemClicked maps positions 4
	 * and 5; the two switches must stay in step. With 1, row 4 opens the store page and row 5
	 * opens email; with 2, row 4 opens email.
	 */
	private int mStoreNumber = 1;
	private boolean mbAdWall = false; // false 이면 adwall 사용 안함.
	/**
	 * Created and loaded only when mbAdWall is true.
	 */
	private InterstitialAd minterstitialAd;

	private AlertDialog malertDialogStores;

	/**
	 * Logs an analytics event, then starts the chosen share target itself; returning true tells
	 * the provider the launch is already handled.
	 */
	@Override
	public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
		if( CustomerApp.mbDebug) Logger.i(TAG,  "[onShareTargetSelected]  called !!!");
		Tracker t = ((CustomerApp) mActivity.getApplication()).getTracker(CustomerApp.TrackerName.APP_TRACKER);
		// Send an event.
		t.send(new HitBuilders.EventBuilder()
		.setCategory("HomeEvent")
		.setAction("on")
		.setLabel("share_adphone")
		.build());				

		startActivity(intent);
		return true;	
	}

	/**
	 * Returns false for every key, so the key still goes through its normal handling; the back key
	 * is only logged.
	 */
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if( CustomerApp.mbDebug) Logger.i(TAG,"[onKeyPreIme]  KeyEvent.KEYCODE_BACK !!!");
			return false;
		} else
			return false;
	}

	/**
	 * Order matters: the share provider menu is inflated first so findItem below can find its
	 * item. Search gets id Menu.FIRST and dial pad Menu.FIRST+1, the ids onOptionsItemSelected
	 * switches on, and the home menu is added last.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (THEME == R.style.Theme_Sherlock_Light) {}

		// Built with the action bar's themed context so the widget matches the dark action bar
		// rather than the light window theme.
		final SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setQueryHint(getString(R.string.search_message));
		// Every keystroke reaches onQueryTextChange, which does the filtering; submit only hides
		// the keyboard.
		searchView.setOnQueryTextListener(this);

		getSupportMenuInflater().inflate(R.menu.share_action_provider, menu);
		menu.add(Menu.NONE, Menu.FIRST, 1, R.string.ic_search)
				.setIcon(R.drawable.ic_action_search)				
				.setActionView(searchView)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW); 



		menu.add(Menu.NONE, Menu.FIRST+1, 2, R.string.ic_dialpad)
		.setIcon(R.drawable.ic_action_dial_pad)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW); 


		// The item id comes from the share_action_provider menu inflated just above.
		final MenuItem actionItem = menu.findItem(R.id.menu_item_share_action_provider_action_bar);

		actionItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				if( CustomerApp.mbDebug)  Logger.d(TAG,"[onCreateOptionsMenu][MenuItem.onMenuItemActionExpand]");
				return true; // Return true to expand action view
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				if( CustomerApp.mbDebug)  Logger.d(TAG, "[onCreateOptionsMenu][MenuItem.onMenuItemActionCollapse] " );
				return true; // Return true to collapse action view
			}
		});

		// The call to setOnQueryTextFocusChangeListener is important to setup collapsing searchview
		// when user hits the back button after an expansion has occured
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(TAG, "mSearchView focus changed: " + hasFocus);
				if (!hasFocus) {
					// Collapsing and then setting an empty query with submit false resets the
					// search box without calling onQueryTextSubmit.
					actionItem.collapseActionView();
					searchView.setQuery("",false);
				}
			}
		});


		// Kept so onQueryTextSubmit can take the window token from it to hide the keyboard.
		msearchView=searchView;

		/*
		 * For ShareActionProvider. Get the provider and hold onto it to
		 * set/change the share intent.
		 */

		ShareActionProvider actionProvider = (ShareActionProvider) actionItem.getActionProvider();

		// No share history file is kept.
		actionProvider.setShareHistoryFileName(null);

		// Set the default share intent.
		actionProvider.setShareIntent(createShareIntent());
		// Routes a picked share target through onShareTargetSelected, which records the analytics
		// event before launching it.
		actionProvider.setOnShareTargetSelectedListener(this);

		// Adds the settings item whose id onOptionsItemSelected handles as R.id.action_settings.
		getSupportMenuInflater().inflate(R.menu.home, menu);
		return true;
	}
	/**
	 * For ShareActionProvider. Create an intent to share the Play Store URL
	 * of this app.
	 */
	private Intent createShareIntent() {
		// Builds a plain-text send intent whose text is the store details address ending in id=
		// plus this app's package name, a space, then the share_text string. For package
		// com.prilarex.customer the text ends with id=com.prilarex.customer followed by that
		// string.
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		String appPackageName = getPackageName();
		if( CustomerApp.mbDebug)  Logger.i(TAG, "[createShareIntent]  appPackageName = " + appPackageName);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
		shareIntent.putExtra(Intent.EXTRA_TEXT,
				"https://play.google.com/store/apps/details?id=" + appPackageName +" " +  getString(R.string.share_text));
		return shareIntent;
	}


	@Override
	public boolean onQueryTextSubmit(String query) {

		// Only hides the soft keyboard; the list is already filtered as the text changed.
		// Returning true marks the submit as handled.
		InputMethodManager mgr = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(msearchView.getWindowToken(), 0);

		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {

		// Assumes the tab-strip fragment is already added under its tag; onCreate adds it on a
		// fresh start through onMenuItemClicked(0, ...).
		PageSlidingTabStripFragment  myFragment = (PageSlidingTabStripFragment)getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG);  
		// The page now showing decides which list gets the keyword: 0 favorites, 1 counseling, 2
		// customers, 3 spam.
		final int nCurrentIndex = myFragment.mViewPager.getCurrentItem();

		if( CustomerApp.mbDebug)  Logger.i(TAG, "[onQueryTextChange] query test = " + newText + " nCurrentIndex= " + nCurrentIndex);


		PageSlidingTabStripFragment.MyPagerAdapter adapter =(PageSlidingTabStripFragment.MyPagerAdapter)myFragment.mViewPager.getAdapter();

		if (nCurrentIndex == 0)
		{
			TabFavoriteListFragment fragment= (TabFavoriteListFragment) adapter.getFragment(0);
			// getFragment can return null for a page not yet built; that page is then skipped and
			// the keyword is lost.
			if (fragment != null)
			{
				fragment.SetSearchKeyword(newText);
				fragment.adapterDataChanged();
			}
		}
		else if (nCurrentIndex == 1)
		{
			TabCounselingListFragment fragment = (TabCounselingListFragment) adapter.getFragment(1);
			if (fragment != null){
				fragment.SetSearchKeyword(newText);
				fragment.adapterDataChanged();
			}
		}      				
		else if (nCurrentIndex == 2)
		{
			TabCustomerListFragment fragment = (TabCustomerListFragment) adapter.getFragment(2);
			if (fragment != null)
			{
				fragment.SetSearchKeyword(newText);    				    		    						
				fragment.adapterDataChanged();				    					
			}
		}
		else if (nCurrentIndex == 3)
		{
			TabSpamListFragment fragment = (TabSpamListFragment) adapter.getFragment(3);
			if (fragment != null)
			{
				fragment.SetSearchKeyword(newText);    				    		    						
				fragment.adapterDataChanged();				    					  			    	
			}
		}
		else {

			TabSpamListFragment fragment = (TabSpamListFragment) adapter.getFragment(4);
			if (fragment != null)
			{
				fragment.SetSearchKeyword(newText);    				    		    						
				fragment.adapterDataChanged();				    					  			    	
			}			
		}

		// Returning false leaves the SearchView free to run its own default handling for the
		// change.
		return false;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate, before any view is inflated with it.
		setTheme(THEME);
		super.onCreate(savedInstanceState);
		if( CustomerApp.mbDebug)  Logger.i(TAG,"[onCreate] start !!! ============ : cnt = " + mnCalledCnt +   " CommonPrefs.GetUserLeave(mCtx)=" + CommonPrefs.GetUserLeave(getApplicationContext()));

		// Publishes the current locale and this instance on static fields of CustomerApp for other
		// code to read.
		CustomerApp.mCurttentLocale= getResources().getConfiguration().locale;	
		CustomerApp.mHomeActivity = this;

		// An EXIT extra equal to "OK", in any letter case, saves the user-leave flag and finishes
		// before any UI is built. Any other value, or no extra, falls through to a normal start.
		if (getIntent().hasExtra("EXIT")) {

			if(getIntent().getStringExtra("EXIT").equalsIgnoreCase("OK")) {
				if( CustomerApp.mbDebug)  Logger.i(TAG,"[onCreate] exit ok true!!!!!");
				CommonPrefs.SaveUserLeave(getApplicationContext() ,true);
				finish();	
				return;			    				
			} else {
				if( CustomerApp.mbDebug)  Logger.i(TAG,"[onCreate] start-1 !!!!!");
			}
		} else {
			if( CustomerApp.mbDebug)  Logger.i(TAG,"[onCreate] start-2 !!!!!");
		}


		// On recreation, restores the selected row and re-finds the tab fragment by tag. On a
		// fresh start mpsTF stays null, so onMenuItemClicked adds it.
		if (savedInstanceState != null) {
			mActivePosition = savedInstanceState.getInt(STATE_ACTIVE_POSITION);
			mpsTF = (PageSlidingTabStripFragment) getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG);
		}

		final ActionBar bar = getSupportActionBar();

		ColorDrawable color = new ColorDrawable(Color.parseColor("#33b5e5"));
		bar.setBackgroundDrawable(color);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setIcon(R.drawable.ic_home2);
		setTitle(R.string.app_name);

		// The drawer sits behind the content; position and drag mode come from the overridable
		// getters below, and the activity layout is set through the drawer so it lives inside it.
		mDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND,getDrawerPosition(), getDragMode());
		mDrawer.setContentView(R.layout.activity_home);

		// The add order fixes the row positions onMenuItemClicked switches on: 0 list, 1 contacts,
		// 2 favorites, 3 settings, then 4 and 5 set by mStoreNumber.
		List<Object> items = new ArrayList<Object>();

		items.add(new Item(getString(R.string.menu1_text), R.drawable.ic_action_view_as_list));
		items.add(new Item(getString(R.string.tab3_text), R.drawable.ic_contacts));
		items.add(new Item(getString(R.string.tab1_text), R.drawable.ic_favarite));
		items.add(new Item(getString(R.string.menu3_text), R.drawable.ic_action_settings));

		if (mStoreNumber == 1) {
			items.add(new Item(getString(R.string.menu4_text), R.drawable.ic_rating_good));
			items.add(new Item(getString(R.string.menu5_text), R.drawable.ic_action_email_pressed));
		} else if ( mStoreNumber == 2)
		{
			items.add(new Item(getString(R.string.menu5_text), R.drawable.ic_action_email_pressed));
		} else if ( mStoreNumber == 3) 
		{
			items.add(new Item(getString(R.string.menu4_text), R.drawable.ic_rating_good));
			items.add(new Item(getString(R.string.menu5_text), R.drawable.ic_action_email_pressed));	    
		} else {
			items.add(new Item(getString(R.string.menu4_text), R.drawable.ic_rating_good));
			items.add(new Item(getString(R.string.menu5_text), R.drawable.ic_action_email_pressed));	    
		}

		mList = new ListView(this);
		mAdapter = new MenuAdapter(this, items);
		mAdapter.setListener(this);
		mAdapter.setActivePosition(mActivePosition);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(mItemClickListener);
		// A transparent cache color hint keeps the list from drawing an opaque background color
		// behind its rows while scrolling.
		mList.setCacheColorHint(Color.parseColor("#00000000"));

		mDrawer.setMenuView(mList);
		mDrawer.setSlideDrawable(R.drawable.ic_drawer);

		mDrawer.setDrawerIndicatorEnabled(true);

		// These system metrics feed only the log lines; getMetrics below then overwrites the same
		// object with the default display's metrics, and its density sets the drawer width.
		DisplayMetrics displayMetrics =  Resources.getSystem().getDisplayMetrics();
		int nScreenWidth = displayMetrics.widthPixels;
		int nScreenHeight = displayMetrics.heightPixels;
		int nWidth = (nScreenWidth * 4)/10;

		if( CustomerApp.mbDebug)  Logger.i(TAG, "[onCreate] nScreenWidth=" + nScreenWidth + "nScreenHeight=" + nScreenHeight + "nWidth=" + nWidth);
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// Only logged. At density 2.0, 120 and 90 dp become 240 and 180 pixels.
		int dipWidth = (int)((float) 120 * displayMetrics.density);
		int dipHeight = (int)((float) 90 * displayMetrics.density);

		if( CustomerApp.mbDebug)  Logger.i(TAG,
				"[onCreate] nScreenWidth=" + nScreenWidth + "nScreenHeight=" + nScreenHeight  +
				"nWidth=" + nWidth + 
				"dipWidth=" + dipWidth + " dipHeight=" + dipHeight  + "displayMetrics.density=" + displayMetrics.density);

		// Drawer menu is 180dp wide.
		nWidth = (int)((float) 180 * displayMetrics.density);
		// Dips to pixels: at density 1.5, 180 dp gives 270 px; at 3.0 it gives 540 px.
		mDrawer.setMenuSize(nWidth);

		mDrawer.setDropShadowSize(2);
		mDrawer.setDropShadowColor(Color.parseColor("#ff000000"));

		if (Build.VERSION.SDK_INT >= 14) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Bezel mode opens the drawer only from a drag that starts near the screen edge.
		mDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
		mDrawer.setOnInterceptMoveEventListener(new MenuDrawer.OnInterceptMoveEventListener() {

			@Override
			public boolean isViewDraggable(View v, int dx, int x, int y) {

				if( CustomerApp.mbDebug)  Logger.i(TAG, "[setOnInterceptMoveEventListener][isViewDraggable] mPagerPosition = " + mPagerPosition + " mPagerOffsetPixels =  " + mPagerOffsetPixels );

				if (v == mViewPager) {

					if( CustomerApp.mbDebug)  Logger.i(TAG, "[setOnInterceptMoveEventListener][isViewDraggable] mPagerPosition = " + mPagerPosition + " mPagerOffsetPixels =  " + mPagerOffsetPixels );
					// Returning true leaves the swipe to the pager. The drawer takes it only on
					// the first page at zero offset with a rightward drag: position 0, offset 0
					// and dx 12 gives false, so the drawer opens; dx -12 gives true.
					return mPagerPosition != 0 || mPagerOffsetPixels != 0 || dx < 0;
				}

				return false;
			}
		});

		if (savedInstanceState == null) {
			// Only on a fresh start: position 0 adds the tab fragment. onMenuItemClicked reads
			// only the position, not the item passed.
			onMenuItemClicked(0, (Item) mAdapter.getItem(1));
		}

		// Must be set before the tracker call below, which reaches the application through it; the
		// share callback and the email rows use it too.
		mActivity = this;

		// May show the restore dialog, then makes sure a settings row exists.
		onInit();

		if (mbAdWall) {
			this.minterstitialAd = new InterstitialAd(this);
			this.minterstitialAd.setAdUnitId(AD_UNIT_ID);


			// Create ad listener
			this.minterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					if( CustomerApp.mbDebug)  Logger.i(TAG, "[minterstitialAd.onAdLoaded] called ");
					// The ad is shown as soon as it loads, not at a chosen moment.
					if ( minterstitialAd.isLoaded()) {
						// Success
						minterstitialAd.show();
						if( CustomerApp.mbDebug)   Logger.i(TAG,"[minterstitialAd.onAdLoaded] Interstitial ad was ready to be shown. ");
					}
					else { 
						// Fail
						if( CustomerApp.mbDebug)  Logger.i(TAG,"[minterstitialAd.onAdLoaded] Interstitial ad was not ready to be shown. ");
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					// The text is only logged; a failed load shows nothing and is not retried.
					String message = String.format("onAdFailedToLoad (%s)",getErrorReason(errorCode));
					if( CustomerApp.mbDebug)  Logger.i(TAG, "[minterstitialAd.onAdFailedToLoad] called : msg= " + message);
				}

			});
			// Create ad request.
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();

			// Begin loading your interstitial.
			minterstitialAd.loadAd(adRequest);

		}

		// Sends a Home screen view that starts a new analytics session on every onCreate,
		// recreation included.
		Tracker t = ((CustomerApp) mActivity.getApplication()).getTracker(CustomerApp.TrackerName.APP_TRACKER);
		t.setScreenName("Home");
		t.send(new HitBuilders.AppViewBuilder().setNewSession().build());


		if( CustomerApp.mbDebug)  Logger.i(TAG,"[onCreate] finish !!! ============ : cnt = " + mnCalledCnt +   " CommonPrefs.GetUserLeave(mCtx)=" + CommonPrefs.GetUserLeave(getApplicationContext()));

	}

	/**
	 * Maps the four listed ad error codes to text; any other code gives an empty string.
	 */
	private String getErrorReason(int errorCode) {
		String errorReason = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}

		return errorReason;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids match those assigned in onCreateOptionsMenu; every case falls through to super,
		// whose result is returned.
		switch (item.getItemId()) {
		case Menu.FIRST:
			if( CustomerApp.mbDebug)   Logger.i(TAG, "[onOptionsItemSelected] Menu.FIRST : item.getItem()= " + item.getItemId());
			break;
		case Menu.FIRST+1:
			if( CustomerApp.mbDebug)   Logger.i(TAG, "[onOptionsItemSelected] Menu.FIRST+1 : item.getItem()= " + item.getItemId());
			// An empty number opens the dialer with no number filled in.
			sendCall("");
			break;	
		case android.R.id.home:
			if( CustomerApp.mbDebug)  Logger.i(TAG, "[onOptionsItemSelected] android.R.id.home clicked!!!");
			// The home icon toggles the drawer open or closed.
			mDrawer.toggleMenu();
			break;
		case R.id.action_settings:

			Intent intent = new Intent(HomeActivity.this, SettingActivity.class);
			if( CustomerApp.mbDebug)  Logger.i(TAG, "[onOptionsItemSelected] R.id.action_settings: item.getItemId() = " + item.getItemId());
			// CLEAR_TOP with SINGLE_TOP brings an existing settings screen forward instead of
			// stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
			startActivity(intent);

			break;
		default:
			if( CustomerApp.mbDebug)  Logger.i(TAG, "[onOptionsItemSelected] default: item.getItemId() = " + item.getItemId());
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if( CustomerApp.mbDebug)  Logger.i(TAG, "[onSaveInstanceState] start!!! ==== ");
		super.onSaveInstanceState(outState);
		// Only the selected drawer row is saved; the tab fragment is restored by the fragment
		// manager and found again by tag.
		outState.putInt(STATE_ACTIVE_POSITION, mActivePosition);
		if( CustomerApp.mbDebug)  Logger.i(TAG, "[onSaveInstanceState] finish!!! ==== ");
	}

	@Override
	public void onActiveViewChanged(View v) {
		if( CustomerApp.mbDebug)  Logger.i(TAG, "[onActiveViewChanged] called!!! ==== ");
		// Called back by MenuAdapter so the drawer's active indicator follows the row at
		// mActivePosition.
		mDrawer.setActiveView(v, mActivePosition);
	}

	@Override
	public void onBackPressed() {
		final int drawerState = mDrawer.getDrawerState();
		// While the drawer is open or opening, back only closes it and the activity stays.
		if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
			mDrawer.closeMenu();
			if( CustomerApp.mbDebug)  Logger.i(TAG, "[onBackPressed] mDrawer.closeMenu() ==== ");
			return;
		}

		// Set before super.onBackPressed so the onPause that follows sees it and records the
		// user-leave flag.
		mbBackPressed = true;
		if( CustomerApp.mbDebug)  Logger.i(TAG, "[onBackPressed] called!!! ==== ");


		super.onBackPressed();

	}

	// AdapterView 는 Abstract Class, AdapterView.OnItemClickListener 는 InterFace 
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if( CustomerApp.mbDebug) Logger.i(TAG,  "[mItemClickListener.onItemClick] position= " + position);
			// State is updated in the field, the drawer and the adapter before dispatch, so all
			// three agree on the selected row.
			mActivePosition = position;
			mDrawer.setActiveView(view, position);
			mAdapter.setActivePosition(position);
			onMenuItemClicked(position, (Item) mAdapter.getItem(position));
		}

	};


	/**
	 * Rows 0 to 2 share one tab-strip fragment: the first use adds it and leaves its own starting
	 * tab, later uses switch tabs with row 0 to tab 1, row 1 to tab 2 and row 2 to tab 0. Row 3
	 * opens settings, rows 4 and 5 depend on mStoreNumber, and the drawer is closed for every
	 * position.
	 */
	protected void onMenuItemClicked(int position, Item item) {

		if( CustomerApp.mbDebug)  Logger.i(TAG, "[onMenuItemClicked] position=" + position);
		if (position == 0) {
			if (mpsTF == null) {
				if( CustomerApp.mbDebug)  Logger.i(TAG, "[onMenuItemClicked] PageSlidingTabStripFragment is null");
				mpsTF= PageSlidingTabStripFragment.newInstance();
				// Added under PageSlidingTabStripFragment.TAG, the tag onCreate and
				// onQueryTextChange use to find it again.
				getSupportFragmentManager().beginTransaction().add(R.id.content,mpsTF, PageSlidingTabStripFragment.TAG).commit();
			} else
			{
				if( CustomerApp.mbDebug)  Logger.i(TAG, "[onMenuItemClicked] PageSlidingTabStripFragment is not null");
				mpsTF.SetTab(1);
			}
		} else if (position == 1) {

			if (mpsTF == null) {
				if( CustomerApp.mbDebug)  Logger.i(TAG, "[onMenuItemClicked] PageSlidingTabStripFragment is null");
				mpsTF= PageSlidingTabStripFragment.newInstance();
				getSupportFragmentManager().beginTransaction().add(R.id.content,mpsTF, PageSlidingTabStripFragment.TAG).commit();
			} else
			{
				if( CustomerApp.mbDebug)  Logger.i(TAG, "[onMenuItemClicked] PageSlidingTabStripFragment is not null");
				mpsTF.SetTab(2);
			}
		} else if (position == 2) {
			if (mpsTF == null) {
				if( CustomerApp.mbDebug)  Logger.i(TAG, "[onMenuItemClicked] PageSlidingTabStripFragment is null");
				mpsTF= PageSlidingTabStripFragment.newInstance();
				getSupportFragmentManager().beginTransaction().add(R.id.content,mpsTF, PageSlidingTabStripFragment.TAG).commit();
			} else
			{
				if( CustomerApp.mbDebug)  Logger.i(TAG, "[onMenuItemClicked] PageSlidingTabStripFragment is not null");
				mpsTF.SetTab(0);
			}

			// 설정 화면으로 이동
		} else if (position == 3) {
			Intent intent = new Intent(HomeActivity.this, SettingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
			startActivity(intent);

		}

		// Must match the rows onCreate added for the same mStoreNumber, or a tap opens the wrong
		// target.
		if (mStoreNumber == 1) {
			if (position == 4) {
				// A market: URI opens the store app at this package's page.
				Uri marketUri = Uri.parse("market://details?id=com.prilarex.customer");
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
				startActivity(marketIntent);
			} else if (position == 5) {
				// SENDTO with a mailto: URI opens only mail apps, with the recipient filled in.
				Uri uri = Uri.parse("mailto:feedback@mail.example");
				Intent   intent = new Intent(Intent.ACTION_SENDTO, uri);
				mActivity.startActivity(intent);
			}
		} else if ( mStoreNumber == 2)
		{
			if (position == 4) {
				Uri uri = Uri.parse("mailto:feedback@mail.example");
				Intent   intent = new Intent(Intent.ACTION_SENDTO, uri);
				mActivity.startActivity(intent);
			}
		} else if ( mStoreNumber == 3) 
		{
			if (position == 4) {
				Uri marketUri = Uri.parse("market://details?id=com.prilarex.customer");
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
				startActivity(marketIntent);
			} else if (position == 5) {
				Uri uri = Uri.parse("mailto:feedback@mail.example");
				Intent   intent = new Intent(Intent.ACTION_SENDTO, uri);
				mActivity.startActivity(intent);
			}
		} else {
			if (position == 4) {
				Uri marketUri = Uri.parse("market://details?id=com.prilarex.customer");
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
				startActivity(marketIntent);
			} else if (position == 5) {
				Uri uri = Uri.parse("mailto:feedback@mail.example");
				Intent   intent = new Intent(Intent.ACTION_SENDTO, uri);
				mActivity.startActivity(intent);
			}
		}

		// Runs for every position, including ones that start another activity.
		mDrawer.closeMenu();

	}

	/**
	 * Read once by MenuDrawer.attach in onCreate; content drag lets the whole content view slide.
	 */
	protected int getDragMode() {
		return MenuDrawer.MENU_DRAG_CONTENT;
	}

	/**
	 * Places the drawer on the left; read once by MenuDrawer.attach in onCreate.
	 */
	protected Position getDrawerPosition() {
		return Position.LEFT;
	}

	@Override
	public void onPause() {
		super.onPause();
		mnCalledCnt++;
		if( CustomerApp.mbDebug) Logger.i(TAG,"[onPause] called !!! ============ : cnt = " + mnCalledCnt + " CommonPrefs.GetUserLeave(mCtx)=" + CommonPrefs.GetUserLeave(getApplicationContext()));

		// Only a back press that reached super.onBackPressed records the user-leave flag here;
		// leaving by any other route keeps the activity.
		if (mbBackPressed) {
			if( CustomerApp.mbDebug)  Logger.i(TAG, "[onPause] mbBackPressed == true =============================");
			CommonPrefs.SaveUserLeave(getApplicationContext() ,true);
			finish();
		}
		else
		{
			if( CustomerApp.mbDebug)  Logger.i(TAG, "[onPause] called2 !!! ============ : cnt = " + mnCalledCnt);

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		mnCalledCnt++;
		if( CustomerApp.mbDebug)  Logger.i(TAG, "[onResume] Called !! ============ : cnt= " + mnCalledCnt);

	}

	@Override
	public void onDestroy() {
		if( CustomerApp.mbDebug)   Logger.i(TAG,"[onDestroy] Called !!! ============ CommonPrefs.GetUserLeave(mCtx)=" + CommonPrefs.GetUserLeave(getApplicationContext()));
		super.onDestroy();

	}		

	/**
	 * Reads one byte from install.dat in the app's files folder. No file: it is created with '1'
	 * and the result is true, and also true if creating fails. An existing file returns false only
	 * when the byte is '2'; an empty file leaves the byte 0, so it returns true. An exception
	 * keeps the previous mbFirstInstalled.
	 */
	public boolean checkFirstInstall() {
		/*
		 * 사용자가 설치하였는 백업등을 통하여 설치하였는지의 여부
		 *    : 설치 폴더에 복구 정보를 받았는지 기록하고,
		 *      처음 설치시 이 파일이 존재하지 않으면 - 처음 설치
		 *      이 파일이 존재하지만, 파일 내용이 2이면 - 복구해서 사용 중 , 
		 *      이 파일의 정보가 1이면 처음설치   
		 */

		if (mCtxW == null) {
			// Created lazily and shared with wirteRestoreResult, so both read and write the same
			// files folder.
			mCtxW = new ContextWrapper(this);
		}
		File fdir = mCtxW.getFilesDir();

		String strInstallCheckFile =  fdir.getAbsolutePath()+ "/" + "install.dat"; 

		byte[] buffer = new byte[1];		 

		FileOutputStream fileOutput;
		FileInputStream fileInput;

		try {
			File f= new File(strInstallCheckFile);

			if(!f.exists())
			{
				if (f.createNewFile()) {

					if( CustomerApp.mbDebug)	Logger.i(TAG, "[checkFirstInstall]File created: " + strInstallCheckFile);

					fileOutput = new FileOutputStream(f);
					// '1' marks an install whose restore question is still open; anything but '2'
					// keeps the dialog coming back.
					buffer[0] = '1';
					fileOutput.write(buffer);
					fileOutput.close();

					mbFirstInstalled =true;

				}
				else
				{
					mbFirstInstalled =true;
					if( CustomerApp.mbDebug)  Logger.i(TAG, "[checkFirstInstall]Fail creating file : " + strInstallCheckFile);

				}				              
			}
			else
			{

				fileInput = new FileInputStream(f);
				// Reads at most one byte, so only the first character of the file counts.
				fileInput.read(buffer);
				fileInput.close();

				if(buffer[0] != '2')
				{
					mbFirstInstalled =true;
					if( CustomerApp.mbDebug) Logger.i(TAG, "[checkFirstInstall]아직 복구중이었다.. 복구할 데이터가 남아 있다...");
				}
				else
				{
					mbFirstInstalled =false;
					if( CustomerApp.mbDebug) Logger.i(TAG, "[checkFirstInstall]복구 완료했다....");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();			 			              
		}


		return mbFirstInstalled;
	}

	/**
	 * Writes the byte '2' to install.dat whether or not the file exists, so the next
	 * checkFirstInstall returns false and the restore dialog stops appearing.
	 */
	private void wirteRestoreResult() {


		if (mCtxW == null) {
			mCtxW = new ContextWrapper(this);
		}
		File fdir = mCtxW.getFilesDir();

		String strInstallCheckFile =  fdir.getAbsolutePath()+ "/" + "install.dat"; 
		byte[] buffer = new byte[1];

		FileOutputStream fileOutput;

		try {
			File f = new File(strInstallCheckFile);

			if (!f.exists())
			{
				if (f.createNewFile()) {

					if( CustomerApp.mbDebug)  Logger.i(TAG,"[wirteRestoreResult]File created: " + strInstallCheckFile);

					fileOutput = new FileOutputStream(f);
					// 50 is the character code of '2', the value checkFirstInstall treats as
					// restore done.
					buffer[0] = 50;
					fileOutput.write(buffer);
					fileOutput.close();

				}
				else
				{
					if( CustomerApp.mbDebug)  Logger.i(TAG, "[wirteRestoreResult]Fail creating file : " + strInstallCheckFile);
				}
			}
			else{

				if( CustomerApp.mbDebug) Logger.i(TAG, "[wirteRestoreResult]File write: " + strInstallCheckFile);

				// Opening a FileOutputStream without append truncates the file, so the byte
				// replaces the old content.
				fileOutput = new FileOutputStream(f);
				buffer[0] = 50;
				fileOutput.write(buffer);
				fileOutput.close();

			}				              
		} catch (Exception e) {
			e.printStackTrace();			 			              
		}

	}

	private void restoreDataFromServer(){

		if( CustomerApp.mbDebug) Logger.i(TAG,"[restoreDataFromServer] start !!! ============");
		// The shared database is closed before the backup screen takes over, which presumably
		// restores the data.
		mDbOpenHelper = DbOpenHelper.getInstance(getApplicationContext());
		mDbOpenHelper.closeDatabase();

		Intent intent = new Intent(this, GDriveBackupActivity.class); 
		// The backup activity reads this exact key and the value "Restore" to choose the restore
		// path.
		intent.putExtra("BackupOrRetore", "Restore");
		startActivity(intent);			
		// This activity finishes, so the backup screen becomes the only one open.
		finish();	 	

		if( CustomerApp.mbDebug)  Logger.i(TAG, "[restoreDataFromServer] finish !!! ============");			


	}	

	private void DialogSimple () { 
		// Not cancelable, so the user must pick one of the two buttons.
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(getString(R.string.msg_restore))
		.setCancelable(false) 
		.setPositiveButton(getString(R.string.msg_restore_yes),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				// Action for 'Yes' Button 
				restoreDataFromServer();

			}
		})
		.setNegativeButton(getString(R.string.msg_restore_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
				// Mark restore as done in install.dat.
				wirteRestoreResult();

				// Declining still sets the update and first-install prefs before the login screen
				// opens, and this activity finishes.
				CommonPrefs.SavePBupdate(getApplicationContext(),true);

				CommonPrefs.saveIsFirstInstall(getApplicationContext(),true);
				Intent intent = new Intent(HomeActivity.this, FBLoginActivity.class); 

				startActivity(intent);
				finish();	

			}
		});			 
		AlertDialog alert = alt_bld.create();
		alert.setTitle(getString(R.string.restore_title));
		alert.show();	     	      			     	 	
	}

	private void onInit(){
		if( CustomerApp.mbDebug)  	Logger.i(TAG,"[onInit] start !!! ============");

		/*
		 * Offer a restore on first install, then create default settings
		 * if the setting table has no record yet.
		 */

		DbOpenHelper mDbOpenHelper = DbOpenHelper.getInstance(getApplicationContext());

		// show() does not block, so the settings setup below runs while the dialog is still open.
		if (checkFirstInstall()) 			DialogSimple();

		SettingData setdata = mDbOpenHelper.getSetting();	
		// Defaults are written only when the settings table has no row: every flag "Y" except
		// sec5_set2 "N", and server_ip empty.
		if (setdata == null)  {

			if( CustomerApp.mbDebug)  	Logger.i(TAG,"[onInit] mDbOpenHelper.getSetting() is null  ============");
			SettingData setdata1 = new SettingData();
			setdata1.edit = "Y";		
			setdata1.view = "Y";
			setdata1.edit_pupup = "Y";
			setdata1.not_reg_client = "Y";
			setdata1.server_ip = "";

			setdata1.sec1_set2 = "Y";
			setdata1.sec1_set3 = "Y";
			setdata1.sec3_set1 = "Y";
			setdata1.sec1_set2 = "Y";
			setdata1.sec1_set3 = "Y";
			setdata1.sec3_set1 = "Y";
			setdata1.sec4_set1 = "Y";

			setdata1.sec5_set2 = "N";        
			setdata1.hide_history = "Y"; 

			// The sec4_set1 value follows the one stored in prefs.
			if (CommonPrefs.getSettingSec4Set1(getApplicationContext()).equalsIgnoreCase("N")) 
			{
				// sec4_set1 keeps a "N" already stored in prefs, so the default does not override
				// an earlier choice.
				setdata1.sec4_set1 = "N";
				if( CustomerApp.mbDebug)  Logger.i(TAG, "[onInit] setdata.sec4_set1 = N ");
			}

			// The row is inserted before the prefs copy, so later getSetting calls find it and
			// skip this block.
			mDbOpenHelper.insertSetting(setdata1);	

			// On first run, copy the default settings into prefs as well.
			if( CommonPrefs.getIsFirst(getApplicationContext()))
			{
				// The prefs copy runs only while the first-run flag is set; that flag is cleared
				// just below.
				CommonPrefs.saveSettingEdit(getApplicationContext(), setdata1.edit);
				CommonPrefs.saveSettingView(getApplicationContext(), setdata1.view);
				CommonPrefs.saveSettingNotReg(getApplicationContext(), setdata1.not_reg_client);
				CommonPrefs.saveSettingPopup(getApplicationContext(), setdata1.edit_pupup);
				CommonPrefs.saveSettingSec1Set2(getApplicationContext(),setdata1.sec1_set2);
				CommonPrefs.saveSettingSec1Set3(getApplicationContext(),setdata1.sec1_set3);
				CommonPrefs.saveSettingSec3Set1(getApplicationContext(),setdata1.sec3_set1);
				CommonPrefs.saveSettingSec4Set1(getApplicationContext(),setdata1.sec4_set1);
				CommonPrefs.saveSettingSec5Set2(getApplicationContext(),setdata1.sec5_set2);
				CommonPrefs.saveSettingHideHistory(getApplicationContext(),setdata1.hide_history);		     
			}

			// Cleared whenever defaults are seeded, so a later empty settings table seeds the
			// database but not prefs.
			CommonPrefs.saveIsFirst(getApplicationContext(),false);
			if( CustomerApp.mbDebug)  Logger.i(TAG, "[onInit] CommonPrefs.saveIsFirst(false) called!!  ============");

		}

		if( CustomerApp.mbDebug)  	Logger.i(TAG, "[onInit] finish !!! ============");
	}


	private void sendCall(String number) {

		// The calling-now flag is saved before the dialer opens, so other code can see that a call
		// is starting.
		CommonPrefs.SaveCallingNow(getApplicationContext(), true);
		if( CustomerApp.mbDebug) Logger.i(TAG, "[sendCall] number : " + number);

		// ACTION_DIAL opens the dialer with the number filled in and places no call itself, so no
		// call permission is needed.
		Intent callIntent = new Intent(Intent.ACTION_DIAL);

		callIntent.setData(Uri.parse("tel:"+number)) ;
		startActivity(callIntent);    	 

	}	

}
