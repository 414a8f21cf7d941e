package standin;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Stands in for one of the maker's Bluetooth soundboxes (type -2001, service FE04; none can be had
 * here). It speaks protocol one: each frame is 00 00 n | FE len16 cmd info ... sum16 FD with
 * FC/FD/FE escaped after the FE, lengths and sum little-endian. A report (info 0) carries plen16
 * and a payload, an answer (info 2) a value (0x55 = done) and a payload. Every answer is made from
 * the state below, which the app's earlier commands (or the test) set. The model code decides
 * the kind DeviceCapabilities.getDeviceType sees: 2010 or 3009 kind 3, a Wi-Fi model (2009,
 * 2014-2016, 2023, 3015, 3016) kind 4, others kind 2. A product code makes it advertise under
 * company 0xD605 instead of 0x4E4D. In recorder mode it records (state, time and the records made
 * are its own), keeps a note per record, lists, searches, plays and deletes records; the records
 * are numbered from 0, as the app asks for them. The song or record playing runs on from where it
 * stands, can be moved (29) and reports its length and position; at its end it starts again (play
 * order 1) or the next one plays.
 */
public class Soundbox extends BleDevice {

    /** 0 Bluetooth, 3 TF card, 5 FM, 7 recorder. */
    public int mode;
    /** Charge as protocol one reports it: a step, 0 to 9. */
    public int battery = 8;
    public boolean tfCard = true;
    public final List<String> songs = new ArrayList<>(Arrays.asList("Morning", "Rain", "Harbour"));
    /** Each song's length in seconds, beside songs. */
    public final List<Integer> lengths = new ArrayList<>(Arrays.asList(215, 187, 242));
    /** Index into songs of the current song. */
    public int song;
    /** Where the song or record stands, in ms, as of the time since; it runs while setting 7 is 1. */
    long position;
    long since;
    final Runnable ended = this::ended;
    /** Stations receivable here, in 10 kHz; a scan stores them. */
    public int[] air = {8750, 9770, 10110};
    final List<Integer> stations = new ArrayList<>();
    int station;
    public String version = "V1.2.3";
    public String model = "SB-2005";
    /** The classic (A2DP) address, which the 0x21 answer reports. */
    public String classicAddress = "A0:B1:C2:D3:E4:F5";
    /** The last value of each setting command; a query answers with it. */
    final Map<Integer, byte[]> settings = new HashMap<>();
    /** The recorder's records, oldest first. */
    public final List<Record> records = new ArrayList<>();
    /** 1 idle, 2 recording, 3 paused. */
    public int recState = 1;
    long recordedMs;
    long recSince;
    /** The record a stop made; the app names it (86) or drops it (89). */
    Record made;
    /** The id of the record playing, or last played; -1 before any. */
    public int playing = -1;

    /** One recording on the card; its text is the name in 29 characters, then the note. */
    public static class Record {
        public final int id;
        public final String name;
        public String note = "";
        /** When it was made, yyyyMMddHHmmss, and how long it runs. */
        final String made = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        public int seconds;

        Record(int id) {
            this.id = id;
            name = String.format("REC%04d", id + 1);
        }

        byte[] bytes() {
            String text = note.isEmpty() ? name : String.format("%-29s%s", name, note);
            return cat(new byte[] {(byte) id, (byte) (id >> 8)}, text.getBytes());
        }
    }

    public Soundbox(String address, String name, int code, int modelCode) {
        super(address, name, code == 0 ? 0x4E4D : 0xD605, code, modelCode, -2001, 0xFE04,
                "B84AC9C6-29C5-46D4-BBA1-9D534784330F", "C2E758B9-0E78-41E0-B0CB-98A593193FC5");
        settings.put(5, new byte[] {8});
        settings.put(7, new byte[] {0});
        // List repeat, as the app's player shows it at first.
        settings.put(13, new byte[] {2});
        settings.put(54, new byte[] {1});
        settings.put(58, new byte[] {0, 0});
    }

    /** Someone presses the SOS key: the device reports it (0x2B, 1) until the app acknowledges (43). */
    public void pressSos() {
        report(0x2B, 1);
    }

    /** The value stored by a setting command, or null. */
    public byte[] setting(int cmd) {
        return settings.get(cmd);
    }

    @Override
    void received(byte[] f) {
        if (f.length < 6 || f[3] != (byte) 0xFE || f[f.length - 1] != (byte) 0xFD) {
            return;
        }
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        for (int i = 4; i < f.length - 1; i++) {
            d.write(f[i] == (byte) 0xFC ? 0xFE - (f[++i] - 0x24) : f[i]);
        }
        byte[] b = d.toByteArray();
        int sum = 0;
        for (int i = 0; i < b.length - 2; i++) {
            sum += b[i] & 0xFF;
        }
        if (b.length < 8 || (sum & 0xFFFF) != ((b[b.length - 1] & 0xFF) << 8 | b[b.length - 2] & 0xFF)) {
            return;
        }
        int cmd = b[2] & 0xFF;
        byte[] p = Arrays.copyOfRange(b, 6, Math.min(6 + ((b[5] & 0xFF) << 8 | b[4] & 0xFF), b.length - 2));
        command(cmd, p);
    }

    void command(int cmd, byte[] p) {
        int v = p.length > 0 ? p[0] & 0xFF : 0;
        switch (cmd) {
            case 0:
                // TF and recorder modes need the card; the refusal is 0xAC.
                if ((v == 3 || v == 7) && !tfCard) {
                    report(0, 0xAC);
                } else {
                    // Another source stops what was playing.
                    if (v != mode) {
                        play(0, 0);
                    }
                    mode = v;
                    report(0, v);
                }
                break;
            case 1:
                if (mode != 7) {
                    reportSong();
                } else if (record() != null) {
                    report(2, record().bytes());
                    report(7, settings.get(7));
                }
                break;
            case 3: {
                int from = p.length > 1 ? (p[1] & 0xFF) << 8 | v : 1;
                int to = p.length > 3 ? (p[3] & 0xFF) << 8 | p[2] & 0xFF : from;
                // Reading the card takes the speaker a moment. The recorder lists its records (85)
                // by id; the card player its songs (4).
                main.postDelayed(() -> {
                    answer(3);
                    for (Record r : records) {
                        if (mode == 7 && r.id >= from && r.id <= to) {
                            report(85, r.bytes());
                        }
                    }
                    for (int id = Math.max(1, from); mode != 7 && id <= Math.min(to, songs.size()); id++) {
                        report(4, songBytes(id - 1));
                    }
                    report(0x13);
                }, 200);
                break;
            }
            case 80:
            case 82:
                // Start (or resume) and pause keep the time recorded so far.
                if (recState == 2) {
                    recordedMs += SystemClock.elapsedRealtime() - recSince;
                }
                recSince = SystemClock.elapsedRealtime();
                recState = cmd == 80 ? 2 : 3;
                answer(cmd);
                break;
            case 81:
                if (recState != 1) {
                    made = new Record(records.isEmpty() ? 0 : records.get(records.size() - 1).id + 1);
                    made.seconds = recordedSeconds();
                    records.add(made);
                    recState = 1;
                    recordedMs = 0;
                    answer(81);
                    report(85, made.bytes());
                }
                break;
            case 83: {
                int sec = recordedSeconds();
                answer(83, recState, sec, sec >> 8);
                break;
            }
            case 86:
            case 87:
            case 88: {
                int id = p.length > 1 ? (p[1] & 0xFF) << 8 | v : 0;
                for (Record r : records) {
                    if (r.id == id) {
                        if (cmd == 86) {
                            r.note = new String(Arrays.copyOfRange(p, 2, p.length));
                            answer(86, r.bytes());
                        } else if (cmd == 87) {
                            answer(87);
                            playRecord(r);
                        } else {
                            records.remove(r);
                            answer(88);
                        }
                        break;
                    }
                }
                break;
            }
            case 84: {
                // Search: 8 2 1, then begin time (14 digits), shortest (4), end time (14), longest
                // (4) and a keyword, if any. It takes the speaker a moment; the records that match
                // follow the answer.
                String q = new String(p, 3, p.length - 3, StandardCharsets.UTF_8);
                main.postDelayed(() -> {
                    answer(84);
                    for (Record r : records) {
                        if (r.made.compareTo(q.substring(0, 14)) >= 0 && r.made.compareTo(q.substring(18, 32)) <= 0
                                && r.seconds >= Integer.parseInt(q.substring(14, 18))
                                && r.seconds <= Integer.parseInt(q.substring(32, 36))
                                && (r.name + r.note).contains(q.substring(36))) {
                            report(85, r.bytes());
                        }
                    }
                    report(0x13);
                }, 200);
                break;
            }
            case 89:
                records.remove(made);
                made = null;
                answer(89);
                break;
            case 5:
                settings.put(5, Arrays.copyOfRange(p, 1, 2));
                answer(5, settings.get(5));
                break;
            case 7:
                play(v, position());
                report(7, v);
                break;
            case 16:
            case 17: {
                if (mode == 7) {
                    stepRecord(v == 1 ? 1 : -1);
                    break;
                }
                int id = p.length > 1 ? (p[1] & 0xFF) << 8 | v : 0;
                song = cmd == 16 ? Math.max(0, Math.min(id, songs.size()) - 1)
                        : (song + (v == 1 ? 1 : songs.size() - 1)) % songs.size();
                play(1, 0);
                if (cmd == 16) {
                    answer(16);
                }
                reportSong();
                break;
            }
            case 18: {
                byte[] antiLost = settings.get(77);
                answer(18, mode, 0, 0, battery, 0, 0, 2, 0, antiLost != null && antiLost[0] != 0 ? 2 : 0);
                break;
            }
            case 21:
                answer(21, tfCard ? 1 : 0);
                break;
            case 29: {
                // Direction (0 forward, 1 back), then whole seconds, low byte first.
                int ms = (p.length > 2 ? (p[2] & 0xFF) << 8 | p[1] & 0xFF : 0) * 1000;
                play(settings.get(7)[0], Math.max(0, Math.min(length(), position() + (v == 0 ? ms : -ms))));
                answer(29);
                break;
            }
            case 30:
                answer(30);
                break;
            case 49: {
                // The app's countdown adds the time its request took, so it ends a moment before
                // the piece does and asks the length again: asked in the last second while it
                // plays, the piece has ended.
                if (settings.get(7)[0] == 1 && length() > 0 && position() > length() - 1000) {
                    ended();
                }
                int ms = length();
                answer(49, ms, ms >> 8, ms >> 16, ms >> 24);
                break;
            }
            case 50: {
                int ms = (int) position();
                answer(50, ms, ms >> 8, ms >> 16, ms >> 24);
                break;
            }
            case 91: {
                // The card's song search: the songs whose names hold the text, all for none.
                String q = new String(p, StandardCharsets.UTF_8);
                main.postDelayed(() -> {
                    answer(91);
                    for (int i = 0; i < songs.size(); i++) {
                        if (songs.get(i).contains(q)) {
                            report(4, songBytes(i));
                        }
                    }
                    report(0x13);
                }, 200);
                break;
            }
            case 0x16:
                if (v == 1) {
                    // A scan takes the radio a while; it then stores and lists what it found.
                    stations.clear();
                    main.postDelayed(() -> {
                        for (int f : air) {
                            stations.add(f);
                        }
                        station = 0;
                        listStations();
                    }, 500);
                } else {
                    listStations();
                }
                break;
            case 0x18:
                if (v < stations.size()) {
                    station = v;
                }
                // fall through: the answer names the station now playing
            case 0x17:
                if (!stations.isEmpty()) {
                    answer(0x17, station, stations.get(station), stations.get(station) >> 8);
                }
                break;
            case 0x21: {
                byte[] info = new byte[24 + model.length() + 1];
                byte[] ver = version.getBytes();
                System.arraycopy(ver, 0, info, 0, Math.min(7, ver.length));
                String[] mac = classicAddress.split(":");
                for (int i = 0; i < 6; i++) {
                    info[8 + i] = (byte) Integer.parseInt(mac[5 - i], 16);
                }
                System.arraycopy(ver, 0, info, 16, Math.min(6, ver.length));
                System.arraycopy(model.getBytes(), 0, info, 24, model.length());
                answer(0x21, info);
                break;
            }
            case 51:
                settings.put(51, p);
                answer(51, v);
                // A timer of 0 minutes switches the speaker off now.
                if (v == 0) {
                    setInRange(false);
                }
                break;
            case 53:
                settings.remove(51);
                answer(53);
                break;
            // Queries answer with what the matching setting command (one below) stored.
            case 6:
            case 8:
            case 10:
            case 48:
            case 55:
            case 59:
            case 74:
            case 76:
            case 93: {
                byte[] value = settings.get(cmd - 1);
                answer(cmd, value == null ? new byte[] {0} : value);
                break;
            }
            // Settings: EQ preset, play order, alarm, delay, BT power, standby countdown, mute,
            // boot tone, anti-loss, link state, clock, recording quality.
            case 9:
            case 13:
            case 41:
            case 47:
            case 54:
            case 58:
            case 73:
            case 75:
            case 77:
            case 90:
            case 92:
            case 0x19:
                settings.put(cmd, p);
                answer(cmd, p);
                break;
            default:
                // Commands of other device kinds (Wi-Fi, intercom) and the app's own
                // acknowledgement (43) get no answer.
                break;
        }
    }

    /** The record playing, or null. */
    Record record() {
        for (Record r : records) {
            if (r.id == playing) {
                return r;
            }
        }
        return null;
    }

    /** The length of the song or record, in ms. */
    int length() {
        if (mode == 7) {
            return record() == null ? 0 : record().seconds * 1000;
        }
        return song < lengths.size() ? lengths.get(song) * 1000 : 0;
    }

    /** Where the song or record stands now, in ms. */
    long position() {
        long run = settings.get(7)[0] == 1 ? SystemClock.elapsedRealtime() - since : 0;
        return Math.min(length(), position + run);
    }

    /**
     * Sets the play state (setting 7) and where the piece stands; while the card or the recorder
     * plays, the piece ends when its length is reached. One of no length plays on until paused.
     * The speaker tells of the end a moment after it, when the app's own countdown, which runs
     * from the position it was told, has ended.
     */
    void play(int state, long at) {
        settings.put(7, new byte[] {(byte) state});
        position = at;
        since = SystemClock.elapsedRealtime();
        main.removeCallbacks(ended);
        if (state == 1 && (mode == 3 || mode == 7) && length() > 0) {
            main.postDelayed(ended, length() - at + 200);
        }
    }

    /** The recorder plays the record this many places after the one playing, the first after the last. */
    void stepRecord(int places) {
        if (!records.isEmpty()) {
            playRecord(records.get(Math.floorMod(records.indexOf(record()) + places, records.size())));
        }
    }

    /** Plays a record from its start and reports it and the play state. */
    void playRecord(Record r) {
        playing = r.id;
        play(1, 0);
        report(2, r.bytes());
        report(7, 1);
    }

    /**
     * The piece has reached its end. In play order 1 it starts again, unreported; otherwise the
     * recorder plays its next record, and the card its next song by the order: 0 stops after the
     * last, 2 goes round, 3 plays any other song.
     */
    void ended() {
        int order = settings.get(13)[0];
        if (order == 1) {
            play(1, 0);
        } else if (mode == 7) {
            stepRecord(1);
        } else if (order == 0 && song == songs.size() - 1) {
            play(0, 0);
            report(7, 0);
        } else {
            song = order == 3 && songs.size() > 1 ? (song + 1 + new Random().nextInt(songs.size() - 1)) % songs.size()
                    : (song + 1) % songs.size();
            play(1, 0);
            reportSong();
        }
    }

    int recordedSeconds() {
        return (int) ((recordedMs + (recState == 2 ? SystemClock.elapsedRealtime() - recSince : 0)) / 1000);
    }

    void listStations() {
        for (int i = 0; i < stations.size(); i++) {
            report(0x16, i, stations.get(i), stations.get(i) >> 8);
        }
        report(0x13);
    }

    void reportSong() {
        if (!songs.isEmpty()) {
            report(2, songBytes(song));
        }
    }

    /** A song as the speaker reports it: its id (index + 1) in two bytes, low first, then its name. */
    byte[] songBytes(int index) {
        int id = index + 1;
        return cat(new byte[] {(byte) id, (byte) (id >> 8)}, songs.get(index).getBytes());
    }

    void report(int cmd, int... payload) {
        report(cmd, bytes(payload));
    }

    void report(int cmd, byte[] payload) {
        notify(frame(cat(new byte[] {(byte) cmd, 0, (byte) payload.length, (byte) (payload.length >> 8)}, payload)));
    }

    void answer(int cmd, int... payload) {
        answer(cmd, bytes(payload));
    }

    void answer(int cmd, byte[] payload) {
        notify(frame(cat(new byte[] {(byte) cmd, 2, 0x55}, payload)));
    }

    /** Adds length and sum to cmd..payload, escapes and wraps it. */
    static byte[] frame(byte[] content) {
        int len = content.length + 2;
        byte[] b = cat(new byte[] {(byte) len, (byte) (len >> 8)}, content);
        int sum = 0;
        for (byte x : b) {
            sum += x & 0xFF;
        }
        b = cat(b, new byte[] {(byte) sum, (byte) (sum >> 8)});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0xFE);
        for (byte x : b) {
            if ((x & 0xFF) >= 0xFC && (x & 0xFF) <= 0xFE) {
                out.write(0xFC);
                out.write(0x24 + 0xFE - (x & 0xFF));
            } else {
                out.write(x);
            }
        }
        out.write(0xFD);
        byte[] f = out.toByteArray();
        f[2] = (byte) (f.length - 3);
        return f;
    }

    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    static byte[] cat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
