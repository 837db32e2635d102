/*
 * Robolectric tests for app launch, the guide screen and the home screen. Screens.launch opens the
 * FBLoginActivity guide unless a Facebook session is open or the stored setting already has
 * sec4_set1 set to "N"; in those cases home opens directly. The home tests check the action bar,
 * the six-row menu drawer, the five-tab pager, the ad banner, the restore offer dialog and the
 * search rule of each tab. Screens.handedOn returns the intents passed to other apps, in order.
 */
package com.prilarex.customer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.data.CounselingData;
import com.prilarex.customer.data.Customer2Data;
import com.prilarex.customer.data.SettingData;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.ui.TabCounselingListFragment;
import com.prilarex.customer.ui.TabCustomerListFragment;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;

import host.ContactsStandIn;
import host.FacebookStandIn;
import host.HostRunner;
import host.Screens;

import static com.prilarex.customer.AppPaths.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class HomeTest {

    @Test
    public void loginStartedWithExitRecordsTheLeaveAndCloses() throws Exception {
        // With the EXIT extra, the login screen closes at once, so nothing is left on top, and the
        // leave flag is recorded.
        Activity top = Screens.start(new Intent(app(), LoginActivity.class).putExtra("EXIT", "OK"));

        assertNull(top);
        assertTrue(CommonPrefs.GetUserLeave(app()));
    }

    @Test
    public void guidePagesSwipe() throws Exception {
        Activity guide = Screens.launch();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.pager);

        pager.setCurrentItem(2);
        Screens.settle();

        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so page 2
        // can be looked up by that tag.
        android.support.v4.app.Fragment page = ((FBLoginActivity) guide).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":2");
        assertTrue(page instanceof TestFragment3);
        assertEquals("Test", ((TextView) ((android.view.ViewGroup) page.getView()).getChildAt(0)).getText());
    }

    @Test
    public void skipOpensHome() throws Exception {
        assertTrue(AppPaths.skipToHome() instanceof HomeActivity);
    }

    @Test
    public void facebookLoginGoesOnToHome() throws Exception {
        Activity guide = Screens.launch();

        guide.findViewById(R.id.FBLoginButton).performClick();
        Activity top = Screens.settle();

        // The Facebook button hands the login to FacebookStandIn's login activity, then goes on to
        // home and stores sec4_set1 as "N".
        assertEquals(FacebookStandIn.LOGIN_ACTIVITY, Screens.handedOn().get(0).getComponent().getClassName());
        assertTrue(top instanceof HomeActivity);
        assertEquals("N", CommonPrefs.getSettingSec4Set1(app()));
    }

    @Test
    public void openSessionOrSkippedSettingGoesStraightHome() throws Exception {
        FacebookStandIn.signIn(app());
        assertTrue(Screens.launch() instanceof HomeActivity);

        com.facebook.Session.getActiveSession().closeAndClearTokenInformation();
        SettingData skipped = new SettingData();
        skipped.sec4_set1 = "N";
        // With the session closed, a stored setting row whose sec4_set1 is "N" alone must still
        // skip the guide.
        DbOpenHelper.getInstance(app()).insertSetting(skipped);
        // The current screen is closed so the next launch starts fresh.
        Screens.top().finish();
        Screens.settle();
        assertTrue(Screens.launch() instanceof HomeActivity);
    }

    @Test
    public void homeShowsActionBarDrawerTabsAndBanner() throws Exception {
        HomeActivity home = AppPaths.skipToHome();

        assertEquals(app().getString(R.string.app_name), home.getTitle().toString());
        // The drawer has six rows and the pager has five tabs; home opens on index 1 and reports
        // the screen name "Home" to the tracker.
        assertEquals(6, home.mList.getCount());
        assertEquals(5, AppPaths.pager(home).getAdapter().getCount());
        assertEquals(app().getString(R.string.tab2_text), AppPaths.pager(home).getAdapter().getPageTitle(1));
        assertEquals(1, AppPaths.pager(home).getCurrentItem());
        assertTrue(home.findViewById(R.id.adView) instanceof AdView);
        assertEquals("Home", ((CustomerApp) home.getApplication()).getTracker(CustomerApp.TrackerName.APP_TRACKER).get("&cd"));
    }

    @Test
    public void restoreOfferYesClosesTheDatabaseAndOpensTheDriveRestore() throws Exception {
        HomeActivity home = AppPaths.skipToHome();
        DbOpenHelper db = DbOpenHelper.getInstance(app());

        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the dialog click posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(GDriveBackupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Restore", next.getStringExtra("BackupOrRetore"));
        // Accepting the restore closes the database and finishes home before GDriveBackupActivity
        // opens with the "Restore" extra.
        assertTrue(!db.isDBOpen());
        assertTrue(home.isFinishing());
    }

    @Test
    public void restoreOfferNoImportsThePhoneBookAndWritesTheDefaults() throws Exception {
        ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
        HomeActivity home = AppPaths.freshHome();

        // On this path, freshHome leaves install.dat starting with '2', one imported customer,
        // four counsel types and edit set to "Y" in both stores.
        assertEquals('2', Files.readAllBytes(new File(app().getFilesDir(), "install.dat").toPath())[0]);
        assertEquals(1, DbOpenHelper.getInstance(app()).getCustomerList().size());
        assertEquals(4, DbOpenHelper.getInstance(app()).getCounselType().size());
        assertEquals("Y", DbOpenHelper.getInstance(app()).getSetting().edit);
        assertEquals("Y", CommonPrefs.getSettingEdit(app()));
        // Tab 2 is shown first so its fragment has a view to look in.
        AppPaths.pager(home).setCurrentItem(2);
        Screens.settle();
        ListView customers = (ListView) ((TabCustomerListFragment) AppPaths.tab(home, 2)).getView().findViewById(R.id.lv_customer_list);
        assertEquals(1, customers.getCount());
    }

    @Test
    public void drawerOpensAndClosesByHomeButtonDragAndBack() throws Exception {
        HomeActivity home = AppPaths.freshHome();
        MenuDrawer drawer = (MenuDrawer) home.findViewById(R.id.md__drawer);

        shadowOf(home).clickMenuItem(android.R.id.home);
        AppPaths.idle(1000);
        // The action bar's home item opens the drawer, and back closes it without finishing the
        // activity.
        assertEquals(MenuDrawer.STATE_OPEN, drawer.getDrawerState());

        home.onBackPressed();
        AppPaths.idle(1000);
        assertEquals(MenuDrawer.STATE_CLOSED, drawer.getDrawerState());
        assertTrue(!home.isFinishing());

        AppPaths.drag(drawer, 2, 300);
        AppPaths.idle(1000);
        assertEquals(MenuDrawer.STATE_OPEN, drawer.getDrawerState());
    }

    @Test
    public void drawerRowsSwitchTabsAndOpenSettingsStoreAndMail() throws Exception {
        HomeActivity home = AppPaths.freshHome();

        // Drawer rows 0 to 2 select tabs 1, 2 and 0; rows 4 and 5 hand on the store link and a
        // mail intent, in that order; row 3 opens settings.
        AppPaths.clickRow(home.mList, 1);
        assertEquals(2, AppPaths.pager(home).getCurrentItem());
        AppPaths.clickRow(home.mList, 2);
        assertEquals(0, AppPaths.pager(home).getCurrentItem());
        AppPaths.clickRow(home.mList, 0);
        assertEquals(1, AppPaths.pager(home).getCurrentItem());

        AppPaths.clickRow(home.mList, 4);
        AppPaths.clickRow(home.mList, 5);
        java.util.List<Intent> handed = Screens.handedOn();
        assertEquals("market://details?id=com.prilarex.customer", handed.get(0).getDataString());
        assertEquals(Intent.ACTION_SENDTO, handed.get(1).getAction());
        assertEquals("mailto:feedback@mail.example", handed.get(1).getDataString());

        AppPaths.clickRow(home.mList, 3);
        assertTrue(Screens.top() instanceof SettingActivity);
    }

    @Test
    public void actionBarDialsSharesAndOpensSettings() throws Exception {
        // A share target is installed so the share button has an app to hand the text to.
        AppPaths.installShareTarget();
        HomeActivity home = AppPaths.freshHome();

        shadowOf(home).clickMenuItem(com.actionbarsherlock.view.Menu.FIRST + 1);
        Screens.settle();
        Intent dial = Screens.handedOn().get(0);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries an empty tel: URI.
        assertEquals("tel:", dial.getDataString());

        home.getWindow().getDecorView().findViewById(com.actionbarsherlock.R.id.abs__default_activity_button).performClick();
        Screens.settle();
        Intent share = Screens.handedOn().get(0);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must start with the store link followed by a space.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/store/apps/details?id=com.prilarex.customer "));

        shadowOf(home).clickMenuItem(R.id.action_settings);
        assertTrue(Screens.settle() instanceof SettingActivity);
    }

    @Test
    public void searchFiltersEachTabByItsRule() throws Exception {
        ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
        ContactsStandIn.addContact(app(), "김철수", "010-2222-3333");
        DbOpenHelper db = DbOpenHelper.getInstance(app());
        // Tab 3 holds two blocked rows and tab 4 one hidden row, so the empty search below brings
        // back 2.
        AppPaths.customer2(db, "f", "김철수", "2");
        AppPaths.customer2(db, "f", "홍길동", "1");
        AppPaths.customer2(db, "b", "대출광고", "-1");
        AppPaths.customer2(db, "b", "스팸", "-2");
        AppPaths.customer2(db, "u", "모르는번호", "-3");
        AppPaths.note(db, 1, "홍길동", "견적 요청");
        AppPaths.note(db, 2, "김철수", "회의 일정");
        HomeActivity home = AppPaths.freshHome();

        assertEquals(1, AppPaths.search(home, 0, "김"));   // favourites: name prefix
        assertEquals(0, AppPaths.search(home, 0, "철수"));
        assertEquals(1, AppPaths.search(home, 1, "ㅎㄱ")); // notes: initial consonants of the name
        assertEquals(1, AppPaths.search(home, 1, "일정")); // notes: text of the note
        assertEquals(1, AppPaths.search(home, 2, "ㄱㅊ")); // customers: initial consonants, prefix
        assertEquals(1, AppPaths.search(home, 2, "홍"));   // customers: name prefix
        assertEquals(0, AppPaths.search(home, 2, "길동"));
        assertEquals(1, AppPaths.search(home, 3, "대출")); // blocked: name prefix
        assertEquals(1, AppPaths.search(home, 4, "모르")); // hidden: name prefix
        assertEquals(2, AppPaths.search(home, 3, ""));    // clearing the search shows all again
    }

    @Test
    public void tabsSwitchByStripAndSwipeAndShowTheirLists() throws Exception {
        ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
        DbOpenHelper db = DbOpenHelper.getInstance(app());
        AppPaths.customer2(db, "f", "홍길동", "1");
        AppPaths.customer2(db, "b", "대출광고", "-1");
        AppPaths.customer2(db, "u", "모르는번호", "-3");
        AppPaths.note(db, 1, "홍길동", "견적 요청");
        HomeActivity home = AppPaths.freshHome();
        android.view.ViewGroup strip = (android.view.ViewGroup) ((android.view.ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0);

        // Clicking strip child i must select tab i, and each tab lists the one row set up for it.
        for (int i = 0; i < 5; i++) {
            strip.getChildAt(i).performClick();
            Screens.settle();
            assertEquals(i, AppPaths.pager(home).getCurrentItem());
            assertEquals(1, AppPaths.rows(home, i).getCount());
        }
        AppPaths.pager(home).beginFakeDrag();
        // Dragging right by 0.8 of the width from the last tab moves back one page, to 3.
        AppPaths.pager(home).fakeDragBy(AppPaths.pager(home).getWidth() * 0.8f);
        AppPaths.pager(home).endFakeDrag();
        AppPaths.idle(1000);
        assertEquals(3, AppPaths.pager(home).getCurrentItem());
    }

    @Test
    public void backWithTheDrawerClosedLeavesTheApp() throws Exception {
        HomeActivity home = AppPaths.freshHome();
        // The leave flag is cleared first, so the assert below proves that back set it.
        CommonPrefs.SaveUserLeave(app(), false);

        home.onBackPressed();

        // Back with the drawer closed leaves no screen on top.
        assertNull(Screens.settle());
        assertTrue(CommonPrefs.GetUserLeave(app()));
    }
}
