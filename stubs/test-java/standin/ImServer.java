package standin;

import com.solrerel.voice.network.Payload;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.LongFunction;

/**
 * Stands in for the IM (TCP) server that the app's native link (stubs/native/evdenex_netlink.c,
 * which describes the frames) talks to, on 127.0.0.1. A client logs in with its uid and token,
 * which the users function (token to uid, e.g. ApiServer::uidOf) must confirm. Each message a
 * client sends is routed by its target type: to the target user, to every other member of the
 * target group (groups function), to the sender's other clients, or to the server itself (ToServer,
 * kept for nextServerMessage: the stand-in does nothing more with them). Users
 * not online get it when they next log in, marked non-real-time. The sender gets an ack for each
 * message, once it has been routed.
 */
public class ImServer {
    static final int LOGIN = 1, LOGIN_OK = 2, LOGIN_FAIL = 3, MSG = 4, ACK = 5;

    private final Function<String, Long> users;
    private final LongFunction<Collection<Long>> groups;
    private final ServerSocket server;
    private final Map<Long, List<Client>> online = new HashMap<>();
    private final Map<Long, List<byte[]>> waiting = new HashMap<>();
    private final List<Client> clients = Collections.synchronizedList(new ArrayList<>());
    private final BlockingQueue<Payload.EvdenexMsg> toServer = new LinkedBlockingQueue<>();

    /**
     * groups gives a group's member uids, or null for no such group; it may be null itself when no
     * group is known.
     */
    public ImServer(Function<String, Long> users, LongFunction<Collection<Long>> groups) throws IOException {
        this.users = users;
        this.groups = groups;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    public ImServer start() {
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Client client = new Client(server.accept());
                    clients.add(client);
                    client.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "im-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
        synchronized (clients) {
            for (Client client : clients) {
                client.close();
            }
        }
    }

    /** The next message a client addressed to the server (ToServer), or null after the timeout. */
    public Payload.EvdenexMsg nextServerMessage(long timeoutMillis) throws InterruptedException {
        return toServer.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /** How many clients of the user are logged in now. */
    public synchronized int clientsOf(long uid) {
        List<Client> list = online.get(uid);
        return list == null ? 0 : list.size();
    }

    private synchronized boolean login(Client client, long uid, String token) {
        Long owner = users.apply(token);
        if (owner == null || owner != uid) {
            return false;
        }
        client.uid = uid;
        online.computeIfAbsent(uid, k -> new ArrayList<>()).add(client);
        return true;
    }

    /** Sent once LOGIN_OK is out, so that the client hears of the login before anything else. */
    private synchronized void deliverWaiting(Client client) {
        List<byte[]> held = waiting.remove(client.uid);
        if (held != null) {
            for (byte[] msg : held) {
                client.send(MSG, msg);
            }
        }
    }

    private synchronized void logout(Client client) {
        List<Client> list = online.get(client.uid);
        if (list != null) {
            list.remove(client);
            if (list.isEmpty()) {
                online.remove(client.uid);
            }
        }
    }

    private synchronized void route(Client from, byte[] bytes) {
        Payload.EvdenexMsg msg = Payload.EvdenexMsg.parseFrom(bytes);
        if (msg.getSourceId() != from.uid) {
            return; // nobody speaks for someone else; no ack tells the sender it went out
        }
        Payload.EvdenexMsg.TargetType type = msg.getTargetType();
        List<Long> to = new ArrayList<>();
        if (type == Payload.EvdenexMsg.TargetType.ToGroup) {
            Collection<Long> members = groups == null ? null : groups.apply(msg.getTargetId());
            if (members != null && members.contains(from.uid)) {
                for (long member : members) {
                    if (member != from.uid) {
                        to.add(member);
                    }
                }
            }
        } else if (type == Payload.EvdenexMsg.TargetType.ToOwnOther) {
            for (Client other : online.getOrDefault(from.uid, Collections.emptyList())) {
                if (other != from) {
                    other.send(MSG, bytes);
                }
            }
        } else if (type == Payload.EvdenexMsg.TargetType.ToServer) {
            toServer.add(msg);
        } else if (type != null
                && type != Payload.EvdenexMsg.TargetType.ToNone) {
            to.add(msg.getTargetId());
        }
        for (long uid : to) {
            List<Client> targets = online.get(uid);
            if (targets == null || targets.isEmpty()) {
                byte[] later = Payload.EvdenexMsg.newBuilder(msg).setIsNRT(true).build().toByteArray();
                waiting.computeIfAbsent(uid, k -> new ArrayList<>()).add(later);
            } else {
                for (Client target : targets) {
                    target.send(MSG, bytes);
                }
            }
        }
        ByteBuffer ack = ByteBuffer.allocate(20);
        ack.putLong(msg.getSessionIdMost()).putLong(msg.getSessionIdLeast()).putInt(msg.getPartNumber());
        from.send(ACK, ack.array());
    }

    private class Client extends Thread {
        private final Socket socket;
        private final DataOutputStream out;
        long uid = -1;

        Client(Socket socket) throws IOException {
            super("im-client");
            setDaemon(true);
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        @Override
        public void run() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                byte[] first = readFrame(in);
                if (first[0] != LOGIN) {
                    return;
                }
                ByteBuffer b = ByteBuffer.wrap(first, 1, first.length - 1);
                long claimed = b.getLong();
                byte[] token = new byte[b.getShort() & 0xFFFF];
                b.get(token);
                if (!login(this, claimed, new String(token, StandardCharsets.UTF_8))) {
                    send(LOGIN_FAIL, "token refused".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(LOGIN_OK, new byte[0]);
                deliverWaiting(this);
                while (true) {
                    byte[] frame = readFrame(in);
                    if (frame[0] == MSG) {
                        byte[] body = new byte[frame.length - 1];
                        System.arraycopy(frame, 1, body, 0, body.length);
                        try {
                            route(this, body);
                        } catch (IllegalArgumentException e) {
                            // a message that does not parse is dropped without an ack
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                // the client went away
            } finally {
                logout(this);
                close();
                clients.remove(this);
            }
        }

        synchronized void send(int type, byte[] body) {
            try {
                out.writeInt(body.length + 1);
                out.writeByte(type);
                out.write(body);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    static byte[] readFrame(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 1 || length > 1 << 20) {
            throw new IOException("bad frame length " + length);
        }
        byte[] frame = new byte[length];
        in.readFully(frame);
        return frame;
    }
}
