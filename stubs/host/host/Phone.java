package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.media.AudioRecord;
import android.os.Looper;

import backend.BackendServer;
import logserver.LogServer;

import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.server.IMServer;
import com.ixsaren.cordova.imali.IMAliPlugin;
import com.ixsaren.cordova.imali.helper.IMALoginHelper;
import com.ixsaren.yxj.MainActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the phone and the page (stubs/host), on Robolectric. It starts the app, grants its
 * permissions as a user would, calls plugins as Cordova's PluginManager.exec does, plays the other IM
 * users through the IM server, taps notifications, sends push broadcasts, feeds the microphone a tone,
 * tells the media player how long a decoded file plays, and acts as a launcher that takes badge counts.
 */
public class Phone {
    public static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, "android.permission.MOUNT_UNMOUNT_FILESYSTEMS", Manifest.permission.WRITE_SETTINGS};
    private static final String[] BADGE_ACTIONS = {"android.intent.action.BADGE_COUNT_UPDATE", "me.leolin.shortcutbadger.BADGE_COUNT_UPDATE"};

    public static final int BACKEND_PORT = 18080;
    public static final int LOG_PORT = 18090;

    public final Application application;
    public BackendServer backend;
    public LogServer logServer;
    public final ActivityController<MainActivity> controller;
    public final List<Integer> badges = Collections.synchronizedList(new ArrayList<>());
    private final Set<Notification> seenNotifications = Collections.newSetFromMap(new IdentityHashMap<>());
    private int seenUrls;
    private int calls;

    /** Starts the app with the backend and log server stand-ins running; close() stops them. */
    public Phone() throws Exception {
        backend(true);
        logServer(true);
        synchronized (RecordingWebView.URLS) {
            RecordingWebView.URLS.clear();
        }
        application = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MainActivity.class);
        actAsLauncher();
        grant(PERMISSIONS);
        microphone(440, 8000);
        ShadowMediaPlayer.setMediaInfoProvider(Phone::mediaInfo);
        controller.setup();
        settle(300);
    }

    public void backend(boolean up) throws Exception {
        if (up && backend == null) {
            backend = new BackendServer(BACKEND_PORT, Paths.get("stubs/backend/backend.json"));
        } else if (!up && backend != null) {
            backend.stop();
            backend = null;
        }
    }

    public void logServer(boolean up) throws Exception {
        if (up && logServer == null) {
            logServer = new LogServer(LOG_PORT);
        } else if (!up && logServer != null) {
            logServer.stop();
            logServer = null;
        }
    }

    /** Lets the main thread run until the app's IM worker threads have nothing left to do. */
    public void drain() {
        settle(100);
        ThreadPoolExecutor im = (ThreadPoolExecutor) IMALoginHelper.getThreadPool();
        waitFor(() -> im.getActiveCount() == 0 && im.getQueue().isEmpty(), 10000);
    }

    /** Finishes the app's running work, which would otherwise wait for a main thread that no longer runs. */
    public void close() throws Exception {
        drain();
        backend(false);
        logServer(false);
    }

    public void grant(String... permissions) {
        shadowOf(application).grantPermissions(permissions);
    }

    public void deny(String... permissions) {
        shadowOf(application).denyPermissions(permissions);
    }

    /** A call of the page, answered through the returned Call. */
    public Call call(String service, String action, JSONArray args) throws JSONException {
        CordovaPlugin plugin = IMAliPlugin.webView.getPluginManager().getPlugin(service);
        Call call = new Call(service + ++calls);
        call.accepted = plugin.execute(action, args, call.context);
        return call;
    }

    /** A call whose JSON argument is an array, or an object taken as [object]. */
    public Call call(String service, String action, String json) throws JSONException {
        json = json.trim();
        return call(service, action, json.startsWith("[") ? new JSONArray(json) : new JSONArray().put(new JSONObject(json)));
    }

    /** Calls and waits up to 10 s for the answer. */
    public Call ask(String service, String action, String json) throws JSONException {
        Call call = call(service, action, json);
        waitFor(call::answered, 10000);
        return call;
    }

    /** The arguments of every window.plugins.IMAliPlugin.NAME(...) call the page got, as the page reads them. */
    public List<JSONObject> events(String name) throws JSONException {
        String prefix = "javascript:window.plugins.IMAliPlugin." + name + "('";
        List<JSONObject> events = new ArrayList<>();
        for (String url : allUrls()) {
            if (url.startsWith(prefix)) {
                events.add(new JSONObject(unescape(url.substring(prefix.length(), url.length() - 2))));
            }
        }
        return events;
    }

    /** Waits up to timeoutMs for the count-th event of that name (1 = the first) and gives it, or null. */
    public JSONObject waitForEvent(String name, int count, long timeoutMs) throws JSONException {
        waitFor(() -> {
            try {
                return events(name).size() >= count;
            } catch (JSONException e) {
                return false;
            }
        }, timeoutMs);
        List<JSONObject> events = events(name);
        return events.size() >= count ? events.get(count - 1) : null;
    }

    /** The text of a single-quoted JavaScript string literal. */
    private static String unescape(String literal) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            if (c != '\\') {
                text.append(c);
            } else if (literal.charAt(i + 1) == 'x') {
                text.append((char) Integer.parseInt(literal.substring(i + 2, i + 4), 16));
                i += 3;
            } else {
                char next = literal.charAt(++i);
                text.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next);
            }
        }
        return text.toString();
    }

    /** Another user sends the app's user (or anyone) a message. */
    public void message(String from, String to, YWMessage message) {
        IMServer.get().deliver(from, to, message);
    }

    public static YWMessage custom(String content, boolean transparent) {
        return YWMessageChannel.createCustomMessage(new YWCustomMessageBody(content, transparent ? 1 : 0));
    }

    public List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** Notifications posted since the last call. */
    public List<Notification> newNotifications() {
        List<Notification> posted = new ArrayList<>();
        for (Notification notification : notifications()) {
            if (seenNotifications.add(notification)) {
                posted.add(notification);
            }
        }
        return posted;
    }

    /** The user taps the notification: the single-top activity gets its intent. */
    public void tap(Notification notification) {
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
    }

    /**
     * A broadcast of the push channel, e.g. com.alibaba.push2.action.NOTIFICATION_OPENED; pushType
     * ("notification" or "message") tells what a com.alibaba.sdk.android.push.RECEIVE brings.
     */
    public void push(String action, String pushType, String title, String summary, String extraMap) {
        Intent intent = new Intent(action).setPackage(application.getPackageName());
        intent.putExtra("pushType", pushType).putExtra("title", title).putExtra("summary", summary).putExtra("extraMap", extraMap).putExtra("messageId", "m" + calls);
        application.sendBroadcast(intent);
    }

    /** The microphone hears a sine tone of this frequency and peak (16-bit scale). */
    public void microphone(double frequency, int peak) {
        ShadowAudioRecord.setSourceProvider(record -> new Tone(record, frequency, peak));
    }

    /** javascript: and other URLs loaded into the WebView since the last call. */
    public List<String> newUrls() {
        synchronized (RecordingWebView.URLS) {
            List<String> urls = new ArrayList<>(RecordingWebView.URLS.subList(seenUrls, RecordingWebView.URLS.size()));
            seenUrls = RecordingWebView.URLS.size();
            return urls;
        }
    }

    public List<String> allUrls() {
        synchronized (RecordingWebView.URLS) {
            return new ArrayList<>(RecordingWebView.URLS);
        }
    }

    /** Lets the main thread and the app's threads run until the condition holds; false after timeoutMs. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long last = System.currentTimeMillis();
        long end = last + timeoutMs;
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Lets everything run for a while. */
    public void settle(long ms) {
        waitFor(() -> false, ms);
    }

    /** Waits for a URL that contains the text. */
    public String waitForUrl(String text, long timeoutMs) {
        String[] found = new String[1];
        waitFor(() -> {
            for (String url : allUrls()) {
                if (url.contains(text)) {
                    found[0] = url;
                    return true;
                }
            }
            return false;
        }, timeoutMs);
        return found[0];
    }

    private void actAsLauncher() {
        BroadcastReceiver launcher = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                badges.add(intent.getIntExtra("badge_count", -1));
            }
        };
        for (String action : BADGE_ACTIONS) {
            ResolveInfo info = new ResolveInfo();
            info.resolvePackageName = application.getPackageName();
            shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
            application.registerReceiver(launcher, new IntentFilter(action), Context.RECEIVER_EXPORTED);
        }
    }

    /** How long a WAV file plays, from its size and byte rate; unknown for anything else. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            File file = new File((String) field.get(source));
            if (file.length() <= 44) {
                return null;
            }
            try (RandomAccessFile wav = new RandomAccessFile(file, "r")) {
                byte[] header = new byte[44];
                wav.readFully(header);
                int byteRate = ByteBuffer.wrap(header, 28, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                return new ShadowMediaPlayer.MediaInfo((int) ((file.length() - 44) * 1000 / byteRate), 0);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** One call of the page: what the plugin answered, up to the first result that does not keep the callback, as the page gets it. */
    public static class Call {
        public final List<PluginResult> results = Collections.synchronizedList(new ArrayList<>());
        public boolean accepted;
        final CallbackContext context;

        Call(String callbackId) {
            context = new CallbackContext(callbackId, IMAliPlugin.webView) {
                @Override
                public void sendPluginResult(PluginResult result) {
                    synchronized (results) {
                        if (results.isEmpty() || results.get(results.size() - 1).getKeepCallback()) {
                            results.add(result);
                        }
                    }
                }
            };
        }

        public boolean answered() {
            return !results.isEmpty();
        }

        public boolean ok() {
            return results.get(0).getStatus() == PluginResult.Status.OK.ordinal();
        }

        /** The answer as the page gets it (JSON text). */
        public String message() {
            return results.get(0).getMessage();
        }
    }

    /** A microphone that hears a steady tone, delivered in real time. */
    static class Tone implements ShadowAudioRecord.AudioRecordSource {
        private final int sampleRate;
        private final double frequency;
        private final int peak;
        private long sample;

        Tone(AudioRecord record, double frequency, int peak) {
            this.sampleRate = record.getSampleRate();
            this.frequency = frequency;
            this.peak = peak;
        }

        private short next() {
            return (short) (peak * Math.sin(2 * Math.PI * frequency * sample++ / sampleRate));
        }

        private void pace(int samples) {
            try {
                Thread.sleep(samples * 1000L / sampleRate);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
            for (int i = 0; i < size; i++) {
                buffer[offset + i] = next();
            }
            pace(size);
            return size;
        }

        @Override
        public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
            for (int i = 0; i + 1 < size; i += 2) {
                short value = next();
                buffer[offset + i] = (byte) value;
                buffer[offset + i + 1] = (byte) (value >> 8);
            }
            pace(size / 2);
            return size;
        }
    }
}
