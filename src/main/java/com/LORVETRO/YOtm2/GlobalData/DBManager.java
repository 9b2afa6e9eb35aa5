/*
 * Keeps app settings as parameter/value text pairs in a single SQLite table. onCreate builds the
 * table and seeds default values. Later calls read one value by parameter name, list all values,
 * insert a pair or update a value by name. onUpgrade drops the table and runs onCreate again, so a
 * version change resets every setting to those defaults.
 */
package com.LORVETRO.YOtm2.GlobalData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;

import java.util.ArrayList;
import java.util.List;

public class DBManager extends SQLiteOpenHelper {

    // Log tag.
    private static final String LOG = "DatabaseHelper";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which replaces
     * all stored settings with the defaults.
     */
    private static final int DATABASE_VERSION = 2;
    // Database Name
    private static final String DATABASE_NAME = "MESYO.db";

    // Table Names
    private static final String TABLE_SETTINGS = "tblSettings";

    // Column names
    private static final String KEY_PARAMETER = "Parameter";
    private static final String KEY_VALUE = "Value";

    // Table Create Statements
    // Settings table create statement
    private static final String CREATE_TABLE_SETTINGS = "CREATE TABLE "
            + TABLE_SETTINGS + "(" + KEY_PARAMETER + " TEXT," + KEY_VALUE
            + " TEXT" + ")";

    public DBManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // creating required tables
        db.execSQL(CREATE_TABLE_SETTINGS);

        // Defaults are written through the database handed to onCreate, which the helper is still
        // in the middle of opening.
        addSetting(db, "isFirstTime", "true");
        addSetting(db, "languagePosition", "0");
        addSetting(db, "IsCriticalStage", "false");

        addSetting(db, "IsRestoreMode", "false");
        addSetting(db, "RestoreFragmentID", "-1");

        addSetting(db, "IsArchiveEmpty", "true");
    }

    /**
     * The table has no uniqueness constraint, so inserting an existing parameter adds a second row
     * instead of replacing it. Exceptions are caught and logged, not thrown.
     */
    public void addSetting(SQLiteDatabase db, String parameter, String Value) {

        try {

            ContentValues values = new ContentValues();

            values.put(KEY_PARAMETER, parameter);
            values.put(KEY_VALUE, Value);

            // insert row
            db.insert(TABLE_SETTINGS, null, values);
        } catch (Exception e) {

            FBLog.e(LOG, e.getMessage());
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {

        // on upgrade drop older tables
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTINGS);

        // create new tables
        onCreate(sqLiteDatabase);
    }

    public void updateSettingsTable(String[] parameter, String[] newValue) {

        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        // Each pass overwrites the same key, so only the last element of newValue is written. The
        // WHERE clause has one placeholder, so parameter should hold exactly one name, and every
        // row with that name is updated.
        for (int i = 0; i < newValue.length; i++)
            values.put(KEY_VALUE, newValue[i]);

        db.update(TABLE_SETTINGS, values, KEY_PARAMETER + " = ?", parameter);
    }

    public void InsertSettingsTable(String[] parameter, String[] value) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The same overwrite happens here: one row is inserted with the last pair, so {"a","b"}
        // and {"1","2"} insert ("b","2"). value must be at least as long as parameter.
        for (int i = 0; i < parameter.length; i++) {

            values.put(KEY_PARAMETER, parameter[i]);
            values.put(KEY_VALUE, value[i]);
        }

        db.insert(TABLE_SETTINGS, null, values);
    }

    public String getSingleSetting(String parameterName) {

        String stringResult;

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT  * FROM " + TABLE_SETTINGS + " WHERE "
                + KEY_PARAMETER + " = ?";

        FBLog.e(LOG, query);

        Cursor c = db.rawQuery(query, new String[]{parameterName});

        // moveToFirst returns false when nothing matches, and getString then throws, so the
        // parameter must exist. With duplicate rows, only the first row the cursor returns is
        // read.
        if (c != null)
            c.moveToFirst();

        try {
            int columnIndex = c.getColumnIndex(KEY_VALUE);
            stringResult = c.getString(columnIndex);
        } finally {
            c.close();
        }
        return stringResult;
    }

    public List<String> getAllSettings() {

        List<String> listResult = new ArrayList<String>();

        String selectQuery = "SELECT  * FROM " + TABLE_SETTINGS;

        FBLog.e(LOG, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {

            do {
                int columnIndex = c.getColumnIndex(KEY_VALUE);
                String stringResult = c.getString(columnIndex);
                listResult.add(stringResult);
            } while (c.moveToNext());
        }
        c.close();

        return listResult;
    }
}
