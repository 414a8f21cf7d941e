/*
 * Keeps the live state of one BLE device, keyed by its address, and translates between that state
 * and the device's byte frames in three wire formats. The protocol comes from the loaded ability
 * when the device code is non-empty, and otherwise from fixed device-type values. dispatchFrame
 * uses it to route each received buffer to handleProtocolOne, handleProtocolTwo or
 * handleProtocolFour, which decode the frame, update the public fields and report to the listener
 * list through the notify methods. Outgoing traffic goes through sendCommand for protocol one,
 * packed by FramePacker, and through sendFrame for protocol two. sendFrame blocks until a reply in
 * handleProtocolTwo sets sendReady again, so sendReady, sequence, cmdState and the two 32-byte
 * buffers are shared between the send and receive paths.
 */
package unnamed;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

import net.evdenex.app.telphone.core.BleDeviceAbility;
import net.evdenex.app.telphone.core.BleManager;
import net.evdenex.app.telphone.core.PowerState;
import net.evdenex.app.telphone.core.SongBean;

/**
 * One instance per device. Every field is public and is written both by the receive handlers and
 * by the request methods, with only sendReady coordinating the two sides of protocol two.
 */
public class BleController {

    /**
     * Supplies connection checks, raw writes, forced disconnects, the Android context for stored
     * preferences, and the ability lookup done in the constructor.
     */
    public final BleManager bleManager;

    /**
     * Its code and device type decide the protocol in the isProtocol checks; the receive handlers
     * use their own DeviceInfo argument instead.
     */
    public DeviceInfo deviceInfo;

    /**
     * Passed to every BleManager call. Protocol four also splits it on ':' and sums the hex parts
     * into its XOR key, so for those devices it must be colon-separated hex.
     */
    public String address;

    /**
     * Counts consecutive failed writes in sendCommand. Any successful write resets it, and the
     * tenth failure in a row forces a disconnect and sets it back to 0.
     */
    public int retryCount = 0;

    /**
     * Loaded once from the device code. getProtocol drives dispatch and the isProtocol checks when
     * the code is non-empty, and getCategory changes how protocol two event 0x06 is reported.
     */
    public BleDeviceAbility ability;

    /** 协议二数据缓冲区，32个字节 */
    public final byte[] receiveBuffer = new byte[32];

    /** 设备名称缓冲区，32个字节 */
    public final byte[] sendBuffer = new byte[32];

    /** 协议二有效数据长度 */
    public int bufferLength = 0;

    /**
     * Third byte of every protocol two frame. sendFrame advances it after a reply or a timeout and
     * wraps 255 back to 1, so 0 is never sent.
     */
    public int sequence = 1;

    /**
     * Protocol two allows one outstanding frame. sendFrame clears this flag when it writes;
     * handleProtocolTwo sets it on replies of types 0, 2, 3, 4 and 10 and on most type 12 replies,
     * and sendFrame sets it itself after its wait times out.
     */
    public volatile boolean sendReady = true;

    /**
     * Set from the first payload byte of protocol one commands 0x00 and 0x12. The values 3 and 7
     * decide whether 0x02, 0x07 and 0x08 update the track fields or the list fields.
     */
    public byte cmdState = -1;

    /**
     * Filled in place by parsePowerState and handed out by getPowerState, so callers hold the same
     * object that later replies overwrite.
     */
    public PowerState powerState = new PowerState();

    /**
     * True when the high nibble of byte 5 of a protocol one 0x12 payload is 8, for example 0x83.
     */
    public boolean specialMode;

    /**
     * Built by protocol two type 12 replies from sendBuffer, up to its first zero byte.
     */
    public String deviceName = "";

    /**
     * Written by protocol one 0x21, protocol two type 10 and protocol four module 0 replies,
     * whichever the device uses.
     */
    public String versionName = "";

    /**
     * Taken from protocol one 0x21 payload bytes 24 up to, but not including, the last byte, and
     * only when the payload is longer than 16 bytes.
     */
    public String modelName = "";

    /**
     * Hex text of 0x21 payload bytes 8 to 13, in reverse order.
     */
    public String deviceMac;

    /** 休眠分钟 */
    public int sleepMinutes = -1;

    /** 延时分钟 */
    public long delayMinutes = -1;

    /** 充电电流限制 */
    public int chargeLimit = -1;

    /** 放电电流限制A */
    public int dischargeLimitA = -1;

    /** 放电电流限制B */
    public int dischargeLimitB = -1;

    /** 电池电量 */
    public int batteryPercent = -1;

    /** 倒计时 */
    public int countdown = 0;

    /**
     * The whole byte 5 of a 0x12 payload (0 to 255), including the nibble that sets specialMode;
     * 0x83 gives 131.
     */
    public int level = 1;

    /**
     * Starts at 2, follows byte 6 of a 0x12 payload, and goes back to 2 on every acknowledged
     * 0x4A.
     */
    public int lightMode = 2;

    /**
     * Set to 1 by an acknowledged 0x10, or to the first payload byte of 0x07 and 0x08 while
     * cmdState is 3.
     */
    public int keyIndex = -1;
    /** 点击次数 */
    public int clickCount = -1;
    /** 最大点击次数 */
    public int maxClicks = 10;

    /**
     * Taken from byte 2 of a 0x05 or acknowledged 0x06 payload, and only when byte 1 of that
     * payload is 1.
     */
    public boolean flashEnabled;

    /**
     * True when the acknowledged 0x4A payload starts with a non-zero byte.
     */
    public boolean muteEnabled;

    /**
     * Inverted from the device value: a zero first byte in an acknowledged 0x4C payload makes this
     * true.
     */
    public boolean dischargeEnabled;

    /**
     * Bit 1 of byte 8 of a 0x12 payload; autoLock is bit 0 of the same byte.
     */
    public boolean antiLost;

    /**
     * True when byte 7 of a 0x12 payload is non-zero.
     */
    public boolean powerSaving;

    public boolean autoLock;

    /**
     * Set once an acknowledged 0x4A arrives and never cleared anywhere in this class.
     */
    public boolean ackReceived;

    /**
     * Set by an acknowledged 0x4C; like ackReceived, it is only ever set to true here.
     */
    public boolean statusFlag;

    public byte lastCmd = -1;

    public int trackIndex = -1;
    /** 当前曲目Id */
    public int songId = -1;

    public int playIndex = -1;
    /** 当前曲目标题 */
    public String songTitle = "";
    /** 当前歌词内容 */
    public String lyricText = "";
    /** 当前歌词Id */
    public int lyricIndex = -1;
    /**
     * Entries from protocol one 0x04, appended in arrival order. A 0x14 whose first byte is zero
     * clears it.
     */
    public List<SongBean> songList;

    /**
     * Entries from 0x55, with title and singer split apart. Its size and its last entry's id also
     * gate further 0x55 pages and the end-of-list stop in 0x02.
     */
    public List<SongBean> singerSongList;

    public boolean beepEnabled;

    /**
     * Id of the entry last reported by 0x02 in list state 7; set to -1 after the end-of-list stop.
     */
    public int currentIndex = -1;
    /**
     * First byte of 0x07 or acknowledged 0x08 while cmdState is 7. The value 1 turns on the
     * end-of-list stop in 0x02.
     */
    public int listMode = -1;
    /**
     * Set by 0x03, 0x51 and 0x54 and consumed by the next accepted 0x55 entry, so each of those
     * commands admits one entry even when the list size is a multiple of 20.
     */
    public boolean pendingPage;
    /**
     * Entries from 0x16; each name is a number with a decimal point before its last two digits.
     */
    public List<SongBean> songQueue;
    /** TF play order as the TF page sets or reads it (command 13/14); the recorder page resets it. */
    public byte cycleMode;

    /**
     * deviceInfo must be non-null, since its address and code are read here. The ability is loaded
     * only once, so a later change of code does not reload it.
     */
    public BleController(BleManager bleManager, DeviceInfo deviceInfo) {
        this.bleManager = bleManager;
        this.address = deviceInfo.getAddress();
        this.deviceInfo = deviceInfo;

        this.ability = bleManager.loadDeviceAbility(deviceInfo.getCode());
    }

    /**
     * A CRC32 with nothing fed into it. sendFrame writes the low four bytes of this value, least
     * significant first, into bytes 3 to 6 of every protocol two frame.
     */
    public final long checksumSeed = new CRC32().getValue();

    /**
     * Splits a raw protocol one stream into packets and passes each command id and payload to
     * callback. It applies the same checks and unescaping as handleProtocolOne but touches no
     * controller state, being static. A packet ends at each 0xFD byte, which it includes; bytes
     * after the last 0xFD are dropped, and a malformed packet is skipped without stopping the
     * rest.
     */
    public static void parsePackets(byte[] bytes, PacketListener callback) {
        int tail = 0;
        List<byte[]> list = new ArrayList<>();
        for (int i=0; i<bytes.length;i++) {
            // For 01 02 FD 03 FD 04 this yields 01 02 FD and 03 FD; the trailing 04 is never
            // parsed.
            if (bytes[i] == (byte) 0xFD) {
                list.add(Arrays.copyOfRange(bytes, tail, i + 1));
                tail = i + 1;
            }
        }
        for (byte[] data: list) {
            // 数据格式不正确，丢弃数据包
            if (data.length < 3) {
                continue;
            }

            // 包外有效数据长度
            int length = (int) data[2] & 0xFF;

            // 长度不符，丢弃数据包
            if (length != data.length - 3) {
                // Byte 2 counts every byte after itself, escape pairs and the closing 0xFD
                // included, so a 12-byte packet needs 9 there.
                continue;
            }

            // 统计转义字节的数量
            int invalidCount = 0;
            // Only bytes 4 up to the third-last are scanned. The four header bytes are never
            // unescaped, and a 0xFC in the third-last place can pair only with the second-last
            // byte, never with the closing 0xFD.
            for (int i=4; i<data.length-1; i++) {
                if (i >= data.length - 2) break;
                if (data[i] == (byte) 0xFC
                        && (data[i+1] == 0x24 || data[i+1] == 0x25 || data[i+1] == 0x26)) {
                    invalidCount++;
                }
            }

            // Each recognised pair shrinks the packet by one byte: a 12-byte packet holding one FC
            // 25 becomes 11 bytes, with a single FD in place of the pair.
            if (invalidCount > 0) {
                // 开始转译
                byte[] out = new byte[data.length - invalidCount];
                Arrays.fill(out, (byte) 0);
                System.arraycopy(data, 0, out, 0, 4);  // 前4个字节复制
                out[out.length-1] = data[data.length - 1];  // 最后1个字节复制
                // Both cursors start after the copied header and stop before the copied last byte,
                // so only the body between them is rewritten.
                for (int outIndex = 4, index = 4; index < data.length-1 && outIndex < out.length-1;) {
                    if (data[index] == (byte) 0xFC) {
                        switch (data[index+1]) {
                            case 0x24: // 0xFC 0x24 = 0xFE
                                out[outIndex] = (byte) 0xFE;
                                index+=2;
                                break;
                            case 0x25: // 0xFC 0x25 = 0xFD
                                out[outIndex] = (byte) 0xFD;
                                index+=2;
                                break;
                            case 0x26: // 0xFC 0x26 = 0xFC
                                out[outIndex] = (byte) 0xFC;
                                index+=2;
                                break;
                            // A 0xFC followed by any other byte is not an escape. It is copied as
                            // a single byte, and the next byte is read on its own.
                            default:
                                out[outIndex] = data[index];
                                index++;
                                break;
                        }
                        outIndex++;
                    } else {
                        out[outIndex] = data[index];
                        index++;
                        outIndex++;
                    }
                }
                data = out;
            }

            // 数据格式不正确，丢弃数据包
            if (data.length < 9) {
                // Nine bytes leave four after the header and the 0xFD are removed, the fewest the
                // field reads below need.
                continue;
            }

            // Drops the four-byte outer header and the closing 0xFD; the inner frame starts with
            // its own two-byte length.
            data = Arrays.copyOfRange(data, 4, data.length - 1);
            BytesCodec.toHexString(data, true);

            // Little-endian, low byte first: bytes 07 00 give 7.
            int pkgLen = (data[1] & 0xFF) << 8 | data[0] & 0xFF;
            int cmdIndex = data[2] & 0xFF;
            byte cmdinfo = data[3];
            // cmdinfo packs the kind in bits 0 to 2 and a second value in bits 3 and 4; 0x0A gives
            // kind 2 and value 1.
            int cmdtype = cmdinfo & 0x07;
            int cmdval = (cmdinfo & 0xFF) >> 3 & 0x03;
            int chk = (data[data.length-1]) << 8 & 0xFFFF | data[data.length-2] & 0xFF;
            int sum = 0;
            for (int j=0; j < data.length-2; j++) {
                sum += data[j] & 0xFF;
            }

            String.format(Locale.getDefault(), "pkglen = 0x%04X, cmdidx = 0x%02X, cmdinfo = 0x%02X(%d:%d), chk = (0x%04X) 0x%04X",
                    pkgLen, cmdIndex, cmdinfo, cmdtype, cmdval, chk, sum);

            // Kind 0 carries a two-byte length at bytes 4 and 5, with data from byte 6. Kind 2
            // carries a status byte at byte 4, with data from byte 5. Both stop before the two
            // trailing check bytes.
            byte[] payload = null;
            switch (cmdtype) {
                case 0: {
                    if (data.length < 8) break;
                    int payloadLen = (data[5] & 0xFF) << 8 | data[4] & 0xFF;
                    if (payloadLen > 0) {
                        payload = Arrays.copyOfRange(data, 6, data.length - 2);
                    }
                    break;
                }
                case 2:
                    if (data.length < 7) break;
                    int val = data[4] & 0xFF;
                    payload = Arrays.copyOfRange(data, 5, data.length - 2);
                    if (val > 0) {
                        // 0xAC replaces the payload with that single byte, but the length test
                        // below copies the data bytes again whenever pkgLen exceeds 5. The single
                        // byte therefore survives only in short frames.
                        if (val == 0xAC) {
                            payload = new byte[] { (byte) 0xAC };
                        }
                    }
                    if (pkgLen - 5 > 0) {
                        payload = Arrays.copyOfRange(data, 5, data.length - 2);
                    }
                    break;
            }
            // Every other kind, and frames too short for their kind, give an empty payload, so
            // callbacks never receive null.
            if (payload == null) payload = new byte[0];

            BytesCodec.toHexString(payload, false);

            // With no callback, packets are still parsed but nothing is reported.
            if (callback != null) {
                callback.onPacket(cmdIndex, payload);
            }
        }
    }

    /**
     * Forwards a protocol four module, message type and body to each listener's onPacket. A null
     * list reports nothing, and the copy-on-write list lets listeners be added or removed while
     * the loop runs.
     */
    public final void notifyPacket(DeviceInfo deviceInfo,
                              CopyOnWriteArrayList<BleListener> list,
                              int packetType, int subType, byte[] payload) {
        if (list != null) {
            for (BleListener listener : list) {
                listener.onPacket(deviceInfo, packetType, subType, payload);
            }
        }
    }

    /**
     * 同步时间
     * @return 是否更新成功
     */
    public boolean syncTime() {
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        // Calendar months count from 0, so January is stored as 1.
        int month = 1 + calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        // 将int转byte的时候采用小端模式。
        byte[] param = new byte[8];
        // The year goes low byte first into bytes 0 and 1; byte 7 stays 0.
        param[0] = (byte) year;
        param[1] = (byte) (year >> 8);
        param[2] = (byte) month;
        param[3] = (byte) day;
        param[4] = (byte) hour;
        param[5] = (byte) minute;
        param[6] = (byte) second;

        // Goes through sendCommand, so a device not on protocol one gets true without anything
        // being sent.
        return sendCommand(0x19, param);
    }

    /**
     * 设置模式
     * @return 是否更新成功
     */
    public boolean setMode(int mode) {
        // Protocol two request layout: byte 0 is the body length, byte 1 the message type, and the
        // body starts at byte 2. Here that is a type 3 frame whose body is 0x10 followed by the
        // mode byte.
        byte[] param = new byte[8];
        param[0] = 2;
        param[1] = 3;
        param[2] = 0x10;
        param[3] = (byte) mode;
        return sendFrame(param);
    }

    /**
     * 设置SOS呼救点击次数
     * @return 是否更新成功
     */
    public boolean setSosCount(int count) {
        byte[] param = new byte[8];

        int times = count;
        // Only the upper bound is clamped. 300 becomes 255, while a negative count keeps just its
        // low 8 bits when cast.
        if (times > 255) times = 255;

        param[0] = 2;
        param[1] = 3;
        param[2] = 0x13;   // 点击次数
        param[3] = (byte) times;
        return sendFrame(param);
    }

    /**
     * 发送2个字节
     * @return 是否更新成功
     */
    public boolean setTwoBytes(int type, int value) {
        byte[] param = new byte[8];
        param[0] = 2;
        param[1] = 3;
        // Both values keep only their low 8 bits, so 0x1FF is sent as 0xFF.
        param[2] = (byte) type;
        param[3] = (byte) value;
        return sendFrame(param);
    }

    public void saveKeyClickNumber(int count) {
        // Stored under the same key that getSosClickCount reads, whose default is 2.
        PrefsStore.putInt(bleManager.getContext(), "KeyClickNumberForSOS", count);
    }

    /**
     * 设置音量
     * @return 是否更新成功
     */
    public boolean setVolume(double percentage) {
        byte[] param = new byte[16];

        // Any non-zero value below 5, negatives included, is raised to 5; only an exact 0 stays 0.
        if (percentage != 0 && percentage < 5) percentage = 5;

        if (percentage > 255) percentage = 255;
        param[0] = 2;
        param[1] = 3;
        param[2] = 0;   // 音量
        // The double is narrowed toward zero, so 37.9 is sent as 37. Values above 127 go out as
        // the same unsigned bit pattern, for example 200 as 0xC8.
        param[3] = (byte) percentage;

        return sendFrame(param);
    }

    /**
     * 设置时长
     * @return 是否更新成功
     */
    public boolean setDuration(int value) {
        byte[] param = new byte[8];

        int wait = value;
        // Capped at 255 like the SOS count, then sent as a type 3 body of 1 followed by the value.
        if (wait > 255) wait = 255;
        param[0] = 2;
        param[1] = 3;
        param[2] = 1;
        param[3] = (byte) wait;

        return sendFrame(param);
    }

    /**
     * 设置标志位信息
     * @return 是否更新成功
     */
    public boolean setFlag(byte type, boolean enable) {
        byte[] param = new byte[16];
        param[0] = 2;
        // A type 2 body made of the flag id followed by 1 or 0.
        param[1] = 2;
        param[2] = type;
        param[3] = enable ? (byte) 1 : 0;
        return sendFrame(param);
    }

    /**
     * 发送协议二数据
     * @return 是否更新成功
     */
    public final boolean sendFrame(byte[] packet) {
        // Devices on any other protocol get true with nothing written, so callers cannot tell a
        // skipped send from a confirmed one.
        if (!isProtocolTwo()) {
            return true;
        }

        // 发送数据之前，先判断BLE是否是连接上的
        if (!bleManager.isBleConnected(address)) {
            Log.e("BleController", "send data: " + address + " device is not connected");
            return false;
        }

        // A quick refusal while another frame still waits for its reply; the locked check below is
        // the one that claims the slot.
        if (!sendReady) {
            return false;
        }

        byte[] bytes = new byte[32];
        // -2 is the 0xFE start byte.
        bytes[0] = -2;
        // The low nibble is the body length plus 5 and the high nibble is the message type, so
        // setMode's 2 and 3 give 0x37. The body length must stay at 10 or below to keep the type
        // nibble intact.
        bytes[1] = (byte) ((packet[0] + 5) | (packet[1] << 4));
        bytes[2] = (byte) sequence;
        byte[] checksum = new byte[4];
        checksum[0] = (byte) (checksumSeed & 0x00FF);
        checksum[1] = (byte) (checksumSeed >> 8 & 0x0000FF);
        checksum[2] = (byte) (checksumSeed >> 16 & 0x000000FF);
        checksum[3] = (byte) (checksumSeed >> 24 & 0x00000000FF);
        // 复制4个校验字节
        System.arraycopy(checksum, 0, bytes, 3, 4);
        // 复制帧消息体
        System.arraycopy(packet, 2, bytes, 7, packet[0]);
        // 计算校验和
        short sum = 0;
        // The check byte is the low 8 bits of the sum of bytes 1 through packet[0]+6, everything
        // after the start byte. With a 2-byte body that covers bytes 1 to 8, puts the check at
        // index 9 and trims the frame to 10 bytes. The body copied from packet[2] needs packet to
        // hold at least packet[0]+2 bytes.
        for (int i=1; i<packet[0]+7; i++) {
            sum += bytes[i];
        }
        bytes[packet[0]+7] = (byte) sum;
        bytes = Arrays.copyOfRange(bytes, 0, packet[0]+8);

        // Test and clear under the lock, so two callers that both passed the early check cannot
        // both write.
        synchronized (this) {
            if (!sendReady) {
                return false;
            }
            sendReady = false;
        }

        boolean result = bleManager.writeToDevice(address, bytes);

        BytesCodec.toHexString(bytes, true);

        // A failed write gives the slot straight back and leaves sequence unchanged.
        if (!result) {
            sendReady = true;
            return false;
        }

        // 开始等待返回
        int nonReady = 0;
        try {
            // Polls every millisecond for handleProtocolTwo to set sendReady, giving up after 600
            // polls, roughly 0.6 seconds or more.
            for (; !sendReady && nonReady < 600; nonReady++) {
                Thread.sleep(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            nonReady = 600;
        }
        // On timeout the slot is released here; otherwise every later frame would be refused.
        if (600 == nonReady) {
            sendReady = true;
        }

        // Advanced after both a reply and a timeout.
        sequence ++;
        if (sequence > 255) sequence = 1;

        // True only when the reply arrived within the wait.
        return !(nonReady >= 600);
    }

    /**
     * 解析电池状态数据
     */
    public final void parsePowerState(byte[] data, DeviceInfo deviceInfo,
                                      CopyOnWriteArrayList<BleListener> callbackList) {
        // Needs at least 7 bytes; shorter data leaves powerState untouched and notifies nobody.
        if (data.length < 7) {
            return;
        }
        byte state = data[0];
        // Byte 0 holds flags, from bit 0 upward: charging, discharging, light, beep alarm, flash
        // alarm, delay alarm. 0x05 means charging with the light on.
        boolean charging = (state & 1) == 1;
        boolean discharging = (state >> 1 & 1) == 1;
        boolean lightOpen = (state >> 2 & 1) == 1;
        boolean beepAlarm = (state >> 3 & 1) == 1;
        boolean flashAlarm = (state >> 4 & 1) == 1;
        boolean delayAlarm = (state >> 5 & 1) == 1;
        byte allow = data[1];
        // Byte 1 holds the allow flags and the binding bit in bits 0 to 4.
        boolean allowDischarging = (allow & 1) == 1;
        boolean allowAntiLost = (allow >> 1 & 1) == 1;
        boolean allowBeepAlarm = (allow >> 2 & 1) == 1;
        boolean allowFlashAlarm = (allow >> 3 & 1) == 1;
        boolean bindings = (allow >> 4 & 1) == 1;
        // Voltage, current and the 4-byte cumulative value are little-endian: bytes 10 0E give
        // 0x0E10, which is 3600.
        int voltage = (data[3] & 0xFF) << 8 | data[2] & 0xFF;
        int electricity = (data[5] & 0xFF) << 8 | data[4] & 0xFF;
        int battery = data[6] & 0xFF;
        // The cumulative value needs bytes 7 to 10, so it is read only from 11 bytes up; otherwise
        // the previous value stays.
        if (data.length > 10) {
            int cumulant = (data[10] & 0xFF) << 24 | (data[9] & 0xFF) << 16
                    | (data[8] & 0xFF) << 8 | data[7] & 0xFF;
            powerState.setmMwhCumulant(cumulant);
        }
        powerState.setCharing(charging);
        powerState.setDisCharing(discharging);
        powerState.setLightOpen(lightOpen);
        powerState.setBeepAlarm(beepAlarm);
        powerState.setFlashAlarm(flashAlarm);
        powerState.setDelayAlarm(delayAlarm);
        powerState.setAllowDisCharing(allowDischarging);
        powerState.setAllowAntiLost(allowAntiLost);
        powerState.setAllowBeepAlarm(allowBeepAlarm);
        powerState.setAllowFlashAlarm(allowFlashAlarm);
        powerState.setBindings(bindings);
        powerState.setmVoltage(voltage);
        powerState.setmElectricity(electricity);
        powerState.setmBatteryP(battery);
        // batteryPercent mirrors the same byte for code that reads the field directly.
        this.batteryPercent = battery;
        powerState.toString();
        // Listeners get result 0 with a single zero byte; the decoded values live only in
        // powerState and batteryPercent.
        notifyPayload(deviceInfo, callbackList, 0, new byte[] {0});
    }

    public int getSosClickCount() {
        // Falls back to 2 when nothing was saved; protocol two event 0x06 is reported only while
        // this is 2.
        return PrefsStore.getInt(bleManager.getContext(), "KeyClickNumberForSOS", 2);
    }

    /**
     * 按协议分发收到的数据
     * @param buffer 传入的BLE数据
     */
    public void dispatchFrame(DeviceInfo deviceInfo, byte[] buffer, CopyOnWriteArrayList<BleListener> callbackList){
        if (null == deviceInfo) return;

        // A non-empty code routes by the loaded ability, so protocol 3 or any other value is not
        // handled here. An empty code routes by fixed device types, and types outside the listed
        // ones are dropped.
        if (!TextUtils.isEmpty(deviceInfo.getCode())) {
            int protocol = ability.getProtocol();
            if (protocol == 1) {
                handleProtocolOne(deviceInfo, buffer, callbackList);
            } else if (protocol == 2) {
                handleProtocolTwo(deviceInfo, buffer, callbackList);
            } else if (protocol == 4) {
                handleProtocolFour(deviceInfo, buffer, callbackList);
            }
        } else {
            int deviceType = deviceInfo.getDeviceType();
            if (deviceType == -3501
                    || deviceType == -3001
                    || deviceType == -2001) {
                handleProtocolOne(deviceInfo, buffer, callbackList);
            } else if (deviceType == -1001) {
                handleProtocolTwo(deviceInfo, buffer, callbackList);
            }
        }
    }

    /** 是否是协议三 */
    public boolean isProtocolThree() {
        // Makes the same two-way choice as dispatchFrame: the ability when the code is set,
        // otherwise device type -4001.
        if (!TextUtils.isEmpty(deviceInfo.getCode())) {
            int protocol = ability.getProtocol();
            return protocol == 3;
        } else {
            int deviceType = deviceInfo.getDeviceType();
            return deviceType == -4001;
        }
    }

    /**
     * Checks only the device type and ignores the code, so it can be true for a device whose
     * ability reports another protocol.
     */
    public boolean isStatusCode() {
        int deviceType = deviceInfo.getDeviceType();
        return deviceType == -3501;
    }

    /** 是否是协议一 */
    public boolean isProtocolOne() {
        // Must stay in step with dispatchFrame, because sendCommand uses this to decide whether to
        // write at all.
        if (!TextUtils.isEmpty(deviceInfo.getCode())) {
            int protocol = ability.getProtocol();
            return protocol == 1;
        } else {
            return deviceInfo.getDeviceType() == -2001
                    || deviceInfo.getDeviceType() == -3001
                    || deviceInfo.getDeviceType() == -3501;
        }
    }

    /** 是否是协议二 */
    public boolean isProtocolTwo() {
        // Gates sendFrame; with an empty code, only device type -1001 qualifies.
        if (!TextUtils.isEmpty(deviceInfo.getCode())) {
            int protocol = ability.getProtocol();
            return protocol == 2;
        } else {
            return deviceInfo.getDeviceType() == -1001;
        }
    }

    /**
     * 解析协议一数据
     *
     * @param deviceInfo
     * @param buffer 数据分包过程中的缓存区
     * @param callbackList
     */
    public final void handleProtocolOne(DeviceInfo deviceInfo, byte[] buffer,
                                   CopyOnWriteArrayList<BleListener> callbackList) {
        // Splits the buffer at each 0xFD, then validates and unescapes every packet the same way
        // parsePackets does. The buffer must hold complete packets, since a trailing partial
        // packet is discarded rather than kept for the next call.
        int head = 0;
        List<byte[]> list = new ArrayList<>();
        for (int i=0; i<buffer.length;i++) {
            if (buffer[i] == (byte) 0xFD) {
                list.add(Arrays.copyOfRange(buffer, head, i + 1));
                head = i + 1;
            }
        }
        for (byte[] data: list) {
            // 数据格式不正确，丢弃数据包
            if (data.length < 3) {
                continue;
            }

            // 包外有效数据长度
            int length = (int) data[2] & 0xFF;

            // 长度不符，丢弃数据包
            if (length != data.length - 3) {
                continue;
            }

            // 统计转义字节的数量
            int invalidCount = 0;
            for (int i=4; i<data.length-1; i++) {
                if (i >= data.length - 2) break;
                if (data[i] == (byte) 0xFC
                        && (data[i+1] == 0x24 || data[i+1] == 0x25 || data[i+1] == 0x26)) {
                    invalidCount++;
                }
            }

            if (invalidCount > 0) {
                // 开始转译
                byte[] out = new byte[data.length - invalidCount];
                Arrays.fill(out, (byte) 0);
                System.arraycopy(data, 0, out, 0, 4);  // 前4个字节复制
                out[out.length-1] = data[data.length - 1];  // 最后1个字节复制
                for (int outIndex = 4, index = 4; index < data.length-1 && outIndex < out.length-1;) {
                    if (data[index] == (byte) 0xFC) {
                        switch (data[index+1]) {
                            case 0x24: // 0xFC 0x24 = 0xFE
                                out[outIndex] = (byte) 0xFE;
                                index+=2;
                                break;
                            case 0x25: // 0xFC 0x25 = 0xFD
                                out[outIndex] = (byte) 0xFD;
                                index+=2;
                                break;
                            case 0x26: // 0xFC 0x26 = 0xFC
                                out[outIndex] = (byte) 0xFC;
                                index+=2;
                                break;
                            default:
                                out[outIndex] = data[index];
                                index++;
                                break;
                        }
                        outIndex++;
                    } else {
                        out[outIndex] = data[index];
                        index++;
                        outIndex++;
                    }
                }
                data = out;
            }

            // 数据格式不正确，丢弃数据包
            if (data.length < 9) {
                continue;
            }

            data = Arrays.copyOfRange(data, 4, data.length - 1);
            BytesCodec.toHexString(data, true);

            int pkgLen = (data[1] & 0xFF) << 8 | data[0] & 0xFF;
            int cmdIndex = data[2] & 0xFF;
            byte cmdinfo = data[3];
            int cmdtype = cmdinfo & 0x07;
            int cmdval = (cmdinfo & 0xFF) >> 3 & 0x03;
            int chk = (data[data.length-1]) << 8 & 0xFFFF | data[data.length-2] & 0xFF;
            int sum = 0;
            for (int j=0; j < data.length-2; j++) {
                sum += data[j] & 0xFF;
            }

            String.format(Locale.getDefault(), "pkglen = 0x%04X, cmdidx = 0x%02X, cmdinfo = 0x%02X(%d:%d), chk = (0x%04X) 0x%04X",
                    pkgLen, cmdIndex, cmdinfo, cmdtype, cmdval, chk, sum);

            byte[] payload = null;
            // val stays 0 for kind 0 packets, so the acknowledgement tests against 0x55 below pass
            // only for kind 2.
            int val = 0;
            // dataLen is the declared length for kind 0 and pkgLen minus 5 for kind 2; only 0x2B
            // consults it.
            int dataLen = 0;
            switch (cmdtype) {
                case 0: {
                    if (data.length < 8) break;
                    dataLen = (data[5] & 0xFF) << 8 | data[4] & 0xFF;
                    if (dataLen > 0) {
                        payload = Arrays.copyOfRange(data, 6, data.length - 2);
                    }
                    break;
                }
                case 2:
                    if (data.length < 7) break;
                    val = data[4] & 0xFF;
                    payload = Arrays.copyOfRange(data, 5, data.length - 2);
                    if (val > 0) {
                        if (val == 0xAC) {
                            payload = new byte[] { (byte) 0xAC };
                        }
                    }
                    dataLen = pkgLen - 5;
                    if (dataLen > 0) {
                        payload = Arrays.copyOfRange(data, 5, data.length - 2);
                    }
                    break;
            }
            if (payload == null) payload = new byte[0];

            BytesCodec.toHexString(payload, false);

            // Each case updates fields from the payload. Afterwards the listeners hear about every
            // packet, whether its command is known or not.
            switch (cmdIndex) {
                case 0x00:
                    if (payload.length > 0) this.cmdState = payload[0];
                    break;
                // 0x2A with a zero first byte and 0x44 with a first byte of 30 both raise device
                // event 4.
                case 0x2A:
                    if (payload.length > 0 && payload[0] == 0) {
                        notifyCode(deviceInfo, callbackList, 4);
                    }
                    break;
                case 0x2B:
                    // Raises device event 1 only when the packet declared data and its first byte
                    // is 1.
                    if (dataLen > 0 && payload.length > 0 && payload[0] == 1) {
                        notifyCode(deviceInfo, callbackList, 1);
                    }
                    break;
                case 0x03:
                case 0x51:
                case 0x54:
                    // These commands only arm pendingPage for the next 0x55 entry.
                    pendingPage = true;
                    break;
                case 0x55:
                    // An entry is accepted when a page was armed, or when the list already exists
                    // with a size that is not a multiple of 20. An empty or missing list therefore
                    // always needs the flag, as does the list at 20, 40 and so on.
                    if (payload.length >= 2 && (pendingPage || (singerSongList != null && singerSongList.size() % 20 != 0))) {
                        pendingPage = false;
                        // The id is little-endian from bytes 0 and 1; the rest of the payload is
                        // decoded text.
                        int index = (payload[1] & 0xFF) << 8 | payload[0] & 0xFF;
                        String value = BytesCodec.toText(BytesCodec.toTextBytes(Arrays.copyOfRange(payload, 2, payload.length)));
                        String singerName = "";
                        // Text past 29 characters is the singer: 35 characters give a 29-character
                        // title and a 6-character singer.
                        if (value.length() > 29) {
                            singerName = value.substring(29);
                            value = value.substring(0, 29);
                        }

                        SongBean bean = new SongBean();
                        bean.setId(index);
                        bean.setSongName(value);
                        bean.setSinger(singerName);

                        if (singerSongList == null) singerSongList = new ArrayList<>();
                        singerSongList.add(bean);
                    }
                    break;
                case 0x10:
                    if (cmdtype == 2) {
                        if (val == 0x55) {
                            keyIndex = 1;
                        }
                    }
                    break;
                case 0x12:
                    // Byte 0 is the state, byte 3 the battery, 5 the level and mode nibble, 6 the
                    // light mode, 7 power saving and 8 the lock bits. Each is read only if the
                    // payload reaches it.
                    if (payload.length > 0) cmdState = payload[0];

                    if (payload.length > 3) {
                        this.batteryPercent = payload[3] & 0xFF;
                        // A battery value of 0 or 1 raises device event 5.
                        if (batteryPercent < 2) {
                            notifyCode(deviceInfo, callbackList, 5);
                        }
                    }

                    if (payload.length > 5) {
                        byte mode = payload[5];
                        level = mode & 0xFF;
                        if (((mode & 0xFF) >> 4) == 0x08) {
                            specialMode = true;
                        } else {
                            specialMode = false;
                        }
                    }

                    if (payload.length > 6) {
                        lightMode = payload[6] & 0xFF;
                    }

                    if (payload.length > 7) {
                        powerSaving = payload[7] != 0;
                    }

                    if (payload.length > 8) {
                        byte mode1 = payload[8];
                        autoLock = (mode1 & 0b00000001) == 0b00000001;
                        antiLost = ((mode1 & 0xFF) >> 1 & 0b00000001) == 0b00000001;
                    }
                    break;
                case 0x14:
                    // A zero first byte clears both song lists; songQueue is kept.
                    if (payload.length > 0 && payload[0] == 0) {
                        // 清除曲目缓存
                        if (songList != null) songList.clear();
                        if (singerSongList != null) singerSongList.clear();
                    }
                    break;
                case 0x16: {
                    // Needs 3 bytes: an id byte followed by a little-endian number.
                    if (payload.length < 3) break;
                    SongBean bean1 = new SongBean();
                    int index1 = payload[0] & 0xFF;
                    int value1 = (payload[2] & 0xFF) << 8 | payload[1] & 0xFF;
                    bean1.setId(index1);
                    StringBuilder sb1 = new StringBuilder(String.valueOf(value1));
                    // Puts a point before the last two digits: 1234 gives 12.34, 50 gives .50, and
                    // a single digit such as 5 is left as it is.
                    if (sb1.length() >= 2) sb1.insert(sb1.length()-2, ".");
                    bean1.setSongName(sb1.toString());
                    bean1.getId();
                    bean1.getSongName();
                    if (songQueue == null) songQueue = new ArrayList<>();
                    songQueue.add(bean1);
                    break;
                }
                case 0x21:
                    try {
                        // Arrays.copyOfRange pads with zeros, so a payload of 9 to 13 bytes still
                        // yields six MAC bytes.
                        if (payload.length > 8) {
                            deviceMac = BytesCodec.toHexString(
                                    BytesCodec.reverse(Arrays.copyOfRange(payload, 8, 14)), false);
                        }
                        // The version text is bytes 0 to 6 by default, decoded with the platform
                        // charset. Payloads over 16 bytes take it from bytes 16 to 21 instead and
                        // add the model from byte 24. A range error is caught, leaving whatever
                        // fields were set before it.
                        versionName = new String(Arrays.copyOfRange(payload, 0, 7));
                        if (payload.length > 16) {
                            versionName = new String(Arrays.copyOfRange(payload, 16, 22));
                            modelName = new String(Arrays.copyOfRange(payload, 24, payload.length - 1));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 0x30:
                    if (val == 0x55 && payload.length > 0) {
                        // Formats the byte as two hex digits and parses them back, giving its
                        // unsigned value: -1 becomes FF and then 255.
                        this.delayMinutes = Integer.parseInt(String.format("%02X", payload[0]), 16);
                    }
                    break;
                case 0x3B: { // 关机时间倒计时
                    if (val == 0x55 && payload.length > 1) {
                        // A little-endian countdown. Any value other than 0 or 60 is cancelled on
                        // models that support it, using up to three 0x3A sends 50 ms apart, and
                        // countdown is cleared only once a send succeeds.
                        int value = (payload[1] & 0xFF) << 8 | payload[0] & 0xFF;
                        this.countdown = value;
                        if (value != 0 && value != 60) {
                            if (DeviceInfoUtil.supportsCountdownCancel(deviceInfo.getModel())) {
                                for (int i=0;i<3;i++) {
                                    if (sendCommand(0x3A, (byte) 0, (byte) 0)) {
                                        this.countdown = 0;
                                        break;
                                    }
                                    SystemClock.sleep(50);
                                }
                            }
                        }
                    }
                    break;
                }
                case 0x44:
                    if (payload.length > 0 && payload[0] == 30) {
                        notifyCode(deviceInfo, callbackList, 4);
                    }
                    break;
                case 0x4A:
                    if (val == 0x55 && payload.length > 0) {
                        ackReceived = true;
                        // An acknowledged 0x4A also forces lightMode back to 2.
                        lightMode = 2;
                        muteEnabled = (payload[0] & 0xFF) != 0;
                    }
                    break;
                case 0x4C:
                    if (val == 0x55 && payload.length > 0) {
                        statusFlag = true;
                        dischargeEnabled = ((payload[0] & 0xFF) == 0);
                    }
                    break;
                case 0x02: {
                    if (payload.length < 2) break;
                    int index1 = (payload[1] & 0xFF) << 8 | payload[0] & 0xFF;
                    String value1 = BytesCodec.toText(BytesCodec.toTextBytes(Arrays.copyOfRange(payload, 2, payload.length)));

                    // In state 3 the text is the current track; in state 7 it is the current list
                    // entry.
                    if (this.cmdState == 3) {
                        songId = index1;
                        songTitle = value1;
                    } else if (this.cmdState == 7) {
                        // 列表播放模式下，最后一首结束时停止播放
                        if (singerSongList != null && listMode == 1 && currentIndex >= (singerSongList.isEmpty() ? -1 : singerSongList.get(singerSongList.size() - 1).getId())) {
                            sendCommand(0x07, (byte) 0);
                            currentIndex = -1;
                            lyricIndex = -1;
                            lyricText = "";
                        } else {
                            currentIndex = index1;
                            lyricIndex = index1;
                            if (value1.length() > 29) {
                                // Long text is split over two lines after 29 characters: 40
                                // characters give 29, a newline, then 11.
                                lyricText = value1.substring(0, 29) + "\n" + value1.substring(29);
                            } else {
                                lyricText = value1;
                            }
                        }
                    }
                    break;
                }
                case 0x04: {
                    if (payload.length < 2) break;
                    SongBean bean = new SongBean();
                    int index = (payload[1] & 0xFF) << 8 | payload[0] & 0xFF;
                    String value = BytesCodec.toText(BytesCodec.toTextBytes(Arrays.copyOfRange(payload, 2, payload.length)));
                    bean.setId(index);
                    bean.setSongName(value);
                    bean.getId();
                    bean.getSongName();

                    if (songList == null) songList = new ArrayList<>();
                    songList.add(bean);
                    break;
                }
                case 0x05: {
                    if (payload.length < 1) break;
                    // Byte 0 is the click count. When byte 1 is 1 and byte 2 exists, the count
                    // also becomes the maximum, and byte 2 sets flashing.
                    byte mode1 = payload[0];
                    clickCount = mode1 & 0xFF;
                    if (payload.length > 2 && (payload[1] & 0xFF) == 1) {
                        maxClicks = mode1 & 0xFF;
                        flashEnabled = payload[2] == 1;
                    }
                    break;
                }
                case 0x06:
                    if (cmdtype == 2) {
                        if (val == 0x55 && payload.length > 0) {
                            byte mode1 = payload[0];
                            clickCount = mode1 & 0xFF;
                            if (payload.length > 2 && (payload[1] & 0xFF) == 1) {
                                maxClicks = mode1 & 0xFF;
                                flashEnabled = payload[2] == 1;
                            }
                        }
                    }
                    break;
                case 0x07:
                    // An acknowledged 0x07 returns from the whole method, so no listener hears of
                    // it and any later packets in the same buffer are skipped.
                    if (cmdtype == 2 && val == 0x55) {
                        return;
                    }
                    if (payload.length == 0) break;
                    if (this.cmdState == 3) {
                        keyIndex = (payload[0] & 0xFF);
                    } else if (this.cmdState == 7) {
                        listMode = (payload[0] & 0xFF);
                    }
                    break;
                case 0x08:
                    // Updates the same fields as 0x07, but only in its acknowledged form.
                    if (cmdtype == 2 && val == 0x55 && payload.length > 0) {
                        if (this.cmdState == 3) {
                            keyIndex = (payload[0] & 0xFF);
                        } else if (this.cmdState == 7) {
                            listMode = (payload[0] & 0xFF);
                        }
                    }
                    break;
            }

            // val is 0 for kind 0 packets.
            notifyFrame(deviceInfo, callbackList, cmdIndex, val, payload);
        }
    }

    /**
     * 解析协议二数据
     *
     * @param deviceInfo
     * @param buffer  已经分包好的数据
     * @param callbackList
     */
    public final void handleProtocolTwo(DeviceInfo deviceInfo, byte[] buffer,
                                   CopyOnWriteArrayList<BleListener> callbackList)
    {
        BytesCodec.toHexString(buffer, true);

        // buffer holds one whole frame: a marker byte that must be 0xFC, then the type and length
        // byte, the remaining bytes, and a final check byte.
        short len = (short) (buffer[0] & 0xFF);
        // A fresh zeroed 256-byte array. The fixed reads of frame[2], frame[3] and frame[16] below
        // therefore give 0 instead of failing when the frame is shorter.
        byte[] frame = new byte[256];
        // Frames of 2 to 257 bytes fit.
        if (buffer.length < 2 || buffer.length - 1 > frame.length) {
            return;
        }
        System.arraycopy(buffer, 1, frame, 0, buffer.length - 1);
        // The last byte of buffer must equal the low 8 bits of the sum of all bytes between the
        // marker and it, the same rule sendFrame uses when writing.
        byte sum1 = (byte) (frame[buffer.length-2] & 0xFF);

        byte sum2 = 0x00;
        for (int i=0; i<buffer.length-2; i++) {
            sum2 += frame[i];
        }
        if ((int)sum2 != (int)sum1) {
            String.format("校验和不符,数据无效 sum:%d val:%d",
                    sum2, sum1);
            return;
        }
        // The high nibble is the message type and the low nibble the body length, so a body holds
        // at most 15 bytes; 0x4A means type 4 with 10 body bytes.
        short msgType = (short) ((((frame[0] & 0xF0) >> 4) & 0xFF));
        short contentLen = (short)(frame[0] & 0x0F);
        // The marker is checked only after the checksum; any marker other than 0xFC drops the
        // frame.
        if (len != 0xFC) {
            return;
        }
        // The body begins at frame[2], after the type byte and frame[1].
        byte[] contentBody = Arrays.copyOfRange(frame, 2, 2 + contentLen);
        if (contentLen != 0) BytesCodec.toHexString(contentBody, true);

        switch (msgType) {
            case 0:
                parsePowerState(Arrays.copyOfRange(frame, 2, 2 + contentLen), deviceInfo, callbackList);
                // Types 0, 2, 3, 4 and 10 release the send slot, which ends sendFrame's wait for
                // them; types 1 and 11 do not.
                sendReady = true;
                break;
            case 1: {
                int nature = deviceInfo.getModel();
                // Model 1003 reports device event 1 when body byte 2 is 4, and model 1007 when
                // body bytes 0 and 1 are both 4. Other bodies go to onResult unchanged.
                if (nature == 1003) {
                    if (contentBody.length < 3 || contentBody[2]!=4) {
                        notifyPayload(deviceInfo, callbackList, msgType, contentBody);
                    } else {
                        notifyCode(deviceInfo, callbackList, 1);
                    }
                } else if (nature == 1007) {
                    if (contentBody.length > 1 && contentBody[0] == (byte)4 && contentBody[1] == (byte)4) {
                        notifyCode(deviceInfo, callbackList, 1);
                    } else {
                        notifyPayload(deviceInfo, callbackList, msgType, contentBody);
                    }
                } else {
                    // For other models the first body byte picks the event, and codes 1 to 4
                    // become device events of the same number.
                    int cmdtype = frame[2] & 0xFF;
                    switch (cmdtype) {
                        case 0x01:
                            notifyCode(deviceInfo, callbackList, 1);
                            onCommandAck((byte) cmdtype);
                            break;
                        case 0x02:
                            notifyCode(deviceInfo, callbackList, 2);
                            break;
                        case 0x03:
                            notifyCode(deviceInfo, callbackList, 3);
                            break;
                        case 0x04:
                            notifyCode(deviceInfo, callbackList, 4);
                            break;
                        case 0x06:
                            // Outside category 6, event 0x06 becomes device event 1 only when the
                            // saved SOS count is 2, and is otherwise dropped. In category 6 it
                            // falls through and is reported raw like 0x05.
                            if (ability.getCategory() != 6) {
                                int clickCount = getSosClickCount();
                                if (clickCount == 2) {
                                    notifyCode(deviceInfo, callbackList, 1);
                                }
                                break;
                            }
                        case 0x00:
                        case 0x05:
                        case 0x07:
                        case 0x08:
                        case 0x09:
                            notifyPayload(deviceInfo, callbackList, msgType, contentBody);
                            if (cmdtype == 0x05 || cmdtype == 0x06) {
                                onCommandAck((byte) cmdtype);
                            }
                            break;
                        case 0x14:
                        case 0x15:
                        case 0x16:
                        case 0x17:
                            notifyPayload(deviceInfo, callbackList, msgType, contentBody);
                            break;
                    }
                }
                break;
            }
            case 2:
            case 3:
                sendReady = true;
                break;
            case 4: {
                // Replies to the read requests of getChargeLimit and the other getters. The
                // subtype in frame[2] selects the field and frame[3] is its value, 0 to 255. The
                // format strings multiply the three current limits by 10 and label them mA.
                int subtype = frame[2] & 0xFF;
                switch (subtype) {
                    case 16:
                        chargeLimit = frame[3] & 0xFF;
                        String.format("充电电流限制:%d mA", chargeLimit * 10);
                        break;
                    case 17:
                        dischargeLimitA = frame[3] & 0xFF;
                        String.format("放电电流限制A:%d mA", dischargeLimitA * 10);
                        break;
                    case 18:
                        dischargeLimitB = frame[3] & 0xFF;
                        String.format("放电电流限制B:%d mA", dischargeLimitB * 10);
                        break;
                    case 19:
                        delayMinutes = frame[3] & 0xFF;
                        String.format("延时时间:%d 分钟", delayMinutes);
                        break;
                    case 0x01:
                        sleepMinutes = frame[3] & 0xff;
                        String.format("休眠时间:%d 分钟", sleepMinutes);
                        break;
                }
                sendReady = true;
                break;
            }
            case 10: {
                if (contentBody.length > 1) {
                    short major = (short) (contentBody[0] & 0xFF);
                    short minor = (short) (contentBody[1] & 0xFF);
                    // Body bytes 1 and 5 give V1.5.
                    versionName = String.format(Locale.getDefault(), "V%d.%d", major, minor);
                }
                sendReady = true;
                break;
            }
            case 11:
                // Passed on raw, without releasing the send slot.
                notifyPayload(deviceInfo, callbackList, msgType, contentBody);

                break;
            case 12: {
                // frame[2] picks the transfer. 0 reads the device name into sendBuffer in two
                // 12-byte halves; 1 writes receiveBuffer out in pieces as the device asks for
                // them.
                short t = (short)(frame[2]);
                switch (t) {
                    case 0x00: {
                        short ft = (short)(frame[3]&0xFF);
                        switch (ft) {
                            case 0x01: {
                                // The first half goes to sendBuffer bytes 0 to 11.
                                System.arraycopy(frame, 4, sendBuffer, 0, 12);
                                byte[] request = new byte[8];
                                request[0] = 2;
                                request[1] = 12;
                                request[2] = 0;
                                request[3] = 2;

                                int index = 0;
                                // When frame[16], the first byte after this half, is 0, the name
                                // ended inside it and is built at once. Otherwise a type 12
                                // request with body 0, 2 asks for the second half.
                                if (contentLen-2 <= 12) {
                                    // 判断一下第17个字节是否是0x00，就知道有没有读到末尾了，如果是0x00，就不要再发消息请求了。
                                    if (frame[16] != 0x00) this.sendFrame(request);
                                    else {
                                        // The name runs to the first zero byte; if the first byte
                                        // is zero, the name is empty.
                                        for (int i=0;i<sendBuffer.length;i++) {
                                            if (sendBuffer[i]==0) {
                                                index = i;
                                                break;
                                            }
                                        }
                                        deviceName = new String(sendBuffer,0,index);
                                    }
                                } else this.sendFrame(request);

                                break;
                            }
                            case 0x02: {
                                // The second half goes to sendBuffer bytes 12 to 23, and the name
                                // is rebuilt from the start.
                                System.arraycopy(frame, 4, sendBuffer, 12, 12);
                                int index = 0;
                                for (int i=0;i<sendBuffer.length;i++) {
                                    if (sendBuffer[i]==0) {
                                        index = i;
                                        break;
                                    }
                                }
                                deviceName = new String(sendBuffer,0,index);
                                break;
                            }
                        }
                        sendReady = true;
                        break;
                    }
                    case 0x01: {
                        byte[] request = new byte[16];
                        // The device asks for the next piece by step number. Step 1 is answered
                        // with bytes from 8, step 2 with bytes from 16, and step 3 clears the
                        // buffer.
                        switch (frame[3] & 0xFF) {
                            case 0x01: {
                                // The slot is released before replying so that the nested
                                // sendFrame can claim it.
                                sendReady = true;
                                request[0] = 10;
                                request[1] = 12;
                                request[2] = 1;
                                request[3] = 2;
                                // ftl is what remains after the first 8 bytes. With bufferLength
                                // 12 it is 4, request[0] becomes 7 and bytes 8 to 11 are copied. 8
                                // or more sends a full 8-byte piece with request[0] left at 10,
                                // and a negative value clears the buffer and sends nothing.
                                int ftl = bufferLength - 8;
                                if (ftl == 0) {
                                    request[0] = 3;
                                    System.arraycopy(receiveBuffer, 8, request, 4, 1);
                                } else if (ftl > 0 & ftl < 8) {
                                    request[0] = (byte)(bufferLength-5);
                                    System.arraycopy(receiveBuffer, 8, request, 4, ftl);
                                } else {
                                    if (ftl < 0) {
                                        Arrays.fill(receiveBuffer, (byte)0);
                                        break;
                                    } else if(ftl >= 8) {
                                        System.arraycopy(receiveBuffer, 8, request, 4, 8);
                                    }
                                }
                                sendFrame(request);
                                break;
                            }
                            case 0x02: {
                                sendReady = true;
                                request[0] = 10;
                                request[1] = 12;
                                request[2] = 1;
                                request[3] = 3;
                                // Step 2 works the same way from byte 16: bufferLength 20 gives
                                // ftl 4, request[0] 7, and bytes 16 to 19.
                                int ftl = bufferLength - 16;
                                if (ftl < 0) {
                                    Arrays.fill(receiveBuffer, (byte)0);
                                    break;
                                }
                                if (ftl == 0) {
                                    request[0] = 3;
                                    System.arraycopy(receiveBuffer, 16, request, 4, 1);
                                } else {
                                    request[0] = (byte)(bufferLength - 13);
                                    System.arraycopy(receiveBuffer, 16, request, 4, ftl);
                                }
                                sendFrame(request);
                                break;
                            }
                            case 0x03:
                                Arrays.fill(receiveBuffer, (byte)0);
                                sendReady = true;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    default:
                        // Other type 12 transfers only release the slot.
                        sendReady = true;
                        break;
                }
                break;
            }
        }
    }

    /**
     * 解析协议四数据
     *
     * @param deviceInfo 设备信息
     * @param buffer 数据分包过程中的缓存区
     * @param callbackList 回调列表
     */
    public final void handleProtocolFour(DeviceInfo deviceInfo, byte[] buffer,
                                    CopyOnWriteArrayList<BleListener> callbackList) {
        BytesCodec.toHexString(buffer, true);

        if (buffer.length == 0) {
            return;
        }
        // The first byte marks the frame: 0xFC is plain and 0xFB encrypted; anything else is
        // dropped.
        short cmd = (short) (buffer[0] & 0xFF);

        if (cmd != 0xFC && cmd != 0xFB) {
            return;
        }

        byte[] frame = new byte[buffer.length-1];
        System.arraycopy(buffer, 1, frame, 0, buffer.length - 1);

        try {
            // An encrypted frame ends with a 16-byte seed. Each seed byte is XORed with the stored
            // key seed read back to front, as result[i] = seed[i] ^ keySeed[15 - i], and the
            // result keys the decryption of the rest.
            if (cmd == 0xFB) {
                // 开始解密，最后16个字节是密钥种子
                byte[] subFrame = Arrays.copyOfRange(frame, 0, frame.length-16);
                byte[] seed = Arrays.copyOfRange(frame, frame.length-16, frame.length);

                byte[] keySeed = CryptoUtil.getKeySeed();

                byte[] result = new byte[seed.length];
                for (int i = 0,index=seed.length-1;i<seed.length;i++) {
                    result[i] = (byte)(seed[i] ^ keySeed[index-i]);
                }

                frame = CryptoUtil.decrypt(subFrame, result);
            }
        } catch (Exception e) {
            // A failure is only logged, and parsing continues on the bytes as they arrived, seed
            // included.
            Log.e("BleController", e.toString());
        }


        // At least 5 bytes: the length byte, the byte mixed into the XOR key, module, type and the
        // check byte.
        if (frame.length < 5) {
            return;
        }

        byte sum1 = (byte) (frame[frame.length-1] & 0xFF);

        byte sum2 = 0x00;

        // The address parts are read as hex, summed, then XORed with frame[1]. Only the low 8 bits
        // matter, since frame[i] ^= sum keeps a byte: parts summing to 300 with frame[1] equal to
        // 5 give 297, applied as 41.
        String[] items = this.address.split(":");
        int num = 0;
        for (String item: items) {
            num += Integer.parseInt(item, 16);
        }
        int sum = (frame[1] & 0xFF) ^ num;
        // Decodes bytes 2 up to the second-last in place, summing the decoded values. The two
        // header bytes are added unchanged, and the result must equal the untouched last byte.
        for (int i=2; i<frame.length-1; i++) {
            frame[i] ^= sum;
            sum2 += frame[i];
        }
        sum2 += frame[0];
        sum2 += frame[1];
        if (sum2 != sum1) {
            Log.e("BleController",
                    String.format("校验和不符,数据无效 sum:%d val:%d", sum2, sum1));
            return;
        }

        // The body length is frame[0] minus 3, taken as a byte. 7 gives 4, while 2 wraps to 255
        // and copyOfRange then pads the body with zeros.
        int len = (frame[0] - 0x03) & 0xFF;
        byte json = frame[1];
        int module = frame[2] & 0xFF;
        int msgType = frame[3] & 0xFF;

        byte[] contentBody = Arrays.copyOfRange(frame, 4, 4 + len);
        if (len != 0) BytesCodec.toHexString(contentBody, true);

        switch (module) {
            // 公共模块
            case 0x00:
                // Public module message 0 carries the version in body bytes 2 and 3.
                if (msgType == 0 && contentBody.length > 3) {
                    short major = (short) (contentBody[2] & 0xFF);
                    short minor = (short) (contentBody[3] & 0xFF);
                    versionName = String.format(Locale.getDefault(), "V%d.%d", major, minor);
                }
                break;
            case 0x06: // U盘模块
                switch (msgType) {
                    case 0x01:
                        if (contentBody.length > 0 && contentBody[0] != 0x01) {
                            Log.e("BleController", "U盘设置当前用户，失败");
                        }
                        break;
                }
                break;
        }
        // Every frame that passes the checksum reaches the listeners, whatever its module.
        notifyPacket(deviceInfo, callbackList, module, msgType, contentBody);
    }

    /**
     * 查询状态
     * @return 是否发送成功
     */
    public boolean queryStatus() {
        // A type 3 request with a one-byte body, 2.
        byte[] param = new byte[] {0x01, 0x03, 0x02};
        return sendFrame(param);
    }

    /**
     * 查询充电电流限制
     * @return 充电电流限制
     */
    public int getChargeLimit() {
        // Sends a type 4 read with subtype 0x10 and returns chargeLimit, which the matching reply
        // in handleProtocolTwo sets just before releasing the slot that sendFrame waits on. The
        // send result is ignored, so after a failure or timeout the previous value comes back,
        // initially -1.
        byte[] param = new byte[8];
        param[0] = 1;
        param[1] = 4;
        param[2] = 0x10;
        sendFrame(param);
        return chargeLimit;
    }

    /**
     * 读取延时时间
     * @return 延时分钟
     */
    public long getDelayMinutes() {
        // Subtype 0x13 is read back into delayMinutes by the type 4 handler; a failed send returns
        // the previous value.
        byte[] param = new byte[8];
        param[0] = 1;
        param[1] = 4;
        param[2] = 0x13;
        sendFrame(param);

        return delayMinutes;
    }

    /**
     * 读取放电电流限制A
     * @return 放电电流限制A
     */
    public int getDischargeLimitA() {
        // Subtype 0x11, stored in dischargeLimitA.
        byte[] param = new byte[8];
        param[0] = 1;
        param[1] = 4;
        param[2] = 0x11;
        sendFrame(param);

        return dischargeLimitA;
    }

    /**
     * 读取放电电流限制B
     * @return 放电电流限制B
     */
    public int getDischargeLimitB() {
        // Subtype 0x12, stored in dischargeLimitB.
        byte[] param = new byte[8];
        param[0] = 1;
        param[1] = 4;
        param[2] = 0x12;
        sendFrame(param);

        return dischargeLimitB;
    }

    /** 读取休眠时间 */
    public int getSleepMinutes() {
        byte[] param = new byte[8];
        param[0] = 1;
        param[1] = 4;
        param[2] = 1;
        // Subtype 1. Unlike the other getters, this returns -1 when the send fails or times out.
        if (!sendFrame(param)) {
            return -1;
        } else {
            return sleepMinutes;
        }
    }

    /**
     * 获取电池信息
     * @return 发送失败时返回null
     */
    public PowerState getPowerState() {
        byte[] param = new byte[6];
        param[0] = 0;
        param[1] = 0;
        // An empty type 0 request; the reply fills powerState through parsePowerState. Null means
        // the send failed or no reply came in time.
        if (!sendFrame(param)) {
            return null;
        } else {
            return powerState;
        }
    }

    public void requestPowerInfo() {
        // An empty-body type 10 frame; type 10 replies set versionName in handleProtocolTwo. The
        // send result is discarded.
        byte[] param = new byte[] {0x00, 0x0A};
        sendFrame(param);
    }

    public final void onCommandAck(byte pid) {
    }

    /**
     * Reports a numeric event code to each listener through onDeviceEvent.
     */
    public final void notifyCode(DeviceInfo deviceInfo, CopyOnWriteArrayList<BleListener> list, int pid) {
        if (list != null) {
            for (BleListener listener : list) {
                listener.onDeviceEvent(deviceInfo, pid);
            }
        }
    }

    /**
     * 向蓝牙设备发送数据
     * @param cmd 命令ID
     * @param param 命令参数
     */
    public boolean sendCommand(int cmd, byte...param) {
        // Devices not on protocol one get true with nothing written.
        if (!isProtocolOne()) {
            return true;
        }

        // 发送数据之前，先判断BLE是否是连接上的
        if (!bleManager.isBleConnected(address)) {
            Log.e("BleController", "send data: " + address + " device is not connected");
            return false;
        }
        boolean result = false;

        // 封装数据包
        byte[] data = FramePacker.pack((byte) cmd, param);
        // cmd keeps only its low 8 bits when packed, and this write's result is what the method
        // returns.
        result = bleManager.writeToDevice(address, data);

        try {
            int cmdIndex = Integer.parseInt(String.format("%02X%02X", data[9], data[8]), 16);
            byte[] buffer = new byte[cmdIndex];
            System.arraycopy(data, 10, buffer, 0, cmdIndex);
            BytesCodec.toHexString(buffer, true);

            byte checksum = data[6];
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // 成功，则清零重连次数
        if (result) {
            // Only consecutive failures are counted.
            retryCount = 0;
        } else {
            retryCount ++;
            // The tenth failure in a row disconnects the device and starts the count again.
            if (retryCount == 10) {
                bleManager.disconnectDevice(this.address, false);
                retryCount = 0;

                Log.e("BleController", "多次向BLE设备写入数据失败，断开重连："+ this.address);
            }
        }

        return result;
    }

    /**
     * Reports a protocol one packet, as command id, status byte val and payload, to each
     * listener's onDataReceived.
     */
    public final void notifyFrame(DeviceInfo bluetoothDevice, CopyOnWriteArrayList<BleListener> list, int pid, int type, byte[] body) {
        if (list != null) {
            for (BleListener cb: list) {
                cb.onDataReceived(bluetoothDevice, pid, type, body);
            }
        }
    }

    /**
     * Reports a message or result id with its body through onResult.
     */
    public final void notifyPayload(DeviceInfo bluetoothDevice, CopyOnWriteArrayList<BleListener> list, int pid, byte[] body) {
        if (list != null) {
            for (BleListener cb: list) {
                cb.onResult(bluetoothDevice, pid, body);
            }
        }
    }
}
