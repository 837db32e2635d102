/*
 * Lists customer entries for a tab whose position picks the query type, "u" for position 4 and "b"
 * for every other, along with a matching adapter flag and not-found text. onCreateView builds the
 * database helper and PluginSupport, then loads the unfiltered list into a SpamListAdapterF.
 * onResume registers a broadcast receiver and reloads, and both handled broadcast actions reload
 * again through adapterDataChanged with the stored keyword. Scroll state is copied into the static
 * CustomerApp.misScrolling flag.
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
import com.prilarex.customer.data.Customer2Data;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.plugin.PluginSupport;
import com.prilarex.customer.util.Logger;
import com.prilarex.customer.widget.SpamListAdapterF;

import java.util.ArrayList;

public class TabSpamListFragment extends SherlockFragment implements OnScrollListener{

	public static final String			TAG						= "[TabSpamListFragment]";
	/**
	 * Not read anywhere in this class.
	 */
	private static final String TAG_CLASS = "";
	private static final String 		ARG_POSITION = "position";

	/**
	 * Tab index from the arguments; it decides the query type, the adapter flag and the not-found
	 * text, and stays 0 until onCreate reads it.
	 */
	private int position;

	private SpamListAdapterF mCustomerAdapter;
	private ListView lvCustomer;
	private Button btPageNotFound, btPageNotFound2;
	
	private Context mCtx;
	private DbOpenHelper mDbOpenHelper;
	private PluginSupport mPluginSupport;

	/**
	 * Current rows, replaced on each reload; a null query result is swapped for an empty list, so
	 * the field is never null afterwards.
	 */
	private ArrayList<Customer2Data> mCustomerTotalList = new ArrayList<Customer2Data>();

	private boolean isDeleteMode = false;
	/**
	 * Unlike the favorites tab, this keyword is never cleared here, so it keeps filtering every
	 * later reload until SetSearchKeyword changes it.
	 */
	private String mStrKeyWorkd = null;
	/**
	 * Created up front for the first onResume; onPause sets it to null and the next onResume
	 * builds a new one.
	 */
	private NotiSyncComplete mReceiver = new NotiSyncComplete();
	
	/**
	 * True only between the registration in onResume and the unregister in onPause.
	 */
	private boolean m_registrFlag = false;

	/**
	 * The position is kept in the arguments Bundle, which the framework restores when it
	 * re-creates the fragment.
	 */
	public static TabSpamListFragment newInstance(int position) {
		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[newInstance]  ========== start : position=" + position);
		
		TabSpamListFragment f = new TabSpamListFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		
		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[newInstance]  ========== finish : position=" + position);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[onCreate]  ========== start : position=" + position);
        super.onCreate(savedInstanceState);
        
		// The application context is what onInit later hands to DbOpenHelper and PluginSupport.
		mCtx = getActivity().getApplicationContext();

		position = getArguments().getInt(ARG_POSITION);
		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[onCreate]  ========== finish : position=" + position);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[onCreateView]  ========== start : position=" + position);
        View view = inflater.inflate(R.layout.tab_spam_list, null);
        
		lvCustomer = (ListView)view.findViewById(R.id.lv_customer_list);
		btPageNotFound = (Button) view.findViewById(R.id.bt_page_notfound);
		btPageNotFound2 = (Button) view.findViewById(R.id.bt_page_notfound2);
		
		// Position 3 gets the block text and 4 the hide text; any other position keeps whatever
		// text the layout defines.
		if(position == 3){
			btPageNotFound2.setText(R.string.not_found_block);
		} else if (position == 4){
			btPageNotFound2.setText(R.string.not_found_hide);
		}
		
		// Must come before setAdapter, which queries through mPluginSupport.
		onInit();

		setAdapter();
		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[onCreateView]  ========== finish : position= " + position);
        
        return view;
	}
	
	/**
	 * Only stores the keyword; it is used at the next adapterDataChanged call and every one after.
	 */
	public void SetSearchKeyword(String strKeyWord){
		mStrKeyWorkd = strKeyWord;
	}

	/**
	 * Needs onCreateView to have run, since it uses mPluginSupport, both buttons and
	 * mCustomerAdapter.
	 */
	public void adapterDataChanged(){
		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[adapterDataChanged] mCustomerTotalList size-before : " + mCustomerTotalList.size());
		
		// Chooses the type the same way setAdapter does, so a reload never switches a tab between
		// hidden and blocked entries.
		if (4 == position)
			mCustomerTotalList = mPluginSupport.getCustomer2List(mStrKeyWorkd, "u");
		else
			mCustomerTotalList = mPluginSupport.getCustomer2List(mStrKeyWorkd, "b");
		
		// Only a null result shows the not-found buttons; an empty but non-null list hides them.
		if(mCustomerTotalList == null){
			mCustomerTotalList = new ArrayList<Customer2Data>();
			btPageNotFound.setVisibility(View.VISIBLE);
			btPageNotFound2.setVisibility(View.VISIBLE);
		} else {
			btPageNotFound.setVisibility(View.GONE);
			btPageNotFound2.setVisibility(View.GONE);
		}

		// The adapter gets the new list object before notifying, because the field now points at a
		// different list.
		mCustomerAdapter.setArrayData(mCustomerTotalList);
		mCustomerAdapter.notifyDataSetChanged();
		
		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[adapterDataChanged] mCustomerTotalList size-after : " + mCustomerTotalList.size());

	}


	private void setAdapter() {
		// Set to 0 for position 4 and 1 otherwise, then passed to the adapter; position 3, for
		// example, queries "b" with flag 1.
		int nFlag;

		// Position 4 lists hidden entries ("u"), every other position blocked ones ("b")
		if(4 == position){
			mCustomerTotalList = mPluginSupport.getCustomer2List(null, "u");
			nFlag = 0;
		}else {
			mCustomerTotalList = mPluginSupport.getCustomer2List(null, "b");
			nFlag = 1;
		}
		
		if(mCustomerTotalList == null){
			mCustomerTotalList = new ArrayList<Customer2Data>();
			btPageNotFound.setVisibility(View.VISIBLE);
			btPageNotFound2.setVisibility(View.VISIBLE);
		} else {
			btPageNotFound.setVisibility(View.GONE);
			btPageNotFound2.setVisibility(View.GONE);
		}


		// The fragment is passed in and also becomes the list's scroll listener.
		mCustomerAdapter = new SpamListAdapterF(this, getActivity(), R.layout.row_spam_item, mCustomerTotalList, isDeleteMode, nFlag);
		lvCustomer.setAdapter(mCustomerAdapter);
		lvCustomer.setOnScrollListener(this);
	}


	private void onInit() {
		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[onInit]  ========== start");

		mDbOpenHelper = DbOpenHelper.getInstance(mCtx);
		mPluginSupport = new PluginSupport(mCtx, mDbOpenHelper);
		
		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[onInit]  ========== finish");
	}

	@Override
	public void onPause() {
		if (CustomerApp.mbDebug)
			Logger.i(TAG, "[onPause] called!!!");
		
		// Here super.onPause runs before the unregister, the reverse of the favorites tab's order.
		super.onPause();

		// The flag keeps onPause from unregistering a receiver that is not registered, which would
		// throw.
		if (mReceiver != null && m_registrFlag) {
			getActivity().unregisterReceiver(mReceiver);

			if (CustomerApp.mbDebug)
				Logger.i(TAG, "[onPause] called!!!  m_registrFlag = false;");
			m_registrFlag = false;
			mReceiver = null;
		}
	}


	@Override
	public void onResume() {
		if (CustomerApp.mbDebug)
			Logger.e(TAG, "[onResume] ======== start ! ======== ");

		super.onResume();
		
		if (null == mReceiver) {
			mReceiver = new NotiSyncComplete();
			if (CustomerApp.mbDebug)
				Logger.e(TAG, "[onResume] Sync 완료 시점 수신 :  null == mReceiver ");
		}

		// One receiver is registered under two filters; the single unregisterReceiver call in
		// onPause removes both.
		getActivity().registerReceiver(mReceiver, new IntentFilter("com.prilarex.action.sync.complete"));
		getActivity().registerReceiver(mReceiver, new IntentFilter("com.prilarex.action.justupdatepages"));
		m_registrFlag = true;
		
		// Reloads on each resume to pick up changes made while paused, when no broadcasts are
		// received.
		adapterDataChanged();
		
		if (CustomerApp.mbDebug)
			Logger.e(TAG, "[onResume] ======== finish ! ======== ");
	}

	
	/**
	 * Both handled actions lead to the same reload; actions are compared ignoring case and any
	 * other action does nothing.
	 */
	private class NotiSyncComplete extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (CustomerApp.mbDebug)
				Logger.i(TAG, "[NotiSyncComplete][onReceive] ==== start ====");
			
			String action = intent.getAction();
			
			if(action.equalsIgnoreCase("com.prilarex.action.justupdatepages")){
				if(CustomerApp.mbDebug)
					Logger.i(TAG, "[NotiSyncComplete][onReceive] ==== CommonConst.Action.JUST_UPDATE_PAGES ====");
					
					adapterDataChanged();
			}
			else if(action.equalsIgnoreCase("com.prilarex.action.sync.complete")){
				if(CustomerApp.mbDebug)
					Logger.i(TAG, "[NotiSyncComplete][onReceive] ==== CommonConst.Action.SYNC_COMPLETE ==== ");
					
					adapterDataChanged();
			}
			if (CustomerApp.mbDebug)
				Logger.i(TAG, "[NotiSyncComplete][onReceive] ==== finish ====");
		}
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scrolling or flinging sets the static app-wide flag; going idle clears it and asks the
		// adapter to redraw the rows.
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			CustomerApp.misScrolling = false;
			mCustomerAdapter.notifyDataSetChanged();
			if (CustomerApp.mbDebug)
				Logger.i(TAG, "[onScrollStateChanged]  SCROLL_STATE_IDLE ");
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			CustomerApp.misScrolling = true;
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			CustomerApp.misScrolling = true;
			break;
		}
	}
}
