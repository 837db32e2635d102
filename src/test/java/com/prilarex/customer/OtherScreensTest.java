/*
 * Starts the app's standalone screens directly by intent and checks what they show, hand on and
 * store: the customer list, note forms, after-call note and call popups, the file explorer's
 * database backup and the help page. The static hong field holds the phone-book id of the first
 * seeded contact and is shared by the helpers and by the tests that act on that contact's row.
 * startCustomers seeds two contacts only when the phone book is empty. customers also waits for
 * the first import, so most tests call it before touching rows. The contact added second sorts
 * ahead by its initial consonant, so row 1 of the customer list is hong's row throughout.
 */
package com.prilarex.customer;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.data.CounselingData;
import com.prilarex.customer.data.Customer2Data;
import com.prilarex.customer.db.DbOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.ContactsStandIn;
import host.HostRunner;
import host.Screens;

import static com.prilarex.customer.AppPaths.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that another app or the system starts by an explicit intent. */
@RunWith(HostRunner.class)
public class OtherScreensTest {

    /**
     * Phone-book id of the first seeded contact, set by startCustomers only when it seeds and by
     * any test that adds its own contacts, so it always points at the latest seeding.
     */
    private static long hong;

    /** Two contacts on the phone; the app was left (user_leave), then CustomerActivity is started: it imports them. */
    private static CustomerActivity startCustomers() throws Exception {
        // Tests that add their own contacts first skip these two, so the contact count and hong
        // then come from that test.
        if (AppPaths.contactCount() == 0) {
            hong = ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
            ContactsStandIn.addContact(app(), "김철수", "010-2222-3333");
        }
        Screens.start(new Intent(app(), LoginActivity.class).putExtra("EXIT", "OK"));
        return (CustomerActivity) Screens.start(new Intent(app(), CustomerActivity.class));
    }

    /** As startCustomers, once the import is done. */
    private static CustomerActivity customers() throws Exception {
        startCustomers();
        // getIsFirst stays true until the first import from the phone book ends, so waiting for
        // false means waiting for the import.
        return (CustomerActivity) Screens.settleUntil(() -> !CommonPrefs.getIsFirst(app()));
    }

    private static ListView list(android.app.Activity screen, int id) {
        return (ListView) screen.findViewById(id);
    }

    /** A note about 홍길동 with a five-second voice memo on the phone's storage. */
    private static CounselingData memoNote(DbOpenHelper db, String content, String file) throws Exception {
        CounselingData memo = AppPaths.noteData(hong, "홍길동", content);
        // A 1000-byte recording with a stored time of 5; the time is written directly here and is
        // not read from the file.
        memo.memo_record_path = AppPaths.recording(file, 1000).getPath();
        memo.memo_record_time = "5";
        db.insertCounseling(memo);
        return memo;
    }

    private static List<CounselingData> notes() {
        List<CounselingData> notes = DbOpenHelper.getInstance(app()).getCounselingList();
        // getCounselingList returns null once no notes are left, so null becomes an empty list for
        // the size and get checks.
        return notes == null ? new ArrayList<CounselingData>() : notes;
    }

    @Test
    public void customersFirstSyncSearchAndPopup() throws Exception {
        CustomerActivity screen = startCustomers();
        // On the first run the import shows a progress dialog, which must be gone once getIsFirst
        // turns false.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog); // first run: "Loading..."
        Screens.settleUntil(() -> !CommonPrefs.getIsFirst(app()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ListView rows = list(screen, R.id.lv_customer_list);
        assertEquals(2, rows.getCount());
        assertEquals("고객 목록 (2명)", ((TextView) screen.findViewById(R.id.tv_customer_title)).getText().toString());
        // the SIM gives no number of its own, so none is made up for the rows
        assertEquals("", DbOpenHelper.getInstance(app()).getCustomerList().get(0).user_mobile_number);

        EditText search = (EditText) screen.findViewById(R.id.et_customer_search);
        search.setText("ㅎㄱ"); // initial consonants
        Screens.settle();
        // Only the contact whose name starts with ㅎ then ㄱ matches, which leaves one row.
        assertEquals(1, rows.getCount());
        search.setText("");
        Screens.settle();

        // Row 1 is hong's row because the other contact sorts first; its person button opens the
        // in-screen popup.
        rows.getChildAt(1).findViewById(R.id.bt_list_person).performClick();
        Screens.settle();
        assertTrue(screen.findViewById(R.id.fl_main_popup).isShown());
        screen.findViewById(R.id.iv_popup_msg).performClick();
        Screens.settle();
        // The message icon hands on an smsto intent with the contact's number and then closes the
        // popup.
        assertEquals("smsto:010-1234-5678", Screens.handedOn().get(0).getDataString());
        assertFalse(screen.findViewById(R.id.fl_main_popup).isShown());
    }

    @Test
    public void customerRowsOpenNotes() throws Exception {
        CustomerActivity screen = customers();
        // The note is written after the list has loaded, yet opening the row still shows it.
        AppPaths.note(DbOpenHelper.getInstance(app()), hong, "홍길동", "지난 상담");
        list(screen, R.id.lv_customer_list).getChildAt(1).performClick();
        ChatContentsActivity chat = (ChatContentsActivity) Screens.settle();
        assertEquals(1, list(chat, R.id.lv_chatContents).getCount() - list(chat, R.id.lv_chatContents).getHeaderViewsCount());
    }

    @Test
    public void customerTypedIntoTheAddFormIsInThePhoneBookAndTheList() throws Exception {
        customers().findViewById(R.id.bt_add_customer).performClick();
        RegisterCustomerActivity add = (RegisterCustomerActivity) Screens.settle();
        assertEquals("", ((EditText) add.findViewById(R.id.et_customer_name)).getText().toString());
        ((EditText) add.findViewById(R.id.et_customer_name)).setText("이영희");
        ((EditText) add.findViewById(R.id.et_customer_mobile)).setText("010-4444-5555");
        // Registering writes the contact into the phone book, raising the count from 2 to 3.
        add.findViewById(R.id.bt_customer_reg).performClick();
        Screens.settle();
        assertEquals(3, AppPaths.contactCount());

        ListView rows = list(customers(), R.id.lv_customer_list);
        // A new list is opened and given time to pick up the third contact; its name sorts between
        // the other two by initial consonant, so it lands at row 1.
        Screens.settleUntil(() -> rows.getCount() == 3);
        assertEquals("이영희", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_list_name)).getText().toString());
    }

    @Test
    public void customerPopupCallsAndMailsTheFirstEntries() throws Exception {
        // Added before customers runs, so startCustomers skips its own seeding; this contact has a
        // mobile number, a second number and an email.
        hong = ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678", "02-555-6666");
        AppPaths.addEmail(hong, "hong@example.com");
        ContactsStandIn.addContact(app(), "김철수", "010-2222-3333");
        CustomerActivity screen = customers();
        View row = list(screen, R.id.lv_customer_list).getChildAt(1);
        row.findViewById(R.id.bt_list_person).performClick();
        screen.findViewById(R.id.iv_popup_call).performClick();
        row.findViewById(R.id.bt_list_person).performClick();
        screen.findViewById(R.id.iv_popup_email).performClick();
        Screens.settle();
        List<Intent> handed = Screens.handedOn();
        // Call and mail use the first number and the first address, and the two intents are handed
        // on in click order.
        assertEquals("tel:010-1234-5678", handed.get(0).getDataString());
        assertEquals("mailto:hong@example.com", handed.get(1).getDataString());
    }

    @Test
    public void customerRowShowsTheLastCallAndNoteAndCallsTheFirstNumber() throws Exception {
        customers();
        DbOpenHelper db = DbOpenHelper.getInstance(app());
        AppPaths.note(db, hong, "홍길동", "지난 상담");
        com.prilarex.customer.data.CallLogData call = new com.prilarex.customer.data.CallLogData();
        call.pb_id = hong; // as ServiceReceiver stores a call
        call.start_date = "20261217093000";
        // The call log row points at the contact by phone-book id; the row must show its start
        // date converted from yyyyMMddHHmmss to yyyy.MM.dd HH:mm.
        db.insertCallLog(call);
        // A fresh list is opened so the row is built after the note and the call were stored.
        View row = list(customers(), R.id.lv_customer_list).getChildAt(1);
        assertEquals(com.prilarex.customer.util.CommonUtil.formattedDate(call.start_date, "yyyyMMddHHmmss", "yyyy.MM.dd HH:mm"), ((TextView) row.findViewById(R.id.tv_list_date)).getText().toString());
        assertEquals("지난 상담", ((TextView) row.findViewById(R.id.tv_list_counseling)).getText().toString());
        row.findViewById(R.id.bt_list_call).performClick();
        Screens.settle();
        assertEquals("tel:010-1234-5678", Screens.handedOn().get(0).getDataString());
    }

    @Test
    public void customersDeleteMode() throws Exception {
        CustomerActivity screen = customers();
        // Menu item 0 switches the list to delete mode, which shows a checkbox on each row.
        shadowOf(screen).clickMenuItem(0);
        Screens.settle();
        ListView rows = list(screen, R.id.lv_customer_list);
        CheckBox check = (CheckBox) rows.getChildAt(1).findViewById(R.id.cb_customer_delete);
        assertTrue(check.isShown());
        check.performClick();
        // Deleting asks for confirmation, and btn_left of the latest dialog confirms; hong then
        // leaves both the list and the phone book.
        screen.findViewById(R.id.bt_customer_delete).performClick();
        ((ShadowDialog.getLatestDialog())).findViewById(R.id.btn_left).performClick();
        Screens.settle();
        assertEquals(1, rows.getCount());
        assertEquals(1, AppPaths.contactCount());
        assertEquals("김철수", DbOpenHelper.getInstance(app()).getCustomerList().get(0).name);
    }

    @Test
    public void noteWithTypeAndVoiceMemoFromCustomers() throws Exception {
        CustomerActivity screen = customers();
        list(screen, R.id.lv_customer_list).getChildAt(1).findViewById(R.id.bt_list_add_counseling).performClick();
        RegisterCounselingActivity note = (RegisterCounselingActivity) Screens.settle();
        ((Spinner) note.findViewById(R.id.sp_counseling_reg_type)).setSelection(1);
        ((EditText) note.findViewById(R.id.et_counseling_memo)).setText("견적 요청");

        // Recording starts RecordService and opens the memo screen on top of the note form.
        note.findViewById(R.id.bt_RecMemoRec).performClick();
        Screens.settle();
        assertTrue(Screens.top() instanceof RecordingMemoActivity);
        assertTrue(Screens.service(RecordService.class) != null);
        // The sleep lets more than a second pass while recording, so the stored time reads 1초.
        Thread.sleep(1100);
        Screens.top().findViewById(R.id.bt_memo_rec_stop).performClick();
        // Stopping must return to the same note form and end the service.
        assertEquals(note, Screens.settle());
        assertNull(Screens.service(RecordService.class));
        assertEquals("1초", ((TextView) note.findViewById(R.id.tv_counseling_memo_time)).getText().toString());
        assertEquals("견적 요청", ((EditText) note.findViewById(R.id.et_counseling_memo)).getText().toString()); // typed before the memo

        note.findViewById(R.id.bt_counseling_reg).performClick();
        Screens.settle();
        CounselingData saved = notes().get(0);
        assertEquals("견적 요청", saved.content);
        // Spinner position 1 is saved as type T002.
        assertEquals("T002", saved.type);
        assertEquals(hong, saved.customer_id);
        assertTrue(new File(saved.memo_record_path).exists());

        // The popup's notes of a customer show that customer's notes only.
        screen = customers();
        for (int row = 0; row < 2; row++) {
            list(screen, R.id.lv_customer_list).getChildAt(row).findViewById(R.id.bt_list_person).performClick();
            screen.findViewById(R.id.iv_popup_counseling).performClick();
            CounselingListActivity counsel = (CounselingListActivity) Screens.settle();
            assertEquals(row, list(counsel, R.id.lv_counseling_list).getCount()); // 김철수 none, 홍길동 one
            counsel.onBackPressed();
            Screens.settle();
            // The list is fetched again after going back, so the next pass clicks rows on the
            // screen now shown.
            screen = customers();
        }
    }

    @Test
    public void notesListSearchOpenEditAndDelete() throws Exception {
        customers();
        DbOpenHelper db = DbOpenHelper.getInstance(app());
        CounselingData memo = memoNote(db, "견적 요청", "memo_1.3gp");
        AppPaths.note(db, hong, "홍길동", "회의 일정");
        // stopApp closes the app, so the notes list below is started directly, as another app
        // would start it.
        Screens.stopApp();
        CounselingListActivity screen = (CounselingListActivity) Screens.start(new Intent(app(), CounselingListActivity.class));
        ListView rows = list(screen, R.id.lv_counseling_list);
        assertEquals(2, rows.getCount());
        ((EditText) screen.findViewById(R.id.et_counseling_list_search)).setText("견적");
        Screens.settle();
        // Only the note containing 견적 remains, which is the one with the voice memo.
        assertEquals(1, rows.getCount());

        rows.getChildAt(0).performClick();
        RegisterCounselingActivity note = (RegisterCounselingActivity) Screens.settle();
        assertFalse(note.findViewById(R.id.et_counseling_memo).isEnabled()); // view mode
        // Playing the memo opens the player with the memo path in the call_record_path extra.
        note.findViewById(R.id.bt_PlayMemoRec).performClick();
        Screens.settle();
        assertEquals(memo.memo_record_path, Screens.top().getIntent().getStringExtra("call_record_path"));
        Screens.top().onBackPressed();
        Screens.settle();
        // The edit icon enables the fields; saving returns to the list, whose row must show the
        // new text.
        note.findViewById(R.id.iv_reg_counseling_edit).performClick();
        ((EditText) note.findViewById(R.id.et_counseling_memo)).setText("견적 수정본");
        note.findViewById(R.id.bt_counseling_reg).performClick();
        assertEquals(screen, Screens.settle());
        assertEquals("견적 수정본", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_counsel_row_content)).getText().toString());

        shadowOf(screen).clickMenuItem(0);
        Screens.settle();
        CheckBox all = (CheckBox) screen.findViewById(R.id.cb_counseling_delete_all);
        all.performClick();
        all.performClick(); // select-all ticked and unticked again: nothing is selected
        screen.findViewById(R.id.bt_counseling_delete).performClick();
        // With nothing selected, delete shows only this toast and opens no dialog.
        assertEquals("선택된 항목이 없습니다.", ShadowToast.getTextOfLatestToast());
        CheckBox check = (CheckBox) rows.getChildAt(0).findViewById(R.id.cb_counseling_delete);
        assertTrue(check.isShown());
        check.performClick();
        screen.findViewById(R.id.bt_counseling_delete).performClick();
        // btn_left confirms the deletion of the one ticked note.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        Screens.settle();
        assertEquals(0, rows.getCount()); // the search still applies
        // One of the two notes stays in the database, the one that never matched the search.
        assertEquals(1, notes().size());
    }

    @Test
    public void noteScreenBeforeTheFirstSync() throws Exception {
        // Started without customers, so no import has run; the customer id and name come only from
        // the extras.
        RegisterCounselingActivity note = (RegisterCounselingActivity) Screens.start(new Intent(app(), RegisterCounselingActivity.class)
                .putExtra("customer_id", 7L).putExtra("customer_name", "홍길동"));
        ((EditText) note.findViewById(R.id.et_counseling_memo)).setText("첫 메모");
        note.findViewById(R.id.bt_counseling_reg).performClick();
        Screens.settle();
        assertEquals("첫 메모", notes().get(0).content);
        // With no type picked, the saved type stays null, unlike T002 above.
        assertNull(notes().get(0).type);
    }

    private static Intent afterCall(String number) {
        CommonPrefs.SaveMemoPopUp(app(), false); // as ServiceReceiver leaves it when a call ends
        // Extras shared by both after-call starts; each caller adds the extras that mark a known
        // customer or an unknown number.
        return new Intent(app(), RegisterCounselingInfoActivity2.class).putExtra("call_number", number)
                .putExtra("call_date", "20261217120000").putExtra("call_type", "1").putExtra("istalk", 1);
    }

    @Test
    public void alternateAfterCallNote() throws Exception {
        // A pb_id marks the caller as a known customer, so the note is stored under customer id 7.
        RegisterCounselingInfoActivity2 note = (RegisterCounselingInfoActivity2) Screens.start(afterCall("01012345678")
                .putExtra("pb_id", 7L).putExtra("customer_name", "홍길동").putExtra("user_mibile_number", "01012345678"));
        ((EditText) note.findViewById(R.id.et_counseling_memo)).setText("통화 메모");
        note.findViewById(R.id.btn_ok).performClick();
        Screens.settle();
        assertEquals("통화 메모", notes().get(0).content);
        assertEquals(7L, notes().get(0).customer_id);

        note = (RegisterCounselingInfoActivity2) Screens.start(afterCall("0109990000")
                .putExtra("incoming_call_number", "0109990000").putExtra("customer_name", "0109990000"));
        // For an unknown number the spam button blocks it and still saves a note, which makes 2
        // notes in all.
        note.findViewById(R.id.btn_spam).performClick();
        Screens.settle();
        List<Customer2Data> blocked = DbOpenHelper.getInstance(app()).getCustomer2List("b");
        assertEquals("0109990000", blocked.get(0).phone_number);
        assertEquals(2, notes().size());
    }

    @Test
    public void afterCallNoteClosesAtOnceWhileTheMemoPopupIsOn() throws Exception {
        // With the memo popup flag on, the screen finishes at once and leaves no screen on top.
        CommonPrefs.SaveMemoPopUp(app(), true);
        Screens.start(new Intent(app(), RegisterCounselingInfoActivity2.class).putExtra("call_number", "01012345678")
                .putExtra("call_date", "20261217120000").putExtra("call_type", "1").putExtra("istalk", 1));
        assertNull(Screens.top());
    }

    @Test
    public void callPopup() throws Exception {
        // An incoming_call_number alone means an unknown caller, so the spam button shows, and
        // pressing it stores the number with user type b.
        android.app.Activity popup = Screens.start(new Intent(app(), CustomerPopUpActivity.class).putExtra("incoming_call_number", "0109990000"));
        assertTrue(popup.findViewById(R.id.btn_spam).isShown());
        popup.findViewById(R.id.btn_spam).performClick();
        Screens.settle();
        assertEquals("b", DbOpenHelper.getInstance(app()).getCustomer2List("b").get(0).user_type);

        popup = Screens.start(new Intent(app(), CustomerPopUpActivity.class).putExtra("incoming_call_number", "0109990000"));
        // For an unknown caller the left button opens the add-customer form with the number
        // already filled in.
        popup.findViewById(R.id.btn_left).performClick();
        assertTrue(Screens.settle() instanceof RegisterCustomerActivity);
        assertEquals("0109990000", ((EditText) Screens.top().findViewById(R.id.et_customer_mobile)).getText().toString());

        // With a customer id the spam button is hidden, and the left button opens a note form for
        // that customer.
        popup = Screens.start(new Intent(app(), CustomerPopUpActivity.class).putExtra("customer_id", 7L).putExtra("customer_name", "홍길동"));
        assertEquals(View.GONE, popup.findViewById(R.id.btn_spam).getVisibility());
        popup.findViewById(R.id.btn_left).performClick();
        RegisterCounselingActivity note = (RegisterCounselingActivity) Screens.settle();
        assertEquals("홍길동", ((TextView) note.findViewById(R.id.tv_counseling_reg_name)).getText().toString());
    }

    /** FileExplorer started anew: the user picks the card's Backup folder and saves the database there. */
    private static FileExplorer exportToCard() throws Exception {
        // The Backup folder must exist on the card before the explorer can list it.
        new File(Environment.getExternalStorageDirectory(), "Backup").mkdirs();
        Screens.stopApp();
        FileExplorer screen = (FileExplorer) Screens.start(new Intent(app(), FileExplorer.class));
        ListView files = list(screen, R.id.lv_file_list);
        int folder = 0;
        // Folders are listed with a trailing slash; row views are built from the adapter until the
        // Backup row is found.
        while (!"Backup/".equals(((TextView) files.getAdapter().getView(folder, null, files).findViewById(R.id.tv_file_name)).getText().toString())) {
            folder++;
        }
        AppPaths.clickRow(files, folder);
        screen.findViewById(R.id.bt_db_save).performClick();
        // After saving, the list shows the Backup folder's contents, which is just the saved
        // database file.
        Screens.settleUntil(() -> list(screen, R.id.lv_file_list).getCount() == 1);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Backup/BackupCustomer.db").length() > 0);
        return screen;
    }

    /** The user taps BackupCustomer.db and loads it. */
    private static void importFromCard(FileExplorer screen) throws Exception {
        AppPaths.clickRow(list(screen, R.id.lv_file_list), 0); // BackupCustomer.db
        screen.findViewById(R.id.bt_db_load).performClick();
        // Loading replaces the database in the background; the wait ends when the one note is
        // back.
        Screens.settleUntil(() -> notes().size() == 1);
    }

    @Test
    public void fileExplorerExportsAndImportsTheDatabase() throws Exception {
        customers();
        DbOpenHelper db = DbOpenHelper.getInstance(app());
        AppPaths.note(db, hong, "홍길동", "백업할 메모");
        FileExplorer screen = exportToCard();

        // The note is deleted after the export, so finding it again proves it came from the file.
        db.deleteCounseling(notes().get(0)._id);
        importFromCard(screen);
        assertEquals("백업할 메모", notes().get(0).content);
        assertEquals(2, db.getCustomerList().size());
        assertEquals("Y", db.getSetting().sec1_set3); // the settings come back whole

        // Saving again with the file row still tapped saves into its folder, which stays listed.
        new File(Environment.getExternalStorageDirectory(), "Backup/BackupCustomer.db").delete();
        // The file row from the import is still selected, so saving writes into that row's folder
        // and the list still holds one entry.
        screen.findViewById(R.id.bt_db_save).performClick();
        Screens.settle();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Backup/BackupCustomer.db").length() > 0);
        assertEquals(1, list(screen, R.id.lv_file_list).getCount());
    }

    @Test
    public void importedCustomerKeepsItsIdRecordingsAndPlainNumbers() throws Exception {
        customers();
        DbOpenHelper db = DbOpenHelper.getInstance(app());
        CounselingData memo = memoNote(db, "녹음 메모", "memo_2.3gp");
        FileExplorer screen = exportToCard();

        // the app lost 홍길동's record and note; the phone book still has the contact
        for (com.prilarex.customer.data.CustomerData customer : db.getCustomerList()) {
            // pb_id is stored as a string, so the long id is converted before comparing.
            if (customer.pb_id.equals(String.valueOf(hong))) {
                db.deleteCustomer(customer._id);
            }
        }
        // With the customer and the note gone, only the backup can bring back the memo path and
        // time.
        db.deleteCounseling(notes().get(0)._id);
        importFromCard(screen);

        assertEquals(memo.memo_record_path, notes().get(0).memo_record_path);
        assertEquals("5", notes().get(0).memo_record_time);
        // Importing a customer the app no longer has adds a contact with the same name and number
        // under a new id; the query counts phones with that name outside hong's contact.
        android.database.Cursor phones = app().getContentResolver().query(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, "display_name = '홍길동' AND contact_id != " + hong, null, null); // the contact the import added
        phones.moveToFirst();
        assertEquals(1, phones.getCount());
        assertEquals("010-1234-5678", phones.getString(phones.getColumnIndex("data1")));

        ListView rows = list(customers(), R.id.lv_customer_list);
        int restored = 0;
        // The restored row is found by its pb_id, not by its position.
        while (!((com.prilarex.customer.data.CustomerData) rows.getAdapter().getItem(restored)).pb_id.equals(String.valueOf(hong))) {
            restored++;
        }
        rows.getChildAt(restored).findViewById(R.id.bt_list_add_counseling).performClick();
        // The add-note button must pass hong's original id, so the restored customer keeps its
        // link to the old contact.
        assertEquals(hong, Screens.settle().getIntent().getLongExtra("customer_id", 0));
    }

    @Test
    public void helpPage() throws Exception {
        HelpActivity help = (HelpActivity) Screens.start(new Intent(app(), HelpActivity.class));
        // The help text is loaded from the app's assets into the same web view id that the profile
        // page uses.
        assertEquals("file:///android_asset/help.htm", shadowOf((android.webkit.WebView) help.findViewById(R.id.FBwebView)).getLastLoadedUrl());
        // A first byte above zero shows that the asset opens and is not empty.
        assertTrue(app().getAssets().open("help.htm").read() > 0);
    }
}
