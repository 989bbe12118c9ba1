/*
 * Keeps up to five recent conversion labels in the Recent table and refreshes the main screen's
 * recent buttons when that list changes. open must be called before getRecents or addRecent, since
 * both use the database it sets, and close releases the helper. addRecent reads the stored
 * non-empty labels, puts the new one first and rewrites the rows by id in that order.
 */
package pl.tordatra.legounitconverter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
    private SQLiteDatabase database;
    private final Context context;
    private DatabaseHelper dbHelper;

    public DBManager(Context c) {
        this.context = c;
    }

    public DBManager open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();

        return this;
    }

    public void close() {
        dbHelper.close();
    }

    public List<String> getRecents(){
        List<String> data = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM Recent", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Empty values are the placeholders seeded by DatabaseHelper.onCreate, so they count
            // as unused slots and are left out.
            if (!cursor.getString(cursor.getColumnIndex(DatabaseHelper.VALUE)).isEmpty()) {
                data.add(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VALUE)));
            }
            cursor.moveToNext();
        }
        cursor.close();

        return data;
    }

    public void addRecent(String data) {
        List<String> recent = getRecents();
        recent.add(0, data);
        // The table has only five rows, ids 1 to 5, so the list is cut to five: with five labels
        // stored, a new one makes six and the last is dropped.
        if (recent.size() > 5) {
            recent.remove(recent.size() - 1);
        }
        // Only the label that was first before is compared, so repeating the last conversion
        // writes nothing; a match further down is still added, so [A, B] plus B gives [B, A, B].
        String checkIfLast = (recent.size() > 1 ? recent.get(1) : "");
        if(!data.equals(checkIfLast)) {
            for (int i = 0; i < recent.size(); i++) {
                ContentValues contentValue = new ContentValues();
                contentValue.put(DatabaseHelper.VALUE, recent.get(i));
                // Rows are updated by id, not inserted, so ids past recent.size() keep their empty
                // value.
                database.update(DatabaseHelper.TABLE_NAME_RECENT, contentValue, DatabaseHelper.ID + " = " + (i + 1), null);
            }
            MainActivity.getRecentButtons(this);
        }
    }

}
