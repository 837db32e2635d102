/*
 * Wires a footer bar of three image buttons to the app's customer, counseling and settings
 * screens. The two-argument constructor finds the buttons in the given root view and attaches
 * their click handlers. The one-argument constructor leaves every field null and wires nothing.
 * Each handler starts its screen from the saved context; the customer button also saves a
 * user-leave preference first.
 */
package com.prilarex.customer.common;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilarex.customer.CounselingListActivity;
import com.prilarex.customer.CustomerActivity;
import com.prilarex.customer.CustomerApp;
import com.prilarex.customer.R;
import com.prilarex.customer.SettingActivity;
import com.prilarex.customer.util.Logger;

public class CommonFooter extends RelativeLayout{
	/**
	 * The tag used in this class's log lines.
	 */
	public static final String TAG = "aPhone";

	private static final String TAG_CLASS = "[CommonFooter]";
	
	private Context mContext;
	
	private View _root;
	
	private ImageView ivCustomer;
	private ImageView ivCounseling;
	private ImageView ivSetting;
	
	
	
	public CommonFooter(Context context) {
		super(context);
	}
	
	/**
	 * root must contain all three footer image IDs; if any is missing, findViewById returns null
	 * and init fails on setOnClickListener.
	 */
	public CommonFooter(Context context,View root) {
		super(context);
		
		mContext = context;
		_root = root;
		ivCustomer = (ImageView)_root.findViewById(R.id.iv_footer_customer);
		ivCounseling  = (ImageView)_root.findViewById(R.id.iv_footer_counseling);
		ivSetting  = (ImageView)_root.findViewById(R.id.iv_footer_setting);				
		
		init();
	}
	

	private void init(){
		
		ivCustomer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if( CustomerApp.mbDebug) Logger.i(TAG, "[CommonFooter][onCreate] ======== ivCustomer.setOnClickListener( ! ======== " );
				Intent intent = new Intent(mContext, CustomerActivity.class);
				// CLEAR_TOP with SINGLE_TOP brings an existing CustomerActivity forward and closes
				// the activities above it, rather than stacking a new copy.
				intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
				// Saved before the activity starts, so the preference is already written when the
				// customer screen opens.
				CommonPrefs.SaveUserLeave(mContext, true);
				mContext.startActivity(intent);		
				
			}
		});
		
		
		ivCounseling.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if( CustomerApp.mbDebug) Logger.i(TAG, "[CommonFooter][onCreate] ======== ivCounseling.setOnClickListener( ! ======== " );
				Intent intent = new Intent(mContext, CounselingListActivity.class);
				// Unlike the other two buttons, this one sets CLEAR_TOP without SINGLE_TOP.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);		
			}
		});
		
		ivSetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if( CustomerApp.mbDebug) Logger.i(TAG, "[CommonFooter][onCreate] ======== ivSetting.setOnClickListener( ! ======== " );
				Intent intent = new Intent(mContext, SettingActivity.class);
				intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
				mContext.startActivity(intent);					
			}
		});		
		
		
	}
	
	

}
