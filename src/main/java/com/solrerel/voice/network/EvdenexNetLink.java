/*
 * Keeps one process-wide bridge to the native EvdenexNetLink library, which is loaded before the
 * single instance is created. Its native methods connect, disconnect, send bytes and report
 * connection state, while onNetWorkerEvent passes each event code and byte array to one registered
 * listener.
 */
package com.solrerel.voice.network;

public class EvdenexNetLink {
    private static final EvdenexNetLink instance;
    private TcpEventListener tcpEventListener;

    static {
        System.loadLibrary("EvdenexNetLink");
        instance = new EvdenexNetLink();
    }

    private EvdenexNetLink() {
    }

    public static EvdenexNetLink getInstance() {
        return instance;
    }

    public interface TcpEventListener {
        void onEvent(int eventCode, byte[] data);
    }

    public int onNetWorkerEvent(int eventCode, byte[] data) {
        if (tcpEventListener != null) {
            tcpEventListener.onEvent(eventCode, data);
        }
        // Returns 1 whether or not a listener is registered.
        return 1;
    }

    public void setOnTcpEventListener(TcpEventListener listener) {
        this.tcpEventListener = listener;
    }

    public native String nativeGetVersion();
    public native void nativeConnect(String host, int port, long userId, String token, boolean useTls, String clientId, boolean reconnect);
    public native void nativeDisconn();
    public native boolean nativeSendData(byte[] data);
    public native boolean nativeIsConnected();
}
