package unnamed;

/**
 * Answers of one BackgroundManager request. The API classes call onStart themselves before they
 * hand the request on; onFailure and onResponse arrive on the main thread.
 */
public interface RequestCallback {
    void onStart();

    /**
     * No answer could be had: no connection, an HTTP error, or a body that is not the envelope.
     */
    void onFailure();

    /**
     * The server's envelope: status (100 is OK), msg, data (the JSON text of the payload) and
     * serverTime, then the tag the request was made with and the token it carried.
     */
    void onResponse(int status, String msg, String data, long serverTime, String reqTag, String reqToken);
}
