/*
 * Holds the parts of one HTTP request and exposes them through getters that override BaseRequest.
 * These parts are headers, IP-DNS name, URL, parameters, raw and encoded body, sign, and the
 * encryption and skip-cache flags. Fields start as null, empty or false. They are set either
 * directly, because they are public, or through setIPDNSName and setPostData.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public final class HttpRequest extends BaseRequest {


    public Map requestHead;
    public String ipdnsName;
    public String url;
    public Map params;
    public byte[] body;
    public byte[] encodedBody;
    public String sign;
    public boolean encrypted;
    public boolean skipCache;

    public HttpRequest(final Context context,
            final ReportConfig reportConfig) {
        super(context, reportConfig);
        this.requestHead = null;
        // ipdnsName and url start as empty strings rather than null, and setIPDNSName keeps
        // ipdnsName that way.
        this.ipdnsName = "";
        this.url = "";
        this.body = null;
        this.encodedBody = null;
        this.encrypted = false;
        this.sign = null;
        this.params = null;
        this.skipCache = false;
    }


    @Override
    public final Map getRequestHead() {
        return this.requestHead;
    }

    @Override
    public final String getIPDNSName() {
        return this.ipdnsName;
    }

    @Override
    public final String getURL() {
        return this.url;
    }

    @Override
    public final Map getParams() {
        return this.params;
    }

    @Override
    public final byte[] getBody() {
        return this.body;
    }

    @Override
    public final byte[] getEncodedBody() {
        return this.encodedBody;
    }

    @Override
    public final boolean isEncrypted() {
        return this.encrypted;
    }

    @Override
    public final String getSign() {
        return this.sign;
    }

    @Override
    public final boolean isSkipCache() {
        return this.skipCache;
    }


    /*    设置IPDNSname    */
    public final void setIPDNSName(final String ipdnsName) {
        // Null or empty input resets the name to "", so after this call getIPDNSName returns a
        // non-null value.
        if (!TextUtils.isEmpty(ipdnsName)) {
            this.ipdnsName = ipdnsName;
        } else {
            this.ipdnsName = "";
        }
    }




    /* 设置 POST STREAM */
    public final void setPostData(final byte[] array) {
        ByteArrayOutputStream ous = null;
        try {
            ous = new ByteArrayOutputStream();
            // encodedBody becomes the bytes from buildHeader(array) followed by the array itself;
            // a null array gives an empty encodedBody rather than null, and the body field is
            // never touched.
            if (array != null) {
                ous.write(buildHeader(array));
                ous.write(array);
            }
            this.encodedBody = ous.toByteArray();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                if (ous != null) {
                    ous.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
