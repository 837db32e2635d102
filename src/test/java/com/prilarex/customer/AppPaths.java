package com.prilarex.customer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.widget.SearchView;
import com.prilarex.customer.data.CounselingData;
import com.prilarex.customer.data.Customer2Data;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.util.CommonUtil;

import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.ui.PageSlidingTabStripFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import host.Screens;

import static org.robolectric.Shadows.shadowOf;

/** The ways a user reaches the screens, from the app's start. */
class AppPaths {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Presses a button of the dialog on top and lets the phone settle. */
    static void answer(int button) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        Screens.settle();
    }

    /** A new install: launcher, the guide's Skip and its confirmation. The restore offer is up. */
    static HomeActivity skipToHome() throws Exception {
        Screens.launch().findViewById(R.id.buttonSkip).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        return (HomeActivity) Screens.top();
    }

    /** As skipToHome, then No to the restore offer: the phone book is imported into the tabs. */
    static HomeActivity freshHome() throws Exception {
        skipToHome();
        answer(DialogInterface.BUTTON_NEGATIVE);
        Screens.settleUntil(() -> !CommonPrefs.GetPBupdate(app()));
        return (HomeActivity) Screens.top();
    }

    static ViewPager pager(HomeActivity home) {
        return (ViewPager) home.findViewById(R.id.pager);
    }

    /** The live fragment of a tab. */
    static Object tab(HomeActivity home, int index) {
        PageSlidingTabStripFragment strip = (PageSlidingTabStripFragment) home.getSupportFragmentManager()
                .findFragmentByTag(PageSlidingTabStripFragment.TAG);
        return ((PageSlidingTabStripFragment.MyPagerAdapter) strip.mViewPager.getAdapter()).getFragment(index);
    }

    /** Lets the main thread's clock run on, e.g. for animations. */
    static void idle(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Screens.settle();
    }

    /** A finger drags across a view from x=from to x=to, half-way down. */
    static void drag(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** Taps a row of a list. */
    static void clickRow(ListView list, int position) throws Exception {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Screens.settle();
    }

    /** An app on the phone that takes plain-text shares. */
    static void installShareTarget() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.messenger";
        info.activityInfo.name = "com.example.messenger.ShareActivity";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "com.example.messenger";
        info.nonLocalizedLabel = "Messenger";
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(share, info);
    }

    /** A favourite ("f"), blocked ("b") or hidden ("u") number. */
    static void customer2(DbOpenHelper db, String type, String name, String pbId) {
        Customer2Data data = new Customer2Data();
        data.user_type = type;
        data.name = name;
        data.pb_id = pbId;
        data.phone_number = "2::010-9" + Math.abs(pbId.hashCode() % 1000) + "-0000|";
        data.office_number = "|0109" + Math.abs(pbId.hashCode() % 1000) + "0000|";
        db.insertCustomer2(data);
    }

    /** A counseling note about a person. */
    static void note(DbOpenHelper db, long customerId, String name, String content) {
        CounselingData data = new CounselingData();
        data.customer_id = customerId;
        data.customer_name = name;
        data.content = content;
        data.call_number = "01012345678";
        data.counseling_date = CommonUtil.getCurrentDateWithSec();
        data.type = "1";
        db.insertCounseling(data);
    }

    /** The list of a tab. */
    static ListView rows(HomeActivity home, int index) {
        return (ListView) ((android.support.v4.app.Fragment) tab(home, index)).getView().findViewById(R.id.lv_customer_list);
    }

    /** Shows a tab, types a search in the action bar's search field, returns the rows shown. */
    static int search(HomeActivity home, int index, String keyword) throws Exception {
        pager(home).setCurrentItem(index);
        Screens.settle();
        android.view.Menu menu = ((android.widget.ActionMenuView) find(home.getWindow().getDecorView(), android.widget.ActionMenuView.class)).getMenu();
        menu.findItem(com.actionbarsherlock.view.Menu.FIRST).expandActionView(); // the user picks search
        Screens.settle();
        SearchView search = (SearchView) find(home.getWindow().getDecorView(), SearchView.class);
        search.setQuery(keyword, false);
        Screens.settle();
        return rows(home, index).getCount();
    }

    /** The first view of that type under a view. */
    static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
