// Device stand-in for the phone's contacts provider (authority com.android.contacts), read-only, in-memory
// SQLite, filled from a contacts CSV file. Serves Phone.CONTENT_URI (_id, contact_id, display_name, data1 the
// number, data2 the type, starred, photo_uri), PhoneLookup.CONTENT_FILTER_URI/<number> (the contacts with a number
// of the same digits and leading '+', whatever its spaces, dashes and brackets: _id, display_name, photo_uri),
// Contacts.CONTENT_URI (_id, display_name, has_phone_number) and Email.CONTENT_URI (contact_id, data1).
// Projection, selection, arguments and sort order go to SQLite as they come.
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class ContactsProvider extends ContentProvider {
    private static final int PHONES = 1, LOOKUP = 2, CONTACTS = 3, EMAILS = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("com.android.contacts", "data/phones", PHONES);
        MATCHER.addURI("com.android.contacts", "phone_lookup/*", LOOKUP);
        MATCHER.addURI("com.android.contacts", "contacts", CONTACTS);
        MATCHER.addURI("com.android.contacts", "data/emails", EMAILS);
    }

    // the last database made; a new provider (a new test) closes it, else it warns when it is collected unclosed
    private static SQLiteDatabase last;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        if (last != null) {
            last.close();
        }
        db = last = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " has_phone_number INTEGER DEFAULT 0, starred INTEGER DEFAULT 0, photo_uri TEXT)");
        // kind is 'phone' or 'email'; lookup is the number's digits with its leading '+'
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, kind TEXT,"
                + " data1 TEXT, data2 INTEGER, lookup TEXT)");
        db.execSQL("CREATE VIEW phones AS SELECT data._id AS _id, contact_id, display_name, data1, data2, starred,"
                + " photo_uri FROM data JOIN contacts ON contacts._id = contact_id WHERE kind = 'phone'");
        db.execSQL("CREATE VIEW emails AS SELECT data._id AS _id, contact_id, display_name, data1"
                + " FROM data JOIN contacts ON contacts._id = contact_id WHERE kind = 'email'");
        return true;
    }

    /**
     * Adds the contacts of a CSV text with the header name,number,numberType,starred,email: rows with the same
     * name are one contact, an empty number or e-mail adds no such row, starred 1 on any row stars the contact.
     */
    public void load(String csv) {
        Map<String, Long> ids = new HashMap<>();
        for (String[] row : Csv.rows(csv, "name", 5)) {
            Long id = ids.get(row[0]);
            if (id == null) {
                ContentValues contact = new ContentValues();
                contact.put("display_name", row[0]);
                id = db.insert("contacts", null, contact);
                ids.put(row[0], id);
            }
            if (row[3].equals("1")) {
                db.execSQL("UPDATE contacts SET starred = 1 WHERE _id = ?", new Object[]{id});
            }
            if (!row[1].isEmpty()) {
                ContentValues phone = new ContentValues();
                phone.put("contact_id", id);
                phone.put("kind", "phone");
                phone.put("data1", row[1]);
                phone.put("data2", row[2].isEmpty() ? null : Integer.valueOf(row[2]));
                phone.put("lookup", lookupKey(row[1]));
                db.insert("data", null, phone);
                db.execSQL("UPDATE contacts SET has_phone_number = 1 WHERE _id = ?", new Object[]{id});
            }
            if (!row[4].isEmpty()) {
                ContentValues email = new ContentValues();
                email.put("contact_id", id);
                email.put("kind", "email");
                email.put("data1", row[4]);
                db.insert("data", null, email);
            }
        }
    }

    private static String lookupKey(String number) {
        String digits = number.replaceAll("[^0-9]", "");
        return number.trim().startsWith("+") ? "+" + digits : digits;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case PHONES:
                return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
            case CONTACTS:
                return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case EMAILS:
                return db.query("emails", projection, selection, selectionArgs, null, null, sortOrder);
            case LOOKUP:
                String where = "_id IN (SELECT contact_id FROM data WHERE kind = 'phone' AND lookup = ?)";
                String[] args = {lookupKey(uri.getLastPathSegment())};
                if (selection != null) {
                    where += " AND (" + selection + ")";
                    args = concat(args, selectionArgs);
                }
                return db.query("contacts", projection, where, args, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String[] concat(String[] first, String[] rest) {
        if (rest == null) {
            return first;
        }
        String[] all = new String[first.length + rest.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(rest, 0, all, first.length, rest.length);
        return all;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the contacts stand-in is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the contacts stand-in is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the contacts stand-in is read-only");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
