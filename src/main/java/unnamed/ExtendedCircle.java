/*
 * Combines BaseCircle with the map library's ICircle interface into one type and declares no
 * members of its own.
 */
package unnamed;

import com.autonavi.amap.mapcore.interfaces.ICircle;

public interface ExtendedCircle extends BaseCircle, ICircle {}
