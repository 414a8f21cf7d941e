package standin;

import com.solrerel.voice.network.Payload;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for another user's app on the stand-in IM server (ImServer): logs in with a uid and
 * token, sends messages, and queues the messages and acks that come to it.
 */
public class ImClient implements AutoCloseable {
    private final Socket socket;
    private final DataOutputStream out;
    private final BlockingQueue<Payload.EvdenexMsg> messages = new LinkedBlockingQueue<>();
    private final BlockingQueue<byte[]> acks = new LinkedBlockingQueue<>();

    /** Connects and logs in; throws when the server refuses the token. */
    public ImClient(String host, int port, long uid, String token) throws IOException {
        socket = new Socket(host, port);
        out = new DataOutputStream(socket.getOutputStream());
        byte[] t = token.getBytes(StandardCharsets.UTF_8);
        byte[] clientId = ("client-" + uid).getBytes(StandardCharsets.UTF_8);
        ByteBuffer login = ByteBuffer.allocate(8 + 2 + t.length + 2 + clientId.length);
        login.putLong(uid).putShort((short) t.length).put(t).putShort((short) clientId.length).put(clientId);
        send(ImServer.LOGIN, login.array());
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] answer = ImServer.readFrame(in);
        if (answer[0] != ImServer.LOGIN_OK) {
            socket.close();
            throw new IOException("login refused");
        }
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    byte[] frame = ImServer.readFrame(in);
                    byte[] body = new byte[frame.length - 1];
                    System.arraycopy(frame, 1, body, 0, body.length);
                    if (frame[0] == ImServer.MSG) {
                        messages.add(Payload.EvdenexMsg.parseFrom(body));
                    } else if (frame[0] == ImServer.ACK) {
                        acks.add(body);
                    }
                }
            } catch (IOException e) {
                // closed
            }
        }, "im-test-client");
        reader.setDaemon(true);
        reader.start();
    }

    public void send(Payload.EvdenexMsg msg) throws IOException {
        send(ImServer.MSG, msg.toByteArray());
    }

    private synchronized void send(int type, byte[] body) throws IOException {
        out.writeInt(body.length + 1);
        out.writeByte(type);
        out.write(body);
        out.flush();
    }

    /** The next message that came, or null after the timeout. */
    public Payload.EvdenexMsg nextMessage(long timeoutMillis) throws InterruptedException {
        return messages.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /** The next ack (sessionIdMost, sessionIdLeast, partNumber), or null after the timeout. */
    public ByteBuffer nextAck(long timeoutMillis) throws InterruptedException {
        byte[] ack = acks.poll(timeoutMillis, TimeUnit.MILLISECONDS);
        return ack == null ? null : ByteBuffer.wrap(ack);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
