/*
 * Drives the SyLog, UMengTjPlugin and push-receiver code through a Phone that starts the app, its
 * backend and its log server before each test and stops them after. Log calls are checked by what
 * the log server received, analytics calls by verifying static MobclickAgent calls, and push
 * broadcasts by the page events or log lines they produce. Each test gets a fresh Phone, so no
 * groups, toggles or events carry over between tests.
 */
package com.ixsaren.cordova.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;

import com.ixsaren.cordova.plugins.log.MoreLogEntity;
import com.ixsaren.cordova.plugins.log.SyLog;
import com.ixsaren.cordova.plugins.log.StackTraceHelper;
import com.ixsaren.cordova.plugins.log.SyNetWorkUtils;
import com.ixsaren.cordova.umengtj.UMengTjPlugin;
import com.umeng.analytics.MobclickAgent;

import host.Phone;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Log upload against the log server stand-in, analytics through the UMeng SDK, the push receiver. */
@RunWith(RobolectricTestRunner.class)
public class LogAnalyticsPushTest {
    private Phone phone;

    @Before
    public void start() throws Exception {
        phone = new Phone();
    }

    @After
    public void stopServers() throws Exception {
        // Drains the IM worker threads before stopping the servers, so no work is left waiting on
        // them.
        phone.close();
    }

    /**
     * Re-serialising the plugin's string through JSONObject lets the tests compare it against
     * JSONObject text.
     */
    private String answer(String action, String json) throws Exception {
        return new JSONObject(phone.ask("SyLog", action, json).results.get(0).getStrMessage()).toString();
    }

    @Test
    public void logsReachTheLogServerWithBaseAndGivenPairs() throws Exception {
        assertEquals("{\"result\":1,\"message\":\"日志上传成功\"}", answer("writeSingLog", "{\"topic\":\"u1\",\"logKey\":\"page\",\"logValue\":\"home\"}"));
        JSONObject group = phone.logServer.groups.get(0);
        assertEquals("u1", group.getString("topic"));
        String ip = SyNetWorkUtils.getPhoneIp();
        // The source is the phone's IP, or the plugin's fallback text when no IP is found.
        assertEquals(ip == null ? "未知" : ip, group.getString("source"));
        JSONObject log = group.getJSONArray("logs").getJSONObject(0);
        assertEquals("home", log.getString("page"));
        assertEquals("com.ixsaren.yxj", log.getString("packageName"));

        // A second upload makes a second group; the test pins that record at five keys, one of
        // them the "a" pair.
        answer("writeMoreLog", "{\"topic\":\"u1\",\"logs\":[{\"logKey\":\"a\",\"logValue\":\"1\"},{\"logKey\":\"\",\"logValue\":\"2\"}]}");
        log = phone.logServer.groups.get(1).getJSONArray("logs").getJSONObject(0);
        assertEquals("1", log.getString("a"));
        assertEquals(5, log.length());
    }

    @Test
    public void toggledOffLogsAreNotSentAndADownServerFails() throws Exception {
        // Toggle 1 switches logging off globally: the status call reports it, writeSingLog answers
        // result 0, and nothing reaches the server.
        answer("setLogToggle", "{\"toggle\":1}");
        assertEquals("{\"result\":1,\"status\":1,\"statusText\":\"全局关闭状态\"}", answer("getLogToggleStatus", "{}"));
        assertEquals("{\"result\":0,\"message\":\"日志未上传\"}", answer("writeSingLog", "{\"topic\":\"u1\"}"));
        assertEquals(0, phone.logServer.groups.size());

        answer("setLogToggle", "{\"toggle\":0}");
        // Logging is back on but the server is stopped, so the upload is tried and fails, which
        // gives a different message from the not-uploaded one.
        phone.logServer(false);
        Phone.Call failed = phone.ask("SyLog", "writeSingLog", "{\"topic\":\"u1\"}");
        assertEquals("{\"result\":0,\"message\":\"日志上传失败\"}", failed.results.get(0).getStrMessage());
    }

    @Test
    public void analyticsCallsReachTheSdkWithParsedValues() throws Exception {
        // Inside this block MobclickAgent's static methods only record their calls, so each verify
        // below checks the exact arguments the plugin passed.
        try (MockedStatic<MobclickAgent> sdk = Mockito.mockStatic(MobclickAgent.class)) {
            assertTrue(phone.ask("UMengTjPlugin", "accountTj", "[\"u1\",\"wechat\"]").ok());
            phone.ask("UMengTjPlugin", "accountTjLogout", "[]");
            phone.ask("UMengTjPlugin", "enterPage", "[\"home\"]");
            phone.ask("UMengTjPlugin", "exitPage", "[\"home\"]");
            phone.ask("UMengTjPlugin", "countTj", "[\"share\",{\"to\":\"qq\"}]");
            phone.ask("UMengTjPlugin", "calculateTj", "[\"pay\",{\"item\":\"water\"},30]");
            // A null map argument still counts as a valid call and reaches the SDK as an empty
            // map.
            assertTrue(phone.ask("UMengTjPlugin", "calculateTj", "[\"tip\",null,5]").ok());
            phone.ask("UMengTjPlugin", "structureTj", "[[\"order\",\"water\"],2,\"svc\"]");
            // The activity lifecycle reaches the SDK too: pause, resume and destroy map to
            // onPause, onResume and onKillProcess.
            phone.controller.pause().resume().destroy();

            // accountTj takes [id, provider] but passes them to onProfileSignIn as provider, then
            // id.
            sdk.verify(() -> MobclickAgent.onProfileSignIn("wechat", "u1"));
            sdk.verify(MobclickAgent::onProfileSignOff);
            sdk.verify(() -> MobclickAgent.onPageStart("home"));
            sdk.verify(() -> MobclickAgent.onPageEnd("home"));
            sdk.verify(() -> MobclickAgent.onEvent(any(), eq("share"), eq(Map.of("to", "qq"))));
            sdk.verify(() -> MobclickAgent.onEventValue(any(), eq("pay"), eq(Map.of("item", "water")), eq(30)));
            sdk.verify(() -> MobclickAgent.onEventValue(any(), eq("tip"), eq(Map.of()), eq(5)));
            sdk.verify(() -> MobclickAgent.onEvent(any(), eq(List.of("order", "water")), eq(2), eq("svc")));
            sdk.verify(() -> MobclickAgent.onPause(any()));
            sdk.verify(() -> MobclickAgent.onResume(any()));
            sdk.verify(() -> MobclickAgent.onKillProcess(any()));
        }
    }

    @Test
    public void pushBroadcastsReachThePageOrTheLog() throws Exception {
        phone.push("com.alibaba.push2.action.NOTIFICATION_OPENED", null, "通知", "停水", "{\"notificationType\":\"NOTICE\",\"id\":\"7\"}");
        // An opened notification reaches the page as openNotification: summary becomes content,
        // notificationType is lifted out of extraMap and the remaining keys go under ext.
        JSONObject opened = phone.waitForEvent("openNotification", 1, 5000).getJSONObject("notification");
        assertEquals("{\"title\":\"通知\",\"content\":\"停水\",\"notificationType\":\"NOTICE\",\"ext\":{\"id\":\"7\"}}", opened.toString());

        phone.push("com.alibaba.sdk.android.push.RECEIVE", "notification", "通知", "停水", "{\"id\":\"7\"}");
        phone.push("com.alibaba.sdk.android.push.RECEIVE", "message", "同步", "x", null);
        phone.push("com.alibaba.push2.action.NOTIFICATION_REMOVED", null, "通知", "停水", null);
        // The other three broadcasts reach no page event, only the receiver's log, so the test
        // lets the receiver run and then reads its log tag.
        phone.settle(200);
        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IMAPushMessageReceiver")) {
            logged.append(item.msg).append('\n');
        }
        assertTrue(logged.toString(), logged.toString().contains("收到一条推送通知 ： 通知"));
        assertTrue(logged.toString().contains("收到一条推送消息 ： 同步"));
        assertTrue(logged.toString().contains("onNotificationRemoved"));
    }

    @Test
    public void stackTraceListsTheCallersFrames() {
        String trace = StackTraceHelper.fetchCurrentStackTraceMsg();
        // The first frame listed is StackTraceHelper's own; the separators are the literal text
        // backslash-t and backslash-n, not tab and newline.
        assertTrue(trace.startsWith("fileName:StackTraceHelper.java\\tclassName:com.ixsaren.cordova.plugins.log.StackTraceHelper"));
        assertTrue(trace.contains("methodName:stackTraceListsTheCallersFrames\\n"));
    }

    @Test
    public void parsingRules() throws Exception {
        // Text parsing rules: "NULL" becomes null while an empty string stays empty, "null" as a
        // map gives an empty map, and a wrong JSON kind gives null.
        assertNull(UMengTjPlugin.getStringForJson("NULL"));
        assertEquals("", UMengTjPlugin.getStringForJson(""));
        assertNull(UMengTjPlugin.getIntegerForJson("null"));
        assertEquals(Integer.valueOf(7), UMengTjPlugin.getIntegerForJson("7"));
        assertEquals(Map.of(), UMengTjPlugin.getMapForJson("null"));
        assertNull(UMengTjPlugin.getMapForJson("[1]"));
        assertNull(UMengTjPlugin.getlistForJson("{}"));
        // A list with a non-string element is rejected as a whole, not filtered.
        assertNull(UMengTjPlugin.getlistForJson("[\"a\",2,\"c\"]"));

        // The second entry has no logValue and the third is not an object; the fourth is well
        // formed but not kept either, so reading keeps nothing after the first bad entry.
        MoreLogEntity logs = new SyLog().parseParmas(new JSONArray("[{\"logKey\":\"k\",\"logValue\":\"v\"},{\"logKey\":\"k2\"},\"bad\",{\"logKey\":\"k3\",\"logValue\":\"v3\"}]"));
        assertEquals(1, logs.getLogEntitys().size());
        assertEquals("v", logs.getLogEntitys().get(0).getLogValue());
    }
}
