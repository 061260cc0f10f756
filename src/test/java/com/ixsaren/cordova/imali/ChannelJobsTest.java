/*
 * Robolectric tests of channel conversations, driven through the plugin's actions with the Phone
 * harness. The harness logs in, injects incoming messages, and reads back events, notifications
 * and database rows. Each login uses a new user name from a static counter, so no test reuses a
 * user another login already used in the run. The helpers wrap the recent-contacts and history
 * actions and unwrap their JSON answers into arrays.
 */
package com.ixsaren.cordova.imali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.server.IMServer;
import com.ixsaren.cordova.imali.domain.account.IMAAccount;
import com.ixsaren.cordova.imali.domain.account.IMAAccountDao;
import com.ixsaren.cordova.imali.domain.channel.IMAChannelDao;
import com.ixsaren.cordova.imali.helper.IMAliPluginHelper;

import host.Phone;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Channel conversations (bob and carol are in the channel "wuye", dave in none), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
    /**
     * Static, so names keep rising across test instances: the first login is ch1, the next ch2,
     * and so on.
     */
    private static int users;
    private Phone phone;
    private String me;

    @Before
    public void logIn() throws Exception {
        phone = new Phone();
        me = login();
    }

    @After
    public void stopServers() throws Exception {
        phone.close();
    }

    private String login() throws Exception {
        phone.drain();
        String user = "ch" + ++users;
        // The count taken before the request is the baseline; the wait below needs two more login
        // status events beyond it, within 5000 ms.
        int events = phone.events("loginStatusChangeEvent").size();
        phone.ask("IMAliPlugin", "_imlogin", "{\"account\":\"" + user + "\",\"password\":\"pw\"}");
        phone.waitForEvent("loginStatusChangeEvent", events + 2, 5000);
        return user;
    }

    private void receive(String from, String text) throws Exception {
        // Waiting for one event beyond the baseline waits for exactly this message; a timeout
        // gives null and fails the assert.
        int events = phone.events("receiveNewMsgEvent").size();
        phone.message(from, me, YWMessageChannel.createTextMessage(text));
        assertNotNull(phone.waitForEvent("receiveNewMsgEvent", events + 1, 5000));
    }

    private void command(String json) throws Exception {
        // A command arrives as a custom message of type 2 from a channel member, with the command
        // JSON as its content; the phone is drained before the caller checks the result.
        phone.message("bob", me, Phone.custom("{\"type\":\"2\",\"content\":" + json + "}", true));
        phone.drain();
    }

    private JSONArray contacts() throws Exception {
        return new JSONObject(phone.ask("IMAliPlugin", "_imloadrecentcontacts", "{}").message()).getJSONObject("data").getJSONArray("recentContacts");
    }

    private JSONObject contact(String sessionId) throws Exception {
        JSONArray contacts = contacts();
        for (int i = 0; i < contacts.length(); i++) {
            // Returns the first contact whose sessionId matches, or null; the tests use null to
            // check that a contact is gone.
            if (contacts.getJSONObject(i).getString("sessionId").equals(sessionId)) {
                return contacts.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONArray history(String json) throws Exception {
        return new JSONObject(phone.ask("IMAliPlugin", "_imloadhistorymsg", json).message()).getJSONObject("data").getJSONArray("messages");
    }

    @Test
    public void channelIsListedOnceBesideThePlainConversation() throws Exception {
        receive("bob", "停水通知");
        receive("carol", "请储水");
        receive("dave", "你好");

        JSONArray contacts = contacts();
        // Two contacts are expected: the two channel members' conversations merge into one wuye
        // entry, while dave's stays a P2P session.
        assertEquals(2, contacts.length());
        JSONObject channel = contact("wuye");
        assertEquals("CHANNEL", channel.getString("sessionType"));
        // unreadCount 2 adds up both members' messages, and content is the latest one, sent by
        // carol.
        assertEquals(2, channel.getInt("unreadCount"));
        assertEquals("请储水", channel.getString("content"));
        assertEquals("物业服务", channel.getJSONObject("channel").getString("name"));
        assertEquals("400-800-0000", channel.getJSONObject("channel").getJSONObject("ext").getString("phone"));
        assertEquals("P2P", contact("p2pchat_dave").getString("sessionType"));
        assertEquals("wuye", IMAAccountDao.queryByAccId("carol").getChannelId());
        assertEquals("物业服务", IMAChannelDao.queryByChannelId("wuye").getCname());

        List<Notification> notifications = phone.notifications();
        String texts = "";
        for (Notification notification : notifications) {
            texts += notification.extras.getCharSequence(Notification.EXTRA_TEXT) + ";";
        }
        // The expected notification text is the count in brackets, then the channel name, then the
        // last message.
        assertTrue(texts, texts.contains("[2条]物业服务:请储水;"));
    }

    @Test
    public void channelHistoryReadsStoredMessagesAndPagesBack() throws Exception {
        receive("bob", "one");
        receive("carol", "two");
        receive("bob", "three");
        phone.drain();
        // The plugin's open-connection counter must be back at 0 once the messages have been
        // handled.
        assertEquals(0, IMAliPlugin.dbConnectionCount);
        String all = "{\"sessionId\":\"wuye\",\"sessionType\":\"CHANNEL\",\"limit\":9}";
        // first is started without waiting and only awaited afterwards, so the two identical loads
        // can overlap; each answer must still list every msgId once.
        Phone.Call first = phone.call("IMAliPlugin", "_imloadhistorymsg", all);
        Phone.Call second = phone.ask("IMAliPlugin", "_imloadhistorymsg", all);
        assertTrue(phone.waitFor(first::answered, 5000));
        for (Phone.Call load : List.of(first, second)) {
            JSONArray loaded = new JSONObject(load.message()).getJSONObject("data").getJSONArray("messages");
            Set<String> ids = new HashSet<>();
            for (int i = 0; i < loaded.length(); i++) {
                assertTrue(loaded.toString(), ids.add(loaded.getJSONObject(i).getString("msgId")));
            }
        }
        JSONArray newest = history("{\"sessionId\":\"wuye\",\"sessionType\":\"CHANNEL\",\"limit\":2}");
        // Newest first: with limit 2 the page holds three, then two.
        assertEquals("three two", newest.getJSONObject(0).getString("content") + " " + newest.getJSONObject(1).getString("content"));
        String msgId = newest.getJSONObject(1).getString("msgId");
        // Passing the msgId of the oldest message on the page loads older messages; only one
        // remains.
        JSONArray older = history("{\"sessionId\":\"wuye\",\"sessionType\":\"CHANNEL\",\"limit\":2,\"msgId\":\"" + msgId + "\"}");
        assertEquals(1, older.length());
        assertEquals("one", older.getJSONObject(0).getString("content"));
    }

    @Test
    public void clearAndDeleteActOnEveryConversationOfTheChannel() throws Exception {
        receive("bob", "a");
        receive("carol", "b");
        phone.ask("IMAliPlugin", "_imclearunreadchatroom", "{\"sessionId\":\"wuye\",\"sessionType\":\"CHANNEL\"}");
        // settle gives the clear 300 ms to finish before the contacts are read.
        phone.settle(300);
        assertEquals(0, contact("wuye").getInt("unreadCount"));

        phone.ask("IMAliPlugin", "_imdeleterecentcontact", "{\"sessionId\":\"wuye\",\"sessionType\":\"CHANNEL\"}");
        phone.settle(300);
        // Deleting the channel entry removes both member conversations, so no contacts remain.
        assertEquals(0, contacts().length());
    }

    @Test
    public void commandsSubscribeUnsubscribeAndUpdateChannels() throws Exception {
        command("{\"command\":\"SUBCHANNEL\",\"params\":{\"channelId\":\"jiaoyu\"}}");
        assertEquals("社区教育", contact("jiaoyu").getJSONObject("channel").getString("name"));

        command("{\"command\":\"UNSUBCHANNEL\",\"params\":{\"channelId\":\"jiaoyu\"}}");
        assertNull(contact("jiaoyu"));
        // Waits 2100 ms between the unsubscribe and the next subscribe, then expects the channel
        // to be listed again.
        phone.settle(2100);
        command("{\"command\":\"SUBCHANNEL\",\"params\":{\"channelId\":\"jiaoyu\"}}");
        assertNotNull(contact("jiaoyu"));

        receive("bob", "x");
        command("{\"command\":\"UPDATECHANNEL\",\"params\":{\"channel\":{\"id\":\"wuye\",\"accId\":\"bob\",\"cname\":\"物业中心\",\"ext\":\"{}\"}}}");
        assertEquals("物业中心", IMAChannelDao.queryByChannelId("wuye").getCname());

        long newer = IMServer.get().now();
        IMAliPluginHelper.handlerCommandMsg(newer, new JSONObject("{\"command\":\"UPDATECHANNEL\",\"params\":{\"channel\":{\"id\":\"wuye\",\"accId\":\"bob\",\"cname\":\"新\",\"ext\":\"{}\"}}}"));
        IMAliPluginHelper.handlerCommandMsg(newer, new JSONObject("{\"command\":\"UPDATECHANNEL\",\"params\":{\"channel\":{\"id\":\"wuye\",\"accId\":\"bob\",\"cname\":\"旧\",\"ext\":\"{}\"}}}"));
        // Both updates carry the same timestamp. The second one must not replace the first, so the
        // name stays 新.
        assertEquals("新", IMAChannelDao.queryByChannelId("wuye").getCname());
    }

    @Test
    public void recallFromMyselfIsRemovedAndOtherCustomMessagesReachThePage() throws Exception {
        // A recall (custom type 3) that the user sends to themselves leaves no history in their
        // own P2P session.
        phone.message(me, me, Phone.custom("{\"type\":\"3\",\"content\":{\"msgId\":\"1\"}}", false));
        phone.settle(500);
        assertEquals(0, history("{\"sessionId\":\"p2pchat_" + me + "\",\"limit\":5}").length());

        phone.message("dave", me, Phone.custom("{\"type\":\"1\",\"summary\":\"报修\",\"content\":{\"type\":\"repair\"}}", false));
        // Other custom types reach the page as CUSTOM messages, with the content object as
        // msgAttachment.
        JSONObject custom = phone.waitForEvent("receiveNewMsgEvent", 1, 5000).getJSONArray("messages").getJSONObject(0);
        assertEquals("CUSTOM", custom.getString("msgType"));
        assertEquals("repair", custom.getJSONObject("msgAttachment").getString("type"));
    }

    @Test
    public void backendDownStillListsAndLogsTheLookupError() throws Exception {
        // With the backend off the channel lookup fails, so carol's message stays a plain P2P
        // entry and IMAChannelDao logs the failure.
        phone.backend(false);
        receive("carol", "hi");
        assertEquals("p2pchat_carol", contacts().getJSONObject(0).getString("sessionId"));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IMAChannelDao")) {
            // |= keeps the flag true once any log item matches.
            logged |= item.msg.equals("请求服务器数据失败");
        }
        assertTrue(logged);
    }

    @Test
    public void rowsAreFetchedAgainAfterADayAndTheCacheResetsForAnotherUser() throws Exception {
        receive("bob", "a");
        assertEquals("wuye", IMAChannelDao.getChannelIdByConvId("p2pchat_bob"));
        // The backend request count before the later logins; the checks below look only at
        // requests made after this point.
        int asked = phone.backend.requests.size();

        me = login();
        receive("carol", "b");
        // Logging in as another user clears the in-memory mapping from conversation to channel.
        assertNull(IMAChannelDao.getChannelIdByConvId("p2pchat_bob"));
        receive("bob", "c");
        // bob's stored row is still fresh, so no account lookup for bob goes to the backend.
        assertFalse(phone.backend.requests.subList(asked, phone.backend.requests.size()).contains("/imapp/account/bob/getInfo.do"));

        IMAAccount bob = IMAAccountDao.queryByAccId("bob");
        // Moving modifyTime back 25 hours (90000000 ms) makes isExpired report the row as expired.
        bob.setModifyTime(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        assertTrue(IMAAccountDao.isExpired(bob));
        android.database.sqlite.SQLiteDatabase db = IMAliPlugin.getWritableDatabase();
        // The setter changed only the loaded object; this update writes the old time into every
        // stored account row.
        db.execSQL("update T_IMACCOUNT set IMMODIFYTIME = ?", new Object[]{bob.getModifyTime()});
        IMAliPlugin.close(db);
        me = login();
        receive("bob", "d");
        // After the next login, bob's expired row causes a new getInfo request to the backend.
        assertTrue(phone.backend.requests.subList(asked, phone.backend.requests.size()).contains("/imapp/account/bob/getInfo.do"));
    }
}
