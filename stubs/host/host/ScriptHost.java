package host;

import android.app.Notification;
import android.support.v4.app.NotificationCompat;

import logserver.LogServer;

import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.server.IMServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (stubs/host): runs the app on Robolectric with the backend and log server stand-ins and
 * plays the script named by the system property "script", one step a line ('#' starts a comment):
 *
 *   call SERVICE ACTION JSON        a plugin call of the page (an object is taken as [object])
 *   text FROM TO WORDS...           another user sends a message
 *   image FROM TO PATH WIDTH HEIGHT
 *   audio FROM TO PATH SECONDS
 *   custom FROM TO TRANSPARENT JSON (TRANSPARENT is 0 or 1)
 *   kickout USER | reconnect USER   the account logs in elsewhere | the connection drops and returns
 *   tap                             the user taps the newest notification
 *   push KIND TITLE SUMMARY [JSON]  a push broadcast: NOTIFICATION or MESSAGE (sent as RECEIVE),
 *                                   NOTIFICATION_OPENED or NOTIFICATION_REMOVED
 *   mic FREQUENCY PEAK              the microphone hears this tone
 *   grant|deny PERMISSION           the user's answer to a permission
 *   backend up|down, logserver up|down
 *   received USER                   prints what USER has received (and a checksum of each attachment's copy)
 *   wait MS
 *
 * In any step, $RECORDED stands for the path of the last recording the page was told of.
 *
 * It prints the launch URL, then for each step the answers the page gets, every javascript: URL it gets,
 * each notification posted, each badge count, the push receiver's and channel lookup's log lines
 * and the log groups the log server took.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptHost {
    /** The app's log lines that the output shows. */
    private static final List<String> LOG_TAGS = List.of("IMAPushMessageReceiver", "IMAChannelDao");
    private static final Pattern RECORDING = Pattern.compile("\"audioRecordStatus\":\"SUCCESS\".*\"path\":\"([^\"]+)\"");
    private Phone phone;
    private final List<Phone.Call> pending = new ArrayList<>();
    private int badgesShown;
    private int groupsShown;
    private LogServer shownLogServer;
    private String recorded = "";
    private int logsShown;

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        phone = new Phone();
        try {
            report();
            for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                line = line.replace("$RECORDED", recorded);
                step(line.split("\\s+", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "");
                phone.waitFor(() -> pending.stream().allMatch(Phone.Call::answered), 15000);
                phone.settle(800);
                report();
            }
        } finally {
            phone.close();
        }
    }

    private void step(String command, String rest) throws Exception {
        String[] words = rest.split("\\s+");
        switch (command) {
            case "call": {
                String[] parts = rest.split("\\s+", 3);
                Phone.Call call = phone.call(parts[0], parts[1], parts.length > 2 ? parts[2] : "[]");
                if (call.accepted) {
                    pending.add(call);
                } else {
                    System.out.println("  not accepted: " + parts[1]);
                }
                break;
            }
            case "text":
                phone.message(words[0], words[1], YWMessageChannel.createTextMessage(rest.split("\\s+", 3)[2]));
                break;
            case "image": {
                File file = new File(words[2]);
                phone.message(words[0], words[1], YWMessageChannel.createImageMessage(file.getAbsolutePath(), file.getAbsolutePath(),
                        Integer.parseInt(words[3]), Integer.parseInt(words[4]), (int) file.length(), "jpg", null));
                break;
            }
            case "audio": {
                File file = new File(words[2]);
                phone.message(words[0], words[1], YWMessageChannel.createAudioMessage(file.getAbsolutePath(), Integer.parseInt(words[3]), (int) file.length(), "amr"));
                break;
            }
            case "custom":
                phone.message(words[0], words[1], Phone.custom(rest.split("\\s+", 4)[3], words[2].equals("1")));
                break;
            case "kickout":
                IMServer.get().kickOut(words[0]);
                break;
            case "reconnect":
                IMServer.get().dropConnection(words[0]);
                break;
            case "tap": {
                List<Notification> all = phone.notifications();
                phone.tap(all.get(all.size() - 1));
                break;
            }
            case "push": {
                String[] parts = rest.split("\\s+", 4);
                String extraMap = parts.length > 3 ? parts[3] : null;
                if (parts[0].equals("NOTIFICATION") || parts[0].equals("MESSAGE")) {
                    phone.push("com.alibaba.sdk.android.push.RECEIVE", parts[0].toLowerCase(), parts[1], parts[2], extraMap);
                } else {
                    phone.push("com.alibaba.push2.action." + parts[0], null, parts[1], parts[2], extraMap);
                }
                break;
            }
            case "mic":
                phone.microphone(Double.parseDouble(words[0]), Integer.parseInt(words[1]));
                break;
            case "grant":
                phone.grant(words[0]);
                break;
            case "deny":
                phone.deny(words[0]);
                break;
            case "backend":
                phone.backend(words[0].equals("up"));
                break;
            case "logserver":
                phone.logServer(words[0].equals("up"));
                break;
            case "wait":
                phone.settle(Long.parseLong(words[0]));
                break;
            case "received":
                for (Message m : IMServer.get().receivedBy(words[0])) {
                    String copy = "";
                    if (m.getContent() != null && m.getContent().startsWith(IMServer.FILES)) {
                        CRC32 crc = new CRC32();
                        crc.update(IMServer.get().download(m.getContent()));
                        copy = " (copy's crc32 " + Long.toHexString(crc.getValue()) + ")";
                    }
                    System.out.println("  " + words[0] + " has " + m.getMsgId() + " from " + m.getAuthorUserId() + ": " + m.getContent() + copy);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + command);
        }
    }

    private void report() {
        for (Phone.Call call : new ArrayList<>(pending)) {
            if (call.answered()) {
                for (PluginResult result : call.results) {
                    boolean ok = result.getStatus() == PluginResult.Status.OK.ordinal();
                    System.out.println("  answer " + (ok ? "success " : "error ") + result.getMessage());
                }
                pending.remove(call);
            }
        }
        for (String url : phone.newUrls()) {
            Matcher path = RECORDING.matcher(url);
            if (path.find()) {
                recorded = path.group(1).replace("\\/", "/");
            }
            System.out.println("  " + (url.startsWith("javascript:") ? "js " : "load ") + url);
        }
        for (Notification notification : phone.newNotifications()) {
            System.out.println("  notification " + notification.extras.getCharSequence(NotificationCompat.EXTRA_TITLE)
                    + " | " + notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT));
        }
        while (badgesShown < phone.badges.size()) {
            System.out.println("  badge " + phone.badges.get(badgesShown++));
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs.subList(logsShown, logs.size())) {
            if (LOG_TAGS.contains(item.tag)) {
                System.out.println("  log " + item.tag + ": " + item.msg);
            }
        }
        logsShown = logs.size();
        if (phone.logServer != shownLogServer) {
            shownLogServer = phone.logServer;
            groupsShown = 0;
        }
        while (phone.logServer != null && groupsShown < phone.logServer.groups.size()) {
            System.out.println("  log server took " + phone.logServer.groups.get(groupsShown++));
        }
    }
}
