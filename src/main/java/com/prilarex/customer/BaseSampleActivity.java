package com.prilarex.customer;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.PageIndicator;

/**
 * Holds the guide pager of the screens that start with guide pages: its adapter, the pager and
 * its page indicator.
 */
public abstract class BaseSampleActivity extends FragmentActivity {

	TestFragmentAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;
}
