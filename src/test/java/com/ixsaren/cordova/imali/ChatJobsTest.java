/*
 * Drives the chat actions of IMAliPlugin by name through a Phone, passing JSON argument strings,
 * then checks the JSON answers, the events pushed to the page, notifications and badges, and what
 * IMServer recorded for each account. Every test starts from a new Phone and a freshly logged-in
 * account, so event counts such as "the second loginStatusChangeEvent" are counted from that
 * login. The peer account stays "dave" in every test, so server-side records for it accumulate and
 * are read from the end or compared to an earlier count. The last tests call
 * IMAliPluginHelper.toMsgJson and IMJsonUtil.simpleMergeBean directly.
 */
package com.ixsaren.cordova.imali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.os.Environment;

import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.server.IMServer;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.ixsaren.cordova.imali.helper.IMAliPluginHelper;
import com.ixsaren.cordova.imclient.util.IMJsonUtil;

import host.Phone;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The IM chat jobs, through IMAliPlugin as the page calls it, against the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * Static, so it keeps counting across the new instance JUnit makes for each test; each login
     * therefore uses its own account name.
     */
    private static int users;
    private Phone phone;
    private String me;
    private String peer;

    @Before
    public void logIn() throws Exception {
        phone = new Phone();
        // Pre-increment, so the first test logs in as "me1", the next as "me2", and so on.
        me = "me" + ++users;
        peer = "dave";
        Phone.Call login = phone.ask("IMAliPlugin", "_imlogin", "{\"account\":\"" + me + "\",\"password\":\"pw\"}");
        assertEquals("{\"result\":true,\"data\":{\"account\":\"" + me + "\"}}", login.message());
        // waitForEvent returns the count-th event of that name, or null on timeout; waiting for
        // the second one (LOGINED, then SYNC_COMPLETED) means every test starts after sync.
        assertNotNull(phone.waitForEvent("loginStatusChangeEvent", 2, 5000));
    }

    @After
    public void stopServers() throws Exception {
        phone.close();
    }

    /**
     * Answers wrap their payload as {"result":..., "data":...}, as the login answer shows; this
     * unwraps "data".
     */
    private JSONObject data(Phone.Call call) throws Exception {
        return new JSONObject(call.message()).getJSONObject("data");
    }

    /**
     * Joins the loginStatus of every recorded login event in arrival order, e.g. "LOGINED
     * SYNC_COMPLETED" right after logIn.
     */
    private String loginStatuses() throws Exception {
        StringBuilder statuses = new StringBuilder();
        for (JSONObject event : phone.events("loginStatusChangeEvent")) {
            statuses.append(event.getString("loginStatus")).append(' ');
        }
        return statuses.toString().trim();
    }

    @Test
    public void initAnswersSuccess() throws Exception {
        assertEquals("{\"result\":true}", phone.ask("IMAliPlugin", "_iminit", "{}").message());
    }

    @Test
    public void loginBindsPushAndReportsLoginedThenSynced() throws Exception {
        assertEquals("LOGINED SYNC_COMPLETED", loginStatuses());
        assertEquals(me, AlibabaSDK.getService(CloudPushService.class).getAccount());

        // An empty password is refused without changing the logged-in account.
        Phone.Call refused = phone.ask("IMAliPlugin", "_imlogin", "{\"account\":\"x\",\"password\":\"\"}");
        assertFalse(refused.ok());
    }

    @Test
    public void logoutKickoutAndReconnectReachThePage() throws Exception {
        // A dropped connection makes the client reconnect, adding LOGINING, LOGINED and
        // SYNC_COMPLETED as login events three to five.
        IMServer.get().dropConnection(me);
        phone.waitForEvent("recentContactChange", 1, 5000);
        assertEquals("LOGINED SYNC_COMPLETED LOGINING LOGINED SYNC_COMPLETED", loginStatuses());

        IMServer.get().kickOut(me);
        // The kick-out is therefore the sixth login event.
        assertEquals("KICKOUT", phone.waitForEvent("loginStatusChangeEvent", 6, 5000).getString("loginStatus"));

        // Logging in again adds LOGINED and SYNC_COMPLETED as events seven and eight; logout adds
        // UNLOGIN as the ninth, which the wait below targets.
        phone.ask("IMAliPlugin", "_imlogin", "{\"account\":\"" + me + "\",\"password\":\"pw\"}");
        assertTrue(phone.ask("IMAliPlugin", "_imlogout", "{}").ok());
        phone.waitForEvent("loginStatusChangeEvent", 9, 5000);
        assertTrue(loginStatuses().endsWith("LOGINED SYNC_COMPLETED UNLOGIN"));
    }

    @Test
    public void sendTextImageAndAudio() throws Exception {
        // The answer comes back at once with status SENDING; the final SUCCESS arrives later as a
        // msgStatusChangeEvent.
        Phone.Call text = phone.ask("IMAliPlugin", "_imsendmsg",
                "{\"msg\":{\"sessionId\":\"" + peer + "\",\"sessionType\":\"P2P\",\"msgType\":\"TEXT\",\"content\":\"hi\"}}");
        JSONObject sent = data(text);
        assertEquals("OUT", sent.getString("msgDirection"));
        assertEquals(me, sent.getString("from"));
        assertEquals("SENDING", sent.getString("msgStatus"));
        assertEquals("SUCCESS", phone.waitForEvent("msgStatusChangeEvent", 1, 5000).getString("msgStatus"));

        // A three-byte file stands in for the photo; the image send is expected to copy it to the
        // download folder under the message id.
        File image = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        Phone.Call imageCall = phone.ask("IMAliPlugin", "_imsendmsg", "{\"msg\":{\"sessionId\":\"" + peer + "\",\"sessionType\":\"P2P\",\"msgType\":\"IMAGE\","
                + "\"msgAttachment\":{\"path\":\"" + image + "\",\"width\":640,\"height\":480}}}");
        assertEquals("IMAGE", data(imageCall).getString("msgType"));
        String imageId = data(imageCall).getString("msgId");

        // Audio reuses the same file as its path; only the duration passed through to
        // msgAttachment is checked.
        Phone.Call audio = phone.ask("IMAliPlugin", "_imsendmsg", "{\"msg\":{\"sessionId\":\"" + peer + "\",\"sessionType\":\"P2P\",\"msgType\":\"AUDIO\","
                + "\"msgAttachment\":{\"path\":\"" + image + "\",\"duration\":3}}}");
        assertEquals(3, data(audio).getJSONObject("msgAttachment").getInt("duration"));
        // One status change per send; waiting for the third means the text, image and audio sends
        // have all finished.
        phone.waitForEvent("msgStatusChangeEvent", 3, 5000);

        assertTrue(new File(IMAliPluginHelper.getDownloadPath() + imageId + ".jpg").isFile());
        // Messages for "dave" pile up across tests, so the three just sent are read from the end
        // of the list; subType 2 is audio, as in messageJsonFollowsDirectionTypeAndStatus.
        List<Message> received = IMServer.get().receivedBy(peer);
        assertEquals("hi", received.get(received.size() - 3).getContent());
        assertEquals(640, received.get(received.size() - 2).getWidth());
        assertEquals(2, received.get(received.size() - 1).getSubType());

        // A CHANNEL session and a FILE message are both refused with errorCode 10016 inside data.
        Phone.Call channel = phone.ask("IMAliPlugin", "_imsendmsg", "{\"msg\":{\"sessionId\":\"nochannel\",\"sessionType\":\"CHANNEL\",\"msgType\":\"TEXT\",\"content\":\"x\"}}");
        assertEquals(10016, data(channel).getInt("errorCode"));
        Phone.Call file = phone.ask("IMAliPlugin", "_imsendmsg", "{\"msg\":{\"sessionId\":\"" + peer + "\",\"sessionType\":\"P2P\",\"msgType\":\"FILE\","
                + "\"msgAttachment\":{\"path\":\"" + image + "\"}}}");
        assertEquals(10016, data(file).getInt("errorCode"));
    }

    @Test
    public void saveLocalMessageStaysInTheConversation() throws Exception {
        // Counted first so the last check proves saving locally sent nothing to the server.
        int before = IMServer.get().receivedBy("frank").size();
        phone.ask("IMAliPlugin", "_imsavelocalmsg", "{\"msg\":{\"sessionId\":\"frank\",\"sessionType\":\"P2P\",\"msgType\":\"TEXT\",\"content\":\"draft\"}}");
        phone.settle(300);
        // History is keyed by the conversation id "p2pchat_" plus the account, while the save used
        // the bare account.
        Phone.Call history = phone.ask("IMAliPlugin", "_imloadhistorymsg", "{\"sessionId\":\"p2pchat_frank\",\"limit\":5}");
        assertEquals("draft", data(history).getJSONArray("messages").getJSONObject(0).getString("content"));
        assertEquals(before, IMServer.get().receivedBy("frank").size());
    }

    @Test
    public void receivedMessageNotifiesBadgesAndReachesThePage() throws Exception {
        // phone.message(from, to, message) delivers a message from the peer to the logged-in
        // account.
        phone.message(peer, me, YWMessageChannel.createTextMessage("first"));
        JSONObject event = phone.waitForEvent("receiveNewMsgEvent", 1, 5000).getJSONArray("messages").getJSONObject(0);
        assertEquals("IN", event.getString("msgDirection"));
        assertEquals("first", event.getString("content"));
        phone.message(peer, me, YWMessageChannel.createTextMessage("second"));
        phone.waitForEvent("receiveNewMsgEvent", 2, 5000);
        // badges records each badge number set; two unread messages give [1, 2].
        phone.waitFor(() -> phone.badges.size() == 2, 5000);

        List<Notification> notifications = phone.notifications();
        Notification notification = notifications.get(notifications.size() - 1);
        assertEquals("邻居老张", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // With more than one unread message, the text has a count prefix followed by the sender's
        // display name and the latest content.
        assertEquals("[2条]邻居老张:second", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(List.of(1, 2), phone.badges);

        // A message from another sender raises a second notification; tapping the earlier one must
        // still open the peer's session.
        phone.message("erin", me, YWMessageChannel.createTextMessage("third"));
        assertTrue(phone.waitFor(() -> phone.notifications().size() == 2, 5000));
        phone.tap(notification);
        JSONObject opened = phone.waitForEvent("openNotification", 1, 5000).getJSONObject("notification");
        assertEquals("p2pchat_" + peer, opened.getJSONObject("ext").getString("sessionId"));
    }

    @Test
    public void messageSentWhileLoggedOutReachesThePageOnceAfterLogin() throws Exception {
        // While logged out, incoming messages must not reach the page.
        phone.ask("IMAliPlugin", "_imlogout", "{}");
        phone.message(peer, me, YWMessageChannel.createTextMessage("while away"));
        phone.settle(300);
        assertTrue(phone.events("receiveNewMsgEvent").isEmpty());

        // Two logins in a row check that the held message is delivered once, not once per login,
        // and counted once as unread.
        for (int login = 0; login < 2; login++) {
            phone.ask("IMAliPlugin", "_imlogin", "{\"account\":\"" + me + "\",\"password\":\"pw\"}");
            phone.settle(300);
        }
        assertEquals(1, phone.events("receiveNewMsgEvent").size());
        assertEquals("while away", phone.events("receiveNewMsgEvent").get(0).getJSONArray("messages").getJSONObject(0).getString("content"));
        assertEquals(1, data(phone.ask("IMAliPlugin", "_imgettotalunreadcount", "{}")).getInt("count"));
    }

    @Test
    public void receivedImageIsDownloadedBeforeTheEvent() throws Exception {
        // The event must carry a local path whose file already holds the three sent bytes.
        File image = File.createTempFile("sent", ".jpg");
        Files.write(image.toPath(), new byte[]{9, 8, 7});
        phone.message(peer, me, YWMessageChannel.createImageMessage(image.getPath(), image.getPath(), 10, 20, 3, "jpg", null));
        JSONObject attachment = phone.waitForEvent("receiveNewMsgEvent", 1, 5000).getJSONArray("messages").getJSONObject(0).getJSONObject("msgAttachment");
        assertEquals(3, Files.readAllBytes(new File(attachment.getString("path")).toPath()).length);
    }

    @Test
    public void recentContactsUnreadCountsAndDeletion() throws Exception {
        phone.message(peer, me, YWMessageChannel.createTextMessage("hello"));
        phone.waitForEvent("recentContactChange", 1, 5000);
        JSONObject contact = data(phone.ask("IMAliPlugin", "_imloadrecentcontacts", "{}")).getJSONArray("recentContacts").getJSONObject(0);
        assertEquals("p2pchat_" + peer, contact.getString("sessionId"));
        assertEquals("P2P", contact.getString("sessionType"));
        assertEquals(1, contact.getInt("unreadCount"));
        assertEquals("hello", contact.getString("content"));
        assertEquals("邻居老张", contact.getJSONObject("person").getString("name"));
        assertEquals(1, data(phone.ask("IMAliPlugin", "_imgettotalunreadcount", "{}")).getInt("count"));

        // Clearing unread without a sessionId answers errorCode 10012 and clears nothing.
        assertEquals(10012, data(phone.ask("IMAliPlugin", "_imclearunreadchatroom", "{}")).getInt("errorCode"));
        phone.ask("IMAliPlugin", "_imclearunreadchatroom", "{\"sessionId\":\"p2pchat_" + peer + "\"}");
        assertEquals(0, data(phone.ask("IMAliPlugin", "_imgettotalunreadcount", "{}")).getInt("count"));

        // A sessionType that does not match the session makes deletion fail; deleting by sessionId
        // alone empties the list.
        assertFalse(phone.ask("IMAliPlugin", "_imdeleterecentcontact", "{\"sessionId\":\"p2pchat_" + peer + "\",\"sessionType\":\"GROUP\"}").ok());
        phone.ask("IMAliPlugin", "_imdeleterecentcontact", "{\"sessionId\":\"p2pchat_" + peer + "\"}");
        assertEquals(0, data(phone.ask("IMAliPlugin", "_imloadrecentcontacts", "{}")).getJSONArray("recentContacts").length());
    }

    @Test
    public void historyPagesBackByMessageId() throws Exception {
        // m1 to m5 arrive in order; history returns newest first.
        for (int i = 1; i <= 5; i++) {
            phone.message(peer, me, YWMessageChannel.createTextMessage("m" + i));
        }
        phone.waitForEvent("receiveNewMsgEvent", 5, 5000);
        // Left unclosed so it can end with "}" or go on with a msgId for the next page.
        String session = "{\"sessionId\":\"p2pchat_" + peer + "\",\"sessionType\":\"P2P\",\"limit\":2";
        JSONArray newest = data(phone.ask("IMAliPlugin", "_imloadhistorymsg", session + "}")).getJSONArray("messages");
        assertEquals("m5", newest.getJSONObject(0).getString("content"));
        assertEquals("m4", newest.getJSONObject(1).getString("content"));
        String oldestId = newest.getJSONObject(1).getString("msgId");
        // Paging from m4's id returns the two messages older than it, without m4 itself.
        JSONArray older = data(phone.ask("IMAliPlugin", "_imloadhistorymsg", session + ",\"msgId\":\"" + oldestId + "\"}")).getJSONArray("messages");
        assertEquals(2, older.length());
        assertEquals("m3", older.getJSONObject(0).getString("content"));
        assertEquals("m2", older.getJSONObject(1).getString("content"));
    }

    /**
     * Fixed id 77 and conversation "p2pchat_dave"; the author decides the direction against the
     * logged-in account, and subType decides the message type.
     */
    private static Message message(String author, int subType, YWMessageType.SendState state, String content) {
        Message message = new Message();
        message.setMsgId(77);
        message.setConversationId("p2pchat_dave");
        message.setAuthorId(author);
        message.setSubType(subType);
        message.setHasSend(state);
        message.setContent(content);
        return message;
    }

    @Test
    public void messageJsonFollowsDirectionTypeAndStatus() throws Exception {
        // Author is the logged-in account, so the message is OUT, and "to" is taken from the
        // conversation id; subType 1 maps to IMAGE and sended maps to SUCCESS.
        JSONObject out = IMAliPluginHelper.toMsgJson(message(me, 1, YWMessageType.SendState.sended, "/a.jpg"), null);
        assertEquals("OUT IMAGE SUCCESS " + me + " " + peer, out.getString("msgDirection") + " " + out.getString("msgType") + " "
                + out.getString("msgStatus") + " " + out.getString("from") + " " + out.getString("to"));
        // The image path comes from the download folder plus msgId and ".jpg", not from the
        // content "/a.jpg".
        assertEquals(IMAliPluginHelper.getDownloadPath() + "77.jpg", out.getJSONObject("msgAttachment").getString("path"));

        JSONObject in = IMAliPluginHelper.toMsgJson(message(peer, 2, YWMessageType.SendState.readed, "/a.amr"), null);
        assertEquals("IN AUDIO READ " + peer + " " + me, in.getString("msgDirection") + " " + in.getString("msgType") + " "
                + in.getString("msgStatus") + " " + in.getString("from") + " " + in.getString("to"));

        // subType 66 maps to CUSTOM, and the "type" inside the content's "content" object becomes
        // the attachment's type.
        JSONObject custom = IMAliPluginHelper.toMsgJson(message(peer, 66, YWMessageType.SendState.failed, "{\"content\":{\"type\":\"5\"}}"), null);
        assertEquals("CUSTOM FAIL 5", custom.getString("msgType") + " " + custom.getString("msgStatus") + " "
                + custom.getJSONObject("msgAttachment").getString("type"));

        // An unknown subType falls back to TEXT, init maps to UNREAD, and the JSON then carries no
        // "content" key.
        JSONObject unknown = IMAliPluginHelper.toMsgJson(message(peer, 9, YWMessageType.SendState.init, "x"), null);
        assertEquals("TEXT UNREAD false", unknown.getString("msgType") + " " + unknown.getString("msgStatus") + " " + unknown.has("content"));
    }

    /**
     * Long and Date fields test how JSON numbers are fitted to non-int targets.
     */
    static class Stamp {
        Long id;
        Date time;
    }

    @Test
    public void mergeFitsJsonNumbersToNumberAndDateFields() throws Exception {
        // The int 7 must become a Long, and 1500 must become a Date of 1500 milliseconds.
        Stamp stamp = IMJsonUtil.simpleMergeBean(new JSONObject("{\"id\":7,\"time\":1500}"), new Stamp());
        assertEquals(Long.valueOf(7), stamp.id);
        assertEquals(new Date(1500), stamp.time);
    }

    @Test
    public void attachmentAndChannelListCallsAnswerSuccess() throws Exception {
        // The same {"msgId":"1"} argument is sent to all four actions; each only has to answer ok.
        for (String action : new String[]{"_imdownloadattachment", "_imcanceldownloadattachment", "_imloadallmychannel", "_iminitrecentcontact"}) {
            assertTrue(action, phone.ask("IMAliPlugin", action, "{\"msgId\":\"1\"}").ok());
        }
    }
}
