/*
 * Resolves which channel an IM conversation belongs to and caches the answer both in memory and in
 * the local SQLite channel table. initChannelIdByConv is the entry point: it resets the in-memory
 * maps when the logged-in user changes and checks the conversation-to-channel map. If a lookup is
 * needed, it calls getChannelByConv, which reads the table and fetches from the server over HTTP
 * when the data is missing or stale. toIMAChannel merges server JSON into the stored object before
 * saveChannel or updateChannel writes it. The static maps are shared by all threads, and sets
 * inside channelIdAndConvIds are only added to or copied while holding that map's monitor.
 */
package com.ixsaren.cordova.imali.domain.channel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.ixsaren.cordova.imali.IMAliPlugin;
import com.ixsaren.cordova.imali.domain.account.IMAAccount;
import com.ixsaren.cordova.imali.domain.account.IMAAccountDao;
import com.ixsaren.cordova.imali.extension.ChannelMessageRelationDao;
import com.ixsaren.cordova.imali.helper.IMAHttpClientHelper;
import com.ixsaren.cordova.imali.helper.IMALoginHelper;
import com.ixsaren.cordova.imali.helper.IMAliPluginHelper;
import com.ixsaren.cordova.imclient.exeception.IMException;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM频道
 */
public class IMAChannelDao {

    private static String tag  = "IMAChannelDao";

    /**
     * Cached as the channel of a conversation whose lookup found nothing, and used as the value in
     * errorConvIds. An empty mapping is not null, so it stops repeated lookups.
     */
    private static final String EMPTYVALUE = "";

    // 登录用户 ID
    private static volatile String currentUser;

    // 会话 ID 和 频道 ID map
    private static Map<String, String> convIdAndChannelId = new ConcurrentHashMap<String, String>();
    /**
     * Reverse index from a channel id to the conversation ids resolved to it. The channel id
     * itself is also put into its own set.
     */
    private static Map<String, Set<String>> channelIdAndConvIds = new ConcurrentHashMap<String, Set<String>>();
    /**
     * Conversations whose last lookup failed three times; only the keys matter. A key here forces
     * a new lookup even though the conversation already has an entry in convIdAndChannelId.
     */
    private static Map<String, String> errorConvIds = new ConcurrentHashMap<String, String>();


    /**
     * Returns an empty set for an unknown channel rather than null. The returned copy doesn't
     * change when later conversations are mapped.
     */
    public static Set<String> getConvIdsByChannelId(String channelId) {
        // Copied under the lock that guards every change to the sets.
        synchronized (channelIdAndConvIds) {
            Set<String> convIds = channelIdAndConvIds.get(channelId);
            return convIds != null ? new HashSet<String>(convIds) : new HashSet<String>();
        }
    }

    public static String getChannelIdByConvId(String convId) {
        return convIdAndChannelId.get(convId);
    }

    /**
     * Drops only the reverse entry, leaving the forward entries in convIdAndChannelId. A later
     * initChannelIdByConv for one of those conversations finds the cached id and starts a new set
     * holding that conversation. The channel id is not re-added to that set, because its
     * self-mapping remains.
     */
    public static void removeConvIdsByChannelId(String channelId) {
        channelIdAndConvIds.remove(channelId);
    }

    /**
     * Returns the channel id, or null or an empty string when none was found. The result is cached
     * so later calls skip the database and network.
     */
    public static String initChannelIdByConv(YWConversation conv) throws IMException {
        // A login user different from the one the caches were built for clears all three maps
        // before any lookup.
        if (currentUser == null) {
            currentUser = IMALoginHelper.getInstance().getIMCore().getLoginUserId();
        } else if (! currentUser.equals(IMALoginHelper.getInstance().getIMCore().getLoginUserId())) {
            clearTempData();
            currentUser = IMALoginHelper.getInstance().getIMCore().getLoginUserId();
        }
        String channelId = convIdAndChannelId.get(conv.getConversationId());
        // A lookup runs the first time a conversation is seen, or after an earlier one failed. A
        // cached empty string is not null, so a conversation known to have no channel is not
        // looked up again.
        if ((channelId == null) || errorConvIds.containsKey(conv.getConversationId())) {
            int count = 0;
            // Up to three attempts, retrying only on IMException. A null channel counts as success
            // and clears the failure mark. Example: two failures then a success returns that
            // channel's id. Three failures log the last message, mark the conversation in
            // errorConvIds and leave channelId as it was.
            while (count < 3) {
                try {
                    IMAChannel channel = getChannelByConv(conv);
                    if (channel != null) {
                        channelId = channel.getChannelId();
                    }
                    errorConvIds.remove(conv.getConversationId());
                    break;
                } catch (IMException e) {
                    count++;
                    if (count == 3) {
                        Log.w(tag, e.getMsg());
                        errorConvIds.put(conv.getConversationId(), EMPTYVALUE);
                    }
                }
            }
        }
        if (! TextUtils.isEmpty(channelId)) {
            convIdAndChannelId.put(conv.getConversationId(), channelId);
            // One lock for the check-then-put and the adds, so no thread's mapping is lost.
            synchronized (channelIdAndConvIds) {
                Set<String> convIds = channelIdAndConvIds.get(channelId);
                if (convIds == null) {
                    convIds = new HashSet<String>();
                    convIds.add(conv.getConversationId());
                    channelIdAndConvIds.put(channelId, convIds);
                } else {
                    convIds.add(conv.getConversationId());
                }
                // On the first mapping of a channel, its own id is mapped to itself and added to
                // its set, so the channel id resolves like a conversation id. The containsKey
                // check skips this once such an entry exists.
                if (! convIdAndChannelId.containsKey(channelId)) {
                    convIdAndChannelId.put(channelId, channelId);
                    convIds.add(channelId);
                }
            }
        } else {
            // Caches the miss, including after three failures. The errorConvIds mark is what makes
            // the next call try again.
            convIdAndChannelId.put(conv.getConversationId(), EMPTYVALUE);
        }
        return channelId;
    }

    /**
     * Reached only from initChannelIdByConv on a user change. Rows in the database are left as
     * they are.
     */
    private static void clearTempData() {
        convIdAndChannelId.clear();
        channelIdAndConvIds.clear();
        errorConvIds.clear();
    }

    /**
     * Synchronized on the class, so only one lookup reads or writes the table and the server at a
     * time. Throws IMException only when no local channel exists and the server request or its
     * parsing fails. Otherwise it returns the local channel, the refreshed one, or null for
     * conversation types other than P2P and the two custom types.
     */
    private static synchronized IMAChannel getChannelByConv(YWConversation conv) throws IMException {
        IMAChannel channel = null;
        // For a one-to-one chat, the peer's local account row gives the channel id. A missing or
        // expired account triggers a server fetch that returns the account and its channel
        // together.
        if (conv.getConversationType() == YWConversationType.P2P) {
            YWP2PConversationBody body = (YWP2PConversationBody) conv.getConversationBody();
            IYWContact contact = body.getContact();
            String accId = contact.getUserId();
            IMAAccount account = IMAAccountDao.queryByAccId(accId);
            if (account != null) {
                channel = queryByChannelId(account.getChannelId());
            }
            // When the refresh fails, the local channel is kept. A failed request or an unreadable
            // answer becomes IMException only when nothing is stored locally.
            if ((account == null) || IMAAccountDao.isExpired(account)) {
                JSONObject resultJson = null;
                try {
                    // The account id is URL-encoded because it is placed in the request path.
                    resultJson = IMAHttpClientHelper.httpGet(String.format("%s/imapp/account/%s/getInfo.do", IMAliPluginHelper.getDomainName(), URLEncoder.encode(accId, "UTF-8")));
                } catch (Exception e) {
                    if (channel == null) {
                        throw new IMException(10018, "请求服务器数据失败");
                    }
                }
                if (resultJson != null) {
                    JSONObject channelJson = null;
                    boolean modify = false;
                    try {
                        JSONObject dataJson = resultJson.getJSONObject("result");
                        if (dataJson != null) {
                            channelJson = dataJson.optJSONObject("channel");
                            // The account is stored whenever the answer includes one. Earlier
                            // history is saved against the channel only when the account was not
                            // known locally and the answer also names a channel.
                            if (dataJson.optJSONObject("account") != null) {
                                IMAAccountDao.saveOrUpdateAccount(dataJson.getJSONObject("account"));
                                if ((account == null) && (channelJson != null)) {
                                    ChannelMessageRelationDao.saveHistoryMessage(conv, channelJson.optString("id"));
                                }
                            }
                        }
                        // When the account had no local channel, the row is looked up by the
                        // server's channel id, so the merge updates an existing row instead of
                        // inserting a second one. modify then chooses update over insert.
                        if (channelJson != null) {
                            if (channel == null) {
                                channel = queryByChannelId(channelJson.getString("id"));
                            }
                            if (channel != null) {
                                modify = true;
                            }
                            channel = toIMAChannel(channel, channelJson);
                            if (modify) {
                                updateChannel(channel);
                            } else {
                                saveChannel(channel);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // As for a failed request: with nothing stored, the lookup fails and is tried again.
                        if (channel == null) {
                            throw new IMException(10018, "请求服务器数据失败");
                        }
                    }
                }
            }
        } else if ((conv.getConversationType() == YWConversationType.CustomViewConversation) || (conv.getConversationType() == YWConversationType.Custom)) {
            String channelId = conv.getConversationId();
            // Custom conversation ids may carry this prefix before the channel id. For example,
            // custom_view_conversation42 becomes 42, and ids without the prefix are used whole.
            if (channelId.startsWith("custom_view_conversation")) {
                channelId = channelId.substring("custom_view_conversation".length());
            }
            channel = queryByChannelId(channelId);
            // Unlike the P2P branch, staleness here is this class's own 24-hour rule on
            // modifyTime.
            if ((channel == null) || isExpired(channel)) {
                JSONObject resultJson = null;
                try {
                    resultJson = IMAHttpClientHelper.httpGet(String.format("%s/imapp/channel/%s/get.do", IMAliPluginHelper.getDomainName(), channelId));
                } catch (Exception e) {
                    if (channel == null) {
                        throw new IMException(10018, "请求服务器数据失败");
                    }
                }
                if (resultJson != null) {
                    JSONObject channelJson = null;
                    boolean modify = false;
                    try {
                        // Here the result object is the channel itself, with no account part.
                        channelJson = resultJson.getJSONObject("result");
                        if (channelJson != null) {
                            if (channel != null) {
                                modify = true;
                            }
                            channel = toIMAChannel(channel, channelJson);
                            if (modify) {
                                updateChannel(channel);
                            } else {
                                saveChannel(channel);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (channel == null) {
                            throw new IMException(10018, "请求服务器数据失败");
                        }
                    }
                }
            }
        }
        return channel;
    }

    /**
     * Returns null for an empty id or when no row matches. If several rows match, the last one
     * read wins. The cursor is closed before the database goes back through IMAliPlugin.close.
     */
    public static IMAChannel queryByChannelId(String channelId) {
        IMAChannel channel = null;
        if (! TextUtils.isEmpty(channelId)) {
            SQLiteDatabase db = IMAliPlugin.getWritableDatabase();
            Cursor cursor = db.query(IMAChannel.getTablename(), null, String.format("%s = ?",
                    IMAChannel.getChannelIdField()), new String[]{channelId},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String accId = cursor.getString(cursor.getColumnIndex(IMAChannel.getAccIdField()));
                    String cname = cursor.getString(cursor.getColumnIndex(IMAChannel.getCnameField()));
                    long createTime = cursor.getLong(cursor.getColumnIndex(IMAChannel.getCreateTimeField()));
                    String ext = cursor.getString(cursor.getColumnIndex(IMAChannel.getExtField()));
                    long modifyTime = cursor.getLong(cursor.getColumnIndex(IMAChannel.getModifyTimeField()));
                    channel = new IMAChannel(accId, channelId, cname, createTime, ext, modifyTime);
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            IMAliPlugin.close(db);
        }
        return channel;
    }

    private static boolean isExpired(IMAChannel channel) {
        // A row expires 86,400,000 ms (24 hours) after its modifyTime. For example, modifyTime
        // 1,000,000 expires once the clock passes 87,400,000. The product fits in int before being
        // added to the long.
        return channel.getModifyTime() + 24 * 60 * 60 * 1000 < System.currentTimeMillis();
    }

    /**
     * Same read as queryByChannelId but matching the account column. There is no empty-id check,
     * and it returns the last matching row or null.
     */
    private static IMAChannel queryByAccId(String accId) {
        IMAChannel channel = null;
        SQLiteDatabase db = IMAliPlugin.getWritableDatabase();
        Cursor cursor = db.query(IMAChannel.getTablename(), null, String.format("%s = ?",
                IMAChannel.getAccIdField()), new String[]{accId},
                null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String channelId = cursor.getString(cursor.getColumnIndex(IMAChannel.getChannelIdField()));
                String cname = cursor.getString(cursor.getColumnIndex(IMAChannel.getCnameField()));
                long createTime = cursor.getLong(cursor.getColumnIndex(IMAChannel.getCreateTimeField()));
                String ext = cursor.getString(cursor.getColumnIndex(IMAChannel.getExtField()));
                long modifyTime = cursor.getLong(cursor.getColumnIndex(IMAChannel.getModifyTimeField()));
                channel = new IMAChannel(accId, channelId, cname, createTime, ext, modifyTime);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        IMAliPlugin.close(db);
        return channel;
    }

    /**
     * Inserts a row with all six columns. getChannelByConv calls it only when no row was found for
     * the channel.
     */
    private static void saveChannel(IMAChannel channel) {
        SQLiteDatabase db = IMAliPlugin.getWritableDatabase();
        ContentValues contentValue = channel.getContentValues();
        db.insert(IMAChannel.getTablename(), null, contentValue);
        IMAliPlugin.close(db);
    }

    /**
     * Matches by channel id and rewrites all six columns, including createTime from the object.
     */
    private static void updateChannel(IMAChannel channel) {
        SQLiteDatabase db = IMAliPlugin.getWritableDatabase();
        ContentValues contentValue = channel.getContentValues();
        db.update(IMAChannel.getTablename(), contentValue, IMAChannel.getChannelIdField() + " = ?", new String[]{channel.getChannelId()});
        IMAliPlugin.close(db);
    }

    /**
     * Merges server JSON into a stored channel or a new one. A new channel gets createTime set to
     * now; its modifyTime of 0 counts as expired, so modifyTime is set to now as well. A stored
     * channel keeps its modifyTime unless it is over a day old. Missing accId, id, cname or ext
     * keys throw JSONException.
     */
    private static IMAChannel toIMAChannel(IMAChannel channel, JSONObject channelJson) throws JSONException {
        long current  = (new Date()).getTime();
        if (channel == null) {
            channel = new IMAChannel();
            channel.setCreateTime(current);
        }
        channel.setAccId(channelJson.getString("accId"));
        channel.setChannelId(channelJson.getString("id"));
        channel.setCname(channelJson.getString("cname"));
        if ((channel == null) || isExpired(channel)) {
            channel.setModifyTime(current);
        }
        // ext is replaced only when it contains a brace and parses as JSON, and it is stored as
        // re-serialized by JSONObject. Otherwise the previous ext stays, and text with a brace
        // that isn't valid JSON throws.
        String ext = channelJson.getString("ext");
        if ((ext != null) && (ext.indexOf("{") != -1)) {
            JSONObject extJson = new JSONObject(ext);
            if (extJson != null) {
                channel.setExt(extJson.toString());
            }
        }
        return channel;
    }

    /**
     * Applies channel JSON only to a channel already in the table; null input and unknown or empty
     * ids are ignored. modifyTime is set to now so the row counts as fresh. JSON errors are
     * printed and the row is left unchanged.
     */
    public static void updateByJson(JSONObject channelJson) {
        if ((channelJson != null) && (! TextUtils.isEmpty(channelJson.optString("id")))) {
            IMAChannel channel = queryByChannelId(channelJson.optString("id"));
            if (channel != null) {
                try {
                    channel = toIMAChannel(channel, channelJson);
                    channel.setModifyTime(System.currentTimeMillis());
                    updateChannel(channel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
