/*
 * Drives the notes conversation screen, the blocked-number detail form, the profile web page and
 * the audio player under HostRunner, with Robolectric shadows for dialogs, menus, the web view and
 * telephony. Each test first seeds contacts, notes or recording files through AppPaths and
 * ContactsStandIn, then opens a screen. Screens.settle lets pending work finish and hands back the
 * screen now on top, so each click that changes screens is followed by a settle before the next
 * assertion. Results are checked on the views and in the DbOpenHelper singleton, which the screens
 * and the tests share. The player tests read the private m_player field by reflection to see
 * whether sound is really playing.
 */
package com.prilarex.customer;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.prilarex.customer.data.CounselingData;
import com.prilarex.customer.db.DbOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import host.ContactsStandIn;
import host.HostRunner;
import host.Screens;

import static com.prilarex.customer.AppPaths.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class NoteScreensTest {

    /**
     * Clicks the container of row 0 in home list 2 and returns the conversation screen that click
     * opens, so the row's contact must already have notes seeded.
     */
    private static ChatContentsActivity openNotes(HomeActivity home) throws Exception {
        AppPaths.row(home, 2, 0).findViewById(R.id.ll_customer_list_container).performClick();
        return (ChatContentsActivity) Screens.settle();
    }

    private static int notesShown(ChatContentsActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.lv_chatContents);
        // The adapter counts header views such as the "more" row, so they are subtracted to count
        // notes only.
        return list.getCount() - list.getHeaderViewsCount();
    }

    @Test
    public void notesAsBubblesWithSearchMoreAndDelete() throws Exception {
        long id = ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
        DbOpenHelper db = DbOpenHelper.getInstance(app());
        for (int i = 0; i < 40; i++) {
            CounselingData note = AppPaths.noteData(id, "홍길동", "메모 " + i);
            // The day is i % 28 + 1, so the 40 notes cover days 1 to 28, and days 1 to 12 carry
            // two notes each (i = 0 and i = 28 both fall on the 1st). The type alternates between
            // 1 and 2, so both kinds of bubble appear.
            note.counseling_date = String.format("201401%02d120000", i % 28 + 1) ;
            note.type = i % 2 == 0 ? "1" : "2";
            db.insertCounseling(note);
        }
        ChatContentsActivity chat = openNotes(AppPaths.freshHome());

        // Only 32 of the 40 notes load at first; the rest wait behind the "more" header.
        assertEquals(32, notesShown(chat));
        ListView list = (ListView) chat.findViewById(R.id.lv_chatContents);
        View bubble = list.getChildAt(list.getChildCount() - 1);
        // Masking keeps only the horizontal part of the gravity, so vertical flags can't break the
        // left-or-right check.
        int gravity = ((LinearLayout) bubble.findViewById(R.id.ll_wrapper)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
        assertTrue(gravity == Gravity.LEFT || gravity == Gravity.RIGHT);

        // Adapter position 0 is the header, so building and clicking its view loads the remaining
        // 8 notes, for 40 in all.
        list.getAdapter().getView(0, null, list).performClick(); // more (the list's header)
        Screens.settle();
        assertEquals(40, notesShown(chat));

        android.view.Menu menu = ((android.widget.ActionMenuView) AppPaths.find(chat.getWindow().getDecorView(), android.widget.ActionMenuView.class)).getMenu();
        // Menu item 1 holds the search view; expanding it puts the SearchView into the window,
        // where AppPaths.find can reach it.
        menu.findItem(1).expandActionView();
        Screens.settle();
        ((SearchView) AppPaths.find(chat.getWindow().getDecorView(), SearchView.class)).setQuery("메모 3", false);
        Screens.settle();
        assertEquals(11, notesShown(chat)); // 메모 3, 메모 30..39
        ((SearchView) AppPaths.find(chat.getWindow().getDecorView(), SearchView.class)).setQuery("", false);
        // Clearing the query brings all 40 notes back, so the deletion below works on the
        // unfiltered list.
        Screens.settle();

        // Menu item 2 opens the delete choice dialog; menu item 3 later confirms the ticked rows.
        shadowOf(chat).clickMenuItem(2);
        Screens.settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // delete some
        Screens.settle();
        ((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.cb_counseling_delete)).performClick();
        // Adapter position 1 is the first note after the header, so ticking it and confirming
        // removes one note: 40 - 1 = 39.
        shadowOf(chat).clickMenuItem(3);
        Screens.settle();
        assertEquals(39, db.getCounselingList().size());

        shadowOf(chat).clickMenuItem(2);
        Screens.settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // delete all
        Screens.settle();
        // Delete all asks again, and the positive button confirms; afterwards getCounselingList
        // returns null, not an empty list.
        AppPaths.answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(db.getCounselingList());
    }

    @Test
    public void aNotesRecordingPlays() throws Exception {
        long id = ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
        // 2440 bytes are expected to play for 1600 ms, the same 1525 bytes per second as the other
        // recordings in this class.
        java.io.File recording = AppPaths.recording("call_1.3gp", 2440);
        CounselingData note = AppPaths.noteData(id, "홍길동", "녹음한 통화");
        note.call_record_path = recording.getPath();
        // With no memo recording the memo button is hidden, which leaves the call button as the
        // only way to open the player.
        note.memo_record_path = null;
        DbOpenHelper.getInstance(app()).insertCounseling(note);
        ChatContentsActivity chat = openNotes(AppPaths.freshHome());

        ListView list = (ListView) chat.findViewById(R.id.lv_chatContents);
        // The first position after the headers is the only note.
        View bubble = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(View.GONE, bubble.findViewById(R.id.btRecMemo).getVisibility());
        bubble.findViewById(R.id.btRecPhone).performClick();
        AudioPlayerActivity player = (AudioPlayerActivity) Screens.settle();

        assertEquals(recording.getPath(), ((TextView) player.findViewById(R.id.selectedfile)).getText().toString());
        assertEquals(1600, ((android.widget.SeekBar) player.findViewById(R.id.seekbar)).getMax());
    }

    @Test
    public void blockedNumberGetsANameAndMemo() throws Exception {
        DbOpenHelper db = DbOpenHelper.getInstance(app());
        // unknownNote stores a note from a number with no contact and returns an id; the blocked
        // record is later looked up by that id as a string.
        long deadId = AppPaths.unknownNote(db, "01099998888", "광고 전화");
        HomeActivity home = AppPaths.freshHome();
        // Blocking row 0 of list 1 moves the number into list 3, and action 0 on that list's first
        // row opens it for editing.
        AppPaths.rowAction(AppPaths.row(home, 1, 0), 1); // block
        AppPaths.rowAction(AppPaths.row(home, 3, 0), 0); // edit on the blocked tab
        BlockedDetailActivity detail = (BlockedDetailActivity) Screens.top();

        ((EditText) detail.findViewById(R.id.et_name)).setText("대출 광고");
        ((EditText) detail.findViewById(R.id.et_memo)).setText("받지 말 것");
        detail.findViewById(R.id.btn_ok).performClick();
        Screens.settle();

        assertTrue(Screens.top() instanceof HomeActivity);
        assertEquals("대출 광고", db.getCustomer2ByMobileNumberNew(String.valueOf(deadId)).name);
        assertEquals("받지 말 것", db.getCustomer2ByMobileNumberNew(String.valueOf(deadId)).memo);
        // User type b marks the record as blocked, and it must survive the edit.
        assertEquals("b", db.getCustomer2ByMobileNumberNew(String.valueOf(deadId)).user_type);
        // The home screen's blocked row must show the new name once the detail form closes.
        assertEquals("대출 광고", ((TextView) AppPaths.row(home, 3, 0).findViewById(R.id.tv_list_name)).getText().toString());
    }

    @Test
    public void newNumberIsSavedWhenItsMissingNameIsTyped() throws Exception {
        BlockedDetailActivity detail = (BlockedDetailActivity) Screens.start(new Intent(app(), BlockedDetailActivity.class)
                .putExtra("incoming_call_number", "01055556666").putExtra("blocked", "yes"));
        // With the name empty, OK raises a dialog instead of closing, and its positive button only
        // dismisses that dialog.
        detail.findViewById(R.id.btn_ok).performClick(); // no name yet
        AppPaths.answer(DialogInterface.BUTTON_POSITIVE);
        ((EditText) detail.findViewById(R.id.et_name)).setText("택배 기사");
        detail.findViewById(R.id.btn_ok).performClick();
        Screens.settle();

        // The two-argument lookup filters by user type b, so this passes only if the number was
        // saved as blocked.
        assertEquals("택배 기사", DbOpenHelper.getInstance(app()).getCustomer2ByMobileNumberNew("01055556666", "b").name);
    }

    @Test
    public void facebookPageShowsInAWebView() throws Exception {
        Intent intent = new Intent(app(), ViewFacebookActivity.class)
                .putExtra("facebookID", "hong.gildong").putExtra("customer_name", "홍길동");
        ViewFacebookActivity page = (ViewFacebookActivity) Screens.start(intent);

        android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.FBwebView);
        ShadowWebView shadow = shadowOf(web);
        // The page address is the mobile site followed by the facebookID extra.
        assertEquals("https://m.facebook.com/hong.gildong", shadow.getLastLoadedUrl());
        assertTrue(shadow.getWebViewClient() instanceof CustomWebViewClient);
        // Calling the client directly acts as a tapped link, and the link must load in the same
        // WebView.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://m.facebook.com/hong.gildong/photos");
        assertEquals("https://m.facebook.com/hong.gildong/photos", shadow.getLastLoadedUrl()); // links stay in the page
        // A finished load must hide the spinner, and the title comes from the customer_name extra.
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.progressBar1).getVisibility());
        assertEquals("홍길동", page.getTitle().toString());
    }

    private static Intent player(java.io.File file) {
        // Only the path is passed, in the call_record_path extra; the memo play button uses the
        // same key.
        return new Intent(app(), AudioPlayerActivity.class).putExtra("call_record_path", file.getPath());
    }

    @Test
    public void playerPlaysPausesSeeksAndStopsWhenThePhoneRings() throws Exception {
        java.io.File memo = AppPaths.recording("memo_1.3gp", 12200); // 8 seconds
        AudioPlayerActivity player = (AudioPlayerActivity) Screens.start(player(memo));
        // m_player is private, so reflection is the only way to see whether sound is actually
        // playing.
        android.media.MediaPlayer media = org.robolectric.util.ReflectionHelpers.getField(player, "m_player");
        android.widget.SeekBar seek = (android.widget.SeekBar) player.findViewById(R.id.seekbar);
        assertTrue(media.isPlaying());
        // 12200 bytes give 8000 ms as the seek bar's maximum.
        assertEquals(8000, seek.getMax());

        // The play button toggles: one press pauses and a second resumes.
        player.findViewById(R.id.play).performClick();
        assertTrue(!media.isPlaying());
        player.findViewById(R.id.play).performClick();
        assertTrue(media.isPlaying());

        // Dragging from 10% to 60% of the bar's width must seek past 3000 ms of the 8000.
        AppPaths.drag(seek, seek.getWidth() * 0.1f, seek.getWidth() * 0.6f);
        Screens.settle();
        assertTrue(media.getCurrentPosition() > 3000);

        android.telephony.TelephonyManager phone = (android.telephony.TelephonyManager) app().getSystemService(android.content.Context.TELEPHONY_SERVICE);
        // A ringing phone must pause playback and rewind the bar to 0.
        shadowOf(phone).setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING, "01055556666");
        Screens.settle();
        assertTrue(!media.isPlaying());
        assertEquals(0, seek.getProgress());
    }

    @Test
    public void aRecordingNotOnThePhoneIsFetchedFromDriveAndPlaysOverTheHomeScreen() throws Exception {
        long id = ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
        // The long content makes the home notes row scroll as a marquee, so the player opens over
        // a screen that keeps animating.
        AppPaths.note(DbOpenHelper.getInstance(app()), id, "홍길동", "한 줄에 다 보이지 않아 옆으로 흘러가며 보이는 아주 긴 상담 내용입니다");
        AppPaths.freshHome(); // the notes tab's row scrolls its text (marquee) behind the player
        java.io.File call = AppPaths.recording("call_7.3gp", 6863); // 4.5 seconds
        // The file is uploaded to the Drive folder Backup_rec, the Google account is saved, and
        // then the local copy is deleted, so the player can get the file only by downloading it.
        AppPaths.uploadToDrive("Backup_rec", call);
        com.prilarex.customer.common.CommonPrefs.saveGoogleId(app(), host.PhoneHost.GOOGLE_ACCOUNT);
        call.delete();

        AudioPlayerActivity player = (AudioPlayerActivity) Screens.start(player(call));
        android.media.MediaPlayer media = org.robolectric.util.ReflectionHelpers.getField(player, "m_player");
        // The download runs in the background, so the test waits until the file is back and
        // playback has begun.
        Screens.settleUntil(() -> call.isFile() && media.isPlaying());

        // The downloaded file must be exactly as long as the upload, and 6863 bytes give 4500 ms.
        assertEquals(6863, call.length());
        assertEquals(4500, ((android.widget.SeekBar) player.findViewById(R.id.seekbar)).getMax());
        // After 1000 ms of a 4500 ms file, playback must still be running despite the animating
        // screen behind it.
        AppPaths.idle(1000);
        assertTrue(media.isPlaying()); // a second later, of 4.5
    }
}
