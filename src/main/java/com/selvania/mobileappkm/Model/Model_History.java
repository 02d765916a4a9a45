/*
 * Keeps a history of recently used printers and scanners in one SQLite table and converts between
 * its rows and Model_Device objects. Callers build the object with a Context, call db_open to
 * create the helper, use the db_ methods, and finish with db_close. Every db_ method except
 * db_close dereferences mDBHelper, so none may run before db_open. Writes go through ContentValues
 * keyed by the column constants in Model_History_DBHelper. Reads fetch columns by position, so
 * they depend on the column order set in that helper's onCreate. Device kind is stored as an
 * integer: 1 for scanner and 0 for printer.
 */
package com.selvania.mobileappkm.Model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Model_History {

    /**
     * Handed to the helper in db_open. It is kept for the whole life of this object.
     */
    private Context mContext;

    // Add for debug
    protected String ACTIVITY_TAG = this.getClass().getSimpleName();

    /* History List - DB relative */
    public static final int DEF_DB_TABLE_SIZE = 25;
    /**
     * Stays null until db_open assigns it. db_close closes the helper but keeps the reference, so
     * this field never returns to null.
     */
    private Model_History_DBHelper mDBHelper = null;

    /**
     * Only stores the context. No database work happens until db_open.
     */
    public Model_History(Context context) {

        mContext = context;

    }

    /**
     * Builds a new helper on each call and replaces any earlier one. Constructing a
     * SQLiteOpenHelper does not open the file; the file opens on the first getReadableDatabase or
     * getWritableDatabase call in the methods below.
     */
    public void db_open() {

        mDBHelper = new Model_History_DBHelper(mContext);
        if (mDBHelper == null) {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "db_open() fail !!", Model_GlobalVariable.ERROR);
        }

    }

    /**
     * Closes the database held by the helper. Skips the close and the log when db_open was never
     * called.
     */
    public void db_close() {

        if (mDBHelper != null) {
            mDBHelper.close();
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "db_close()...", Model_GlobalVariable.INFO);
        }

    }

    /**
     * Deletes the row whose _id equals rec_id; an id with no row deletes nothing. db_add calls
     * this while its own read cursor is still open over the same table.
     */
    public void db_deleteOneEntry(int rec_id) {

        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // The condition is built from an int, so only a number can appear in this SQL text.
        String whereStatement = "_id = " + Integer.toString(rec_id);
        db.delete(Model_History_DBHelper.DEF_DB_TABLE_NAME, whereStatement,
                null);

    }

    /**
     * A null where clause removes every row but keeps the table. With AUTOINCREMENT, later inserts
     * still receive ids above the highest id ever used.
     */
    public void db_deleteAll() {

        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        db.delete(Model_History_DBHelper.DEF_DB_TABLE_NAME, null, null);

        Model_GlobalVariable.LOG(ACTIVITY_TAG, "db_deleteAll()...", Model_GlobalVariable.INFO);

    }

    /**
     * Counts rows through DatabaseUtils and returns 0 for an empty table. db_add and db_getByType
     * call this first so they never walk a cursor over no rows.
     */
    public long db_getNumEntries() {

        long rtn_num = 0;

        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        rtn_num = DatabaseUtils.queryNumEntries(db,
                Model_History_DBHelper.DEF_DB_TABLE_NAME);

        return rtn_num;

    }

    /**
     * Loads one row by _id into a new Model_Device. Returns null and logs an error when no row has
     * that id. The cursor is closed on both paths.
     */
    public Model_Device db_getEntryByID(int EntryID) {

        Model_Device rtn_entry;

        Model_GlobalVariable.LOG(ACTIVITY_TAG, "db_getEntryByID("
                + String.valueOf(EntryID) + ")...", Model_GlobalVariable.INFO);

        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String strConditEntryByID = "_id = " + Integer.toString(EntryID);
        // A null column list returns every column in table order. Index 1 is DeviceType and index
        // 21 is CollateEnable, matching the order in the helper's onCreate.
        Cursor mCursor = db.query(Model_History_DBHelper.DEF_DB_TABLE_NAME,
                null, strConditEntryByID, null, null, null, null, null);

        int ID;
        int DeviceType;
        String DeviceName;
        String IP;
        String Status;
        int ErrorStatus;
        int SupportPDFPrint;
        int SupportColorPrint;
        int SupportDuplexPrint;
        int SupportPDFScan;
        int SupportColorScan;
        int SupportDuplexScan;

        int DepCodeEnable;
        String DepCodeValue;
        int InputTrayValue;
        int DuplexPrintEnable;
        int PageRangeEnable;
        int PageRangeStart;
        int PageRangeEnd;
        int SecurePrintEnable;
        String SecurePrintValue;
        int CollateEnable;

        // moveToFirst is false when no row matched. _id is the primary key, so at most one row can
        // match.
        if (mCursor.moveToFirst()) {

            rtn_entry = new Model_Device();

            // Column 0 is never read; the id is taken from the argument, which equals it for the
            // matched row.
            ID = EntryID;
            DeviceType = mCursor.getInt(1);
            DeviceName = mCursor.getString(2);
            IP = mCursor.getString(3);
            Status = mCursor.getString(4);
            ErrorStatus = mCursor.getInt(5);
            SupportPDFPrint = mCursor.getInt(6);
            SupportColorPrint = mCursor.getInt(7);
            SupportDuplexPrint = mCursor.getInt(8);
            SupportPDFScan = mCursor.getInt(9);
            SupportColorScan = mCursor.getInt(10);
            SupportDuplexScan = mCursor.getInt(11);

            DepCodeEnable = mCursor.getInt(12);
            DepCodeValue = mCursor.getString(13);
            InputTrayValue = mCursor.getInt(14);
            DuplexPrintEnable = mCursor.getInt(15);
            PageRangeEnable = mCursor.getInt(16);
            PageRangeStart = mCursor.getInt(17);
            PageRangeEnd = mCursor.getInt(18);
            SecurePrintEnable = mCursor.getInt(19);
            SecurePrintValue = mCursor.getString(20);
            CollateEnable = mCursor.getInt(21);

            // Assign to return entry
            rtn_entry.setDBID(ID);

            // Any nonzero type reads as scanner. db_add and db_UpdateEntry only ever write 1 or 0
            // here.
            if (DeviceType != 0) {
                rtn_entry.setTypeIsScanner(true);
            } else {
                rtn_entry.setTypeIsScanner(false);
            }

            rtn_entry.setDeviceName(DeviceName);
            rtn_entry.setIP(IP);
            rtn_entry.setStatus(Status);
            // The error status is an integer copied without any translation.
            rtn_entry.setErrStatus(ErrorStatus);

            // Flag columns hold 1 or 0 as written by db_add. Only exactly 1 becomes true; any
            // other value reads as false.
            if (SupportPDFPrint == 1) {
                rtn_entry.setPDFPrint(true);
            } else {
                rtn_entry.setPDFPrint(false);
            }

            if (SupportColorPrint == 1) {
                rtn_entry.setColorPrint(true);
            } else {
                rtn_entry.setColorPrint(false);
            }
            if (SupportDuplexPrint == 1) {
                rtn_entry.setDuplexPrint(true);
            } else {
                rtn_entry.setDuplexPrint(false);
            }

            if (SupportPDFScan == 1) {
                rtn_entry.setPDFScan(true);
            } else {
                rtn_entry.setPDFScan(false);
            }

            if (SupportColorScan == 1) {
                rtn_entry.setColorScan(true);
            } else {
                rtn_entry.setColorScan(false);
            }

            if (SupportDuplexScan == 1) {
                rtn_entry.setDuplexScan(true);
            } else {
                rtn_entry.setDuplexScan(false);
            }

            if (DepCodeEnable == 1) {
                rtn_entry.setDepCodeEnable(true);
            } else {
                rtn_entry.setDepCodeEnable(false);
            }

            rtn_entry.setDepCodeString(DepCodeValue);

            // The input tray is stored and returned as a raw integer with no mapping.
            rtn_entry.setInputTray(InputTrayValue);

            if (DuplexPrintEnable == 1) {
                rtn_entry.setDuplexPrintEnable(true);
            } else {
                rtn_entry.setDuplexPrintEnable(false);
            }

            if (PageRangeEnable == 1) {
                rtn_entry.setPageRangeEnable(true);
            } else {
                rtn_entry.setPageRangeEnable(false);
            }

            // The page range bounds are copied exactly as stored.
            rtn_entry.setPageRangeStart(PageRangeStart);
            rtn_entry.setPageRangeEnd(PageRangeEnd);

            if (SecurePrintEnable == 1) {
                rtn_entry.setSecurePrintEnable(true);
            } else {
                rtn_entry.setSecurePrintEnable(false);
            }

            rtn_entry.setSecurePrintCode(SecurePrintValue);

            if (CollateEnable == 1) {
                rtn_entry.setCollateEnable(true);
            } else {
                rtn_entry.setCollateEnable(false);
            }

            // Debug
            String db_string = String.valueOf(ID)
                    + ","
                    + String.valueOf(DeviceType)
                    + ","
                    + DeviceName
                    + ","
                    + IP
                    + ","
                    + Status
                    + ","
                    + String.valueOf(ErrorStatus)
                    + ","
                    + String.valueOf(SupportPDFPrint)
                    + ","
                    + String.valueOf(SupportColorPrint)
                    + ","
                    + String.valueOf(SupportDuplexPrint)
                    + ","
                    + String.valueOf(SupportPDFScan)
                    + ","
                    + String.valueOf(SupportColorScan)
                    + ","
                    + String.valueOf(SupportDuplexScan)
                    + ","
                    + String.valueOf(DepCodeEnable)
                    + ","
                    + DepCodeValue
                    + ","
                    + String.valueOf(InputTrayValue)
                    + ","
                    + String.valueOf(DuplexPrintEnable)
                    + ","
                    + String.valueOf(PageRangeEnable)
                    + ","
                    + String.valueOf(PageRangeStart)
                    + ","
                    + String.valueOf(PageRangeEnd)
                    + ","
                    + String.valueOf(SecurePrintEnable)
                    + ","
                    + SecurePrintValue
                    + "," + String.valueOf(CollateEnable) + " ";

            // Logs every raw column value, comma-joined in table order with the id first, so a
            // loaded row can be traced.
            Model_GlobalVariable.LOG(ACTIVITY_TAG, db_string, Model_GlobalVariable.INFO);

        } else {
            rtn_entry = null;

            Model_GlobalVariable.LOG(ACTIVITY_TAG, "db_getOneEntry("
                    + String.valueOf(EntryID) + ") query fail !", Model_GlobalVariable.ERROR);
        }
        // Closed on both the found and not-found paths before returning.
        mCursor.close();

        return rtn_entry;

    }

    /**
     * Inserts newDevice as a new history row. First it deletes earlier rows that share its IP and
     * kind, so a device that is used again moves to a higher _id instead of appearing twice.
     * Example: with rows id 3 (IP A, printer) and id 5 (IP A, scanner), adding a printer at IP A
     * deletes only id 3 and inserts a row whose id is above 5. The DB id held by newDevice is
     * ignored; the new id comes from AUTOINCREMENT.
     */
    public void db_add(Model_Device newDevice) {

        // The count check protects the do-while below. That loop reads the first row without
        // testing the result of moveToFirst, so it must not run on an empty table.
        if (db_getNumEntries() >= 1) {

            SQLiteDatabase db_read = mDBHelper.getReadableDatabase();
            Cursor mCursor = db_read.query(
                    Model_History_DBHelper.DEF_DB_TABLE_NAME, null, null, null,
                    null, null, null);

            mCursor.moveToFirst();

            do {
                // Reset
                int delete_cnt = 0;

                // Columns are looked up by name here, unlike the positional reads in
                // db_getEntryByID and db_getByType.
                String _IP = mCursor.getString(mCursor
                        .getColumnIndex(Model_History_DBHelper.DEF_DB_FIELD_IP));

                int _DeviceType = mCursor
                        .getInt(mCursor
                                .getColumnIndex(Model_History_DBHelper.DEF_DB_FIELD_TYPE));
                boolean _TypeIsScanner;
                // Only type 1 counts as scanner here, which matches the 1 or 0 that the insert
                // below writes.
                if (_DeviceType == 1) {
                    _TypeIsScanner = true;
                } else {
                    _TypeIsScanner = false;
                }

                // Uses String.equals, so the two IPs must match character for character.
                // Formatting differences, such as extra spaces, are treated as different devices.
                if (_IP.equals(newDevice.getIP())) {

                    // Show delete record
                    if (_TypeIsScanner == true
                            && newDevice.getTypeIsScanner() == true) {

                        // Keep delete ID
                        int delete_id = mCursor.getInt(0);

                        // Delete specific record
                        db_deleteOneEntry(delete_id);
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "delete id = "
                                + String.valueOf(delete_id) + " (" + _IP
                                + ") in scanner history list!", Model_GlobalVariable.INFO);

                        // Count
                        delete_cnt++;

                    }

                    // The scanner branch and this printer branch are exclusive, because a row is
                    // deleted only when its kind equals newDevice's kind. A scanner and a printer
                    // at the same IP therefore keep separate rows.
                    if (_TypeIsScanner == false
                            && newDevice.getTypeIsScanner() == false) {

                        // Keep delete ID
                        int delete_id = mCursor.getInt(0);

                        // Delete specific record
                        db_deleteOneEntry(delete_id);
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "delete id = "
                                + String.valueOf(delete_id) + " (" + _IP
                                + ") in printer history list!", Model_GlobalVariable.INFO);

                        // Count
                        delete_cnt++;

                    }

                }

            } while (mCursor.moveToNext());
            // The cursor is closed before the write handle is taken for the insert.
            mCursor.close();

        }

        // Add new record
        SQLiteDatabase db_write = mDBHelper.getWritableDatabase();

        /* setting field name and value. */
        ContentValues cv = new ContentValues();

        // Booleans become 1 or 0, matching how the readers decode them. Every NOT NULL integer
        // column receives a value, so the row satisfies the schema. Only the text columns (name,
        // IP, status and the two code strings) may be null.
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_TYPE, (newDevice
                .getTypeIsScanner() ? 1 : 0));
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_DEVICENAME,
                newDevice.getDeviceName());
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_IP, newDevice.getIP());
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_STATUS,
                newDevice.getStatus());
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_ERRSTATUS,
                newDevice.getErrStatus());

        // Print
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_PDFPRINT,
                (newDevice.getPDFPrint() ? 1 : 0));
        // The supported-feature flags describe the device, while the ONOFF columns further down
        // hold the last chosen settings. Both are written on every insert.
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_COLORPRINT,
                (newDevice.getColorPrint() ? 1 : 0));
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_DUPLEXPRINT,
                (newDevice.getDuplexPrint() ? 1 : 0));
        // Scan
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_PDFSCAN,
                (newDevice.getPDFScan() ? 1 : 0));
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_COLORSCAN,
                (newDevice.getColorScan() ? 1 : 0));
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_DUPLEXSCAN,
                (newDevice.getDuplexScan() ? 1 : 0));

        // Latest configuration - setting
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_DEPCODE_ONOFF,
                (newDevice.getDepCodeEnable() ? 1 : 0));
        // The code strings are stored as given, with no length or format check.
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_DEPCODE_VAL,
                newDevice.getDepCodeString());

        cv.put(Model_History_DBHelper.DEF_DB_FIELD_INPUTTRAY_VAL,
                newDevice.getInputTray());

        cv.put(Model_History_DBHelper.DEF_DB_FIELD_DUPLEXPRINT_ONOFF,
                (newDevice.getDuplexPrintEnable() ? 1 : 0));

        cv.put(Model_History_DBHelper.DEF_DB_FIELD_PAGERANGE_ONOFF,
                (newDevice.getPageRangeEnable() ? 1 : 0));
        // Start and end are written independently, with no check between them.
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_PAGERANGE_START,
                newDevice.getPageRangeStart());
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_PAGERANGE_END,
                newDevice.getPageRangeEnd());

        cv.put(Model_History_DBHelper.DEF_DB_FIELD_SECUREPRINT_ONOFF,
                (newDevice.getSecurePrintEnable() ? 1 : 0));
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_SECUREPRINT_VAL,
                newDevice.getSecurePrintCode());

        cv.put(Model_History_DBHelper.DEF_DB_FIELD_COLLATE_ONOFF,
                (newDevice.getCollateEnable() ? 1 : 0));

        // insert into database
        db_write.insert(Model_History_DBHelper.DEF_DB_TABLE_NAME, null, cv);

    }

    /**
     * Returns history devices of one kind by walking the cursor from its last row back to its
     * first. An argument of 2 selects scanners and 1 selects printers; any other value gives an
     * empty list. Returns null, rather than an empty list, when the table has no rows. Example:
     * with 30 rows of which 28 are printers, asking for 1 collects printers from the last row
     * backward and stops at the 25th, so the three printers nearest the first row are left out.
     */
    public List<Model_Device> db_getByType(int search_devicetype) {

        List<Model_Device> rtn_list;

        // Get cursor for parsing
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // This explicit column list fixes the positions read below: 0 for _id through 21 for
        // CollateEnable. It must stay in step with the getInt and getString indexes if columns are
        // added or reordered.
        Cursor cursor = db.query(Model_History_DBHelper.DEF_DB_TABLE_NAME,
                new String[] { "_id",
                        Model_History_DBHelper.DEF_DB_FIELD_TYPE,
                        Model_History_DBHelper.DEF_DB_FIELD_DEVICENAME,
                        Model_History_DBHelper.DEF_DB_FIELD_IP,

                        Model_History_DBHelper.DEF_DB_FIELD_STATUS,
                        Model_History_DBHelper.DEF_DB_FIELD_ERRSTATUS,

                        Model_History_DBHelper.DEF_DB_FIELD_PDFPRINT,
                        Model_History_DBHelper.DEF_DB_FIELD_COLORPRINT,
                        Model_History_DBHelper.DEF_DB_FIELD_DUPLEXPRINT,

                        Model_History_DBHelper.DEF_DB_FIELD_PDFSCAN,
                        Model_History_DBHelper.DEF_DB_FIELD_COLORSCAN,
                        Model_History_DBHelper.DEF_DB_FIELD_DUPLEXSCAN,

                        Model_History_DBHelper.DEF_DB_FIELD_DEPCODE_ONOFF,
                        Model_History_DBHelper.DEF_DB_FIELD_DEPCODE_VAL,
                        Model_History_DBHelper.DEF_DB_FIELD_INPUTTRAY_VAL,
                        Model_History_DBHelper.DEF_DB_FIELD_DUPLEXPRINT_ONOFF,
                        Model_History_DBHelper.DEF_DB_FIELD_PAGERANGE_ONOFF,
                        Model_History_DBHelper.DEF_DB_FIELD_PAGERANGE_START,
                        Model_History_DBHelper.DEF_DB_FIELD_PAGERANGE_END,
                        Model_History_DBHelper.DEF_DB_FIELD_SECUREPRINT_ONOFF,
                        Model_History_DBHelper.DEF_DB_FIELD_SECUREPRINT_VAL,
                        Model_History_DBHelper.DEF_DB_FIELD_COLLATE_ONOFF }, null, null, null,
                null, null, null);

        // Counted with a separate query. The loop uses this count as its upper bound and also
        // stops early at the cap or when moveToPrevious runs past the first row.
        long _total_DB_num = db_getNumEntries();
        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Current DB size = "
                + String.valueOf(_total_DB_num), Model_GlobalVariable.INFO);

        if (_total_DB_num >= 1) {

            Model_GlobalVariable
                    .LOG(ACTIVITY_TAG, "db_getByType("
                            + String.valueOf(search_devicetype) + ") start...",
                            Model_GlobalVariable.INFO);

            // Allocate
            rtn_list = new ArrayList<Model_Device>();

            int DB_ID;
            int DeviceType;
            String DeviceName;
            String IP;
            String Status;
            int ErrorStatus;
            int SupportPDFPrint;
            int SupportColorPrint;
            int SupportDuplexPrint;
            int SupportPDFScan;
            int SupportColorScan;
            int SupportDuplexScan;

            int DepCodeEnable;
            String DepCodeValue;
            int InputTrayValue;
            int DuplexPrintEnable;
            int PageRangeEnable;
            int PageRangeStart;
            int PageRangeEnd;
            int SecurePrintEnable;
            String SecurePrintValue;
            int CollateEnable;

            int matched_cnt = 0;

            // The walk starts at the last row and moves backward.
            cursor.moveToLast();

            // Request latest N entry
            for (int i = 0; i < _total_DB_num; i++) {

                // A fresh object is built for each row, so entries in the returned list never
                // share state.
                Model_Device _device_temp = new Model_Device();

                // Unlike db_getEntryByID, the id is read from column 0 of the row itself.
                DB_ID = cursor.getInt(0);
                DeviceType = cursor.getInt(1);
                DeviceName = cursor.getString(2);
                IP = cursor.getString(3);
                Status = cursor.getString(4);
                ErrorStatus = cursor.getInt(5);
                SupportPDFPrint = cursor.getInt(6);
                SupportColorPrint = cursor.getInt(7);
                SupportDuplexPrint = cursor.getInt(8);
                SupportPDFScan = cursor.getInt(9);
                SupportColorScan = cursor.getInt(10);
                SupportDuplexScan = cursor.getInt(11);

                DepCodeEnable = cursor.getInt(12);
                DepCodeValue = cursor.getString(13);
                InputTrayValue = cursor.getInt(14);
                DuplexPrintEnable = cursor.getInt(15);
                PageRangeEnable = cursor.getInt(16);
                PageRangeStart = cursor.getInt(17);
                PageRangeEnd = cursor.getInt(18);
                SecurePrintEnable = cursor.getInt(19);
                SecurePrintValue = cursor.getString(20);
                CollateEnable = cursor.getInt(21);

                // Assign to _device_temp
                _device_temp.setDBID(DB_ID);

                // Uses the same nonzero-means-scanner rule as db_getEntryByID.
                if (DeviceType != 0) {
                    _device_temp.setTypeIsScanner(true);
                } else {
                    _device_temp.setTypeIsScanner(false);
                }

                _device_temp.setDeviceName(DeviceName);
                _device_temp.setIP(IP);
                _device_temp.setStatus(Status);
                _device_temp.setErrStatus(ErrorStatus);

                if (SupportPDFPrint == 1) {
                    _device_temp.setPDFPrint(true);
                } else {
                    _device_temp.setPDFPrint(false);
                }

                if (SupportColorPrint == 1) {
                    _device_temp.setColorPrint(true);
                } else {
                    _device_temp.setColorPrint(false);
                }
                if (SupportDuplexPrint == 1) {
                    _device_temp.setDuplexPrint(true);
                } else {
                    _device_temp.setDuplexPrint(false);
                }

                if (SupportPDFScan == 1) {
                    _device_temp.setPDFScan(true);
                } else {
                    _device_temp.setPDFScan(false);
                }

                if (SupportColorScan == 1) {
                    _device_temp.setColorScan(true);
                } else {
                    _device_temp.setColorScan(false);
                }

                if (SupportDuplexScan == 1) {
                    _device_temp.setDuplexScan(true);
                } else {
                    _device_temp.setDuplexScan(false);
                }

                if (DepCodeEnable == 1) {
                    _device_temp.setDepCodeEnable(true);
                } else {
                    _device_temp.setDepCodeEnable(false);
                }

                _device_temp.setDepCodeString(DepCodeValue);

                _device_temp.setInputTray(InputTrayValue);

                if (DuplexPrintEnable == 1) {
                    _device_temp.setDuplexPrintEnable(true);
                } else {
                    _device_temp.setDuplexPrintEnable(false);
                }

                if (PageRangeEnable == 1) {
                    _device_temp.setPageRangeEnable(true);
                } else {
                    _device_temp.setPageRangeEnable(false);
                }

                _device_temp.setPageRangeStart(PageRangeStart);
                _device_temp.setPageRangeEnd(PageRangeEnd);

                if (SecurePrintEnable == 1) {
                    _device_temp.setSecurePrintEnable(true);
                } else {
                    _device_temp.setSecurePrintEnable(false);
                }

                _device_temp.setSecurePrintCode(SecurePrintValue);

                if (CollateEnable == 1) {
                    _device_temp.setCollateEnable(true);
                } else {
                    _device_temp.setCollateEnable(false);
                }

                // Debug
                String db_string = String.valueOf(DB_ID)
                        + ","
                        + String.valueOf(DeviceType)
                        + ","
                        + DeviceName
                        + ","
                        + IP
                        + ","
                        + Status
                        + ","
                        + String.valueOf(ErrorStatus)

                        + ","
                        + String.valueOf(SupportPDFPrint)
                        + ","
                        + String.valueOf(SupportColorPrint)
                        + ","
                        + String.valueOf(SupportDuplexPrint)

                        + ","
                        + String.valueOf(SupportPDFScan)
                        + ","
                        + String.valueOf(SupportColorScan)
                        + ","
                        + String.valueOf(SupportDuplexScan)

                        + ","
                        + String.valueOf(DepCodeEnable)
                        + ","
                        + DepCodeValue
                        + ","
                        + String.valueOf(InputTrayValue)
                        + ","
                        + String.valueOf(DuplexPrintEnable)
                        + ","
                        + String.valueOf(PageRangeEnable)
                        + ","
                        + String.valueOf(PageRangeStart)
                        + ","
                        + String.valueOf(PageRangeEnd)
                        + ","
                        + String.valueOf(SecurePrintEnable)
                        + ","
                        + SecurePrintValue
                        + "," + String.valueOf(CollateEnable) + " ";

                Model_GlobalVariable.LOG(ACTIVITY_TAG, db_string, Model_GlobalVariable.INFO);

                // Every row is decoded and logged before the type filter is applied, so rows of
                // the other kind are still read but not kept.
                if (search_devicetype == 2) // scanner
                {
                    if (_device_temp.getTypeIsScanner() == true) {
                        // Counts only rows that match the requested kind.
                        matched_cnt++;

                        rtn_list.add(_device_temp);
                    }

                }

                if (search_devicetype == 1) // printer
                {
                    if (_device_temp.getTypeIsScanner() == false) {
                        matched_cnt++;

                        rtn_list.add(_device_temp);
                    }

                }

                // Stops once DEF_DB_TABLE_SIZE (25) matches are collected. Rows that do not match
                // never count toward this cap, so more than 25 rows may be visited.
                if (matched_cnt == DEF_DB_TABLE_SIZE) {
                    break;
                }

                // Go to previous row
                if (cursor.moveToPrevious() == false) {
                    // moveToPrevious returns false after the first row, which ends the walk even
                    // when fewer than 25 matches were found.
                    break;
                }

            }

            String debug_str;
            debug_str = "db_getByType() end. Retrieve latest " + matched_cnt
                    + " entry.";
            // Reports how many devices were returned, which is 0 when no row matched the kind.
            Model_GlobalVariable.LOG(ACTIVITY_TAG, debug_str, Model_GlobalVariable.INFO);

            // Close cursor
            cursor.close();

        } else {
            // Callers must handle both this null and an empty list from the branch above.
            rtn_list = null;
            cursor.close();
        }

        return rtn_list;
    }

    /**
     * Overwrites every column of one row with newDevice's values. When newDevice carries DB id 0,
     * which is never a real row because AUTOINCREMENT ids start at 1, the row is found by scanning
     * for the same IP and kind. If several rows match, the last one the cursor yields wins; if
     * none match, it logs and returns with nothing written. A nonzero id is used as given without
     * checking that the row exists, so the update then changes no row.
     */
    public void db_UpdateEntry(Model_Device newDevice) {

        int EntryID = 0;
                
        if(newDevice.getDBID() == 0)
        {
                Model_GlobalVariable.LOG(ACTIVITY_TAG,"db_UpdateEntry() with empty ID",Model_GlobalVariable.INFO);
                
                // Reads the whole table because the target row can only be found by comparing IP
                // and kind in code.
                SQLiteDatabase db_read = mDBHelper.getReadableDatabase();
                Cursor mCursor = db_read.query(Model_History_DBHelper.DEF_DB_TABLE_NAME, null, null, null, null, null, null);

                // Unlike db_add, this checks moveToFirst, so an empty table simply leaves EntryID
                // at 0.
                if (mCursor.moveToFirst()) {

                do{
                        // Columns are looked up by name, the same way db_add looks them up.
                        String _IP = mCursor.getString(mCursor.getColumnIndex(Model_History_DBHelper.DEF_DB_FIELD_IP));

                        int _DeviceType = mCursor.getInt(mCursor.getColumnIndex(Model_History_DBHelper.DEF_DB_FIELD_TYPE));
                        boolean _TypeIsScanner;
                        // Only 1 counts as scanner, matching the value the writers store.
                        if(_DeviceType==1) {
                                _TypeIsScanner = true;
                        } else {
                                _TypeIsScanner = false;
                        }

                        // Same IP and Device type
                        if (_IP.equals(newDevice.getIP())) {      

                                if(_TypeIsScanner == true && newDevice.getTypeIsScanner()==true)
                                {
                                        // A later match overwrites an earlier one, so the last
                                        // matching row in cursor order is chosen.
                                        EntryID = mCursor.getInt(0);
    
                                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Find update entry id = "+String.valueOf(EntryID)+" ("+_IP+") in scanner history list!",Model_GlobalVariable.INFO);
                                }

                                if(_TypeIsScanner == false && newDevice.getTypeIsScanner()==false)
                                {
                                        EntryID = mCursor.getInt(0);

                                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "Find update entry id = "+String.valueOf(EntryID)+" ("+_IP+") in printer history list!",Model_GlobalVariable.INFO);
                                }

                        }
                        
                } while (mCursor.moveToNext());

                }
                mCursor.close();

                // 0 still means that no row had the same IP and kind.
                if(EntryID == 0)
                {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Cannot find update entry id in history list!", Model_GlobalVariable.ERROR);
                    // Stop update
                    return;
               }
                
        }
        else
        {
                Model_GlobalVariable.LOG(ACTIVITY_TAG,"db_UpdateEntry() with existed ID",Model_GlobalVariable.INFO);
                // The caller's id is trusted directly and no scan is done.
                EntryID = newDevice.getDBID();
        }

        Model_GlobalVariable.LOG(ACTIVITY_TAG, "start db_UpdateEntry("+String.valueOf(EntryID)+") !", Model_GlobalVariable.INFO);
        
        SQLiteDatabase db_modify = mDBHelper.getWritableDatabase();

        /* setting field name and value. */
        ContentValues cv = new ContentValues();

        // Uses the same encoding as db_add and also rewrites the type and IP columns, so an update
        // can change which IP and kind a row is filed under.
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_TYPE,

        (newDevice.getTypeIsScanner() ? 1 : 0));
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_DEVICENAME,
                newDevice.getDeviceName());
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_IP, newDevice.getIP());
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_STATUS,
                newDevice.getStatus());
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_ERRSTATUS,
                newDevice.getErrStatus());

        // Print
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_PDFPRINT,
                (newDevice.getPDFPrint() ? 1 : 0));
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_COLORPRINT,
                (newDevice.getColorPrint() ? 1 : 0));
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_DUPLEXPRINT,
                (newDevice.getDuplexPrint() ? 1 : 0));
        // Scan
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_PDFSCAN,
                (newDevice.getPDFScan() ? 1 : 0));
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_COLORSCAN,
                (newDevice.getColorScan() ? 1 : 0));
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_DUPLEXSCAN,
                (newDevice.getDuplexScan() ? 1 : 0));

        // Latest configuration - setting
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_DEPCODE_ONOFF,
                (newDevice.getDepCodeEnable() ? 1 : 0));
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_DEPCODE_VAL,
                newDevice.getDepCodeString());

        cv.put(Model_History_DBHelper.DEF_DB_FIELD_INPUTTRAY_VAL,
                newDevice.getInputTray());

        cv.put(Model_History_DBHelper.DEF_DB_FIELD_DUPLEXPRINT_ONOFF,
                (newDevice.getDuplexPrintEnable() ? 1 : 0));

        cv.put(Model_History_DBHelper.DEF_DB_FIELD_PAGERANGE_ONOFF,
                (newDevice.getPageRangeEnable() ? 1 : 0));
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_PAGERANGE_START,
                newDevice.getPageRangeStart());
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_PAGERANGE_END,
                newDevice.getPageRangeEnd());

        cv.put(Model_History_DBHelper.DEF_DB_FIELD_SECUREPRINT_ONOFF,
                (newDevice.getSecurePrintEnable() ? 1 : 0));
        cv.put(Model_History_DBHelper.DEF_DB_FIELD_SECUREPRINT_VAL,
                newDevice.getSecurePrintCode());

        cv.put(Model_History_DBHelper.DEF_DB_FIELD_COLLATE_ONOFF,
                (newDevice.getCollateEnable() ? 1 : 0));
        
        // The int EntryID goes straight into the where clause. The count of changed rows returned
        // by update is not used.
        db_modify.update(Model_History_DBHelper.DEF_DB_TABLE_NAME, cv,
                "_id=" + EntryID, null);

    }

}
