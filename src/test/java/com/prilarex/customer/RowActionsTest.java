/*
 * Exercises the action menus on the rows of the home screen's five tabs. Each test seeds contacts
 * and database records, opens a fresh home and checks the effect of each action in turn. Actions
 * are reached either by a row button or by AppPaths.rowAction with a menu index, and the same
 * index means different actions on different tabs, as the inline comments mark. Effects are read
 * back from the user_type letter returned by getCustomer2ByMobileNumberNew (b, u, f or n), from
 * list counts and from the intents in Screens.handedOn(). Each step fetches its row again through
 * AppPaths.row instead of reusing an earlier view.
 */
package com.prilarex.customer;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.prilarex.customer.db.DbOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import host.ContactsStandIn;
import host.HostRunner;
import host.Screens;

import static com.prilarex.customer.AppPaths.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class RowActionsTest {

    @Test
    public void notesOfAnUnknownNumber() throws Exception {
        DbOpenHelper db = DbOpenHelper.getInstance(app());
        // A note from a number with no contact. The returned id is also the key used below to look
        // up that number's record.
        long deadId = AppPaths.unknownNote(db, "01099998888", "첫 통화");
        HomeActivity home = AppPaths.freshHome();

        View row = AppPaths.row(home, 1, 0);
        // Calling from a notes row asks for confirmation first, and the tel intent is only checked
        // after the positive answer.
        row.findViewById(R.id.bt_list_call).performClick();
        AppPaths.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("tel:01099998888", Screens.handedOn().get(0).getDataString());

        AppPaths.rowAction(AppPaths.row(home, 1, 0), 1); // block
        // For a number with no contact, block and hide switch user_type between their letter and
        // n, so the record is kept.
        assertEquals("b", db.getCustomer2ByMobileNumberNew(String.valueOf(deadId)).user_type);
        // The tab 3 row is fetched before its count is read, as these tests do for each tab they
        // count.
        AppPaths.row(home, 3, 0);
        assertEquals(1, AppPaths.rows(home, 3).getCount());
        AppPaths.rowAction(AppPaths.row(home, 1, 0), 1); // unblock
        assertEquals("n", db.getCustomer2ByMobileNumberNew(String.valueOf(deadId)).user_type);

        AppPaths.rowAction(AppPaths.row(home, 1, 0), 2); // hide
        assertEquals("u", db.getCustomer2ByMobileNumberNew(String.valueOf(deadId)).user_type);
        AppPaths.rowAction(AppPaths.row(home, 1, 0), 2); // unhide
        assertEquals("n", db.getCustomer2ByMobileNumberNew(String.valueOf(deadId)).user_type);

        AppPaths.rowAction(AppPaths.row(home, 1, 0), 3); // SMS
        // SMS opens a chooser dialog, and item 0 picks its first entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Screens.settle();
        assertEquals("smsto:01099998888", Screens.handedOn().get(0).getDataString());

        AppPaths.rowAction(AppPaths.row(home, 1, 0), 0); // edit: the number's own note
        // For a number with no contact, edit opens BlockedDetailActivity instead of the
        // registration screen.
        assertTrue(Screens.top() instanceof BlockedDetailActivity);
        Screens.top().findViewById(R.id.btn_exit).performClick();
        Screens.settle();

        AppPaths.row(home, 1, 0).findViewById(R.id.ll_counseling_item_container).performClick(); // the notes
        Screens.settle();
        assertTrue(Screens.top() instanceof ChatContentsActivity);
        Screens.top().finish();
        Screens.settle();

        AppPaths.rowAction(AppPaths.row(home, 1, 0), 5); // register
        assertTrue(Screens.top() instanceof RegisterCustomerActivity);
        // The number reaches the registration screen as the incoming_call_number extra.
        assertEquals("01099998888", Screens.top().getIntent().getStringExtra("incoming_call_number"));
        assertEquals(Intent.ACTION_INSERT, Screens.handedOn().get(0).getAction()); // the contacts app
        Screens.top().finish();
        Screens.settle();

        AppPaths.rowAction(AppPaths.row(home, 1, 0), 6); // delete the notes
        AppPaths.answer(DialogInterface.BUTTON_POSITIVE);
        // Once all notes are deleted, the summary query returns null rather than an empty list.
        assertNull(db.getCounselingListSummary());
    }

    @Test
    public void actionsOnACustomer() throws Exception {
        long id = ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
        AppPaths.addEmail(id, "hong@example.com");
        DbOpenHelper db = DbOpenHelper.getInstance(app());
        HomeActivity home = AppPaths.freshHome();
        String pbId = String.valueOf(id);

        AppPaths.row(home, 2, 0).findViewById(R.id.bt_list_call).performClick();
        Screens.settle();
        // A customer call goes through a number picker with no confirmation step, unlike the
        // unknown-number call above.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the number picker
        Screens.settle();
        assertEquals("tel:01012345678", Screens.handedOn().get(0).getDataString());

        // On customer rows the indexes shift: block is 2, hide 3, SMS 4, e-mail 5 and favourite 6,
        // while 1 is delete.
        AppPaths.rowAction(AppPaths.row(home, 2, 0), 2); // block
        assertEquals("b", db.getCustomer2ByMobileNumberNew(pbId).user_type);
        AppPaths.rowAction(AppPaths.row(home, 2, 0), 2); // unblock
        // For a contact, unblocking and unhiding remove the record instead of resetting it to n,
        // so the lookup returns null.
        assertNull(db.getCustomer2ByMobileNumberNew(pbId));
        AppPaths.rowAction(AppPaths.row(home, 2, 0), 3); // hide
        assertEquals("u", db.getCustomer2ByMobileNumberNew(pbId).user_type);
        AppPaths.rowAction(AppPaths.row(home, 2, 0), 3); // unhide
        assertNull(db.getCustomer2ByMobileNumberNew(pbId));

        AppPaths.rowAction(AppPaths.row(home, 2, 0), 4); // SMS
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Screens.settle();
        assertEquals("smsto:01012345678", Screens.handedOn().get(0).getDataString());
        AppPaths.rowAction(AppPaths.row(home, 2, 0), 5); // e-mail
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Screens.settle();
        assertEquals("mailto:hong@example.com", Screens.handedOn().get(0).getDataString());

        AppPaths.rowAction(AppPaths.row(home, 2, 0), 6); // favourite
        assertEquals("f", db.getCustomer2ByMobileNumberNew(pbId).user_type);
        AppPaths.row(home, 0, 0);
        // The favourite appears as the only row of tab 0.
        assertEquals(1, AppPaths.rows(home, 0).getCount());

        AppPaths.rowAction(AppPaths.row(home, 2, 0), 0); // edit
        assertTrue(Screens.top() instanceof RegisterCustomerActivity);
        // Edit opens the registration screen with the contact's name already filled in.
        assertEquals("홍길동", ((android.widget.EditText) Screens.top().findViewById(R.id.et_customer_name)).getText().toString());
        Screens.top().finish();
        Screens.settle();

        AppPaths.row(home, 2, 0).findViewById(R.id.ll_customer_list_container).performClick(); // the notes
        assertTrue(Screens.settle() instanceof ChatContentsActivity);
        Screens.top().finish();
        Screens.settle();

        AppPaths.rowAction(AppPaths.row(home, 2, 0), 1); // delete the customer and the contact
        AppPaths.answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(db.getCustomerList());
        // Deleting also removes the phone book contact, so the contact count drops to zero.
        assertEquals(0, AppPaths.contactCount());
        assertNull(db.getCustomer2ByMobileNumberNew(pbId));
    }

    @Test
    public void facebookPageOfACustomer() throws Exception {
        ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
        DbOpenHelper db = DbOpenHelper.getInstance(app());
        HomeActivity home = AppPaths.freshHome();
        com.prilarex.customer.data.CustomerData customer = db.getCustomerList().get(0);
        customer.strFaceBookID = "hong.gildong";
        db.updateCustomer(customer);
        // The note puts the customer on tab 1 and the f record puts it on tab 0, next to its own
        // row on tab 2.
        AppPaths.note(db, Long.parseLong(customer.pb_id), "홍길동", "견적 요청");
        AppPaths.customer2(db, "f", "홍길동", customer.pb_id);

        for (int tab : new int[] { 2, 1, 0 }) {
            View row = AppPaths.row(home, tab, 0);
            row.findViewById(R.id.bt_list_add_counseling).performClick();
            Screens.settle();
            List<String> items = AppPaths.dialogItems();
            // On every tab the last item of the add-counseling menu is the Facebook entry, and it
            // passes the stored id as the facebookID extra.
            assertEquals(app().getString(R.string.ctx_menu_view_facebook), items.get(items.size() - 1));
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(items.size() - 1);
            ViewFacebookActivity page = (ViewFacebookActivity) Screens.settle();
            assertEquals("hong.gildong", page.getIntent().getStringExtra("facebookID"));
            page.finish();
            Screens.settle();
        }
    }

    @Test
    public void notesOfACustomer() throws Exception {
        long id = ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
        DbOpenHelper db = DbOpenHelper.getInstance(app());
        AppPaths.note(db, id, "홍길동", "견적 요청");
        HomeActivity home = AppPaths.freshHome();
        String pbId = String.valueOf(id);

        assertEquals("홍길동", ((android.widget.TextView) AppPaths.row(home, 1, 0).findViewById(R.id.tv_counselnig_row_name)).getText().toString());
        // On a notes row that belongs to a contact, index 5 is favourite, whereas on an unknown
        // number's row it is register.
        AppPaths.rowAction(AppPaths.row(home, 1, 0), 5); // favourite
        assertEquals("f", db.getCustomer2ByMobileNumberNew(pbId).user_type);
        AppPaths.rowAction(AppPaths.row(home, 1, 0), 5); // unfavourite
        // Unfavouriting removes the record instead of setting n.
        assertNull(db.getCustomer2ByMobileNumberNew(pbId));

        AppPaths.rowAction(AppPaths.row(home, 1, 0), 0); // edit
        assertTrue(Screens.top() instanceof RegisterCustomerActivity);
        Screens.top().finish();
        Screens.settle();

        AppPaths.rowAction(AppPaths.row(home, 1, 0), 6); // delete the notes
        AppPaths.answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(db.getCounselingListSummary());
        // Deleting the notes also empties tab 1.
        assertEquals(0, AppPaths.rows(home, 1).getCount());
    }

    @Test
    public void actionsOnAFavourite() throws Exception {
        long id = ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
        AppPaths.addEmail(id, "hong@example.com");
        DbOpenHelper db = DbOpenHelper.getInstance(app());
        AppPaths.customer2(db, "f", "홍길동", String.valueOf(id));
        HomeActivity home = AppPaths.freshHome();

        // On a favourite row SMS and e-mail sit at indexes 2 and 3, and each goes through a
        // chooser dialog.
        AppPaths.rowAction(AppPaths.row(home, 0, 0), 2); // SMS
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Screens.settle();
        assertTrue(Screens.handedOn().get(0).getDataString().startsWith("smsto:"));
        AppPaths.rowAction(AppPaths.row(home, 0, 0), 3); // e-mail
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Screens.settle();
        assertEquals("mailto:hong@example.com", Screens.handedOn().get(0).getDataString());

        AppPaths.rowAction(AppPaths.row(home, 0, 0), 0); // edit
        assertTrue(Screens.top() instanceof RegisterCustomerActivity);
        Screens.top().finish();
        Screens.settle();
        AppPaths.row(home, 0, 0).findViewById(R.id.ll_customer_list_container).performClick(); // the notes
        assertTrue(Screens.settle() instanceof ChatContentsActivity);
        Screens.top().finish();
        Screens.settle();

        AppPaths.rowAction(AppPaths.row(home, 0, 0), 1); // remove from favourites
        // Removing the favourite deletes the record, so the row leaves tab 0.
        assertNull(db.getCustomer2ByMobileNumberNew(String.valueOf(id)));
        assertEquals(0, AppPaths.rows(home, 0).getCount());
    }

    @Test
    public void actionsOnBlockedAndHiddenNumbers() throws Exception {
        long id = ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
        DbOpenHelper db = DbOpenHelper.getInstance(app());
        AppPaths.customer2(db, "b", "홍길동", String.valueOf(id));
        AppPaths.unknownNote(db, "01099998888", "광고 전화");
        // A hidden record for the unknown number, passed -1099998888 as its key and the number
        // itself as a separate argument.
        AppPaths.customer2(db, "u", null, "-1099998888", "01099998888");
        HomeActivity home = AppPaths.freshHome();

        AppPaths.rowAction(AppPaths.row(home, 3, 0), 0); // edit the blocked customer
        assertTrue(Screens.top() instanceof RegisterCustomerActivity);
        Screens.top().finish();
        Screens.settle();
        AppPaths.rowAction(AppPaths.row(home, 4, 0), 0); // edit the hidden unknown number
        // Edit on a hidden unknown number opens BlockedDetailActivity, while edit on the blocked
        // customer opened the registration screen.
        assertTrue(Screens.top() instanceof BlockedDetailActivity);
        Screens.top().findViewById(R.id.btn_exit).performClick();
        Screens.settle();
        AppPaths.row(home, 4, 0).findViewById(R.id.ll_customer_list_container).performClick(); // the notes
        assertTrue(Screens.settle() instanceof ChatContentsActivity);
        Screens.top().finish();
        Screens.settle();

        AppPaths.rowAction(AppPaths.row(home, 3, 0), 1); // remove from the blocked list
        assertNull(db.getCustomer2ByMobileNumberNew(String.valueOf(id)));
        assertEquals(0, AppPaths.rows(home, 3).getCount());
        AppPaths.rowAction(AppPaths.row(home, 4, 0), 1); // remove from the hidden list: back to a plain number
        // A hidden unknown number returns to n instead of being deleted, as unhiding did on a
        // notes row.
        assertEquals("n", db.getCustomer2ByMobileNumberNew("-1099998888").user_type);
        assertEquals(0, AppPaths.rows(home, 4).getCount());
    }

    @Test
    public void phoneBookChangesAreImportedAgainAndALeftFavouriteStays() throws Exception {
        long hong = ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
        DbOpenHelper db = DbOpenHelper.getInstance(app());
        AppPaths.customer2(db, "f", "홍길동", String.valueOf(hong));
        AppPaths.note(db, hong, "홍길동", "지난 상담");
        HomeActivity home = AppPaths.freshHome();
        // The observer service must already be running once home has opened.
        assertTrue(Screens.service(com.prilarex.customer.service.DbObserverService.class) != null);

        // Screens.away runs the contact changes, and the update flag must be set once they have
        // settled.
        Screens.away(() -> { // the user adds one contact and deletes another in the contacts app
            ContactsStandIn.addContact(app(), "김철수", "010-2222-3333");
            app().getContentResolver().delete(android.provider.ContactsContract.Contacts.CONTENT_URI, "_id = ?", new String[] { String.valueOf(hong) });
            Screens.settle();
            assertTrue(com.prilarex.customer.common.CommonPrefs.GetPBupdate(app()));
            return null;
        });
        // Waits for the flag to clear, after which tab 2 must hold only the added contact.
        Screens.settleUntil(() -> !com.prilarex.customer.common.CommonPrefs.GetPBupdate(app()));
        AppPaths.row(home, 2, 0);
        assertEquals(1, AppPaths.rows(home, 2).getCount());
        assertEquals("김철수", db.getCustomerList().get(0).name);

        // the favourite of the deleted contact: its notes, no e-mail address, then removed
        AppPaths.row(home, 0, 0).findViewById(R.id.ll_customer_list_container).performClick();
        // Header views are counted by the list, so they are subtracted to leave the one earlier
        // note.
        ListView notes = (ListView) Screens.settle().findViewById(R.id.lv_chatContents);
        assertEquals(1, notes.getCount() - notes.getHeaderViewsCount());
        Screens.top().finish();
        Screens.settle();
        AppPaths.rowAction(AppPaths.row(home, 0, 0), 3);
        // With the contact gone there is no address, so e-mail shows the not-found message instead
        // of a chooser.
        assertEquals(app().getString(R.string.ctx_menu_email_not_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        AppPaths.rowAction(AppPaths.row(home, 0, 0), 0); // edit: the number's detail
        // Edit now opens the number's detail screen, whose phone field must hold digits only.
        assertTrue(((android.widget.TextView) Screens.top().findViewById(R.id.tv_counseling_phone)).getText().toString().matches("[0-9]+"));
        Screens.top().findViewById(R.id.btn_exit).performClick();
        Screens.settle();
        // Index 1 still removes the favourite, after which tab 0 is empty.
        AppPaths.rowAction(AppPaths.row(home, 0, 0), 1);
        assertEquals(0, AppPaths.rows(home, 0).getCount());
    }

    @Test
    public void registerOnABlockedUnknownNumberOpensRegistration() throws Exception {
        DbOpenHelper db = DbOpenHelper.getInstance(app());
        long deadId = AppPaths.unknownNote(db, "01099998888", "광고 전화");
        HomeActivity home = AppPaths.freshHome();
        AppPaths.rowAction(AppPaths.row(home, 1, 0), 1); // block

        AppPaths.row(home, 1, 0).findViewById(R.id.bt_list_add_counseling).performClick();
        Screens.settle();
        // After blocking, item 5 of the menu is still register.
        assertEquals(app().getString(R.string.ctx_menu_register), AppPaths.dialogItems().get(5));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        Screens.settle();

        assertTrue(Screens.top() instanceof RegisterCustomerActivity);
        // Opening registration leaves the block in place.
        assertEquals("b", db.getCustomer2ByMobileNumberNew(String.valueOf(deadId)).user_type);
    }
}
