/*
 * Looks up an HTTP proxy through the default ProxySelector, but only when DeviceUtil reports
 * network type 0. getDefaultProxy resolves a fixed HTTP URI through getProxyFor. That method
 * returns the first selected proxy unless it is DIRECT. Every other outcome, including a thrown
 * error, yields null.
 */
package unnamed;

import android.content.Context;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;

/**
 * HTTP 代理工具类
 * 
 */
public abstract class ProxyUtils {

    /**
     * 获取默认代理
     * 
     * @param context 上下文
     * @return 返回系统代理
     */
    public static Proxy getDefaultProxy(Context context) {
        try {
            URI uri = new URI("http://restapi.amap.com");
            return getProxyFor(context, uri);

        } catch (Throwable e) {
            ErrorReporter.report(e, "pu", "gp");
        }
        return null;
    }

    public static Proxy getProxyFor(Context context, URI uri) {
        if(isProxyAllowed(context)) {
            try {
                ProxySelector defaultSelector = ProxySelector.getDefault();
                List<Proxy> proxyList = defaultSelector.select(uri);

                if (proxyList == null || proxyList.isEmpty()) {
                    return null;
                }

                // Only the first entry is examined, so later proxies are ignored even when the
                // first one is DIRECT.
                Proxy proxy = proxyList.get(0);
                if (proxy != null && proxy.type() != Proxy.Type.DIRECT) {
                    return proxy;
                }
            } catch (Throwable e) {
                ErrorReporter.report(e, "pu", "gpsc");
            }
        }

        return null;
    }

    public static boolean isProxyAllowed(Context context) {
        return DeviceUtil.getNetworkType(context) == 0;
    }
    
}
