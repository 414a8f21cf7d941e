/*
 * Plays voice audio through a 16 kHz mono 16-bit AudioTrack, decoding frames with OpusCodec into
 * 320-sample (20 ms) blocks. The constructor sets the mode, and playWithMode builds the track and
 * starts the matching worker thread. RemotePlayThread speaks a list of texts from cached or
 * freshly synthesized speech. LocalPlayThread replays an encrypted file with a seek bar.
 * ReceiveThread drains 40-byte frames pushed by appendChunk, plays them or forwards them to the
 * listener, and encrypts them into filePath. Callers and workers share public flags such as
 * stopRequested, seekRequested and vibrateRequested, which the loops poll. A sender-name
 * announcement can be prepended to the buffer, and its length in totalDurationMs keeps it out of
 * the stored file and the reported duration.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.SeekBar;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.audio.OpusCodec;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.wifiassistant.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class VoicePlayer {
    public static final String TAG = "ne1";
    /**
     * Length of the prepended announcement, counted as 20 ms per 40-byte frame; ReceiveThread
     * stores only frames played past this point and subtracts it from the duration it reports.
     */
    public long totalDurationMs;
    /**
     * Queue of byte[] chunks waiting for ReceiveThread. Adds and removes synchronize on the list
     * itself, because appendChunk and prependChunks run on other threads.
     */
    public final ArrayList buffer = new ArrayList();
    public AudioTrack audioTrack;
    public boolean started = false;
    public boolean promptPlaying;
    public boolean stopRequested = false;
    /**
     * Wall-clock time of the last data arrival or deliberate wait. ReceiveThread stops itself once
     * this is more than 10 seconds old.
     */
    public long lastDataTime;
    public int framesPlayed;
    public SeekBar progressBar;
    public long initialBytes;
    public FileInputStream inputStream;
    public boolean seekRequested = false;
    /**
     * Despite its name, this is a request for the playback loops to rebuild the AudioTrack. The
     * loops read it and clear it before calling recreateAudioTrack.
     */
    public boolean vibrateRequested = false;
    public boolean showTip = true;
    public boolean paused = false;
    public int playCount = 0;
    public String sessionId = "";
    public PlaybackListener eventListener;
    public String filePath;
    public boolean loudPlayback;
    public Payload.EvdenexMsg message;
    public boolean downloading;
    public boolean cacheable;
    public String[] urls;
    public int sequence;
    public boolean earpieceMode;
    /**
     * Defaults to LOCAL_PLAY_MODE, so the message constructor gets ReceiveThread while the varargs
     * constructor switches to SPEAK_BACK_MODE.
     */
    public int mode = LOCAL_PLAY_MODE;
    private final static int LOCAL_PLAY_MODE = 1;
    private final static int NET_PLAY_MODE = 2;
    private final static int SPEAK_BACK_MODE = 4;

    public boolean tipPending;

    public void incrementPlayCount() {
        playCount++;
    }

    /**
     * Callbacks fired from the worker threads, not the caller's thread. LocalPlayThread reports a
     * missing file as onProgress with -2 and a normal end as onProgress with the total
     * milliseconds. The other threads report their end through onPlaybackEnded.
     */
    public abstract static class PlaybackListener {
        public abstract void onPlaybackStarted(VoicePlayer player);

        public abstract void onPlaybackEnded(VoicePlayer player, int skipType, long durationMs);

        public abstract void onChunkReceived(byte[] frame);

        public void onProgress(VoicePlayer player, long playbackTimeMs) {
        }
    }
    /**
     * Each non-empty entry of urls is treated as text to speak, not fetched as an address.
     * cacheable also decides whether RemotePlayThread takes over audio routing and rebuilds the
     * track.
     */
    public VoicePlayer(String sessionId, boolean cacheable, String... urls) {
        mode = SPEAK_BACK_MODE;
        this.sessionId = sessionId;
        this.cacheable = cacheable;
        this.urls = urls;
    }

    /**
     * Reads the file as 40-byte frames. The array is zeroed before each read, so a short final
     * read leaves zeros in the tail. Each frame is cloned because the read array is reused. The
     * finally block runs even after an IOException: whatever was read is still prepended, and
     * downloading is cleared so ReceiveThread stops waiting. For example, 50 frames give a
     * totalDurationMs of 1000.
     */
    public final void loadChunksFromFile(File file) {
        ArrayList chunks = new ArrayList();
        try {
            FileInputStream is = new FileInputStream(file);
            byte[] buffer = new byte[40];
            while (true) {
                java.util.Arrays.fill(buffer, (byte) 0);
                if (is.read(buffer) < 0) break;
                chunks.add(buffer.clone());
            }
            is.close();
        } catch (IOException e) {
            Logger.log(e.toString());
        } finally {
            totalDurationMs = (long) chunks.size() * 20L;
            prependChunks(chunks);
            downloading = false;
        }
    }

    /**
     * Keeps the mode at LOCAL_PLAY_MODE. The file path comes from the session id, so ReceiveThread
     * writes received frames there.
     */
    public VoicePlayer(Payload.EvdenexMsg chatMessage) {
        message = chatMessage;
        filePath = resolvePttPath(chatMessage.getSessionId());
        this.sessionId = chatMessage.getSessionId();
    }

    public String getFilePath() {
        return filePath;
    }

    public Payload.EvdenexMsg getMessage() {
        return message;
    }

    public int getPlayCount() {
        return playCount;
    }

    public int getSequence() {
        return sequence;
    }

    public final String resolvePttPath(String sessionId) {
        return StorageDirs.getPttPath(sessionId);
    }

    /**
     * Opens a new DBManager on each call. A direct message returns only the user's name. A group
     * message falls back to the member's group nickname when no user row exists. Any other target
     * type, or no match, gives an empty string, which makes playFromNetwork skip the announcement.
     */
    public final String resolveSenderName() {
        EvdenexIMApp app = EvdenexIMApp.getInstance();
        Context ctx = app.getContext();
        DBManager db = new DBManager(ctx);
        UserBean user =
        		db.getUserDao().queryUser(message.getSourceId(), true);
        if (message.getTargetType() == Payload.EvdenexMsg.TargetType.ToUser) {
            if (user != null) return user.getName();
        } else if (message.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup) {
            if (user != null) return user.getName();
            GroupMemberBean gm = db.getGroupMemberDao().getGroupMember(
                    message.getSourceGroupId(), message.getSourceId());
            if (gm != null) return gm.getNickName();
        }
        return "";
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getMode() {
        return mode;
    }

    public int getSkipType() {
        // A player built without a message, as in speak-back mode, reports skip type 0.
        if (message == null) return 0;
        return message.getSkipType();
    }

    public boolean isLoudPlayback() {
        return loudPlayback;
    }

    public boolean isTipPending() {
        return tipPending;
    }

    public boolean isStarted() {
        return started;
    }

    public void markPromptPlaying() {
        promptPlaying = true;
    }

    /**
     * Frames are accepted only in LOCAL_PLAY_MODE, the mode ReceiveThread runs in. Refreshing
     * lastDataTime holds off the 10-second idle stop.
     */
    public void appendChunk(byte[] frame) {
        if (mode != LOCAL_PLAY_MODE) return;
        synchronized (buffer) {
            buffer.add(frame);
        }
        lastDataTime = System.currentTimeMillis();
    }

    /**
     * Inserts at index 0 so an announcement plays ahead of frames that already arrived.
     */
    public final void prependChunks(ArrayList list) {
        synchronized (buffer) {
            buffer.addAll(0, list);
        }
        lastDataTime = System.currentTimeMillis();
    }

    /**
     * Releases any current track and builds a new one with the same format as playWithMode. A true
     * earpieceMode picks the same stream and usage pair that playWithMode uses when the speaker is
     * chosen. The buffer is four times the platform minimum, and play is called only when both
     * state checks pass.
     */
    public final void recreateAudioTrack() {
        if (audioTrack != null) {
            audioTrack.flush();
            audioTrack.release();
        }
        int minBuf = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        boolean over = earpieceMode;
        int streamType = over ? 3 : 0;
        int usage = over ? 1 : 2;
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(usage)
                .setContentType(2)
                .setLegacyStreamType(streamType)
                .build();
        AudioFormat format = new AudioFormat.Builder()
                .setSampleRate(16000)
                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .build();
        audioTrack = new AudioTrack(attrs, format, minBuf * 4, AudioTrack.MODE_STREAM, 0);
        audioTrack.setVolume(2.0f);
        if (audioTrack.getState() == 1 && audioTrack.getPlayState() != 3) {
            audioTrack.play();
        }
    }

    public void setTipPending(boolean pending) {
        tipPending = pending;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Always asks the running loop to rebuild the track so the new routing takes effect. In
     * NET_PLAY_MODE, turning earpieceMode off during active playback also requests a seek.
     * LocalPlayThread handles that seek by restarting the file from the beginning.
     */
    public void setEarpieceMode(boolean earpieceMode) {
        this.earpieceMode = earpieceMode;
        vibrateRequested = true;
        if (mode == NET_PLAY_MODE && !earpieceMode
                && started && !stopRequested && !seekRequested) {
            seekRequested = true;
        }
    }

    public void startPlayback() {
        playWithMode(true, true);
    }

    /**
     * forceSpeaker overrides the current speaker state read from AudioRouteHelper. After building
     * and starting the track, it starts exactly one worker for the mode. RemotePlayThread may
     * replace this track when cacheable is set. started is set only after the thread has been
     * started, and in NET_PLAY_MODE stopRequested is cleared after the thread starts.
     */
    public void playWithMode(boolean loudPlayback, boolean forceSpeaker) {
        this.loudPlayback = loudPlayback;
        int useSpeaker = forceSpeaker
                ? 1
                : (AudioRouteHelper.isSpeakerOn(EvdenexIMApp.getInstance()) ? 1 : 0);
        int minBuf = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        int streamType = useSpeaker != 0 ? 3 : 0;
        int usage = useSpeaker != 0 ? 1 : 2;
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(usage)
                .setContentType(2)
                .setLegacyStreamType(streamType)
                .build();
        AudioFormat format = new AudioFormat.Builder()
                .setSampleRate(16000)
                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .build();
        audioTrack = new AudioTrack(attrs, format, minBuf * 4, AudioTrack.MODE_STREAM, 0);
        audioTrack.setVolume(2.0f);
        if (audioTrack.getState() == 1 && audioTrack.getPlayState() != 3) {
            audioTrack.play();
        }
        switch (mode) {
            case SPEAK_BACK_MODE -> new RemotePlayThread().start();
            case LOCAL_PLAY_MODE -> new ReceiveThread().start();

            case NET_PLAY_MODE -> {
                new LocalPlayThread().start();
                stopRequested = false;
            }
        }
        started = true;
    }

    public final void vibrate() {
        EvdenexIMApp app = EvdenexIMApp.getInstance();
        Vibrator v = (Vibrator) app.getSystemService("vibrator");
        // Android pattern: no initial delay, 1000 ms on, 500 ms off, 1000 ms on. A repeat index of
        // -1 plays it once.
        long[] pattern = {0L, 1000L, 500L, 1000L};
        v.vibrate(pattern, -1);
    }

    public void setOnEventListener(PlaybackListener listener) {
        eventListener = listener;
    }

    public void requestStop() {
        stopRequested = true;
    }

    /**
     * Builds the "from sender" text from a string resource and uses its md5 as the cache file
     * name. A cached file is loaded at once. Otherwise the speech engine's frames are collected
     * and prepended when synthesis finishes. With no sender name it returns before setting
     * downloading, so ReceiveThread does not wait for an announcement.
     */
    public void playFromNetwork() {
        String sender = resolveSenderName();
        if (TextUtils.isEmpty(sender)) return;
        downloading = true;
        EvdenexIMApp app = EvdenexIMApp.getInstance();
        String text = app.getString(R.string.str_from, sender);
        String fileName = AppUtils.md5(text);
        File file = StorageDirs.getTtsFile(fileName);
        if (file.exists()) {
            loadChunksFromFile(file);
        } else {
            XfTtsClient.create().synthesize(text, new XfTtsClient.SynthesisListener() {
                // Created in onStart, so the listener relies on onStart arriving before any
                // onAudio.
                public ArrayList chunks;

                @Override
                public void onStart() {
                    chunks = new ArrayList();
                }

                @Override
                public void onAudio(byte[] frame) {
                    chunks.add(frame);
                }

                @Override
                public void onFinish() {
                    totalDurationMs = (long) chunks.size() * 20L;
                    prependChunks(chunks);
                    downloading = false;
                }

                @Override
                public void onError() {
                    // Clearing the flag on error lets ReceiveThread stop waiting without an
                    // announcement; totalDurationMs stays unchanged.
                    downloading = false;
                }
            });
        }
    }

    /**
     * Speaks each text in urls in order. A cached TTS file is read and decoded frame by frame.
     * Otherwise the text is synthesized and the frames are decoded as they arrive.
     */
    public class RemotePlayThread extends Thread {
        @Override
        public void run() {
            try {
                // With nothing to speak, the listener gets a duration of -2. The finally block
                // skips its own end callback in this case, so the end is reported only once.
                if (urls == null || urls.length == 0) {
                    Logger.log("文件路径不存在");
                    if (eventListener != null) {
                        eventListener.onPlaybackEnded(VoicePlayer.this, 0, -2L);
                    }
                    return;
                }
                // When cacheable, routing is switched for playback and the track from playWithMode
                // is replaced by one that follows earpieceMode.
                if (cacheable) {
                    AudioRouteHelper.beginPlayback();
                    recreateAudioTrack();
                }
                if (eventListener != null) {
                    eventListener.onPlaybackStarted(VoicePlayer.this);
                }
                byte[] frameIn = new byte[40];
                short[] pcmOut = new short[320];

                for (String text : urls) {
                    if (TextUtils.isEmpty(text)) continue;
                    String md5 = AppUtils.md5(text);
                    File ttsFile = StorageDirs.getTtsFile(md5);
                    boolean cacheHit = ttsFile.exists();

                    if (cacheHit) {
                        try {
                            java.io.FileInputStream fis = new java.io.FileInputStream(ttsFile);
                            while (true) {
                                java.util.Arrays.fill(frameIn, (byte) 0);
                                java.util.Arrays.fill(pcmOut, (short) 0);
                                if (fis.read(frameIn) < 0) break;
                                int sz = OpusCodec.decodeBytes(frameIn, pcmOut);
                                if (sz > 0) {
                                    // The full 320-sample block is written whenever decoding
                                    // reports a positive size. Blocking writes pace this loop at
                                    // the track's playback rate.
                                    audioTrack.write(pcmOut, 0, pcmOut.length);
                                }
                            }
                            fis.close();
                        } catch (IOException e) {
                            Logger.log(e.toString());
                        }
                    } else {
                        downloading = true;
                        // Synthesis calls back asynchronously. This listener uses its own sample
                        // array, separate from the thread's array used for the cached path.
                        XfTtsClient.create().synthesize(text, new XfTtsClient.SynthesisListener() {
                            private final short[] pcmOut = new short[320];

                            @Override
                            public void onStart() {}
                            @Override
                            public void onAudio(byte[] frame) {
                                java.util.Arrays.fill(pcmOut, (short) 0);
                                int sz = OpusCodec.decodeBytes(frame, pcmOut);
                                if (sz > 0) {
                                    audioTrack.write(pcmOut, 0, pcmOut.length);
                                }
                            }
                            @Override
                            public void onFinish() {
                                downloading = false;
                            }
                            @Override
                            public void onError() {
                                downloading = false;
                            }
                        });

                        // Polls every 100 ms until onFinish or onError clears downloading, so the
                        // texts play one after another.
                        while (downloading) {
                            SystemClock.sleep(100L);
                        }
                    }
                }
                // Gives the track time to play out its buffered samples before the finally block
                // releases it.
                SystemClock.sleep(800L);
            } catch (Exception e) {
                Logger.log(e.toString());
            } finally {
                try {
                    if (audioTrack != null) {
                        audioTrack.release();
                    }
                    if (cacheable) {
                        AudioRouteHelper.endPlayback();
                    }
                    if (eventListener != null && urls != null && urls.length != 0) {
                        eventListener.onPlaybackEnded(VoicePlayer.this, 0, 0L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replays a stored message file. Each 48-byte block is decrypted with the short device id,
     * decoded and written to the track. The loop honors stop, pause, track-rebuild and seek
     * requests between frames, and updates progressBar with the count of frames played.
     */
    public class LocalPlayThread extends Thread {
        @Override
        public void run() {
            String iv = DeviceUtils.getShortDeviceId(EvdenexIMApp.getInstance());
            boolean fileMissing = false;
            try {
                if (TextUtils.isEmpty(filePath)) {
                    fileMissing = true;
                    Logger.log("文件路径不存在");
                    if (eventListener != null) {
                        eventListener.onProgress(VoicePlayer.this, -2L);
                    }
                    return;
                }
                File file = new File(filePath);
                if (!file.exists()) {
                    fileMissing = true;
                    Logger.log("文件不存在");
                    if (eventListener != null) {
                        eventListener.onProgress(VoicePlayer.this, -2L);
                    }
                    return;
                }

                if (eventListener != null) {
                    eventListener.onPlaybackStarted(VoicePlayer.this);
                }
                // available() at open time gives the file size used for the seek bar maximum and
                // the final duration. For example, 4800 bytes are 100 frames, so the bar max is
                // 100 and the reported total is 2000 ms.
                inputStream = new FileInputStream(filePath);
                initialBytes = inputStream.available();
                if (progressBar != null) {
                    progressBar.setMax((int) (initialBytes / 48L));
                }
                byte[] frameIn = new byte[48];
                short[] pcmOut = new short[320];
                while (true) {
                    if (stopRequested) {
                        break;
                    }

                    // Busy-waits in 20 ms steps. A stop request has no effect until paused is
                    // cleared.
                    while (paused) {
                        Thread.sleep(20L);
                    }

                    if (vibrateRequested) {
                    	vibrateRequested = false;
                        recreateAudioTrack();
                    }

                    // A seek always restarts from the beginning: the stream is reopened and
                    // framesPlayed is reset. The progress bar is reset only when one exists.
                    if (seekRequested) {
                        inputStream.close();
                        if (progressBar != null) {
                            framesPlayed = 0;
                            progressBar.setProgress(0);
                        }
                        Thread.sleep(200L);
                        inputStream = new FileInputStream(filePath);
                        seekRequested = false;
                        continue;
                    }

                    Arrays.fill(frameIn, (byte) 0);
                    int len = inputStream.read(frameIn);
                    Arrays.fill(pcmOut, (short) 0);
                    // A short final read still decodes, with the missing bytes left as zeros.
                    if (len < 0) break;

                    ++framesPlayed;
                    byte[] dec = AesUtil.decrypt(frameIn, iv.getBytes());
                    int sz = OpusCodec.decodeBytes(dec, pcmOut);
                    if (sz > 0) {
                        audioTrack.write(pcmOut, 0, pcmOut.length);
                    }
                    if (progressBar != null) {
                        progressBar.setProgress(framesPlayed);
                    }
                }

                SystemClock.sleep(800L);
                // After a natural end, the record tip sound plays once and releases itself when
                // done; a stop request skips it.
                if (!stopRequested && showTip) {
                    MediaPlayer mp = MediaPlayer.create(
                            EvdenexIMApp.getInstance(), R.raw.start_record_tip);
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                }
            } catch (Exception e) {
                Logger.log(e.toString());
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                        inputStream = null;
                    }
                    // started is cleared on every exit. Release and the final onProgress happen
                    // only when the loop ended on its own, and setting stopRequested here marks
                    // the player finished. A missing file already got its -2 report, so no total
                    // is sent for it.
                    started = false;
                    if (!stopRequested) {
                        stopRequested = true;
                        if (audioTrack != null) {
                            audioTrack.release();
                        }
                        if (eventListener != null && !fileMissing) {
                            long totalMs = initialBytes / 48L * 20L;
                            eventListener.onProgress(VoicePlayer.this, totalMs);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles a live incoming message. It waits for the announcement, the device to stop speaking,
     * and enough buffered data, and may play a prompt first. It then drains the buffer frame by
     * frame until a stop is requested and the buffer is empty. Every frame past the announcement
     * is encrypted into filePath, whether or not it is heard.
     */
    public class ReceiveThread extends Thread {
        @Override
        public void run() {
            String iv = DeviceUtils.getShortDeviceId(EvdenexIMApp.getInstance());
            long playedMs = 0L;
            FileOutputStream fos = null;
            try {

                SessionManager.getInstance().setSkipPending(false);

                // give the sender-name announcement up to 300 rounds to arrive
                int waitCount = 0;
                // Waits at most 300 × 100 ms = 30 s for the announcement. lastDataTime is
                // refreshed so the waiting does not count as idle time.
                while (downloading && waitCount++ < 300) {
                    Thread.sleep(100L);
                    lastDataTime = System.currentTimeMillis();
                }

                while (EvdenexIMApp.getInstance().isDeviceSpeaking()) {
                    Thread.sleep(80L);
                    lastDataTime = System.currentTimeMillis();
                }

                // Starts only once four chunks are queued, unless a stop is requested or no data
                // has arrived for 10 seconds.
                while (buffer.size() < 4) {
                    if (stopRequested) break;
                    if (System.currentTimeMillis() - lastDataTime > 10000L) {
                        stopRequested = true;
                    }
                    Thread.sleep(80L);
                }

                if (eventListener != null) {
                    eventListener.onPlaybackStarted(VoicePlayer.this);
                    Thread.sleep(200L);
                }

                // While the prompt plays, the thread sleeps for its duration. If the player
                // reports no duration, it sleeps 10000 ms for the first-play-delay prompt or 3000
                // ms otherwise. Frames keep queuing in the buffer meanwhile.
                if (promptPlaying) {

                    boolean firstDelay = PrefsUtil.getBoolean2(
                            EvdenexIMApp.getInstance(), "keyFirstPlayDelay");
                    int resId = firstDelay
                            ? R.raw.startvoice_extend_cn
                            : R.raw.voice_prompt;
                    MediaPlayer mp = MediaPlayer.create(
                            EvdenexIMApp.getInstance(), resId);
                    mp.setOnCompletionListener(m -> {
                        m.release();
                        promptPlaying = false;
                    });
                    mp.start();

                    vibrate();

                    int durationMs = mp.getDuration();
                    if (durationMs <= 0) {
                        durationMs = firstDelay ? 10000 : 3000;
                    }
                    Thread.sleep(durationMs);
                }
                File file = new File(filePath);
                // Opens with append false, so any earlier content of the message file is replaced.
                fos = new FileOutputStream(file, false);

                boolean lastFrameOfChunk = false;
                long chunkTime = 0L;
                byte[] chunk;
                outerLoop:
                while (true) {
                    // The tip plays only if the last frame handled was heard through the track.
                    // Frames that were skipped, muted or forwarded clear lastFrameOfChunk.
                    if (stopRequested && buffer.isEmpty()) {
                        if (lastFrameOfChunk && tipPending && showTip) {
                            SystemClock.sleep(800L);
                            MediaPlayer mp2 = MediaPlayer.create(
                                    EvdenexIMApp.getInstance(), R.raw.start_record_tip);
                            mp2.setOnCompletionListener(MediaPlayer::release);
                            mp2.start();
                        }
                        break;
                    }

                    if (EvdenexIMApp.getInstance().isDeviceSpeaking()) {
                        Thread.sleep(80L);
                        lastDataTime = System.currentTimeMillis();
                        continue;
                    }

                    if (System.currentTimeMillis() - lastDataTime > 10000L) {
                        stopRequested = true;
                    }

                    EvdenexIMApp app = EvdenexIMApp.getInstance();
                    // With the buffer empty, a lost network or an empty token ends the session. No
                    // more frames can arrive in that case.
                    if (!stopRequested && buffer.isEmpty()
                            && (!NetworkUtils.isNetworkAvailable(app.getContext())
                            || !NetworkUtils.isNetworkConnected(app.getContext())
                            || TextUtils.isEmpty(app.token))) {
                        stopRequested = true;
                        if (audioTrack != null) {
                            audioTrack.release();
                        }
                    }

                    // A pending skip for this message is consumed here. skipType becomes 1, so
                    // later frames are stored but not played, the track is released, and the
                    // listener gets the time played so far. The same check repeats per frame so a
                    // skip takes effect mid-chunk.
                    if (SessionManager.getInstance().isSkipPending()
                            && message.getSkipType() == 0) {
                        SessionManager.getInstance().setSkipPending(false);
                        message.setSkipType(1);
                        if (audioTrack != null) {
                            audioTrack.release();
                        }
                        if (eventListener != null) {
                            eventListener.onPlaybackEnded(
                                    VoicePlayer.this, getSkipType(), playedMs);
                        }
                    }

                    if (buffer.isEmpty()) {

                        Thread.sleep(80L);
                        continue;
                    }

                    synchronized (buffer) {
                        chunk = (byte[]) buffer.remove(0);
                    }
                    if (chunk == null || chunk.length == 0) {
                        continue;
                    }

                    // Chunks are split into 40-byte frames. A trailing remainder shorter than 40
                    // bytes is dropped.
                    int frames = chunk.length / 40;
                    for (int i = 0; i < frames; i++) {

                        // An empty token ends the whole session, not just this chunk. The finally
                        // block still closes the file and reports the end.
                        if (TextUtils.isEmpty(
                                EvdenexIMApp.getInstance().token)) {
                            break outerLoop;
                        }

                        if (SessionManager.getInstance().isSkipPending()
                                && message.getSkipType() == 0) {
                            SessionManager.getInstance().setSkipPending(false);
                            message.setSkipType(1);
                            if (audioTrack != null) {
                                audioTrack.release();
                            }
                            if (eventListener != null) {
                                eventListener.onPlaybackEnded(
                                        VoicePlayer.this, getSkipType(), playedMs);
                            }
                        }

                        byte[] oneFrame = new byte[40];
                        System.arraycopy(chunk, i * 40, oneFrame, 0, 40);

                        // only frames past the announcement are stored
                        if (playedMs >= totalDurationMs) {
                            byte[] enc = AesUtil.encrypt(
                                    oneFrame, iv.getBytes());
                            fos.write(enc);
                        }

                        // Skipped or quiet playback still reaches this point, so the frame is
                        // already in the file but is never played.
                        if (message.getSkipType() == 1
                                || !loudPlayback) {

                            lastFrameOfChunk = false;
                            continue;
                        }

                        if (!message.isWriteToBle()) {

                            if (vibrateRequested) {
                                vibrateRequested = false;
                                recreateAudioTrack();
                            }

                            // Frames are dropped silently while the device is speaking or when the
                            // message is not set to auto-play.
                            if (!EvdenexIMApp.getInstance().isDeviceSpeaking()
                                    && message.isAutoPlay()) {

                                short[] pcmOut = new short[320];
                                int decoded = OpusCodec.decodeBytes(
                                        oneFrame, pcmOut);
                                if (decoded > 0) {
                                    audioTrack.write(pcmOut, 0, pcmOut.length);

                                    lastFrameOfChunk = true;
                                }
                            }
                            continue;
                        } else {
                            if (eventListener != null) {

                                eventListener.onChunkReceived(oneFrame);
                            }

                            if (i == 0) {
                                chunkTime = System.currentTimeMillis();
                            }

                            // pace BLE frames at roughly 15 ms each
                            long elapsed = chunkTime > 0L
                                    ? System.currentTimeMillis() - chunkTime
                                    : 0L;
                            // Frame i is due at 15 × (i + 1) ms after the first frame. For
                            // example, when frame 2 is due at 45 ms and 32 ms have passed, it
                            // sleeps 13 ms. If the loop is behind, or more than 20 ms early, it
                            // does not sleep.
                            long targetMs = 15 * (i + 1);
                            long waitMs = targetMs - elapsed;
                            if (waitMs > 0L && waitMs <= 20L) {

                                Thread.sleep(waitMs);
                            }
                        }
                        lastFrameOfChunk = false;
                    }

                    // Half the byte count gives milliseconds, since a 40-byte frame is 20 ms. A
                    // 400-byte chunk adds 200 ms.
                    playedMs += chunk.length / 2L;
                    if (buffer.isEmpty()) {

                        Thread.sleep(80L);
                    }

                }
            } catch (Exception e2) {
                Logger.log(e2.toString());
                // Clearing tipPending after any failure keeps a later tip check from treating this
                // session as finished normally.
                tipPending = false;
            } finally {
                try {
                    // Discards any unplayed frames, and sets stopRequested so appendChunk callers
                    // and pollers see the session as over.
                    synchronized (buffer) {
                        buffer.clear();
                    }
                    stopRequested = true;
                    if (fos != null) {
                        fos.close();
                    }
                    if (audioTrack != null) {
                        audioTrack.release();
                    }
                    // A skip recorded during playback moves from 1 to 2 once the session has
                    // ended. The final callback therefore reports skip type 2, after the earlier
                    // callback at the moment of the skip.
                    if (message.getSkipType() == 1) {
                        Thread.sleep(100L);
                        message.setSkipType(2);
                    }

                    if (eventListener != null) {
                        // The reported duration leaves out the announcement. For example, 3000 ms
                        // played with a 1000 ms announcement reports 2000 ms.
                        eventListener.onPlaybackEnded(
                                VoicePlayer.this, getSkipType(),
                                playedMs - totalDurationMs);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
