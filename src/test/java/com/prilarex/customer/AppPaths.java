package com.prilarex.customer;

import android.app.Activity;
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
        String number = "0109" + Math.abs(pbId.hashCode() % 1000) + "0000";
        customer2(db, type, name, pbId, "2::" + number + "|", number);
    }

    /** An unknown number on a list, stored as the note screens store it: the bare number. */
    static void customer2(DbOpenHelper db, String type, String name, String pbId, String number) {
        customer2(db, type, name, pbId, number, number);
    }

    private static void customer2(DbOpenHelper db, String type, String name, String pbId, String phone, String number) {
        Customer2Data data = new Customer2Data();
        data.user_type = type;
        data.name = name;
        data.pb_id = pbId;
        data.phone_number = phone;
        data.office_number = "|" + number + "|";
        db.insertCustomer2(data);
    }

    /** A counseling note about a person. */
    static void note(DbOpenHelper db, long customerId, String name, String content) {
        db.insertCounseling(noteData(customerId, name, content));
    }

    /** A counseling note as the after-call screen fills it (no recordings). */
    static CounselingData noteData(long customerId, String name, String content) {
        CounselingData data = new CounselingData();
        data.customer_id = customerId;
        data.customer_name = name;
        data.content = content;
        data.call_number = "01012345678";
        data.counseling_date = CommonUtil.getCurrentDateWithSec();
        data.type = "1";
        data.call_record_path = null;
        data.memo_record_path = null;
        return data;
    }

    /** A recording on the phone's storage, where RecordService keeps them, of the given size. */
    static java.io.File recording(String name, int bytes) throws Exception {
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "AdPhone");
        dir.mkdirs();
        java.io.File file = new java.io.File(dir, name);
        java.nio.file.Files.write(file.toPath(), new byte[bytes]);
        return file;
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

    /** A note about a number that is in no contact, as the after-call screen stores it. */
    static long unknownNote(DbOpenHelper db, String number, String content) {
        long deadId = -Long.parseLong(CommonUtil.getOnlyNumberString(number));
        CounselingData data = new CounselingData();
        data.customer_id = deadId;
        data.customer_name = "unKnown";
        data.content = content;
        data.call_number = number;
        data.counseling_date = CommonUtil.getCurrentDateWithSec();
        data.type = "1";
        db.insertCounseling(data);
        return deadId;
    }

    /** Shows a tab and returns the view of one of its rows. */
    static View row(HomeActivity home, int tab, int position) throws Exception {
        pager(home).setCurrentItem(tab);
        Screens.settle();
        return rows(home, tab).getChildAt(position);
    }

    /** Opens a row's action menu and picks an entry. */
    static void rowAction(View row, int index) throws Exception {
        row.findViewById(R.id.bt_list_add_counseling).performClick();
        Screens.settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        Screens.settle();
    }

    /** The entries of the list dialog on top. */
    static java.util.List<String> dialogItems() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        java.util.List<String> items = new java.util.ArrayList<>();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            items.add(String.valueOf(dialog.getListView().getItemAtPosition(i)));
        }
        return items;
    }

    /** Adds an e-mail address to a contact, as the user does in the contacts app. */
    static void addEmail(long contactId, String address) {
        addData(contactId, android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                android.provider.ContactsContract.CommonDataKinds.Email.TYPE_WORK, address);
    }

    /** Adds a row of some kind (company, note, e-mail) to a contact: its type and value. */
    static void addData(long contactId, String mimetype, int type, String value) {
        android.content.ContentValues v = new android.content.ContentValues();
        v.put(android.provider.ContactsContract.Data.RAW_CONTACT_ID, contactId);
        v.put(android.provider.ContactsContract.Data.MIMETYPE, mimetype);
        v.put(android.provider.ContactsContract.Data.DATA2, type);
        v.put(android.provider.ContactsContract.Data.DATA1, value);
        app().getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, v);
    }

    /** The phone's Wi-Fi and mobile data are connected or not. */
    static void network(boolean wifi, boolean mobile) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo w = networkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
        android.net.NetworkInfo m = networkInfo(android.net.ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, w);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, m);
        shadowOf(cm).setActiveNetworkInfo(wifi ? w : m);
    }

    private static android.net.NetworkInfo networkInfo(int type, boolean connected) {
        return org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                connected ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
    }

    /** How many contacts the phone book holds. */
    static int contactCount() {
        android.database.Cursor c = app().getContentResolver().query(android.provider.ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The item of the action mode bar on top (e.g. RegisterCustomerActivity's Save). */
    static View actionModeItem(Activity activity) {
        View bar = find(activity.getWindow().getDecorView(), com.android.internal.widget.ActionBarContextView.class);
        return find(bar, com.android.internal.view.menu.ActionMenuItemView.class);
    }

    /** The Done (close) button of the action mode bar on top. */
    static View actionModeDone(Activity activity) {
        return activity.findViewById(android.content.res.Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android"));
    }

    /** Puts a file into a folder of the phone's Google account on Drive, as a backup did. */
    static void uploadToDrive(String folderTitle, java.io.File file) throws Exception {
        com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential credential =
                com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential.usingOAuth2(app(),
                        java.util.Arrays.asList(com.google.api.services.drive.DriveScopes.DRIVE_APPDATA));
        credential.setSelectedAccountName(host.PhoneHost.GOOGLE_ACCOUNT);
        com.google.api.services.drive.Drive drive = new com.google.api.services.drive.Drive.Builder(
                com.google.api.client.extensions.android.http.AndroidHttp.newCompatibleTransport(),
                new com.google.api.client.json.gson.GsonFactory(), credential).build();
        com.google.api.services.drive.model.File folder = drive.files().insert(new com.google.api.services.drive.model.File()
                .setTitle(folderTitle).setMimeType("application/vnd.google-apps.folder")
                .setParents(java.util.Arrays.asList(new com.google.api.services.drive.model.ParentReference().setId("appdata")))).execute();
        drive.files().insert(new com.google.api.services.drive.model.File().setTitle(file.getName())
                        .setParents(java.util.Arrays.asList(new com.google.api.services.drive.model.ParentReference().setId(folder.getId()))),
                new com.google.api.client.http.FileContent("application/octet-stream", file)).execute();
    }
}
