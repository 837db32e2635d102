/*
 * A retained fragment that shows a five-page ViewPager with a tab strip and an ad banner.
 * onCreateView inflates the layout. onViewCreated registers a one-shot global layout listener on
 * the full-screen container, because heights are only known after measurement. Once that listener
 * fires, it creates the pager adapter, links the pager and tabs, loads the ad and removes itself.
 * It then sets the pager height to the container height minus the ad and tab heights. The inner
 * adapter builds one list fragment per tab and keeps a map from position to live page, so other
 * code can reach a page's fragment through getFragment.
 */
package com.prilarex.customer.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.prilarex.customer.CustomerApp;
import com.prilarex.customer.R;
import com.prilarex.customer.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class PageSlidingTabStripFragment extends Fragment {

    /**
     * Wraps the simple class name in brackets, giving "[PageSlidingTabStripFragment]", as the log
     * tag.
     */
    public static final String TAG = "[" + PageSlidingTabStripFragment.class.getSimpleName() + "]";

    public View mView;
    /**
     * Created inside the layout callback, so it is null until the first layout pass has run.
     */
    MyPagerAdapter mMyPageAdapter;
    /**
     * Assigned in the layout callback rather than in onViewCreated, so it stays null until that
     * callback has run.
     */
    public ViewPager mViewPager;
    private RelativeLayout rl_fullscreen;
    public int mnCreateCnt = 0;
    /**
     * Static, so the count is shared by every instance. It grows once per newInstance call and is
     * only read for logging.
     */
    public static int mnCnt = 0;

    public static PageSlidingTabStripFragment newInstance() {
        if( CustomerApp.mbDebug ) Logger.i(TAG, "[newInstance] called : nCnt=" + mnCnt);
        mnCnt++;
        return new PageSlidingTabStripFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if( CustomerApp.mbDebug ) Logger.i(TAG, "[onCreate] ====== start: count=" + mnCreateCnt);
        super.onCreate(savedInstanceState);
        // The retained instance survives configuration changes, but its view is still rebuilt, so
        // onViewCreated runs again and creates a fresh adapter each time.
        setRetainInstance(true);
        if( CustomerApp.mbDebug ) Logger.i(TAG, "[onCreate] ====== finish ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if( CustomerApp.mbDebug ) Logger.i(TAG, "[onCreateView] ====== : count=" + mnCreateCnt );
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if( CustomerApp.mbDebug ) Logger.i(TAG, "[onViewCreated] started ======: count=" + mnCreateCnt );
        super.onViewCreated(view, savedInstanceState);

        // Declared final so the anonymous layout listener below can capture it.
        final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

        mView = view;
        //Fragment Layout 구성.
        rl_fullscreen = (RelativeLayout)view.findViewById(R.id.rl_fullscreen);
        // Before measurement, getHeight returns 0, so the sizing work waits for the first global
        // layout.
        ViewTreeObserver vto = rl_fullscreen.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mViewPager = (ViewPager) mView.findViewById(R.id.pager);
                //mViewPager 가 다 생성 된 후 동작하는 부분들임..
                mMyPageAdapter = new MyPagerAdapter(getChildFragmentManager());
                mViewPager.setAdapter(mMyPageAdapter);
                // Opens on index 1, which getItem maps to the counseling list, instead of the
                // first tab.
                mViewPager.setCurrentItem(1);

                // Converts 4 dp to pixels; on a density of 2.0 that gives 8 px, and the int cast
                // drops any fraction.
                final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
                mViewPager.setPageMargin(pageMargin);

                // The adapter is set before this call because the strip builds its tabs from the
                // pager's adapter titles.
                tabs.setViewPager(mViewPager);
                tabs.setIndicatorColor(Color.parseColor("#33b5e5"));

                //Ad 적용..
                AdView adView = (AdView) mView.findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                if( adRequest != null && adView != null ) adView.loadAd(adRequest);
                if( CustomerApp.mbDebug ) Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener] rl_fullscreen.getHeight()= " + rl_fullscreen.getHeight());

                //Listener 삭제 중요..
                int currentapiVersion = Build.VERSION.SDK_INT;
                if( currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN )  {
                    // Removal is required because the listener fires on every layout pass. The
                    // requestLayout call below would otherwise trigger it again and rebuild the
                    // adapter endlessly. removeOnGlobalLayoutListener exists from API 16; older
                    // releases use the older spelling on the else branch.
                    rl_fullscreen.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if( CustomerApp.mbDebug ) Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener] sdk ver = " + currentapiVersion + " removeOnGlobalLayoutListener()");
                }   else {
                    rl_fullscreen.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if( CustomerApp.mbDebug ) Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener] sdk ver = " + currentapiVersion + " removeGlobalOnLayoutListener()");
                }

                // ViewPager fills the space left by the ad and the tab strip
                int nH = rl_fullscreen.getHeight()
                        - adView.getHeight() - tabs.getLayoutParams().height;

                if( CustomerApp.mbDebug ) Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener] rl_fullscreen= " + rl_fullscreen.getHeight());
                if( CustomerApp.mbDebug ) Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener] adView= " + adView.getHeight());
                if( CustomerApp.mbDebug ) Logger.i(TAG, "[onCreate][addOnGlobalLayoutListener] tabs= " + tabs.getLayoutParams().height);

                android.view.ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
                if( CustomerApp.mbDebug ) Logger.i(TAG, "[onCreate] nH= " + nH );
                // For example, a 1000 px container, a 100 px ad and 96 px tabs give 804 px. The
                // tab term is the layout-params height, so it is a pixel size only when the layout
                // gives the strip a fixed height.
                params.height = nH;
                // Needed so the changed height is applied in a new layout pass.
                mViewPager.requestLayout();
            }
        });
        if( CustomerApp.mbDebug ) Logger.i(TAG, "[onViewCreated] finished ======");
    }

    //Tab Move.
    public void SetTab(int nPosition) {
        // mViewPager is set only by the layout callback, so this must be called after that
        // callback has run.
        mViewPager.setCurrentItem(nPosition);
    }

    /**
     * Supplies the tab pages and titles, and keeps a position-to-fragment map of the pages
     * currently created.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Filled in getItem and emptied in destroyItem, so it holds only pages the pager has live.
         */
        private Map<Integer, SherlockFragment> mPageReferenceMap = new HashMap<Integer, SherlockFragment>();

        /**
         * Built from the outer fragment's resources, so the adapter must be created while the
         * fragment is attached. The array length, five, sets the page count.
         */
        private final String[] TITLES = { getString(R.string.tab1_text)
                , getString(R.string.tab2_text)
                , getString(R.string.tab3_text)
                , getString(R.string.tab4_text)
                , getString(R.string.tab5_text) };

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            if( CustomerApp.mbDebug ) Logger.i(TAG, "[MyPagerAdapter] called ");
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0 to 4 throws ArrayIndexOutOfBoundsException.
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public SherlockFragment getItem(int position) {
            if( CustomerApp.mbDebug ) Logger.i(TAG, "[getItem] position = " + position );

            SherlockFragment slF;
            // Positions 3 and 4 both produce a TabSpamListFragment, each receiving its own
            // position argument.
            if( position == 0 ) {
                slF = TabFavoriteListFragment.newInstance(position);
            } else if( position == 1 ) {
                slF = TabCounselingListFragment.newInstance(position);
            } else if( position == 2 ) {
                slF = TabCustomerListFragment.newInstance(position);
            } else if( position == 3 ) {
                slF = TabSpamListFragment.newInstance(position);
            } else {
                slF = TabSpamListFragment.newInstance(position);
            }

            // Records the new page so getFragment can return it. A later call for the same
            // position overwrites the entry.
            mPageReferenceMap.put(position, slF);
            return slF;
        }

        /**
         * Both destroyItem overloads drop the map entry after the superclass removes the page.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            if( CustomerApp.mbDebug ) Logger.i(TAG, "[destroyItem] position = " + position );
            super.destroyItem(container, position, object);
            mPageReferenceMap.remove(Integer.valueOf(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if( CustomerApp.mbDebug ) Logger.i(TAG, "[destroyItem] position = " + position );
            super.destroyItem(container, position, object);
            mPageReferenceMap.remove(Integer.valueOf(position));
        }

        /**
         * Returns null for any position whose page is not currently in the map.
         */
        public SherlockFragment getFragment(int key) {
            if( CustomerApp.mbDebug ) Logger.i(TAG, "[getFragment] position = ");
            return mPageReferenceMap.get(key);
        }
    }
}
