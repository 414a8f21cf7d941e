package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for one of the maker's Wi-Fi intercom soundboxes (a Soundbox with a Wi-Fi model code;
 * none can be had here). Besides the soundbox's commands it answers the Wi-Fi query (122) with its
 * config report (124: JSON {host, port, spid}, the API server it binds through and its own id),
 * keeps the voice the app sends it to play (0x3C, 40-byte Opus frames) and the app's other
 * intercom commands (0x46 send done, 0x47 notice, 0x49 target, 0x4A shortcut), and speaks through
 * its push-to-talk key (60).
 */
public class WifiIntercom extends Soundbox {
    public final String spid;
    final String host;
    final String port;
    /** The frames the app sent to be played here, in order. */
    public final List<byte[]> played = Collections.synchronizedList(new ArrayList<>());
    /** The app's other intercom commands, as "cmd" or "cmd:first payload byte". */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<>());

    public WifiIntercom(String address, String name, int modelCode, String spid, String host, String port) {
        super(address, name, 0, modelCode);
        this.spid = spid;
        this.host = host;
        this.port = port;
    }

    @Override
    void command(int cmd, byte[] p) {
        switch (cmd) {
            case 122: {
                // answered once the write is done, as a radio does
                String config = "{\"host\":\"" + host + "\",\"port\":\"" + port + "\",\"spid\":\"" + spid + "\"}";
                main.post(() -> report(124, config.getBytes(StandardCharsets.UTF_8)));
                break;
            }
            case 0x3C:
                for (int i = 0; i + 40 <= p.length; i += 40) {
                    byte[] frame = new byte[40];
                    System.arraycopy(p, i, frame, 0, 40);
                    played.add(frame);
                }
                break;
            case 0x46:
            case 0x47:
            case 0x49:
            case 0x4A:
                commands.add(p.length == 0 ? String.valueOf(cmd) : cmd + ":" + p[0]);
                break;
            default:
                super.command(cmd, p);
                break;
        }
    }

    /**
     * The talk key is held while these 40-byte frames are spoken, then let go: two frames a report
     * after a two-byte little-endian flag, whose top bit marks the last report.
     */
    public void talk(List<byte[]> frames) {
        for (int i = 0; i < frames.size(); i += 2) {
            boolean last = i + 2 >= frames.size();
            int n = Math.min(2, frames.size() - i);
            byte[] payload = new byte[2 + 40 * n];
            payload[1] = (byte) (last ? 0x80 : 0);
            for (int k = 0; k < n; k++) {
                System.arraycopy(frames.get(i + k), 0, payload, 2 + 40 * k, 40);
            }
            report(60, payload);
        }
    }
}
