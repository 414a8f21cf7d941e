/*
 * Builds one packet: a 3-byte prefix, a 0xfe start marker, little-endian content and payload
 * lengths, the mode byte, the payload, a 16-bit little-endian checksum and a 0xfd end marker, then
 * byte-stuffs marker values found between the two markers.
 */
package unnamed;

import java.util.Arrays;

public abstract class FramePacker {
    public static byte[] pack(byte mode, byte[] payload) {
        if (payload == null) {
            payload = new byte[0];
        }

        // Six header bytes after 0xfe plus the payload.
        int frameContentLen = 6 + payload.length;

        byte[] header = {
                (byte) 0xfe,
                (byte) frameContentLen,
                (byte) (frameContentLen >> 8),
                mode,
                0,
                (byte) payload.length,
                (byte) (payload.length >> 8)
        };

        int checksum = 0;
        // Starts at 1 to skip the 0xfe marker; bytes are summed unsigned, and only the low 16 bits
        // reach the footer.
        for (int i = 1; i < header.length; i++) {
            checksum += header[i] & 0xff;
        }
        if (payload.length > 0) {
            for (byte b : payload) {
                checksum += b & 0xff;
            }
        }

        byte[] footer = {
                (byte) checksum,
                (byte) (checksum >> 8),
                (byte) 0xfd
        };

        byte[] temp = new byte[3];
        Arrays.fill(temp, (byte) 0);
        // Frame length after the prefix: 7 header, payload and 3 footer bytes, of which only the
        // low 8 bits fit.
        temp[2] = (byte) ((10 + payload.length) & 0xff);

        byte[] frame = new byte[3 + header.length + payload.length + footer.length];
        Arrays.fill(frame, (byte) 0);

        System.arraycopy(temp, 0, frame, 0, temp.length);

        System.arraycopy(header, 0, frame, temp.length, header.length);

        int footerOffset = temp.length + header.length;
        if (payload.length > 0) {
            System.arraycopy(payload, 0, frame, footerOffset, payload.length);
            footerOffset += payload.length;
        }

        System.arraycopy(footer, 0, frame, footerOffset, footer.length);

        // count the marker bytes between the header start and the trailing marker that need escaping
        int escapes = 0;
        // Index 3 is the start marker and the last byte the end marker, so both stay raw.
        for (int i = 4; i < frame.length - 1; i++) {
            if (frame[i] == (byte) 0xfe
                    || frame[i] == (byte) 0xfd
                    || frame[i] == (byte) 0xfc) {
                escapes++;
            }
        }

        if (escapes == 0) {
            return frame;
        }

        byte[] escaped = new byte[frame.length + escapes];
        Arrays.fill(escaped, (byte) 0);

        System.arraycopy(frame, 0, escaped, 0, 4);

        // Keeps byte 2 equal to the escaped length after the prefix. Example: mode 1 with payload
        // {0xfd} gives 14 bytes, checksum 262 (footer 06 01 fd) and byte 2 = 11; one escape makes
        // 15 bytes, byte 2 = 12, payload fc 25.
        escaped[2] = (byte) ((frame[2] & 0xff) + escapes);
        escaped[escaped.length - 1] = frame[frame.length - 1];

        int dest = 4;

        for (int i = 4; i < frame.length - 1; i++) {
            byte b = frame[i];
            switch (b & 0xff) {
                case 0xfc:
                    escaped[dest++] = (byte) 0xfc;
                    escaped[dest++] = (byte) 0x26;
                    break;
                case 0xfd:
                    escaped[dest++] = (byte) 0xfc;
                    escaped[dest++] = (byte) 0x25;
                    break;
                case 0xfe:
                    escaped[dest++] = (byte) 0xfc;
                    escaped[dest++] = (byte) 0x24;
                    break;
                default:
                    escaped[dest++] = b;
                    break;
            }
        }

        return escaped;
    }
}
