/*
 * Robolectric tests, run under HostRunner, for the settings screen and the Google Drive backup and
 * restore flows. Each test opens SettingActivity from the home drawer, clicks toggles or the
 * backup row, then checks the database, CommonPrefs and the files that DriveStandIn holds for the
 * phone's Google account. The helpers are shared. backUpNow clicks the backup row and waits until
 * the date label shows either a bracketed date or the failure text, so a test should call it
 * before reading Drive. Restore tests clear the app's data and go through skipToHome, which brings
 * up the restore offer dialog that AppPaths.answer replies to.
 */
package com.prilarex.customer;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.data.SettingData;
import com.prilarex.customer.db.DbOpenHelper;

import net.lingala.zip4j.core.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import host.ContactsStandIn;
import host.DriveStandIn;
import host.HostRunner;
import host.PhoneHost;
import host.Screens;
import host.TelephonyStandIn;

import static com.prilarex.customer.AppPaths.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(HostRunner.class)
public class BackupTest {

    /**
     * Opens settings through drawer row index 3 and casts whatever screen is on top, so the home
     * passed in must be in front; if that row opened another screen, the cast would throw.
     */
    private static SettingActivity settings(HomeActivity home) throws Exception {
        AppPaths.clickRow(home.mList, 3);
        return (SettingActivity) Screens.top();
    }

    /**
     * The label is the signal that a backup has finished: after a run it either starts with "[" or
     * equals the setting_update_fail string.
     */
    private static String backupDate(SettingActivity settings) {
        return ((TextView) settings.findViewById(R.id.tv_set5_backupdate)).getText().toString();
    }

    /** The files on the phone's Google Drive: title to id. */
    private static Map<String, String> drive() {
        // put overwrites, so if two files share a title, the map keeps the id of the one listed
        // last.
        Map<String, String> files = new HashMap<>();
        for (com.google.api.services.drive.model.File f : DriveStandIn.get().files(PhoneHost.GOOGLE_ACCOUNT)) {
            files.put(f.getTitle(), f.getId());
        }
        return files;
    }

    private static void backUpNow(SettingActivity settings) throws Exception {
        // Clicking cb_sec5_set1 starts a backup right away.
        settings.findViewById(R.id.cb_sec5_set1).performClick();
        // Waiting for either outcome lets a failing upload end the wait too, so
        // aFailedUploadIsShown can use the same helper.
        Screens.settleUntil(() -> backupDate(settings).startsWith("[") || backupDate(settings).equals(app().getString(R.string.setting_update_fail)));
    }

    @Test
    public void settingsAreKeptAndReadBack() throws Exception {
        HomeActivity home = AppPaths.freshHome();
        SettingActivity settings = settings(home);
        DbOpenHelper db = DbOpenHelper.getInstance(app());
        int[] toggles = { R.id.cb_sec1_set1, R.id.cb_sec1_set2, R.id.cb_sec1_set3, R.id.cb_sec3_set1, R.id.cb_sec4_set1,
                R.id.cb_sec5_set2, R.id.cb_setting_hide, R.id.cb_setting_popup, R.id.cb_setting_edit, R.id.cb_setting_reg };
        // The snapshot is taken before any click, so each stored field can be compared with its
        // value before the flip.
        SettingData before = db.getSetting();
        for (int id : toggles) {
            boolean selected = settings.findViewById(id).isSelected();
            // Each click must invert the view's selected state, which the next line checks.
            settings.findViewById(id).performClick();
            assertTrue(settings.findViewById(id).isSelected() != selected);
        }
        SettingData after = db.getSetting();
        // All ten stored fields must differ from the snapshot, so a toggle that changes only its
        // view and never writes the setting row fails here.
        assertTrue(!after.view.equals(before.view) && !after.sec1_set2.equals(before.sec1_set2) && !after.sec1_set3.equals(before.sec1_set3)
                && !after.sec3_set1.equals(before.sec3_set1) && !after.sec4_set1.equals(before.sec4_set1) && !after.sec5_set2.equals(before.sec5_set2)
                && !after.hide_history.equals(before.hide_history) && !after.edit_pupup.equals(before.edit_pupup)
                && !after.edit.equals(before.edit) && !after.not_reg_client.equals(before.not_reg_client));
        // Two of the values are also mirrored in CommonPrefs and must match the database row.
        assertEquals(after.view, CommonPrefs.getSettingView(app()));
        assertEquals(after.sec5_set2, CommonPrefs.getSettingSec5Set2(app()));

        ((EditText) settings.findViewById(R.id.et_setting_server_addr)).setText("crm.example.com");
        // Pressing back is what saves the typed server address: the asserts below expect it in
        // both CommonPrefs and the setting row, and expect home back on top.
        settings.findViewById(R.id.bt_setting_back).performClick();
        Screens.settle();
        assertTrue(Screens.top() == home);
        assertEquals("crm.example.com", CommonPrefs.GetServerIp(app()));
        assertEquals("crm.example.com", db.getSetting().server_ip);

        TelephonyStandIn.ring("01012345678"); // the incoming popup is now off
        // The idle gives the call handling time to act; home staying on top shows no popup opened.
        AppPaths.idle(1500);
        assertTrue(Screens.top() == home);
        TelephonyStandIn.hangUp();
        // The idle lets the hang-up be handled before settings is reopened.
        AppPaths.idle(1500);

        // A user id is stored first, so the logout that follows has something to clear; it is
        // expected to leave an empty string.
        CommonPrefs.saveUserId(app(), "hong");
        settings = settings((HomeActivity) Screens.top());
        settings.findViewById(R.id.bt_setting_logout).performClick();
        Screens.settle();
        assertEquals("", CommonPrefs.GetUserId(app()));
    }

    @Test
    public void backUpNowUploadsTheDataToDrive() throws Exception {
        // A contact with a note and a 3000-byte recording gives the database, the prefs and the
        // recordings each something to upload.
        long id = ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
        AppPaths.note(DbOpenHelper.getInstance(app()), id, "홍길동", "견적 요청");
        AppPaths.recording("call_1.3gp", 3000);
        SettingActivity settings = settings(AppPaths.freshHome());

        backUpNow(settings);

        // The label must end with the stored update time, turned from the yyyyMMddHHmmss form into
        // yyyy.MM.dd HH:mm.
        assertTrue(backupDate(settings).endsWith(com.prilarex.customer.util.CommonUtil.formattedDate(CommonPrefs.GetGDriveUpdate(app()), "yyyyMMddHHmmss", "yyyy.MM.dd HH:mm")));
        // The backup is expected to remember the account it used.
        assertEquals(PhoneHost.GOOGLE_ACCOUNT, CommonPrefs.GetGoogleId(app()));
        Map<String, String> drive = drive();
        // Three backup folder titles must exist; the next line checks the pref file and the
        // recording by their file names.
        assertTrue(drive.containsKey("Backup_db") && drive.containsKey("Backup_pref") && drive.containsKey("Backup_rec"));
        assertTrue(drive.containsKey("com.phonegap.customer.common.pref.xml") && drive.containsKey("call_1.3gp"));
        File zip = new File(app().getCacheDir(), "Customer.db.zip");
        // The database archive is fetched from Drive by its id and written to the cache directory
        // so zip4j can open it.
        Files.write(zip.toPath(), DriveStandIn.get().contents(drive.get("Customer.db.zip")));
        ZipFile zipped = new ZipFile(zip);
        // The archive must be password protected; extracting it with the password set here must
        // give a non-empty Customer.db.
        assertTrue(zipped.isEncrypted());
        zipped.setPassword("!QAZ2wsx");
        zipped.extractAll(app().getCacheDir().getPath());
        assertTrue(new File(app().getCacheDir(), "Customer.db").length() > 0);
    }

    @Test
    public void aBackupComesBackOnANewInstall() throws Exception {
        long id = ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
        AppPaths.note(DbOpenHelper.getInstance(app()), id, "홍길동", "견적 요청");
        File recording = AppPaths.recording("call_1.3gp", 3000);
        SettingActivity settings = settings(AppPaths.freshHome());
        // The incoming popup is turned off before the backup, so the "N" read after the restore
        // proves the prefs came back from Drive.
        settings.findViewById(R.id.cb_sec1_set1).performClick(); // the incoming popup off
        backUpNow(settings);

        // Clearing the data and deleting the recording means every item checked below has to come
        // back from Drive.
        PhoneHost.clearAppData(app());
        recording.delete();
        AppPaths.skipToHome();
        AppPaths.answer(DialogInterface.BUTTON_POSITIVE); // restore: yes
        // The test waits until home returns after the restore.
        HomeActivity home = (HomeActivity) Screens.settleUntil(() -> Screens.top() instanceof HomeActivity);

        assertEquals("홍길동", DbOpenHelper.getInstance(app()).getCustomerList().get(0).name);
        assertEquals("견적 요청", DbOpenHelper.getInstance(app()).getCounselingListSummary().get(0).content);
        assertEquals("N", CommonPrefs.getSettingView(app()));
        // The recording must come back at its full 3000 bytes.
        assertEquals(3000, recording.length());
        // After a restore, install.dat starts with '2', as it does after a normal first setup.
        assertEquals('2', Files.readAllBytes(new File(app().getFilesDir(), "install.dat").toPath())[0]);
        // The restored note appears as the first row of home tab 1.
        assertEquals("견적 요청", ((TextView) AppPaths.row(home, 1, 0).findViewById(R.id.tv_counsel_row_content)).getText().toString());
    }

    @Test
    public void restoreWithNoBackupGoesOnToTheGuide() throws Exception {
        AppPaths.skipToHome();
        AppPaths.answer(DialogInterface.BUTTON_POSITIVE); // restore: yes, but the account has no backup
        // No backup was uploaded, so the restore screen has nothing to fetch; the test waits until
        // that screen is gone.
        Screens.settleUntil(() -> !(Screens.top() instanceof GDriveBackupActivity));

        assertTrue(Screens.top() instanceof HomeActivity); // by the guide screen, which the skip has passed
        assertEquals('2', Files.readAllBytes(new File(app().getFilesDir(), "install.dat").toPath())[0]);
        // The phone-book update flag is expected to be set on this path.
        assertTrue(CommonPrefs.GetPBupdate(app()));
    }

    @Test
    public void aFailedUploadIsShown() throws Exception {
        SettingActivity settings = settings(AppPaths.freshHome());
        // The account is saved, then settings is closed and reopened, so the new screen starts
        // with the account already set.
        CommonPrefs.saveGoogleId(app(), PhoneHost.GOOGLE_ACCOUNT);
        settings.finish();
        settings = settings((HomeActivity) Screens.settle());
        // From here on, every Drive call fails.
        DriveStandIn.unreachable(); // the phone cannot reach Drive

        backUpNow(settings);

        // The label must hold exactly the failure string, with no date.
        assertEquals(app().getString(R.string.setting_update_fail), backupDate(settings));
    }

    @Test
    public void backupFollowsTheNetworkRule() throws Exception {
        SettingActivity settings = settings(AppPaths.freshHome());
        AppPaths.network(false, true); // mobile data only

        // With mobile data only and the mobile-data option off, a backup click shows the
        // Wi-Fi-disconnected dialog and starts no GDriveService.
        settings.findViewById(R.id.cb_sec5_set1).performClick();
        Screens.settle();
        assertEquals(app().getString(R.string.setting_Wi_Fi_diconnected), org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(Screens.service(com.prilarex.customer.gdrive.GDriveService.class));

        settings.findViewById(R.id.cb_sec5_set2).performClick(); // back up over mobile data too
        backUpNow(settings);
        // Once mobile data is allowed, the same click uploads the database archive.
        assertTrue(drive().containsKey("Customer.db.zip"));
    }

    @Test
    public void theScheduledBackupUploadsToDrive() throws Exception {
        AppPaths.freshHome();
        // The account is saved so the scheduled run can upload without asking for one.
        CommonPrefs.saveGoogleId(app(), PhoneHost.GOOGLE_ACCOUNT);
        // A call is what schedules the backup alarm; the idle lets the hang-up be handled.
        TelephonyStandIn.ring("01012345678");
        TelephonyStandIn.hangUp();
        AppPaths.idle(1500);

        org.robolectric.shadows.ShadowAlarmManager alarms = org.robolectric.Shadows.shadowOf((android.app.AlarmManager) app().getSystemService(android.content.Context.ALARM_SERVICE));
        // The next scheduled alarm is fired at once instead of waiting for its time.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // The test waits for the pref file, then expects the database archive alongside it.
        Screens.settleUntil(() -> drive().containsKey("com.phonegap.customer.common.pref.xml"));

        assertTrue(drive().containsKey("Customer.db.zip"));
    }

    @Test
    public void driveFolderProbe() throws Exception {
        // Starting GDActivity directly must store the phone's Google account, and that screen
        // stays on top.
        Screens.start(new Intent(app(), GDActivity.class));
        Screens.settleUntil(() -> PhoneHost.GOOGLE_ACCOUNT.equals(CommonPrefs.GetGoogleId(app())));
        assertTrue(Screens.top() instanceof GDActivity);
    }
}
