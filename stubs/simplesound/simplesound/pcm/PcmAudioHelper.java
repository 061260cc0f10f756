package simplesound.pcm;

import com.ixsaren.cordova.imali.audio.helper.WaveWriter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/* Stand-in for the simplesound library (stubs/simplesound): raw PCM to WAV, through the app's WaveWriter. */
public class PcmAudioHelper {
    public static void convertRawToWav(WavAudioFormat format, File raw, File wav) throws IOException {
        byte[] samples = Files.readAllBytes(raw.toPath());
        WaveWriter writer = new WaveWriter(wav, format.sampleRate, format.channels, format.bitsPerSample);
        if (!writer.createWaveFile()) {
            throw new IOException("cannot create " + wav);
        }
        writer.write(samples, 0, samples.length);
        writer.closeWaveFile();
    }
}
