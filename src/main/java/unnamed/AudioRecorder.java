package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.solrerel.voice.audio.OpusCodec;

/**
 * Records the microphone as 16 kHz mono 16-bit PCM and hands on each 20 ms (320 samples) as one
 * 40-byte Opus frame, the frame size that the voice senders and VoicePlayer work in.
 */
public class AudioRecorder {
    public static final int SAMPLE_RATE = 16000;
    public static final int FRAME_SAMPLES = 320;
    public static final int OPUS_FRAME_BYTES = 40;

    public interface RecordingListener {
        // A non-zero code means recording has stopped: an AudioRecord error code.
        void onError(int code);

        void onAudioData(byte[] audioData);
    }

    private RecordingListener listener;
    // The running recording thread; null when stopped.
    private volatile Thread thread;

    public void setOnRecordingListener(RecordingListener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return thread != null;
    }

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "AudioRecorder");
        thread.start();
    }

    // Returns at once; the recording thread ends after the read in progress.
    public synchronized void stop() {
        thread = null;
    }

    private void record() {
        Thread self = Thread.currentThread();
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = null;
        int error = 0;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, FRAME_SAMPLES * 2 * 4));
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                error = AudioRecord.ERROR;
                return;
            }
            audioRecord.startRecording();
            short[] pcm = new short[FRAME_SAMPLES];
            while (thread == self) {
                // A frame is encoded only once all its samples are in.
                int filled = 0;
                while (thread == self && filled < FRAME_SAMPLES) {
                    int n = audioRecord.read(pcm, filled, FRAME_SAMPLES - filled);
                    if (n < 0) {
                        error = n;
                        return;
                    }
                    filled += n;
                }
                if (filled < FRAME_SAMPLES) {
                    break;
                }
                byte[] frame = new byte[OPUS_FRAME_BYTES];
                if (OpusCodec.encodeBytes(pcm, frame) > 0 && listener != null) {
                    listener.onAudioData(frame);
                }
            }
        } catch (Exception | LinkageError e) {
            Logger.error(e.toString());
            error = AudioRecord.ERROR;
        } finally {
            synchronized (this) {
                if (thread == self) {
                    thread = null;
                }
            }
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (IllegalStateException ignored) {
                    // never started
                }
                audioRecord.release();
            }
            if (error != 0 && listener != null) {
                listener.onError(error);
            }
        }
    }
}
