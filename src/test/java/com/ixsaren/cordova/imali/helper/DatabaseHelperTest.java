/*
 * Checks that DatabaseHelper builds its three tables on a fresh file and upgrades a hand-made
 * version 1 database to version 2 by adding the IMCHANNELID column to T_IMACCOUNT.
 */
package com.ixsaren.cordova.imali.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Lists the app's tables, sorted and space-separated; LIKE 'T_%' leaves out SQLite's and
     * Android's own bookkeeping tables.
     */
    private static String tables(SQLiteDatabase db) {
        StringBuilder names = new StringBuilder();
        try (Cursor cursor = db.rawQuery("select name from sqlite_master where type = 'table' and name like 'T_%' order by name", null)) {
            while (cursor.moveToNext()) {
                names.append(cursor.getString(0)).append(' ');
            }
        }
        return names.toString().trim();
    }

    @Test
    public void createsTheThreeTables() {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "fresh.db", null).getWritableDatabase();
        assertEquals("T_IMACCOUNT T_IMCHANNEL T_IMCHANNELMESSAGERELATION", tables(db));
    }

    @Test
    public void upgradesVersionOneAccountsWithTheChannelColumn() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("old.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The version 1 account table, written without IMCHANNELID; setVersion(1) and close() make
        // the helper see an older schema and run its upgrade.
        old.execSQL("CREATE TABLE T_IMACCOUNT (IMACCID TEXT PRIMARY KEY, IMAPPKEY TEXT, IMAVATAR TEXT, IMCREATETIME TIMESTAMP,"
                + " IMEXT TEXT, IMNAME TEXT, IMMODIFYTIME TIMESTAMP)");
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "old.db", null).getWritableDatabase();
        try (Cursor cursor = db.rawQuery("select * from T_IMACCOUNT", null)) {
            assertTrue(cursor.getColumnIndex("IMCHANNELID") >= 0);
        }
        assertEquals(2, db.getVersion());
    }
}
