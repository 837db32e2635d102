/*
 * STAND-IN (host): the phone's contacts provider (authority com.android.contacts), which
 * Robolectric lacks. It keeps raw contacts and their data rows in SQLite, one contact per raw
 * contact (no aggregation), and serves the contacts, raw_contacts, data and data/phones tables
 * with the columns of ContactsContract that the app reads and writes. Changes are announced on
 * Contacts.CONTENT_URI, as the phone does.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

public class ContactsStandIn extends ContentProvider {

    private static final String NAME = "'" + StructuredName.CONTENT_ITEM_TYPE + "'";
    private static final String PHONE = "'" + Phone.CONTENT_ITEM_TYPE + "'";
    private static final String EMAIL = "'" + Email.CONTENT_ITEM_TYPE + "'";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                StringBuilder dataColumns = new StringBuilder();
                for (int i = 1; i <= 15; i++) {
                    dataColumns.append(", data").append(i);
                }
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " account_name TEXT, account_type TEXT, aggregation_mode INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE data_rows (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                        + " mimetype TEXT NOT NULL, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0" + dataColumns + ")");
                // A contact's display name: its structured name, else its first number, else its first e-mail.
                db.execSQL("CREATE VIEW contacts AS SELECT r.contact_id AS _id, COALESCE("
                        + first(NAME) + ", " + first(PHONE) + ", " + first(EMAIL) + ") AS display_name,"
                        + " EXISTS (SELECT 1 FROM data_rows d JOIN raw_contacts x ON d.raw_contact_id = x._id"
                        + "  WHERE x.contact_id = r.contact_id AND d.mimetype = " + PHONE + ") AS has_phone_number,"
                        + " 1 AS in_visible_group FROM raw_contacts r WHERE r.deleted = 0 GROUP BY r.contact_id");
                db.execSQL("CREATE VIEW data AS SELECT d.*, r.contact_id AS contact_id, c.display_name AS display_name,"
                        + " c.has_phone_number AS has_phone_number, c.in_visible_group AS in_visible_group"
                        + " FROM data_rows d JOIN raw_contacts r ON d.raw_contact_id = r._id JOIN contacts c ON c._id = r.contact_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    private static String first(String mimetype) {
        return "(SELECT d.data1 FROM data_rows d JOIN raw_contacts x ON d.raw_contact_id = x._id"
                + " WHERE x.contact_id = r.contact_id AND d.mimetype = " + mimetype + " ORDER BY d._id LIMIT 1)";
    }

    /** The table or view that a URI names, and the condition it adds. */
    private static String[] target(Uri uri) {
        String path = uri.getPath();
        switch (path) {
            case "/contacts":
                return new String[] { "contacts", null };
            case "/raw_contacts":
                return new String[] { "raw_contacts", null };
            case "/data":
                return new String[] { "data", null };
            case "/data/phones":
                return new String[] { "data", "mimetype = " + PHONE };
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String and(String a, String b) {
        if (a == null) {
            return b;
        }
        return b == null ? a : "(" + a + ") AND (" + b + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] t = target(uri);
        Cursor c = db.query(t[0], projection, and(t[1], selection), selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = target(uri)[0];
        long id;
        if (table.equals("raw_contacts")) {
            ContentValues v = new ContentValues(values);
            v.remove(ContactsContract.RawContacts.CONTACT_ID);
            id = db.insertOrThrow("raw_contacts", "account_name", v);
            db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] { id });
        } else if (table.equals("data")) {
            id = db.insertOrThrow("data_rows", null, values);
        } else {
            throw new UnsupportedOperationException("Insert into " + uri);
        }
        changed();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        if (!t[0].equals("data")) {
            throw new UnsupportedOperationException("Update of " + uri);
        }
        int n = db.update("data_rows", values, "_id IN (SELECT _id FROM data WHERE " + nonEmpty(and(t[1], selection)) + ")", selectionArgs);
        changed();
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        String where = nonEmpty(and(t[1], selection));
        int n;
        if (t[0].equals("data")) {
            n = db.delete("data_rows", "_id IN (SELECT _id FROM data WHERE " + where + ")", selectionArgs);
        } else {
            String contacts = t[0].equals("contacts")
                    ? "contact_id IN (SELECT _id FROM contacts WHERE " + where + ")"
                    : "_id IN (SELECT _id FROM raw_contacts WHERE " + where + ")";
            db.delete("data_rows", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + contacts + ")", selectionArgs);
            n = db.delete("raw_contacts", contacts, selectionArgs);
        }
        changed();
        return n;
    }

    private static String nonEmpty(String where) {
        return where == null ? "1" : where;
    }

    private void changed() {
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Adds a contact to the phone book, as the user does in the contacts app: a name and mobile
     * numbers. Returns the contact's id (one raw contact per contact, so the same number).
     */
    public static long addContact(Context context, String name, String... mobiles) {
        ContentResolver resolver = context.getContentResolver();
        long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        v.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        v.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, v);
        for (String mobile : mobiles) {
            addNumber(context, id, mobile);
        }
        return id;
    }

    /** Adds a mobile number to a contact, as the user does in the contacts app. */
    public static void addNumber(Context context, long contactId, String mobile) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
        v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        v.put(Phone.TYPE, Phone.TYPE_MOBILE);
        v.put(Phone.NUMBER, mobile);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
    }
}
