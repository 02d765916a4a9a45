/*
 * Defines the SQLite file name, version, table and column names for the device history, and
 * creates or rebuilds its single table through SQLiteOpenHelper. Model_History builds this helper,
 * writes rows by these column constants, and reads some queries by column position, so the column
 * order in onCreate is part of the contract. SQLiteOpenHelper runs onCreate for a new database and
 * onUpgrade when the stored version is below DEF_DATABASE_VERSION.
 */
package com.selvania.mobileappkm.Model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Model_History_DBHelper extends SQLiteOpenHelper {

    // Add for debug
    protected String ACTIVITY_TAG = this.getClass().getSimpleName();

    // SQLiteOpenHelper
    public static final String DEF_DATABASE_NAME = "Model_History_SQLite_KM.db";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on the next open. Here that drops
     * the table and loses all stored history.
     */
    public static final int DEF_DATABASE_VERSION = 1;

    /**
     * This is the only table. Its key column has no constant and is written literally as _id in
     * both classes.
     */
    public static final String DEF_DB_TABLE_NAME = "db_recent_history";
    /**
     * Holds 1 for scanner and 0 for printer, as written by Model_History.
     */
    public static final String DEF_DB_FIELD_TYPE = "DeviceType";
    public static final String DEF_DB_FIELD_DEVICENAME = "DeviceName";
    public static final String DEF_DB_FIELD_IP = "IP";
    public static final String DEF_DB_FIELD_STATUS = "Status";
    public static final String DEF_DB_FIELD_ERRSTATUS = "ErrorStatus";
    /**
     * The capability flags and the ONOFF setting flags below are all stored as 1 or 0 in NOT NULL
     * integer columns.
     */
    public static final String DEF_DB_FIELD_PDFPRINT = "PDFPrint";
    public static final String DEF_DB_FIELD_COLORPRINT = "ColorPrint";
    public static final String DEF_DB_FIELD_DUPLEXPRINT = "DuplexPrint";
    public static final String DEF_DB_FIELD_PDFSCAN = "PDFScan";
    public static final String DEF_DB_FIELD_COLORSCAN = "ColorScan";
    public static final String DEF_DB_FIELD_DUPLEXSCAN = "DuplexScan";

    public static final String DEF_DB_FIELD_DEPCODE_ONOFF = "DepCodeEnable";
    public static final String DEF_DB_FIELD_DEPCODE_VAL = "DepCodeValue";
    public static final String DEF_DB_FIELD_INPUTTRAY_VAL = "InputTrayValue";
    public static final String DEF_DB_FIELD_DUPLEXPRINT_ONOFF = "DuplexPrintEnable";
    public static final String DEF_DB_FIELD_PAGERANGE_ONOFF = "PageRangeEnable";
    public static final String DEF_DB_FIELD_PAGERANGE_START = "PageRangeStart";
    public static final String DEF_DB_FIELD_PAGERANGE_END = "PageRangeEnd";
    public static final String DEF_DB_FIELD_SECUREPRINT_ONOFF = "SecurePrintEnable";
    public static final String DEF_DB_FIELD_SECUREPRINT_VAL = "SecurePrintValue";
    public static final String DEF_DB_FIELD_COLLATE_ONOFF = "CollateEnable";

    public Model_History_DBHelper(Context context) {
        // No CursorFactory is passed, so default cursors are used. The file is not opened here; it
        // opens on the first getReadableDatabase or getWritableDatabase call.
        super(context, DEF_DATABASE_NAME, null, DEF_DATABASE_VERSION);

        Model_GlobalVariable.LOG(ACTIVITY_TAG,
                "Model_History_DBHelper() Name : " + DEF_DATABASE_NAME
                        + ", Ver : " + DEF_DATABASE_VERSION, Model_GlobalVariable.INFO);
    }

    // Called when the database file is first created
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Create the history table with _id as the primary key
        db.execSQL("CREATE TABLE " + DEF_DB_TABLE_NAME + " ("

                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "

                + DEF_DB_FIELD_TYPE + " INTEGER NOT NULL, "
                + DEF_DB_FIELD_DEVICENAME + " TEXT, "
                + DEF_DB_FIELD_IP + " TEXT, "
                + DEF_DB_FIELD_STATUS + " TEXT, "
                + DEF_DB_FIELD_ERRSTATUS + " INTEGER NOT NULL, "

                + DEF_DB_FIELD_PDFPRINT + " INTEGER NOT NULL, "
                + DEF_DB_FIELD_COLORPRINT + " INTEGER NOT NULL, "
                + DEF_DB_FIELD_DUPLEXPRINT + " INTEGER NOT NULL, "

                + DEF_DB_FIELD_PDFSCAN + " INTEGER NOT NULL, "
                + DEF_DB_FIELD_COLORSCAN + " INTEGER NOT NULL, "
                + DEF_DB_FIELD_DUPLEXSCAN + " INTEGER NOT NULL, "

                + DEF_DB_FIELD_DEPCODE_ONOFF + " INTEGER NOT NULL, "
                + DEF_DB_FIELD_DEPCODE_VAL + " TEXT, "
                + DEF_DB_FIELD_INPUTTRAY_VAL + " INTEGER NOT NULL, "
                + DEF_DB_FIELD_DUPLEXPRINT_ONOFF + " INTEGER NOT NULL, "

                + DEF_DB_FIELD_PAGERANGE_ONOFF + " INTEGER NOT NULL, "
                + DEF_DB_FIELD_PAGERANGE_START + " INTEGER NOT NULL, "
                + DEF_DB_FIELD_PAGERANGE_END + " INTEGER NOT NULL, "
                + DEF_DB_FIELD_SECUREPRINT_ONOFF + " INTEGER NOT NULL, "
                + DEF_DB_FIELD_SECUREPRINT_VAL + " TEXT, "
                + DEF_DB_FIELD_COLLATE_ONOFF + " INTEGER NOT NULL"

                + ")");

    }

    // When databasefile is older than new VERSION, then onUpgrade() will be
    // called
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Remove all data and recreate the table.
        db.execSQL("DROP TABLE IF EXISTS " + DEF_DB_TABLE_NAME);
        // Rebuilds an empty table with the current column layout after the drop.
        onCreate(db);
    }

}
