/*
 * Supplies the pages for a fragment pager: position 0 gets TestFragment, 1 gets TestFragment2 and
 * every later position gets TestFragment3, each built with a title from CONTENT. The page count
 * starts at the three titles and can be changed through setCount, which also tells the pager to
 * refresh. Titles wrap by modulo, so positions past the array reuse earlier titles.
 */
package com.prilarex.customer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.prilarex.customer.util.Logger;

class TestFragmentAdapter extends FragmentPagerAdapter {
	
	
	private static final String TAG =  "[TestFragmentAdapter]";
    protected static final String[] CONTENT = new String[] { "This", "Is", "Test", };
    /**
     * Starts at 3; setCount can change it within 1 to 10.
     */
    private int mCount = CONTENT.length;

    public TestFragmentAdapter(FragmentManager fm) {
        super(fm);

        
        if( CustomerApp.mbDebug) Logger.i(TAG, "[TestFragmentAdapter] called " );
   
    }

    @Override
    public Fragment getItem(int position) {

        if( CustomerApp.mbDebug) Logger.i(TAG, "[getItem] position = " + position);
        
        // The modulo wraps positions past the array; for example, position 5 gives CONTENT[5 % 3]
        // = "Test" and a TestFragment3.
        return (position == 0) ? TestFragment.newInstance(CONTENT[position % CONTENT.length])  : ((position == 1) ? TestFragment2.newInstance(CONTENT[position % CONTENT.length]) :  TestFragment3.newInstance(CONTENT[position % CONTENT.length]) ) ;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
    	 

        if( CustomerApp.mbDebug) Logger.i(TAG, "[getPageTitle] position = " + position);	
    	
        return CONTENT[position % CONTENT.length];
        
      }

    public void setCount(int count) {

        if( CustomerApp.mbDebug) Logger.i(TAG, "[setCount] count = " + count);
        
        // Any count outside 1 to 10 is silently ignored, so the old count and pages stay as they
        // were.
        if (count > 0 && count <= 10) {
            mCount = count;
            notifyDataSetChanged();
        }
    }
    
}
