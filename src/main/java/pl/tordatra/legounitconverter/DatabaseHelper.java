/*
 * Creates and opens the SQLite file that holds the Recent table, with an autoincrement Id and a
 * text Value column. Its public constants are the table and column names DBManager reads and
 * updates.
 */
package pl.tordatra.legounitconverter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Table Name
    public static final String TABLE_NAME_RECENT = "Recent";

    // Table columns
    public static final String ID = "Id";
    public static final String VALUE = "Value";

    // Database Information
    static final String DB_NAME = "LEGO_RECENT_UNITS.DB";

    // database version
    static final int DB_VERSION = 1;

    // Creating table query
    private static final String CREATE_TABLE_RECENT = "create table " + TABLE_NAME_RECENT
            + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + VALUE + " TEXT );";

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_RECENT);
        // Seeds exactly five rows with ids 1 to 5 and empty values; DBManager only updates these
        // rows by id and skips empty ones, so this count sets how many recents can be kept.
        db.execSQL("INSERT INTO " + TABLE_NAME_RECENT + " VALUES(1,'');");
        db.execSQL("INSERT INTO " + TABLE_NAME_RECENT + " VALUES(2,'');");
        db.execSQL("INSERT INTO " + TABLE_NAME_RECENT + " VALUES(3,'');");
        db.execSQL("INSERT INTO " + TABLE_NAME_RECENT + " VALUES(4,'');");
        db.execSQL("INSERT INTO " + TABLE_NAME_RECENT + " VALUES(5,'');");
    }


    /**
     * Raising DB_VERSION makes SQLiteOpenHelper call this for existing files, and as written it
     * leaves the table as it was.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
