package standin;

import java.util.Arrays;

/**
 * Stands in for one of the maker's anti-loss / power tags (type -1001, service C5A8 with one
 * notify-and-write characteristic C2FD; none can be had here). It speaks protocol two: the app
 * writes FE, (len+5)|type<<4, seq, 4 CRC bytes, body, sum8; the tag answers FC, type<<4|len, seq,
 * body, sum8 (sums over everything between the first byte and the sum). Every answer is made from
 * the state below, which the app's earlier frames (or the test) set. The model code decides the
 * kind DeviceCapabilities.getDeviceType sees: 1002 or 1003 kind 2, 1007 kind 3, others kind 1.
 */
public class AntiLossTag extends BleDevice {

    public int battery = 90;
    public boolean charging;
    /** Millivolts and milliamps of the battery. */
    public int voltage = 3900;
    public int current;
    /**
     * Settings by id (type 3 sets, type 4 reads): 0 volume, 1 sleep minutes, 0x10 charge limit,
     * 0x11 and 0x12 discharge limits A and B (all in 10 mA), 0x13 delay minutes.
     */
    public final int[] settings = new int[0x14];
    /** Flags (type 2): 3 beep and 4 flash allowed, 6 lost alarm sounding, 9 alarm ignored. */
    public final boolean[] flags = new boolean[16];
    public int major = 2;
    public int minor = 7;
    int seq;

    public AntiLossTag(String address, String name, int modelCode) {
        super(address, name, 0x4E4D, 0, modelCode, -1001, 0xC5A8,
                "0000C2FD-0000-1000-8000-00805F9B34FB", "0000C2FD-0000-1000-8000-00805F9B34FB");
        settings[0x10] = 100;
        settings[0x11] = 200;
        settings[0x12] = 200;
        settings[0x13] = 5;
        flags[3] = true;
        flags[4] = true;
    }

    /** Someone presses key 1 (SOS) .. 4 on the tag. */
    public void pressKey(int key) {
        send(1, key);
    }

    /**
     * The tag announces its name (type 12, part 1). A longer name than fits ends part 1 with a
     * 15th byte, and the app then asks for part 2.
     */
    @Override
    void subscribed() {
        sendName(1);
    }

    @Override
    void received(byte[] f) {
        if (f.length < 8 || f[0] != (byte) 0xFE) {
            return;
        }
        int type = (f[1] & 0xF0) >> 4;
        int len = (f[1] & 0x0F) - 5;
        byte sum = 0;
        for (int i = 1; i < f.length - 1; i++) {
            sum += f[i];
        }
        if (len < 0 || f.length != 8 + len || sum != f[f.length - 1]) {
            return;
        }
        byte[] body = Arrays.copyOfRange(f, 7, 7 + len);
        int id = len > 0 ? body[0] & 0xFF : 0;
        switch (type) {
            case 0:
                sendPowerState();
                break;
            case 2:
                flags[id] = len > 1 && body[1] != 0;
                send(2, body);
                break;
            case 3:
                // Setting 2 carries no value: it is the status query.
                if (id == 2) {
                    sendPowerState();
                } else if (len > 1 && id < settings.length) {
                    settings[id] = body[1] & 0xFF;
                    send(3, body);
                }
                break;
            case 4:
                if (id < settings.length) {
                    send(4, id, settings[id]);
                }
                break;
            case 10:
                send(10, major, minor);
                break;
            case 12:
                if (id == 0 && len > 1 && body[1] == 2) {
                    sendName(2);
                }
                break;
            default:
                break;
        }
    }

    void sendName(int part) {
        byte[] n = Arrays.copyOf(name.getBytes(), 24);
        int length = name.getBytes().length;
        byte[] body = new byte[part == 1 && length < 12 ? 3 + length : part == 1 ? 15 : 14];
        body[1] = (byte) part;
        System.arraycopy(n, part * 12 - 12, body, 2, Math.min(12, body.length - 2));
        if (body.length == 15) {
            body[14] = 1;
        }
        send(12, body);
    }

    void sendPowerState() {
        int state = (charging ? 1 : 0) | (!charging && current > 0 ? 2 : 0)
                | (flags[6] && flags[3] ? 8 : 0) | (flags[6] && flags[4] ? 16 : 0);
        int allow = (flags[9] ? 0 : 2) | (flags[3] ? 4 : 0) | (flags[4] ? 8 : 0);
        send(0, state, allow, voltage, voltage >> 8, current, current >> 8, battery);
    }

    void send(int type, int... body) {
        byte[] b = new byte[body.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) body[i];
        }
        send(type, b);
    }

    void send(int type, byte[] body) {
        byte[] f = new byte[body.length + 4];
        f[0] = (byte) 0xFC;
        f[1] = (byte) (type << 4 | body.length);
        f[2] = (byte) ++seq;
        System.arraycopy(body, 0, f, 3, body.length);
        for (int i = 1; i < f.length - 1; i++) {
            f[f.length - 1] += f[i];
        }
        notify(f);
    }
}
