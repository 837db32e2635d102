/*
 * Robolectric tests for the app's call handling. TelephonyStandIn drives ring, dial, answer and
 * hang-up, and AppPaths.idle lets time pass so receivers, services and popups can act. The tests
 * then check the CallBlockActivity popup, call log rows, recordings, alarms and the after-call
 * note screen, RegisterCounselingInfoActivity. As asserted here, the call log stores call_type "1"
 * for ringing, "2" for outgoing and "3" for blocked calls, and call_result "3" while recording and
 * "4" after the hang-up. Blocked and hidden numbers are set up as customer2 rows of type "b" or
 * "u", each keyed by the negated number and the plain number.
 */
package com.prilarex.customer;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.data.CallLogData;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.service.AlarmService;
import com.prilarex.customer.service.DbObserverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import host.ContactsStandIn;
import host.HostRunner;
import host.Screens;
import host.TelephonyStandIn;

import static com.prilarex.customer.AppPaths.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class CallTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the last row of the call log and throws if the log is empty; the tests treat the
     * last row as the newest call.
     */
    private static CallLogData lastLog() {
        List<CallLogData> log = DbOpenHelper.getInstance(app()).getCallLogList();
        return log.get(log.size() - 1);
    }

    @Test
    public void bootStartsTheContactsWatcher() throws Exception {
        Files.write(new File(app().getFilesDir(), "install.dat").toPath(), new byte[] { '2' }); // a phone in use

        // A boot broadcast on a phone already set up must start DbObserverService.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Screens.settle();

        assertTrue(Screens.service(DbObserverService.class) != null);
    }

    @Test
    public void outgoingCallIsLoggedAndShowsTheCalleesRecord() throws Exception {
        ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
        AppPaths.freshHome();

        // The number is dialled without hyphens, yet the popup must match it to the contact stored
        // with hyphens.
        TelephonyStandIn.dial("01012345678");
        AppPaths.idle(1500);

        CallBlockActivity popup = (CallBlockActivity) Screens.top();
        assertEquals("OUTGOING_CALL", popup.getIntent().getStringExtra("CallType"));
        assertEquals("홍길동", text(popup.getWindow().getDecorView(), R.id.tv_call_block_name));
        // For an outgoing call, the send row of the popup is hidden.
        assertEquals(View.GONE, popup.findViewById(R.id.ll_call_send).getVisibility());
        assertEquals("2", DbOpenHelper.getInstance(app()).getCallLogList().get(0).call_type);
    }

    @Test
    public void ringingCallIsLoggedAndShowsTheCallerUnknownOnesToo() throws Exception {
        long id = ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
        // Organization and note data rows on the contact feed the popup's company and memo fields.
        AppPaths.addData(id, android.provider.ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, 1, "홍상사");
        AppPaths.addData(id, android.provider.ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE, 0, "VIP 고객");
        AppPaths.note(DbOpenHelper.getInstance(app()), id, "홍길동", "견적 요청");
        AppPaths.freshHome();

        TelephonyStandIn.ring("01012345678");
        AppPaths.idle(1500);
        CallBlockActivity popup = (CallBlockActivity) Screens.top();
        View screen = popup.getWindow().getDecorView();
        assertEquals("홍길동", text(screen, R.id.tv_call_block_name));
        assertTrue(text(screen, R.id.tv_call_block_company).contains("홍상사"));
        assertEquals("VIP 고객", text(screen, R.id.tv_call_block_memo));
        // One history row comes from the single note added above.
        assertEquals(1, ((android.view.ViewGroup) popup.findViewById(R.id.ll_add_list_container)).getChildCount());
        assertEquals("1", lastLog().call_type);
        TelephonyStandIn.hangUp();
        AppPaths.idle(1500);

        // For a number with no contact, the popup is flagged as unknown and shows the number split
        // 3-4-4.
        TelephonyStandIn.ring("01077778888");
        AppPaths.idle(1500);
        popup = (CallBlockActivity) Screens.top();
        assertEquals("yes", popup.getIntent().getStringExtra("UnknowNumber"));
        assertEquals("010-7777-8888", text(popup.getWindow().getDecorView(), R.id.tv_call_block_name));
        // For an unknown number, the popup's web view loads a Google search.
        String search = shadowOf((android.webkit.WebView) popup.findViewById(R.id.FBwebView)).getLastLoadedUrl();
        assertTrue(search.startsWith("https://www.google.com/search?q="));
        // The log keeps the number without hyphens.
        assertEquals("01077778888", lastLog().in_out_number);
    }

    @Test
    public void blockedCallerIsHungUp() throws Exception {
        HomeActivity home = AppPaths.freshHome();
        // A type "b" entry makes this number blocked.
        AppPaths.customer2(DbOpenHelper.getInstance(app()), "b", "광고", "-1099998888", "01099998888");

        TelephonyStandIn.ring("01099998888");
        AppPaths.idle(1500);

        // Exactly one call was ended, the line is idle again, no popup opened and the call is
        // logged with type "3".
        assertEquals(1, TelephonyStandIn.endedCalls());
        assertEquals(TelephonyManager.CALL_STATE_IDLE, ((TelephonyManager) app().getSystemService(android.content.Context.TELEPHONY_SERVICE)).getCallState());
        assertTrue(Screens.top() == home);
        assertEquals("3", lastLog().call_type);
    }

    @Test
    public void numberBlockedFromTheCallPopupIsHungUpOnItsNextRing() throws Exception {
        AppPaths.freshHome();
        // The spam button in the customer popup, opened for this number, must block it for the
        // next ring.
        Screens.start(new Intent(app(), CustomerPopUpActivity.class).putExtra("incoming_call_number", "01099990000"))
                .findViewById(R.id.btn_spam).performClick();
        Screens.settle();

        TelephonyStandIn.ring("01099990000");
        AppPaths.idle(1500);

        assertEquals(1, TelephonyStandIn.endedCalls());
    }

    @Test
    public void answeredCallIsRecordedAndEndsInTheNote() throws Exception {
        ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
        HomeActivity home = AppPaths.freshHome();
        TelephonyStandIn.ring("01012345678");
        AppPaths.idle(1500);

        Screens.top().findViewById(R.id.bt_record).performClick(); // answer and record
        AppPaths.idle(100);
        // Recording starts RecordService, stores a .3gp path and sets call_result to "3".
        assertTrue(Screens.service(RecordService.class) != null);
        assertTrue(CommonPrefs.getCallRecordPath(app()).endsWith(".3gp"));
        assertEquals("3", lastLog().call_result);

        AppPaths.idle(4000); // a four-second call
        TelephonyStandIn.hangUp();
        AppPaths.idle(100);
        // After the hang-up, the recorder stops, AlarmService starts and call_result becomes "4".
        assertNull(Screens.service(RecordService.class));
        assertTrue(Screens.service(AlarmService.class) != null);
        assertEquals("4", lastLog().call_result);
        // The idle gives the note screen time to open.
        AppPaths.idle(1000);

        RegisterCounselingInfoActivity note = (RegisterCounselingInfoActivity) Screens.top();
        File recording = new File(note.getIntent().getStringExtra("call_record_path"));
        // For a four-second call the file must exceed 6000 bytes, that is more than 1500 bytes per
        // second.
        assertTrue(recording.length() > 4 * 1500);
        ((EditText) note.findViewById(R.id.et_counseling_memo)).setText("견적서 보내기");
        // Saving the note returns to home and keeps the recording path in the note row.
        note.findViewById(R.id.btn_ok).performClick();
        Screens.settle();

        assertTrue(Screens.top() == home);
        assertEquals(recording.getPath(), DbOpenHelper.getInstance(app()).getCounselingListSummary().get(0).call_record_path);
        assertEquals("견적서 보내기", text(AppPaths.row(home, 1, 0), R.id.tv_counsel_row_content));
    }

    @Test
    public void backupAlarmFiresAnHourAfterACall() throws Exception {
        ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
        AppPaths.freshHome();
        // A saved account is needed for the alarm to start the Drive upload.
        CommonPrefs.saveGoogleId(app(), host.PhoneHost.GOOGLE_ACCOUNT);
        TelephonyStandIn.ring("01012345678");
        AppPaths.idle(100); // the receiver hears each state before the next one
        TelephonyStandIn.answer();
        AppPaths.idle(100);
        TelephonyStandIn.hangUp();
        AppPaths.idle(1500);

        ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app().getSystemService(android.content.Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm must fall within (59 min, 60 min] after now, that is more than 3,540,000 and
        // at most 3,600,000 ms.
        long inAnHour = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(inAnHour > 59 * 60 * 1000 && inAnHour <= 60 * 60 * 1000);

        alarms.fireAlarm(alarm);
        Screens.settle();
        assertTrue(Screens.service(com.prilarex.customer.gdrive.GDriveService.class) != null);
    }

    @Test
    public void backupAlarmWithoutWifiDisarms() throws Exception {
        ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
        AppPaths.freshHome();
        TelephonyStandIn.ring("01012345678");
        TelephonyStandIn.hangUp();
        AppPaths.idle(1500);
        // Both Wi-Fi and mobile data are turned off before the alarm fires.
        AppPaths.network(false, false);

        ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app().getSystemService(android.content.Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Screens.settle();

        // Without a network, the alarm starts no upload, stops AlarmService and leaves no further
        // alarm scheduled.
        assertNull(Screens.service(com.prilarex.customer.gdrive.GDriveService.class));
        assertNull(Screens.service(AlarmService.class));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void popupEndsRejectsCollapsesAndDimsAtTheEar() throws Exception {
        ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
        AppPaths.freshHome();
        // The hide-history pref is set to "N" before the call arrives.
        CommonPrefs.saveSettingHideHistory(app(), "N");
        TelephonyStandIn.ring("01012345678");
        AppPaths.idle(1500);
        CallBlockActivity popup = (CallBlockActivity) Screens.top();

        popup.findViewById(R.id.bt_hide).performClick(); // collapse to the caller's strip
        AppPaths.idle(1000);
        // The collapsed state is detected by comparing the button background with the
        // call_show_btn drawable through their constant states.
        assertTrue(popup.findViewById(R.id.bt_hide).getBackground().getConstantState()
                == app().getResources().getDrawable(R.drawable.call_show_btn).getConstantState());
        popup.findViewById(R.id.bt_hide).performClick(); // and back
        AppPaths.idle(1000);

        SensorManager sensors = (SensorManager) app().getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor proximity = sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // A proximity reading of 0 shows the cover view, as when the phone is held to the ear; a
        // reading of 5 hides it again.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 0f }).build());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.ll_hiddenScreen).getVisibility()); // at the ear
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 5f }).build());
        assertEquals(View.GONE, popup.findViewById(R.id.ll_hiddenScreen).getVisibility());

        popup.findViewById(R.id.bt_endcall).performClick(); // reject
        AppPaths.idle(500);
        assertEquals(1, TelephonyStandIn.endedCalls());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.bt_exit).getVisibility()); // the ended state
        assertTrue(text(popup.getWindow().getDecorView(), R.id.tv_mobile_number).contains("( 00:00 )")); // from the call log
        popup.findViewById(R.id.bt_exit).performClick();
        AppPaths.idle(1500);
        // Pressing exit closes the popup.
        assertTrue(!(Screens.top() instanceof CallBlockActivity));
    }

    /** A call from a number, answered and ended; returns the after-call note screen. */
    private static RegisterCounselingInfoActivity answeredCall(String number) throws Exception {
        // The first idle lets the popup open before the answer; the last one lets the note screen
        // open. The cast fails if the note screen is not on top.
        TelephonyStandIn.ring(number);
        AppPaths.idle(1500);
        TelephonyStandIn.answer();
        AppPaths.idle(100);
        TelephonyStandIn.hangUp();
        AppPaths.idle(1500);
        return (RegisterCounselingInfoActivity) Screens.top();
    }

    @Test
    public void afterACallWithAnUnknownNumberItIsBlockedHiddenKeptOrRegistered() throws Exception {
        DbOpenHelper db = DbOpenHelper.getInstance(app());
        AppPaths.freshHome();

        // An unknown caller is expected to end up as a customer2 row: the spam button gives type
        // "b", the hide button gives type "u", and saving a named note gives type "n" with the
        // typed name.
        answeredCall("01011110001").findViewById(R.id.btn_spam_user).performClick();
        Screens.settle();
        assertEquals("b", db.getCustomer2ByMobileNumberNew("01011110001", "b").user_type);

        answeredCall("01011110002").findViewById(R.id.btn_hide_user).performClick();
        Screens.settle();
        assertEquals("u", db.getCustomer2ByMobileNumberNew("01011110002", "u").user_type);

        RegisterCounselingInfoActivity note = answeredCall("01011110003");
        ((EditText) note.findViewById(R.id.et_user_name)).setText("택배 기사");
        ((EditText) note.findViewById(R.id.et_counseling_memo)).setText("내일 배송");
        note.findViewById(R.id.btn_ok).performClick();
        Screens.settle();
        assertEquals("n", db.getCustomer2ByMobileNumberNew("01011110003", "n").user_type);
        assertEquals("택배 기사", db.getCustomer2ByMobileNumberNew("01011110003", "n").name);

        // The new-customer button opens RegisterCustomerActivity and hands on an ACTION_INSERT
        // intent.
        answeredCall("01011110004").findViewById(R.id.btn_new_user).performClick();
        assertTrue(Screens.settle() instanceof RegisterCustomerActivity);
        assertEquals(Intent.ACTION_INSERT, Screens.handedOn().get(0).getAction());
        // Each of the four answered calls leaves one note.
        assertEquals(4, db.getCounselingListSummary().size());
    }

    @Test
    public void missedAndBlockedCallsSaveTheirNoteThemselves() throws Exception {
        long id = ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
        DbOpenHelper db = DbOpenHelper.getInstance(app());
        HomeActivity home = AppPaths.freshHome();
        AppPaths.customer2(db, "b", "광고", "-1099998888", "01099998888");

        TelephonyStandIn.ring("01012345678"); // not answered
        AppPaths.idle(1500);
        TelephonyStandIn.hangUp();
        AppPaths.idle(1500);
        // An unanswered call opens no note screen, but a note tied to the contact's id is saved
        // anyway.
        assertTrue(Screens.top() == home);
        assertEquals(id, db.getCounselingListSummary().get(0).customer_id);

        TelephonyStandIn.ring("01099998888"); // blocked
        // A blocked call also saves its own note; it is found by the negated number, and its
        // content starts with the block balloon text.
        AppPaths.idle(3000);
        assertTrue(Screens.top() == home);
        assertEquals(2, db.getCounselingListSummary().size());
        assertTrue(db.getCounselByTelNew("-1099998888").content.startsWith(app().getString(R.string.counseling_reg_ballon_block)));
    }

    @Test
    public void noteRecordsAMemoAndClosesItselfWhenLeftAlone() throws Exception {
        ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
        DbOpenHelper db = DbOpenHelper.getInstance(app());
        HomeActivity home = AppPaths.freshHome();

        RegisterCounselingInfoActivity note = answeredCall("01012345678");
        note.findViewById(R.id.bt_RecMemoRec).performClick(); // record a voice memo
        Screens.settle();
        assertTrue(Screens.service(RecordService.class) != null);
        // A voice memo path contains "memo_", unlike a call recording path.
        assertTrue(CommonPrefs.getCallRecordPath(app()).contains("memo_"));
        AppPaths.idle(3000);
        note.findViewById(R.id.bt_RecMemoRec).performClick(); // and stop it
        Screens.settle();
        assertNull(Screens.service(RecordService.class));
        note.findViewById(R.id.btn_ok).performClick();
        Screens.settle();
        String memo = db.getCounselingListSummary().get(0).memo_record_path;
        // The three-second memo must be larger than 4500 bytes.
        assertTrue(new File(memo).length() > 3 * 1500);

        answeredCall("01012345678");
        AppPaths.idle(16000); // nobody touches the note
        assertTrue(Screens.top() == home);
        // The note from the second call is saved when it closes by itself, giving two rows.
        assertEquals(2, db.getCounselingList().size());
    }

    @Test
    public void popupAnswersShowsTheFacebookPageAndEnlargesTheHistory() throws Exception {
        ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
        DbOpenHelper db = DbOpenHelper.getInstance(app());
        AppPaths.freshHome();
        com.prilarex.customer.data.CustomerData customer = db.getCustomerList().get(0);
        // A Facebook id on the customer makes the popup load the mobile Facebook page for that id.
        customer.strFaceBookID = "hong.gildong";
        db.updateCustomer(customer);
        TelephonyStandIn.ring("01012345678");
        AppPaths.idle(1500);
        CallBlockActivity popup = (CallBlockActivity) Screens.top();

        assertEquals("https://m.facebook.com/hong.gildong", shadowOf((android.webkit.WebView) popup.findViewById(R.id.FBwebView)).getLastLoadedUrl());
        View list = popup.findViewById(R.id.scv_call_list);
        // The height is read before the click so the growth of the history list can be measured.
        int before = list.getHeight();
        popup.findViewById(R.id.bt_call_list).performClick(); // enlarge the history
        AppPaths.idle(1000);
        assertTrue(list.getHeight() > before);

        popup.findViewById(R.id.bt_answer).performClick();
        AppPaths.idle(100);
        // The answer button takes the call off hook without recording, so the record flag stays
        // false.
        assertEquals(TelephonyManager.CALL_STATE_OFFHOOK, ((TelephonyManager) app().getSystemService(android.content.Context.TELEPHONY_SERVICE)).getCallState());
        assertTrue(!CommonPrefs.GetCallRecordFlag(app()));
    }

    @Test
    public void hiddenCallerIsLabelledAndAWithheldCallDoesNotSilenceTheNextOne() throws Exception {
        AppPaths.freshHome();
        // A type "u" entry marks this number as hidden.
        AppPaths.customer2(DbOpenHelper.getInstance(app()), "u", "모르는 번호", "-1055556666", "01055556666");

        TelephonyStandIn.ring(""); // a withheld number, answered
        AppPaths.idle(100);
        TelephonyStandIn.answer();
        AppPaths.idle(100);
        TelephonyStandIn.hangUp();
        AppPaths.idle(1500);
        TelephonyStandIn.ring("01055556666");
        AppPaths.idle(1500);

        CallBlockActivity popup = (CallBlockActivity) Screens.top();
        // The hidden caller is shown with the tab5 label in brackets, even right after a withheld
        // call.
        assertEquals("[" + app().getString(R.string.tab5_text) + "]", text(popup.getWindow().getDecorView(), R.id.tv_call_block_type));
    }
}
