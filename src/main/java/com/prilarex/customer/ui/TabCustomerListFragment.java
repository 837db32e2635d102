/*
 * Shows one tab's customer list, loaded through PluginSupport from the DbOpenHelper database, and
 * keeps it current with a sync service. onCreateView runs onInit, which must come before
 * setAdapter because setAdapter needs mPluginSupport. onResume registers the NotiSyncComplete
 * receiver, and onPause unregisters it and drops it. When the contact-update preference is set,
 * onResume starts SyncService, and on first install it also shows a progress dialog. The receiver
 * closes that dialog on sync failure or completion, clears the first-run preferences on
 * completion, and refreshes this list and the counseling tab.
 */
package com.prilarex.customer.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.prilarex.customer.CustomerApp;
import com.prilarex.customer.HomeActivity;
import com.prilarex.customer.R;
import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.data.CustomerData;
import com.prilarex.customer.data.SettingData;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.plugin.PluginSupport;
import com.prilarex.customer.service.DbObserverService;
import com.prilarex.customer.sync.SyncService;
import com.prilarex.customer.util.Logger;
import com.prilarex.customer.util.StringUtil;
import com.prilarex.customer.widget.CustomerListAdapterF;

import java.util.ArrayList;

public class TabCustomerListFragment extends SherlockFragment implements
		OnScrollListener {

	/**
	 * Bundle key under which newInstance stores the tab position for onCreate to read back.
	 */
	private static final String ARG_POSITION = "position";

	private ListView lvCustomer;
	private Button btPageNotFound;
	private Button btPageNotFound2;


	private int position;

	private CustomerListAdapterF mCustomerAdapter;
	private ArrayList<CustomerData> mCustomerTotalList = new ArrayList<CustomerData>();

	public static final String TAG = "[TabCustomerListFragment]";

	private Context mCtx;
	private boolean isDeleteMode = false;
	private DbOpenHelper mDbOpenHelper;
	private PluginSupport mPluginSupport;

	/**
	 * Created here, set to null in onPause once unregistered, and recreated in onResume when null.
	 */
	private NotiSyncComplete mReceiver = new NotiSyncComplete();
	/**
	 * True only between a registration in onResume and the matching unregister in onPause.
	 */
	private boolean m_registrFlag = false;
	/**
	 * Filter passed to getCustomerList by adapterDataChanged; stays null until SetSearchKeyword is
	 * called.
	 */
	private String mStrKeyWorkd = null;
	/**
	 * Static, so one dialog reference is shared by every instance of this fragment; mbIsDlgOn, an
	 * instance field, guards whether this instance may show or dismiss it.
	 */
	private static ProgressDialog progressDialog = null;
	private boolean mbIsDlgOn = false;
	private boolean mbIsCalledInit = false;
	

	/**
	 * Position goes through the arguments Bundle instead of a constructor so it is still there
	 * when the fragment is recreated from saved state.
	 */
	public static TabCustomerListFragment newInstance(int position) {
		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[newInstance]  ========== start : position="
					+ position);

		TabCustomerListFragment pageFragment = new TabCustomerListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ARG_POSITION, position);
		pageFragment.setArguments(bundle);

		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[newInstance]  ========== finish : position="
					+ position);
		return pageFragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Touch scroll and fling both set the app-wide CustomerApp.misScrolling flag; only the
		// idle state clears it and redraws the rows through the adapter.
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			CustomerApp.misScrolling = false;
			// Requires setAdapter to have run, which onCreateView does before registering this
			// fragment as the scroll listener.
			mCustomerAdapter.notifyDataSetChanged();
			if (CustomerApp.mbDebug)
				Logger.i(TAG,
						"[onScrollStateChanged]  SCROLL_STATE_IDLE "
								);
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			CustomerApp.misScrolling = true;
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			CustomerApp.misScrolling = true;
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	public void startThread(int position) {
		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[startThread]  startThread: position=" + position);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[onCreate]  ========== start : position=" + position);

		super.onCreate(savedInstanceState);
		mCtx = getActivity().getApplicationContext();
		// Throws if the fragment was not created through newInstance, because getArguments would
		// then be null.
		position = getArguments().getInt(ARG_POSITION);

		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[onCreate]  ========== finish : position=" + position);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root,
			Bundle savedInstanceState) {
		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[onCreateView]  ========== start : position="
					+ position);

		View view = inflater.inflate(R.layout.tab_customer_list, null);

		lvCustomer = (ListView) view.findViewById(R.id.lv_customer_list);
		btPageNotFound = (Button) view.findViewById(R.id.bt_page_notfound);
		btPageNotFound2 = (Button) view.findViewById(R.id.bt_page_notfound2);
		btPageNotFound2.setText(R.string.not_found_contactist);

		// Nothing shown here reads this flag.
		mbIsCalledInit = true;
		// onInit must run before setAdapter, because it creates mPluginSupport, which setAdapter
		// uses to load the list.
		onInit();
		setAdapter();

		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[onCreateView]  ========== finish : position= "
					+ position);
		return view;
	}
	
	/**
	 * Only stores the keyword; the list changes only when adapterDataChanged is called next.
	 */
	public void SetSearchKeyword(String KeyWord)
	{
		this.mStrKeyWorkd = KeyWord;
	}
	
	/**
	 * Reloads the list with the current keyword and reuses the existing adapter, so it may only be
	 * called after onCreateView has set mPluginSupport, mCustomerAdapter and the buttons.
	 */
	public void adapterDataChanged() {
		mCustomerTotalList = mPluginSupport.getCustomerList(mStrKeyWorkd);
		
		// A null result is replaced by an empty list so the adapter and size log never see null;
		// the two not-found buttons show only in this case, and a non-null empty list hides them.
		if (mCustomerTotalList == null )
		{
			mCustomerTotalList = new ArrayList<CustomerData>();
			btPageNotFound.setVisibility(View.VISIBLE);
			btPageNotFound2.setVisibility(View.VISIBLE);
		}
		else
		{
			btPageNotFound.setVisibility(View.GONE);
			btPageNotFound2.setVisibility(View.GONE);
		}
		
		mCustomerAdapter.setArrayData(mCustomerTotalList);
		mCustomerAdapter.notifyDataSetChanged();

		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[adapterDataChanged] mCustomerTotalList size : "
					+ mCustomerTotalList.size());
	}

	private void setAdapter() {
		// Always loads with no keyword, whatever SetSearchKeyword stored; the filtered reload
		// happens only in adapterDataChanged.
		mCustomerTotalList = mPluginSupport.getCustomerList(null);
		if (mCustomerTotalList == null )
		{
			mCustomerTotalList = new ArrayList<CustomerData>();
			btPageNotFound.setVisibility(View.VISIBLE);
			btPageNotFound2.setVisibility(View.VISIBLE);
		}
		else
		{
			btPageNotFound.setVisibility(View.GONE);
			btPageNotFound2.setVisibility(View.GONE);
		}

		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[setAdapter] mCustomerTotalList size : "
					+ mCustomerTotalList.size());

		// isDeleteMode is false here and is never changed in this class.
		mCustomerAdapter = new CustomerListAdapterF(this,
				getActivity(), R.layout.row_customer_item, mCustomerTotalList,
				isDeleteMode);
		lvCustomer.setAdapter(mCustomerAdapter);
		lvCustomer.setOnScrollListener(this);

	}

	private void onInit() {
		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[onInit]  ========== start");

		// Shared helper from getInstance; the new PluginSupport is built on top of it.
		this.mDbOpenHelper = DbOpenHelper.getInstance(mCtx);
		this.mPluginSupport = new PluginSupport(mCtx, mDbOpenHelper);
		
		// Only when CustomerApp.isCompany is false is the observer intent built.
		if (!CustomerApp.isCompany) {
			if (CustomerApp.mbDebug)
				Logger.i(TAG, "[onInit]  DbObserverService(폰북 모니터링) start ====");

			// The intent is built but the service is not started.
			Intent it = new Intent(getActivity(),
					com.prilarex.customer.service.DbObserverService.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		
		// LoadSetting runs only while the first-run flag is set; the sync.complete branch of
		// NotiSyncComplete clears it, so later runs skip this copy.
		if (CommonPrefs.getIsFirst(mCtx)) {
			if (CustomerApp.mbDebug)
				Logger.i(TAG, "[onInit]  CommonPrefs.getIsFirst(mCtx) ");
			
			LoadSetting();
		}

		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[onInit]  ========== finish");

	}

	/**
	 * Copies each field of the database settings row into CommonPrefs one by one, so preference
	 * reads elsewhere match the database; a null row from getSetting would throw here.
	 */
	private void LoadSetting() {
		SettingData data = mDbOpenHelper.getSetting();

		CommonPrefs.saveSettingView(mCtx, data.view);
		CommonPrefs.saveSettingPopup(mCtx, data.edit_pupup);
		CommonPrefs.saveSettingEdit(mCtx, data.edit);
		CommonPrefs.saveSettingNotReg(mCtx, data.not_reg_client);
		CommonPrefs.saveServerIp(mCtx, data.server_ip);
		CommonPrefs.saveSettingSec1Set2(mCtx, data.sec1_set2);
		CommonPrefs.saveSettingSec1Set3(mCtx, data.sec1_set3);
		CommonPrefs.saveSettingSec3Set1(mCtx, data.sec3_set1);
		CommonPrefs.saveSettingSec4Set1(mCtx, data.sec4_set1);
		CommonPrefs.saveSettingSec5Set2(mCtx, data.sec5_set2);
		CommonPrefs.saveSettingHideHistory(mCtx, data.hide_history);
	}

	/**
	 * Inner class, so it calls the fragment's methods and fields directly; every action it handles
	 * needs the views and adapter that onCreateView set up.
	 */
	private class NotiSyncComplete extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (CustomerApp.mbDebug)
				Logger.i(TAG, "[NotiSyncComplete][onReceive] ==== start ====");

			String action = intent.getAction();
			// Actions are matched ignoring case; the network_exception action registered in
			// onResume matches no branch here and only produces the start and finish logs.
			if (action.equalsIgnoreCase("com.prilarex.action.justupdatepages")) {
				adapterDataChanged();

			} else if (action.equalsIgnoreCase("com.prilarex.action.sync.fail")) {

				// Dismisses only when this instance showed the dialog, then clears both the
				// reference and the flag so a later onResume can show it again.
				if (progressDialog != null && mbIsDlgOn ) {
					if (CustomerApp.mbDebug)
						Logger.i(TAG,"[NotiSyncComplete][onReceive] progressDialog.dismiss() ");
					
					progressDialog.dismiss();
					progressDialog = null;
					mbIsDlgOn = false;
				}

				Toast t = Toast.makeText(mCtx, "AdPhone get contacts fail!!!!!! ::  ",Toast.LENGTH_LONG);
				t.show();

			} else if (action.equalsIgnoreCase("com.prilarex.action.sync.complete")) {

				if (CustomerApp.mbDebug) 	Logger.i(TAG, "[NotiSyncComplete][onReceive] mbIsDlgOn=" + mbIsDlgOn );

				if (CustomerApp.mbDebug)
					Logger.i(TAG," [NotiSyncComplete][onReceive] CommonPrefs.getIsFirst(mCtx) = "
									+ ((CommonPrefs.getIsFirst(mCtx)) ? true: false));

				if (progressDialog == null && CustomerApp.mbDebug)
					Logger.i(TAG, "[NotiSyncComplete][onReceive] progressDialog is null ");

				if (progressDialog != null && mbIsDlgOn ){
					
					if (CustomerApp.mbDebug)
						Logger.i(TAG,"[NotiSyncComplete][onReceive] progressDialog.dismiss() ");
					
					progressDialog.dismiss();
					progressDialog = null;
					mbIsDlgOn = false;
				}
				
				
				// Clearing these three flags stops onResume from restarting the sync, showing the
				// first-install dialog, or running LoadSetting again.
				CommonPrefs.SavePBupdate(context, false);
				CommonPrefs.saveIsFirst(mCtx, false);
				
				if (CustomerApp.mbDebug)
					Logger.i(TAG,"[NotiSyncComplete][onReceive] sync 작업 끝난 후 최초 실행 플래그 없애준다.!!!");	
				CommonPrefs.saveIsFirstInstall(mCtx, false);
				
				// Reloads this list with the current keyword before refreshing the counseling tab.
				adapterDataChanged();

				// 상담 목록 탭 화면 refresh
				HomeActivity hmAct = (HomeActivity) getActivity();
				
				// Depends on the host being HomeActivity and on a PageSlidingTabStripFragment
				// being registered under its TAG; otherwise the cast or the myFragment dereference
				// throws.
				FragmentManager fm = hmAct.getSupportFragmentManager();
				PageSlidingTabStripFragment myFragment = (PageSlidingTabStripFragment)fm.findFragmentByTag(PageSlidingTabStripFragment.TAG);
				
				PageSlidingTabStripFragment.MyPagerAdapter adapter = (PageSlidingTabStripFragment.MyPagerAdapter) myFragment.mViewPager.getAdapter();
				// Page 1 of the pager adapter is cast to TabCounselingListFragment; the null check
				// covers a page the adapter has not created yet.
				TabCounselingListFragment cLFrag = (TabCounselingListFragment) adapter.getFragment(1);
				
				if (cLFrag != null)
				{
					// Clears that tab's keyword so its reload shows the full list.
					cLFrag.SetSearchKeyword(null);
					cLFrag.adapterDataChanged();
				}
				
				
			}

			if (CustomerApp.mbDebug)
				Logger.i(TAG, "[NotiSyncComplete][onReceive] ==== finish ====");
		}
	}

	@Override
	public void onPause() {
		// The flag stops a second unregister when onPause runs without a registration in between.
		if (mReceiver != null && m_registrFlag == true) {
			getActivity().unregisterReceiver(mReceiver);

			if (CustomerApp.mbDebug)
				Logger.i(TAG, "[onPause] called!!!  m_registrFlag = false;");

			m_registrFlag = false;
			mReceiver = null;
		}

		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[onPause] called!!!");

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (CustomerApp.mbDebug)
			Logger.e(TAG, "[onResume] ======== start ! ======== ");

		// Clears the app-wide CustomerApp.isNeedUserLeave flag each time this fragment resumes.
		CustomerApp.isNeedUserLeave = false;
		if (mReceiver == null) {
			mReceiver = new NotiSyncComplete();
			if (CustomerApp.mbDebug)
				Logger.e(TAG, "[onResume] Sync 완료 시점 수신 :  null == mReceiver ");
		}

		// One receiver instance is registered with four separate filters, and the single
		// unregisterReceiver in onPause removes all of them.
		getActivity().registerReceiver(mReceiver, new IntentFilter("com.prilarex.action.sync.fail"));
		getActivity().registerReceiver(mReceiver, new IntentFilter("com.prilarex.action.sync.complete"));
		
		getActivity().registerReceiver(mReceiver, new IntentFilter("network_exception"));
		getActivity().registerReceiver(mReceiver,new IntentFilter("com.prilarex.action.justupdatepages"));
		m_registrFlag = true;

		if (null != mCustomerAdapter)
			mCustomerAdapter.notifyDataSetChanged();


		// One-shot refresh: another screen sets the preference, and it is cleared here after the
		// reload.
		if (CommonPrefs.getIsRefreshCustomerList(mCtx))
		{
			adapterDataChanged();
			CommonPrefs.saveIsRefreshCustomerList(mCtx, false);
		}

		
		// 연락처 동기화는 local 이거나 서버 IP가 설정된 경우에만 처리한다.
		if (!CustomerApp.isCompany || !StringUtil.isNull(CommonPrefs.GetServerIp(mCtx))) {
		
			// The update flag stays set until a sync.complete broadcast clears it, so every resume
			// starts SyncService again until a sync succeeds.
			if (CommonPrefs.GetPBupdate(mCtx)) {
				if (CustomerApp.mbDebug)
					Logger.i(TAG,
							"[onResume] CommonPrefs.getIsFirst(mCtx)="
									+ CommonPrefs.getIsFirst(mCtx));
	
				// The dialog appears only on first install, and mbIsDlgOn stops a second resume
				// from stacking another dialog over an open one.
				if (CommonPrefs.getIsFirstInstall(mCtx))
				{
					if (CustomerApp.mbDebug)
						Logger.i(TAG, "[onResume] mbIsDlgOn=" + mbIsDlgOn);
		
					if (!mbIsDlgOn) {
						mbIsDlgOn = true;
						progressDialog = ProgressDialog.show( // sync 작업끝날때 receiver에서 dismiss.
								getActivity(),
								mCtx.getString(R.string.update_title),
								mCtx.getString(R.string.update_msg));
					}
				}
	
				if (CustomerApp.mbDebug)
					Logger.i(TAG, "[onResume] SyncService start !!");
	
				// sync_type is read by SyncService; this code only passes the value through.
				Intent itServer = new Intent(mCtx, SyncService.class);
				itServer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				itServer.putExtra("sync_type", 1001);
				getActivity().startService(itServer);
	
			} else {
	
				// With no update pending, a dialog left open by this instance is closed here so it
				// cannot stay up after a sync finished while the receiver was unregistered.
				if (progressDialog != null && mbIsDlgOn ) {
					if (CustomerApp.mbDebug)
						Logger.i(TAG, "[onResume] progressDialog.dismiss() ");
					progressDialog.dismiss();
					progressDialog = null;
					mbIsDlgOn = false;
				}
	
			}

			if (CustomerApp.mbDebug)
				Logger.e(TAG, "[onResume] ======== finish ! ======== ");
		}

	}

}
