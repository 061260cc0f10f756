/*
 * Creates and migrates the local SQLite schema for channels, accounts and channel-message records.
 * On first open, onCreate builds three tables. When a version-1 database is opened at version 2,
 * onUpgrade adds IMCHANNELID to T_IMACCOUNT unless the stored table definition already mentions
 * it.
 */
package com.ixsaren.cordova.imali.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String tag = "DatabaseHelper";
    /**
     * Schema version used by the three-argument constructor; raising it makes SQLiteOpenHelper
     * call onUpgrade on the next open of an older database.
     */
    private static final int VERSION = 2;
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory, VERSION);
    }

    /**
     * Lets the caller pick the version and error handler; onUpgrade only acts when the stored
     * version is 1 and the requested one is 2.
     */
    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version,
                          DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(tag, "create a Database");
        // "if not exists" keeps a repeated create from failing, and T_IMACCOUNT already carries
        // IMCHANNELID here, so fresh databases need no upgrade step.
        String sql = "CREATE TABLE if not exists T_IMCHANNEL "
                + "(IMCHANNELID TEXT PRIMARY KEY, IMACCID TEXT,IMCNAME TEXT,"
                + "IMCREATETIME TIMESTAMP,IMEXT TEXT,IMMODIFYTIME TIMESTAMP)";
        db.execSQL(sql);
        sql = "CREATE TABLE if not exists T_IMACCOUNT "
                + "(IMACCID TEXT PRIMARY KEY, IMAPPKEY TEXT,IMAVATAR TEXT,"
                + "IMCREATETIME TIMESTAMP,IMEXT TEXT,IMNAME TEXT,IMMODIFYTIME TIMESTAMP,IMCHANNELID TEXT)";
        db.execSQL(sql);

        sql = "CREATE TABLE if not exists T_IMCHANNELMESSAGERELATION ("
                + "IMMESSAGEID TEXT PRIMARY KEY,IMACCID TEXT,IMCONVERSATIONID TEXT," +
                "IMCHANNELID TEXT,IMTIME TIMESTAMP," +
                "IMSENDID TEXT,IMCONTENT TEXT,IMDURATION INTEGER," +
                "IMMIMETYPE INTEGER,IMMEDIASIZE INTEGER,IMAGETPREURL TEXT,IMHASREAD INTEGER," +
                "IMHASSEND INTEGER,IMHASDOWNLOAD INTEGER,IMMEDIAMIMETYPE TEXT,IMLATITUDE REAL," +
                "IMLONGITUDE REAL,IMIMAGEHEIGHT INTEGER,IMIMAGEWIDTH INTEGER,IMMSGFROM TEXT," +
                "IMATFLAG INTEGER)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any other old/new pair leaves the schema unchanged.
        if(oldVersion == 1 && newVersion == 2){
            // Checking first keeps ALTER TABLE from failing with a duplicate-column error when the
            // column is already present.
            if(!isFieldExist(db,"T_IMACCOUNT","IMCHANNELID")) {
                db.execSQL("ALTER TABLE T_IMACCOUNT ADD COLUMN IMCHANNELID TEXT");
            }
        }
    }

    private boolean isFieldExist(SQLiteDatabase db,String tableName, String fieldName) {
        // Reads the CREATE statement text that SQLite stores for the table; the table name is
        // formatted straight into the query.
        String queryStr = "select sql from sqlite_master where type = 'table' and name = '%s'";
        queryStr = String.format(queryStr, tableName);
        String tableCreateSql = null;
        Cursor cursor = db.rawQuery(queryStr, null);
        try
        {
            // moveToFirst is false when no table of that name exists, which leaves tableCreateSql
            // null.
            if (cursor != null && cursor.moveToFirst())
            {
                tableCreateSql = cursor.getString(cursor
                        .getColumnIndex("sql"));
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        // False for a missing table, otherwise true when the name appears anywhere in the CREATE
        // text, e.g. "IMCHANNELID" inside the T_IMACCOUNT statement written by onCreate.
        return tableCreateSql == null || !tableCreateSql.contains(fieldName) ? false
                : true;
    }

}
