/*
 * Reads Android connectivity state and scans local network interfaces for a routable IPv6 address.
 * Availability and connection checks both read the active NetworkInfo and answer false when there
 * is none. IPv6 presence is derived from the address search returning a non-empty string.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

public abstract class NetworkUtils {
    public static NetworkInfo getActiveNetworkInfo2(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo2(context);
        // Available only means the network could be used; isNetworkConnected checks that a
        // connection is actually set up.
        return networkInfo != null && networkInfo.isAvailable();
    }


    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo2(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean hasIpv6Address() {
        return !TextUtils.isEmpty(getLocalIpv6Address());
    }

    /**
     * Returns the first address found that is not loopback, contains a colon and is not link-local
     * or site-local; it comes back upper-cased with any zone suffix dropped. An empty string means
     * none was found or the scan threw.
     */
    public static String getLocalIpv6Address() {
        String ipv6 = "";
        try {
            // 遍历本地网络接口
            ArrayList<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                ArrayList<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        // Upper-casing lets the prefix checks below match hexadecimal digits in
                        // either case.
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv6 = sAddr.indexOf(':') >= 0;
                        if (isIPv6) {
                            if (addr instanceof Inet6Address) {
                                Inet6Address inet6Addr = (Inet6Address) addr;
                                // Drops the zone suffix, e.g. "2001:DB8::1%2" becomes
                                // "2001:DB8::1".
                                int delim = sAddr.indexOf("%");
                                sAddr = delim < 0 ? sAddr : sAddr.substring(0, delim);
                                if (!sAddr.startsWith("FE80") && !sAddr.startsWith("FEC0")) {
                                    // 非链路本地、非站点本地的Ipv6地址
                                    return sAddr;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure during the scan is logged and ends in the empty result.
            Logger.log(ex.toString());
        }
        return ipv6;
    }
}
