// Device stand-in for the phone's call log provider (authority call_log, path calls): one in-memory SQLite
// table calls(_id, number, date in ms, duration in s, type 1 in / 2 out / 3 missed / 5 rejected), filled from a
// calls CSV file. Projection, selection, arguments and sort order go to SQLite as they come; insert and delete
// notify observers of the Uri.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CallLogProvider extends ContentProvider {
    // the last database made; a new provider (a new test) closes it, else it warns when it is collected unclosed
    private static SQLiteDatabase last;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        if (last != null) {
            last.close();
        }
        db = last = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
                + " duration INTEGER, type INTEGER)");
        return true;
    }

    /** Adds the calls of a CSV text with the header number,date,duration,type; date is yyyy-MM-dd HH:mm local time. */
    public void load(String csv) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        for (String[] row : Csv.rows(csv, "number", 4)) {
            ContentValues values = new ContentValues();
            values.put("number", row[0]);
            try {
                values.put("date", format.parse(row[1]).getTime());
            } catch (ParseException e) {
                throw new IllegalArgumentException("bad date in calls CSV: " + row[1], e);
            }
            values.put("duration", Long.parseLong(row[2]));
            values.put("type", Integer.parseInt(row[3]));
            db.insert("calls", null, values);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert("calls", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete("calls", selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the call log stand-in does not update");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
