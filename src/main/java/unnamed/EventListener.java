/*
 * Single-method callback interface that is handed a Marker.
 */
package unnamed;

public interface EventListener {
    void onEvent(Marker marker);
}
