/*
 * Drives the customer detail screen end to end on the host runner. Each test seeds the contacts
 * provider and the app database through the test helpers, opens a fresh home screen and reaches
 * RegisterCustomerActivity from a list row before clicking its views. Results are checked in three
 * places: the intents the screen hands to other apps, read in order from Screens.handedOn(); the
 * records DbOpenHelper returns; and the text shown in the home lists. Screens.settle() follows
 * each click that opens, closes or hands on a screen, before anything is read back. Replies from
 * the contacts app are replayed with receiveResult on the same intent the screen sent.
 */
package com.prilarex.customer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prilarex.customer.data.CustomerData;
import com.prilarex.customer.db.DbOpenHelper;
import com.prilarex.customer.facebook.FriendPickerSampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.ContactsStandIn;
import host.FacebookStandIn;
import host.HostRunner;
import host.Screens;

import static com.prilarex.customer.AppPaths.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class RegisterCustomerTest {

    /**
     * Reaches the detail screen through row action 0 on the first row of home tab 2, the action
     * the row tests mark as edit. Whatever Screens.top() returns is cast, so a ClassCastException
     * here means the action opened some other screen.
     */
    private static RegisterCustomerActivity openCustomer(HomeActivity home) throws Exception {
        AppPaths.rowAction(AppPaths.row(home, 2, 0), 0);
        return (RegisterCustomerActivity) Screens.top();
    }

    /**
     * Searches the whole window through its decor view, so an id anywhere in the activity's layout
     * is found.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Casts the found view to TextView, so a missing id fails with a NullPointerException rather
     * than a failed assertion.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void viewAndEditACustomer() throws Exception {
        // One contact with two numbers and one address, so the detail lists below must report
        // counts of two and one.
        long id = ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678", "02-555-1234");
        AppPaths.addEmail(id, "hong@example.com");
        DbOpenHelper db = DbOpenHelper.getInstance(app());
        // The note is tied to the contact id, which lets the rename below be checked in the notes
        // summary as well.
        AppPaths.note(db, id, "홍길동", "견적 요청");
        HomeActivity home = AppPaths.freshHome();
        RegisterCustomerActivity customer = openCustomer(home);

        // The screen opens read-only, and the name field stays disabled until the edit icon is
        // pressed.
        assertTrue(!customer.findViewById(R.id.et_customer_name).isEnabled());
        assertEquals(View.VISIBLE, customer.findViewById(R.id.ll_detail_bottom_container).getVisibility());
        ListView phones = (ListView) customer.findViewById(R.id.lv_phone_list);
        assertEquals(2, phones.getCount());
        // A height above zero checks that the phone list was laid out, not collapsed, with its two
        // rows.
        assertTrue(phones.getLayoutParams().height > 0);
        assertEquals(1, ((ListView) customer.findViewById(R.id.lv_email_list)).getCount());

        customer.findViewById(R.id.iv_reg_custmer_edit).performClick();
        assertTrue(customer.findViewById(R.id.et_customer_name).isEnabled());
        ((EditText) customer.findViewById(R.id.et_customer_name)).setText("홍길순");
        // Saving returns to home, which Screens.settle() lets happen before the top screen is
        // checked.
        customer.findViewById(R.id.bt_customer_reg).performClick();
        Screens.settle();

        assertTrue(Screens.top() instanceof HomeActivity);
        // The rename must reach both stored tables and both home lists: the customer list, the
        // notes summary, and the first rows of tabs 2 and 1.
        assertEquals("홍길순", db.getCustomerList().get(0).name);
        assertEquals("홍길순", db.getCounselingListSummary().get(0).customer_name);
        assertEquals("홍길순", text(AppPaths.row(home, 2, 0), R.id.tv_list_name));
        assertEquals("홍길순", text(AppPaths.row(home, 1, 0), R.id.tv_counselnig_row_name));
    }

    @Test
    public void callTextAndMailFromTheLists() throws Exception {
        long id = ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
        AppPaths.addEmail(id, "hong@example.com");
        RegisterCustomerActivity customer = openCustomer(AppPaths.freshHome());
        ListView phones = (ListView) customer.findViewById(R.id.lv_phone_list);
        ListView mails = (ListView) customer.findViewById(R.id.lv_email_list);

        // A phone row click calls, its SMS button texts and an e-mail row click mails, so the
        // three intents are checked in the order they were handed on.
        phones.getChildAt(0).findViewById(R.id.ll_customer_list_container).performClick();
        phones.getChildAt(0).findViewById(R.id.bt_list_SMS).performClick();
        mails.getChildAt(0).findViewById(R.id.ll_customer_list_container).performClick();
        Screens.settle();

        java.util.List<Intent> handed = Screens.handedOn();
        assertEquals(Intent.ACTION_CALL, handed.get(0).getAction());
        // Dashes are stripped before comparing, so tel:010-1234-5678 and tel:01012345678 both
        // pass.
        assertEquals("tel:01012345678", handed.get(0).getDataString().replace("-", ""));
        assertTrue(handed.get(1).getDataString().startsWith("smsto:"));
        assertEquals("mailto:hong@example.com", handed.get(2).getDataString());
    }

    @Test
    public void bottomBarCallsTextsAndMailsTheFirstEntries() throws Exception {
        // Two numbers and two addresses make the choice visible, since the bottom bar must use the
        // first number and the first address added.
        long id = ContactsStandIn.addContact(app(), "김철수", "010-2222-3333", "02-555-6666");
        AppPaths.addEmail(id, "kim@example.com");
        AppPaths.addEmail(id, "kim@work.example.com");
        RegisterCustomerActivity customer = openCustomer(AppPaths.freshHome());

        customer.findViewById(R.id.iv_reg_custmer_call).performClick();
        customer.findViewById(R.id.iv_reg_custmer_msg).performClick();
        customer.findViewById(R.id.iv_reg_custmer_email).performClick();
        Screens.settle();

        java.util.List<Intent> handed = Screens.handedOn();
        // Here the number must keep its dashes, unlike the list call checked above.
        assertEquals("tel:010-2222-3333", handed.get(0).getDataString());
        assertEquals("smsto:010-2222-3333", handed.get(1).getDataString());
        assertEquals("mailto:kim@example.com", handed.get(2).getDataString());
    }

    @Test
    public void registerACallerThroughTheContactsApp() throws Exception {
        DbOpenHelper db = DbOpenHelper.getInstance(app());
        // A note from a number with no contact. Its returned id is compared at the end with the id
        // of the contact that registration creates.
        long deadId = AppPaths.unknownNote(db, "01099998888", "첫 통화");
        HomeActivity home = AppPaths.freshHome();

        AppPaths.rowAction(AppPaths.row(home, 1, 0), 5); // register
        // Action 5 on the notes row opens the registration screen and also hands an insert intent
        // to the contacts app as the first handed-on intent.
        RegisterCustomerActivity register = (RegisterCustomerActivity) Screens.top();
        Intent insert = Screens.handedOn().get(0);
        // the user saves the new contact in the contacts app
        long id = ContactsStandIn.addContact(app(), "김신규", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // Returning the insert intent with RESULT_OK makes the screen pick up the contact just
        // added with the number from the intent's PHONE extra.
        shadowOf(register).receiveResult(insert, Activity.RESULT_OK, null);
        Screens.settle();

        CustomerData added = db.getCustomerList().get(0);
        assertEquals(String.valueOf(id), added.pb_id);
        // The number is stored between pipe characters, so 01099998888 is kept as |01099998888|.
        assertEquals("|01099998888|", added.office_number);
        // The earlier note now points to the new contact id.
        assertEquals(id, db.getCounselingListSummary().get(0).customer_id);
        assertEquals("김신규", text(register, R.id.et_customer_name));

        // Confirming the action mode saves, and the toast and the renamed notes row are checked
        // afterwards.
        AppPaths.actionModeDone(register).performClick();
        Screens.settle();
        assertEquals(app().getString(R.string.customer_reg_user_created), ShadowToast.getTextOfLatestToast());
        assertEquals("김신규", text(AppPaths.row(home, 1, 0), R.id.tv_counselnig_row_name));
        assertTrue(db.getCustomerByMobileNumberNew("01099998888") != null);
        assertTrue(deadId != id);
    }

    @Test
    public void editTheContactInThePhoneBook() throws Exception {
        long id = ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
        RegisterCustomerActivity customer = openCustomer(AppPaths.freshHome());

        AppPaths.actionModeItem(customer).performClick(); // Save: the contacts app edits the contact
        Screens.settle();
        // The edit intent addresses the contact by appending its id to Contacts.CONTENT_URI, for
        // example CONTENT_URI/42 for id 42.
        Intent edit = Screens.handedOn().get(0);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/" + id, edit.getDataString());
        // A second number is added before RESULT_OK is replayed, so the phone list going from one
        // row to two shows that the contact is read again on return.
        ContactsStandIn.addNumber(app(), id, "010-7777-8888");
        shadowOf(customer).receiveResult(edit, Activity.RESULT_OK, null);
        Screens.settle();

        assertEquals(2, ((ListView) customer.findViewById(R.id.lv_phone_list)).getCount());
    }

    @Test
    public void facebookFriendIsPickedAndRemoved() throws Exception {
        ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
        HomeActivity home = AppPaths.freshHome();
        RegisterCustomerActivity customer = openCustomer(home);

        customer.findViewById(R.id.bt_find_facebook_friend).performClick(); // no Facebook session yet
        Screens.settle();
        // Without a session the button shows a dialog with the sign-in message instead of opening
        // the picker.
        assertEquals(app().getString(R.string.customer_reg_facebook_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        FacebookStandIn.signIn(app());
        FacebookStandIn.addFriend("100001", "Kim");
        customer.findViewById(R.id.bt_find_facebook_friend).performClick();
        // settle() returns the new top activity, which here is the friend picker.
        FriendPickerSampleActivity picker = (FriendPickerSampleActivity) Screens.settle();
        ListView friends = (ListView) picker.findViewById(com.facebook.android.R.id.com_facebook_picker_list_view);
        // The picker fills its list later, so the test waits for at least one friend before
        // clicking.
        Screens.settleUntil(() -> friends.getCount() > 0);
        friends.performItemClick(friends.getChildAt(0), 0, 0); // the user ticks the friend
        picker.findViewById(com.facebook.android.R.id.com_facebook_picker_done_button).performClick();
        Screens.settle();
        // The field receives the picked friend's id, not the display name.
        assertEquals("100001", text(customer, R.id.et_customer_facebook));

        // Deleting asks for confirmation, and after the positive answer the stored customer's id
        // reads back as an empty string.
        customer.findViewById(R.id.bt_del_facebookID).performClick();
        AppPaths.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", DbOpenHelper.getInstance(app()).getCustomerList().get(0).strFaceBookID);
    }

    @Test
    public void openTheCustomersNotes() throws Exception {
        long id = ContactsStandIn.addContact(app(), "홍길동", "010-1234-5678");
        AppPaths.note(DbOpenHelper.getInstance(app()), id, "홍길동", "견적 요청");
        RegisterCustomerActivity customer = openCustomer(AppPaths.freshHome());

        // The notes icon opens CounselingListActivity, which must list the one note seeded for
        // this contact.
        customer.findViewById(R.id.iv_reg_custmer_counsel_list).performClick();
        CounselingListActivity notes = (CounselingListActivity) Screens.settle();

        assertEquals(1, ((ListView) notes.findViewById(R.id.lv_counseling_list)).getCount());
    }
}
