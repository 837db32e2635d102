/*
 * Shows a list of counseling summaries in a ListView and keeps it current as settings, sync and
 * broadcasts change. onCreateView inflates the layout, then onInit builds the database helper and
 * PluginSupport, and setAdapter loads the unfiltered list into a CounselingListAdapterF. Both
 * loaders show two "not found" buttons when PluginSupport returns null. While the CommonPrefs
 * user-leave flag is set, onResume registers a receiver, may reload the list and starts
 * SyncService; onPause unregisters it. The receiver reloads the list on update and sync-complete
 * broadcasts, and scroll state is mirrored into the static CustomerApp.misScrolling flag.
 */
package com.prilarex.customer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.prilarex.customer.CustomerApp;
import com.prilarex.customer.R;
import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.data.CounselingData;
import com.prilarex.customer.data.SettingData;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.plugin.PluginSupport;
import com.prilarex.customer.service.DbObserverService;
import com.prilarex.customer.sync.SyncService;
import com.prilarex.customer.util.CommonUtil;
import com.prilarex.customer.util.Logger;
import com.prilarex.customer.util.StringUtil;
import com.prilarex.customer.widget.CounselingListAdapterF;

import java.util.ArrayList;

public class TabCounselingListFragment extends SherlockFragment implements OnScrollListener {
	/**
	 * Bundle key that newInstance writes and onCreate reads the tab position under.
	 */
	private static final String ARG_POSITION = "position";
	private Context mCtx;
	private int position;
	public static final String TAG = "[TabCounselingListFragment]";
	
	private ListView lvCustomer;
	private CounselingListAdapterF mCounselAdapter;
	/**
	 * Replaced, not mutated, on each reload, and the new reference is handed to the adapter.
	 */
	private ArrayList<CounselingData> mCounselTotalList = new ArrayList<CounselingData>();
	private DbOpenHelper mDbOpenHelper;
	private PluginSupport mPluginSupport;
	private Button btPageNotFound,btPageNotFound2;
	/**
	 * Keyword for adapterDataChanged; it stays null until SetSearchKeyword is called, and
	 * setAdapter ignores it.
	 */
	private String mStrKeyWorkd = null;

	public TabCounselingListFragment() {}
	
	/**
	 * The position travels in the arguments Bundle so it survives when the framework recreates the
	 * fragment through the empty constructor.
	 */
	public static TabCounselingListFragment newInstance(int position) {
		if(CustomerApp.mbDebug) Logger.i(TAG, "[newInstance]  ========== start : position="+position);
		TabCounselingListFragment f = new TabCounselingListFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        if(CustomerApp.mbDebug) Logger.i(TAG, "[newInstance]  ========== finish : position="+position);
        return f;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate]  ========== start : position="+position);
        super.onCreate(savedInstanceState);
        // The application context is kept because it backs the database helper and preferences
        // beyond this activity.
        mCtx = getActivity().getApplicationContext();
        position = getArguments().getInt(ARG_POSITION);
        if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreate]  ========== finish : position="+position);
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreateView]  ========== start : position="+position);
		View view = inflater.inflate(R.layout.tab_customer_list, null);
		lvCustomer = (ListView)view.findViewById(R.id.lv_customer_list);
		lvCustomer.setOnScrollListener(this);
		btPageNotFound = (Button)view.findViewById(R.id.bt_page_notfound);
		btPageNotFound2 = (Button)view.findViewById(R.id.bt_page_notfound2);
		// Only the second button's text is replaced; the first keeps its text from the layout.
		btPageNotFound2.setText(R.string.not_found_calllist);
		
		// onInit must come first, because setAdapter calls mPluginSupport, which onInit creates.
		onInit();
		setAdapter();
		if(CustomerApp.mbDebug) Logger.i(TAG, "[onCreateView]  ========== finish : position= "+position); 
		return view;
    }
	
	/**
	 * Only stores the keyword; the list does not change until adapterDataChanged runs.
	 */
	public void SetSearchKeyword(String strKeyWord) {
		mStrKeyWorkd = strKeyWord;
	}
	
	/**
	 * Needs onCreateView to have run, since it uses the buttons and mCounselAdapter. A null result
	 * becomes an empty list with both buttons shown. A non-null result, even an empty one, hides
	 * them, so an empty ArrayList gives a blank list with no "not found" buttons.
	 */
	public void adapterDataChanged(){
		mCounselTotalList = mPluginSupport.getCouselingListSummary(mStrKeyWorkd);
		
		if(mCounselTotalList==null) {
			mCounselTotalList = new ArrayList<CounselingData>();
			btPageNotFound.setVisibility(View.VISIBLE);
			btPageNotFound2.setVisibility(View.VISIBLE);
		} else {
			btPageNotFound.setVisibility(View.GONE);
			btPageNotFound2.setVisibility(View.GONE);
		}
		mCounselAdapter.setArrayData(mCounselTotalList);
		mCounselAdapter.notifyDataSetChanged();
		
		if(CustomerApp.mbDebug) Logger.i(TAG, "[adapterDataChanged] mCounselTotalList size : "+mCounselTotalList.size());
	}
	
	/**
	 * Same null rule as adapterDataChanged, but it always loads unfiltered and creates a new
	 * adapter instead of updating one.
	 */
	private void setAdapter() {
		mCounselTotalList = mPluginSupport.getCouselingListSummary(null);
		
		if(mCounselTotalList==null) {
			mCounselTotalList = new ArrayList<CounselingData>();
			btPageNotFound.setVisibility(View.VISIBLE);
			btPageNotFound2.setVisibility(View.VISIBLE);
		} else {
			btPageNotFound.setVisibility(View.GONE);
			btPageNotFound2.setVisibility(View.GONE);
		}
		if(CustomerApp.mbDebug) Logger.i(TAG, "[setAdapter] mCounselTotalList size : "+mCounselTotalList.size());
		
		// isDeleteMode is false here, and no code in this class changes it.
		mCounselAdapter = new CounselingListAdapterF(this, getActivity(), R.layout.row_counseling_item, mCounselTotalList, isDeleteMode);
		lvCustomer.setAdapter(mCounselAdapter);
	}
	
	/**=============================================
	 * - Content		: Init
	 * =============================================*/	
	private void onInit() {
		if(CustomerApp.mbDebug) Logger.i(TAG, "[onInit]  ========== start");
		mDbOpenHelper = DbOpenHelper.getInstance(mCtx);
		mPluginSupport = new PluginSupport(mCtx, mDbOpenHelper);
		// The phone-book observer service is started only when isCompany is false.
		if(!CustomerApp.isCompany){
			if(CustomerApp.mbDebug) Logger.i(TAG, "[onInit]  DbObserverService(폰북 모니터링) start ====");
			Intent intent1 = new Intent(getActivity(), DbObserverService.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startService(intent1);
		}
		
		// 시스템 설정 1회 로딩
		if(CommonPrefs.getIsFirst(mCtx)) {
			if(CustomerApp.mbDebug) Logger.i(TAG, "[onInit]  CommonPrefs.getIsFirst(mCtx) ");
			LoadSetting();
		}
		
		if(CustomerApp.mbDebug) Logger.i(TAG, "[onInit]  ========== finish");
	}
	
	private void LoadSetting(){
		// 시스템 설정 1회 로딩
		SettingData settingData = mDbOpenHelper.getSetting();
		Context context = mCtx;
		CommonPrefs.saveSettingView(context, settingData.view);
		CommonPrefs.saveSettingPopup(context, settingData.edit_pupup);
		CommonPrefs.saveSettingEdit(context, settingData.edit);
		CommonPrefs.saveSettingNotReg(context, settingData.not_reg_client);
		CommonPrefs.saveServerIp(context, settingData.server_ip);
		CommonPrefs.saveSettingSec1Set2(context, settingData.sec1_set2);
		CommonPrefs.saveSettingSec1Set3(context, settingData.sec1_set3);
		CommonPrefs.saveSettingSec3Set1(context, settingData.sec3_set1);
		CommonPrefs.saveSettingSec4Set1(context, settingData.sec4_set1);
		CommonPrefs.saveSettingSec5Set2(context, settingData.sec5_set2);
		CommonPrefs.saveSettingHideHistory(context, settingData.hide_history);
	}
	
	/**===============================================
	 * - Content		: pause
	 * =============================================*/			
	@Override
	public void onPause() {
		// 등록을 풀어준다.
		if(mReceiver!=null ){
			// The flag stops an unregister when onResume took the branch that registers nothing,
			// which would otherwise make unregisterReceiver throw.
			if(m_registrFlag) {
				getActivity().unregisterReceiver(mReceiver);	// 리시버 해제
				if(CustomerApp.mbDebug) Logger.i(TAG, "[onPause] called!!!  m_registrFlag = false;");
				m_registrFlag = false;
				// Dropping the receiver makes the next onResume build a new one.
				mReceiver = null;
			}		
		}
		if(CustomerApp.mbDebug) Logger.i(TAG, "[onPause] called!!!");
		super.onPause();
	}
	
	/**=============================================
	 * - Content		: Resume
	 * =============================================*/		
	@Override
	public void onResume() {
		super.onResume();
		
		if(CustomerApp.mbDebug) Logger.e(TAG, "[onResume] ======== start ! ======== ");
		CustomerApp.isNeedUserLeave = false;
		
		// Registration, sync start and the refresh check happen here only while the user-leave
		// flag is set. Otherwise only the refresh check runs.
		if(CommonPrefs.GetUserLeave(mCtx))
		{
			if(mReceiver==null )
			{
				mReceiver = new NotiSyncComplete();
				if(CustomerApp.mbDebug) Logger.e(TAG, "[onResume] Sync 완료 시점 수신 :  null == mReceiver ");
			}
			// One receiver is registered under three filters. The single unregisterReceiver call
			// in onPause removes all of them.
			getActivity().registerReceiver(mReceiver, new IntentFilter("com.prilarex.action.sync.complete"));		
			getActivity().registerReceiver(mReceiver, new IntentFilter("network_exception"));
			getActivity().registerReceiver(mReceiver, new IntentFilter("com.prilarex.action.justupdatepages"));
			m_registrFlag = true;
			
			if(mCounselAdapter!=null) mCounselAdapter.notifyDataSetChanged();
			
			// The refresh flag is cleared after the reload, so a later resume does not reload
			// again unless something sets the flag.
			if(CommonPrefs.getIsRefreshCounselingList(mCtx)){
				adapterDataChanged();
				if(CustomerApp.mbDebug) Logger.e(TAG, "[onResume] CommonPrefs.getIsRefreshCounselingList = true : "+"adapterDataChanged()!!");
				CommonPrefs.saveIsRefreshCounselingList(mCtx, false);
			}
					
			// 회사 버전이면 서버 IP가 설정되어 있어야 한다.
			if(!CustomerApp.isCompany || !StringUtil.isNull(CommonPrefs.GetServerIp(mCtx)))
			{
				if(CommonPrefs.GetUserLeave(mCtx))
				{
					// 업데이트 체크 해야될시점... start
					if(CustomerApp.mbDebug) Logger.i(TAG, "[onResume] SyncService start !!");
					Intent intent = new Intent(mCtx, SyncService.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("sync_type", 1001);
					getActivity().startService(intent);
				}
				
				if(CustomerApp.mbDebug) Logger.e(TAG, "[onResume] ======== finish ! ======== ");
			}
		}else
		{
			if(CustomerApp.mbDebug) Logger.e(TAG, "[onResume] ======== finish (backgroud) ! ======== ");
			// This branch registers no receiver, so m_registrFlag stays false and onPause skips
			// unregistering.
			if(CommonPrefs.getIsRefreshCounselingList(mCtx))
			{
				adapterDataChanged();
				if(CustomerApp.mbDebug) Logger.e(TAG, "[onResume] CommonPrefs.getIsRefreshCounselingList = true : "+"adapterDataChanged()!!");
				CommonPrefs.saveIsRefreshCounselingList(mCtx, false);
			}
		}
		
	}
	
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// misScrolling is a static flag on CustomerApp, so it is shared with any code that reads
		// it.
		switch (scrollState) {
        case OnScrollListener.SCROLL_STATE_IDLE:
    		CustomerApp.misScrolling = false;
    		// The list is redrawn once scrolling stops and the flag has been cleared.
    		mCounselAdapter.notifyDataSetChanged();
    		if(CustomerApp.mbDebug) Logger.i(TAG, "[onScrollStateChanged]  SCROLL_STATE_IDLE ");
    		break;
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
    		CustomerApp.misScrolling = true;
            break;
        case OnScrollListener.SCROLL_STATE_FLING:
    		CustomerApp.misScrolling = true;
            break;
		}
	}
	
	//----------------------- 수신 -------//
	private boolean				m_registrFlag = false;			// 리시버 등록 여부
	/**
	 * Created up front, so the first onResume reuses this instance, while later resumes after
	 * onPause create a new one.
	 */
	private NotiSyncComplete	mReceiver = new NotiSyncComplete();
	private boolean isDeleteMode = false;
	
	/* 데이터 변경 감지 */
	private class NotiSyncComplete extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(CustomerApp.mbDebug) Logger.i(TAG, "[NotiSyncComplete][onReceive] ==== start ====");
			
			String action = intent.getAction();

			// Actions are compared case-insensitively. network_exception matches neither branch,
			// so for it the receiver only logs.
			if (action.equalsIgnoreCase("com.prilarex.action.justupdatepages"))
			{
				adapterDataChanged();
			} else 
			{
				if (action.equalsIgnoreCase("com.prilarex.action.sync.complete")) { // 동기화 완료 후 화면 갱신
					// Clearing the first-run flag stops LoadSetting from running on later onInit
					// calls.
					CommonPrefs.saveIsFirst(mCtx, false);
					if(CustomerApp.mbDebug) Logger.i(TAG, "[NotiSyncComplete][onReceive] sync 작업 끝난 후 최초 실행 플래그 없애준다.!!!");
					CommonPrefs.saveLastUpdate(mCtx, CommonUtil.getCurrentDateWithSec());
					adapterDataChanged();
				}
			}
			if(CustomerApp.mbDebug) Logger.i(TAG, "[NotiSyncComplete][onReceive] ==== finish ====");
		}
	}
	//---------------------------------//
}
