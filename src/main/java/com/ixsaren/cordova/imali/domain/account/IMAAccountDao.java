/*
 * Stores account records received as JSON in a SQLite table, opening the database through
 * IMAliPlugin and closing it after each query, insert or update. saveOrUpdateAccount looks the
 * account up by its "accid". It merges the JSON into the stored record, or into a new one, via
 * toIMAAccount, and then updates or inserts it. The modify time is refreshed only when isExpired
 * finds it more than a day old. The "props" text is kept as the extra field, and its "cid" becomes
 * the channel id when the text looks like JSON.
 */
package com.ixsaren.cordova.imali.domain.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixsaren.cordova.imali.IMAliPlugin;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class IMAAccountDao {

    /**
     * Returns null for a null input. If the props text fails to parse, nothing is written and the
     * method returns the record found by the lookup, or null.
     */
    public static IMAAccount saveOrUpdateAccount(JSONObject result) {
        IMAAccount account = null;
        try {
            if (result != null) {
                // optString yields an empty string for a missing key, so the lookup then runs with
                // an empty id.
                String accId = result.optString("accid");
                account = queryByAccId(accId);

                boolean update = false;
                if (account != null) {
                    update = true;
                }

                account = toIMAAccount(account, result);
                if (update) {
                    updateAccount(account);
                } else {
                    saveAccount(account);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return account;
    }

    public static IMAAccount queryByAccId(String accId) {
        IMAAccount account = null;
        SQLiteDatabase db = IMAliPlugin.getWritableDatabase();
        // Selects rows whose account id column equals the bound argument.
        Cursor cursor = db.query(IMAAccount.getTablename(), null, String.format("%s = %s", IMAAccount.getAccIdField(), "?"), new String[]{accId}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            // Every matching row is read and the last one wins; with no rows the result stays
            // null.
            while (!cursor.isAfterLast()) {
                String appkey = cursor.getString(cursor.getColumnIndex(IMAAccount.getAppKeyField()));
                String avatar = cursor.getString(cursor.getColumnIndex(IMAAccount.getAvatarField()));
                long createTime = cursor.getLong(cursor.getColumnIndex(IMAAccount.getCreateTimeField()));
                String ext = cursor.getString(cursor.getColumnIndex(IMAAccount.getExtField()));
                String name = cursor.getString(cursor.getColumnIndex(IMAAccount.getNameField()));
                long modifyTime = cursor.getLong(cursor.getColumnIndex(IMAAccount.getModifyTimeField()));
                String channelId = cursor.getString(cursor.getColumnIndex(IMAAccount.getChannelIdField()));
                account = new IMAAccount(accId, appkey, avatar, createTime, ext, name, modifyTime, channelId);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        IMAliPlugin.close(db);
        return account;
    }

    private static IMAAccount toIMAAccount(IMAAccount account, JSONObject accountJson) throws JSONException {
        // One timestamp serves as both the creation time and any refreshed modify time.
        long timestamp = new Date().getTime();
        if (account == null) {
            // Only a new record gets a creation time; an existing one keeps its stored value.
            account = new IMAAccount();
            account.setCreateTime(timestamp);
        }
        account.setAccId(accountJson.optString("accid"));
        account.setAppkey(accountJson.optString("appKey"));
        account.setAvatar(accountJson.optString("icon"));
        // The modify time moves to now only once the stored one is more than a day old, so updates
        // within a day keep the earlier value.
        if (account == null || isExpired(account)) {
            account.setModifyTime(timestamp);
        }
        // Empty or missing props leave the extra field and the channel id as they were.
        if (!TextUtils.isEmpty(accountJson.optString("props"))) {
            String props = accountJson.optString("props");
            // Text containing "{" is parsed as JSON and its "cid" becomes the channel id; invalid
            // JSON throws JSONException back to the caller.
            if (props.indexOf("{") != -1) {
                JSONObject propsJson = new JSONObject(props);
                if (propsJson != null) {
                    String channelId = propsJson.optString("cid");
                    account.setChannelId(channelId);
                }
            }
            account.setExt(props);
        }
        account.setName(accountJson.optString("name"));
        return account;
    }

    public static boolean isExpired(IMAAccount account) {
        // One day is 24 * 60 * 60 * 1000 = 86,400,000 ms, so a record modified at time 0 expires
        // once the clock passes 86,400,000.
        return (account.getModifyTime() + 24 * 60 * 60 * 1000L) < System.currentTimeMillis();
    }

    public static void saveAccount(IMAAccount account) {
        SQLiteDatabase db = IMAliPlugin.getWritableDatabase();
        ContentValues values = account.getContentValues();
        // Inserts without checking for an existing row; saveOrUpdateAccount makes that check
        // first.
        db.insert(IMAAccount.getTablename(), null, values);
        IMAliPlugin.close(db);
    }

    private static void updateAccount(IMAAccount account) {
        SQLiteDatabase db = IMAliPlugin.getWritableDatabase();
        ContentValues values = account.getContentValues();
        // Rows are matched on the account id, so every row with that id is overwritten.
        db.update(IMAAccount.getTablename(), values, IMAAccount.getAccIdField() + " = ?", new String[]{account.getAccId()});
        IMAliPlugin.close(db);
    }
}
