/*
 * Drives voice recording and playback through IMAliPlugin actions on a Phone, then checks the
 * audioRecordStatusChange and audioPlayStatusChange events and the bytes of the files produced.
 * Recording follows READY, START, then one finishing status (SUCCESS, CANCEL or TIMEOUT); playback
 * follows PREPARED, PLAYING events with rising positions, then COMPLETION, INTERRUPT or ERROR.
 * record() is the shared way to get a finished AMR file for the playback and conversion tests. The
 * last test uses AudioRecorderFactory and AudioHelper directly, checking the WAV to AMR size rule
 * in both directions.
 */
package com.ixsaren.cordova.imali.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.ixsaren.cordova.imali.audio.helper.AudioHelper;
import com.ixsaren.cordova.imclient.enumeration.IMAudioRecordTypeEnum;

import host.Phone;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Voice recording and playback on Robolectric's microphone and player, fed by the phone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest {
    private Phone phone;

    @Before
    public void start() throws Exception {
        phone = new Phone();
    }

    @After
    public void stopServers() throws Exception {
        phone.close();
    }

    /**
     * Record events nest their fields under "eventObj", while play events carry them at the top
     * level; this reads either.
     */
    private List<String> statuses(String event, String key) throws Exception {
        List<String> statuses = new ArrayList<>();
        for (JSONObject json : phone.events(event)) {
            statuses.add(json.optJSONObject("eventObj") != null ? json.getJSONObject("eventObj").getString(key) : json.getString(key));
        }
        return statuses;
    }

    /**
     * Returns the eventObj of the count-th record event, or null if it does not arrive within 5
     * seconds.
     */
    private JSONObject recordEvent(int count) throws Exception {
        JSONObject event = phone.waitForEvent("audioRecordStatusChange", count, 5000);
        return event == null ? null : event.getJSONObject("eventObj");
    }

    private double level() throws Exception {
        return new JSONObject(phone.ask("IMAliPlugin", "_imgetcurrentrecordmaxamplitude", "{}").message())
                .getJSONObject("data").getDouble("currentRecordMaxAmplitude");
    }

    /** Records the microphone for about ms and gives the finished file's event. */
    private JSONObject record(long ms) throws Exception {
        // Counted first, so the wait targets the third new event: READY, START, then SUCCESS after
        // the stop.
        int events = phone.events("audioRecordStatusChange").size();
        assertTrue(phone.ask("IMAliPlugin", "_imstartaudio", "{\"maxDuration\":10}").ok());
        phone.settle(ms);
        phone.ask("IMAliPlugin", "_imstopaudio", "{}");
        return recordEvent(events + 3);
    }

    @Test
    public void recordingReportsItsStagesLevelAndFile() throws Exception {
        // The second microphone argument is 20000 here and 300 in the next recording; the later
        // check needs the level read now to be the higher one.
        phone.microphone(440, 20000);
        assertTrue(phone.ask("IMAliPlugin", "_imstartaudio", "{\"maxDuration\":10}").ok());
        // The second event, START, already carries the .amr path being written.
        assertTrue(recordEvent(2).getString("path").endsWith(".amr"));
        phone.settle(400);
        assertEquals("{\"result\":true,\"data\":{\"isRecording\":true}}", phone.ask("IMAliPlugin", "_imisrecordingaudio", "{}").message());
        double loud = level();
        phone.ask("IMAliPlugin", "_imcancelaudio", "{}");
        assertEquals("CANCEL", recordEvent(3).getString("audioRecordStatus"));

        phone.microphone(440, 300);
        int events = phone.events("audioRecordStatusChange").size();
        phone.ask("IMAliPlugin", "_imstartaudio", "{\"maxDuration\":10}");
        phone.settle(400);
        double quiet = level();
        assertTrue(loud + " > " + quiet, Double.isFinite(quiet) && loud > quiet);
        // The level is required to fall strictly between -10 and 0.
        assertTrue(String.valueOf(quiet), quiet > -10 && quiet < 0);
        phone.ask("IMAliPlugin", "_imstopaudio", "{}");
        JSONObject done = recordEvent(events + 3);
        assertEquals(List.of("READY", "START", "CANCEL", "READY", "START", "SUCCESS"), statuses("audioRecordStatusChange", "audioRecordStatus"));
        assertTrue(done.getLong("duration") > 0);

        byte[] amr = Files.readAllBytes(new File(done.getString("path")).toPath());
        assertArrayEquals("#!AMR\n".getBytes(), Arrays.copyOf(amr, 6));
        // After the 6-byte header, the file must hold whole 32-byte frames.
        assertTrue(amr.length > 6 && (amr.length - 6) % 32 == 0);
        assertEquals(0x3C, amr[6]);
    }

    @Test
    public void reachingMaxDurationTimesOut() throws Exception {
        // With maxDuration 1, the third event must be TIMEOUT reporting a duration of 1.
        phone.ask("IMAliPlugin", "_imstartaudio", "{\"maxDuration\":1}");
        JSONObject timeout = recordEvent(3);
        assertEquals("TIMEOUT", timeout.getString("audioRecordStatus"));
        assertEquals(1, timeout.getInt("duration"));
    }

    @Test
    public void recordingWithoutPermissionFails() throws Exception {
        // Without the microphone permission, start answers errorCode 10010 instead of recording.
        phone.deny(Manifest.permission.RECORD_AUDIO);
        Phone.Call call = phone.ask("IMAliPlugin", "_imstartaudio", "{}");
        assertEquals(10010, new JSONObject(call.message()).getJSONObject("data").getInt("errorCode"));
    }

    @Test
    public void playbackRunsToCompletionWithRisingPositions() throws Exception {
        String path = record(2000).getString("path");
        assertTrue(phone.ask("IMAliPlugin", "_imstartplayaudio", "{\"path\":\"" + path + "\"}").ok());
        assertNotNull(phone.waitForUrl("COMPLETION", 10000));
        List<String> statuses = statuses("audioPlayStatusChange", "playAudioStatus");
        assertEquals("PREPARED", statuses.get(0));
        assertEquals("COMPLETION", statuses.get(statuses.size() - 1));
        List<JSONObject> events = phone.events("audioPlayStatusChange");
        // COMPLETION must come after at least two events; the loop then needs curPosition to rise
        // strictly from event 1 on.
        assertTrue(statuses.toString(), statuses.indexOf("COMPLETION") > 2);
        for (int i = 2; i < statuses.indexOf("COMPLETION"); i++) {
            assertTrue(events.get(i).getLong("curPosition") > events.get(i - 1).getLong("curPosition"));
        }
    }

    @Test
    public void stopDuringPlaybackInterruptsAndBadPathsFail() throws Exception {
        String path = record(1500).getString("path");
        phone.ask("IMAliPlugin", "_imstartplayaudio", "{\"path\":\"" + path + "\"}");
        // Starting the same path again while it plays interrupts the first playback, and stop
        // interrupts the second; PLAYING events are dropped before comparing.
        phone.waitForEvent("audioPlayStatusChange", 2, 5000);
        phone.ask("IMAliPlugin", "_imstartplayaudio", "{\"path\":\"" + path + "\"}");
        phone.waitForEvent("audioPlayStatusChange", 4, 5000);
        phone.ask("IMAliPlugin", "_imstopplayaudio", "{}");
        phone.settle(1500);
        List<String> statuses = statuses("audioPlayStatusChange", "playAudioStatus");
        statuses.removeIf("PLAYING"::equals);
        assertEquals(List.of("PREPARED", "INTERRUPT", "PREPARED", "INTERRUPT"), statuses);
        // Counted before the LOUD call, so the wait below must find ERROR as the first play event
        // after it.
        int events = phone.events("audioPlayStatusChange").size();
        assertFalse(phone.ask("IMAliPlugin", "_imstartplayaudio", "{\"path\":\"" + path + "\",\"streamType\":\"LOUD\"}").ok());

        // An empty path is refused at once with errorCode 10011, while a missing file is reported
        // later as an ERROR event.
        Phone.Call empty = phone.ask("IMAliPlugin", "_imstartplayaudio", "{\"path\":\"\"}");
        assertEquals(10011, new JSONObject(empty.message()).getJSONObject("data").getInt("errorCode"));
        phone.ask("IMAliPlugin", "_imstartplayaudio", "{\"path\":\"/no/such.amr\"}");
        assertEquals("ERROR", phone.waitForEvent("audioPlayStatusChange", events + 1, 5000).getString("playAudioStatus"));
    }

    @Test
    public void aacRecorderLeavesAWavOfTheSamplesAndFilesConvertBothWays() throws Exception {
        // One-element array so the anonymous callback can hand back the finished file.
        File[] wav = new File[1];
        // The AAC type is expected to yield a WAVAudioRecorder that writes WAV.
        IAudioRecorder recorder = AudioRecorderFactory.create(IMAudioRecordTypeEnum.AAC, 10, new IAudioRecordCallback() {
            public void onRecordReady() { }
            public void onRecordStart(File audio) { }
            public void onRecordSuccess(File audio, long duration) { wav[0] = audio; }
            public void onRecordReachedMaxTime(int maxTime) { }
            public void onRecordFail() { }
            public void onRecordCancel() { }
        });
        assertTrue(recorder instanceof WAVAudioRecorder);
        assertTrue(recorder.startRecord());
        phone.settle(500);
        recorder.completeRecord(false);
        assertTrue(phone.waitFor(() -> wav[0] != null, 5000));
        byte[] bytes = Files.readAllBytes(wav[0].toPath());
        assertEquals("RIFF", new String(bytes, 0, 4));
        // Sample rate read little-endian from WAV header bytes 24 to 26.
        assertEquals(44100, (bytes[24] & 0xFF) | (bytes[25] & 0xFF) << 8 | (bytes[26] & 0xFF) << 16);
        assertTrue(bytes.length > 44 + 1000);
        // Non-zero bytes at offset 100 show recorded samples rather than silence.
        assertFalse(bytes[100] == 0 && bytes[101] == 0 && bytes[102] == 0 && bytes[103] == 0);

        String amr = AudioHelper.conversionWavToAmr(wav[0].getPath());
        assertEquals(wav[0].getPath().replace(".wav", ".amr"), amr);
        byte[] encoded = Files.readAllBytes(new File(amr).toPath());
        assertArrayEquals("#!AMR\n".getBytes(), Arrays.copyOf(encoded, 6));
        int samples = bytes.length - 44;
        // Each 320 bytes of WAV data become one 32-byte frame, and a remainder of 32 bytes or more
        // adds one more; e.g. 10,000 data bytes give 31 frames plus one, so 6 + 32 × 32 = 1030
        // bytes.
        assertEquals(6 + (samples / 320 + (samples % 320 >= 32 ? 1 : 0)) * 32, encoded.length);
        assertEquals(bytes[45], encoded[7]);

        File recorded = new File(record(600).getString("path"));
        File decoded = new File(recorded.getPath() + ".wav");
        AudioHelper.convertamr(recorded, decoded);
        // Decoding reverses it: each 32-byte frame becomes 320 WAV bytes after a 44-byte header,
        // e.g. a 326-byte AMR file decodes to 44 + 3200 = 3244 bytes.
        assertEquals(44 + (recorded.length() - 6) / 32 * 320, decoded.length());
    }
}
