/*
 * Holds a request's URL, headers, params and entity bytes, which the overriding getters return as
 * set. Setters exist for the URL, headers and params; entityBytes is assigned directly through its
 * public field. Until they are set, the maps and entity bytes are null and the URL is empty.
 */
package unnamed;

import com.amap.api.col.sl3.r0;

import java.util.Map;

public final class CustomRequest extends r0 {
  public Map<String, String> requestHeaders = null;
  
  public Map<String, String> params = null;
  
  public String url = "";
  
  public byte[] entityBytes = null;
  
  @Override
  public final byte[] getEntityBytes() {
    return this.entityBytes;
  }
  
  @Override
  public final Map<String, String> getParams() {
    return this.params;
  }
  
  @Override
  public final Map<String, String> getRequestHead() {
    return this.requestHeaders;
  }
  
  @Override
  public final String getURL() {
    return this.url;
  }
  
  public final void setUrl(String url) {
    this.url = url;
  }
  
  public final void setRequestHead(Map<String, String> headers) {
    this.requestHeaders = headers;
  }
  
  public final void setParams(Map<String, String> params) {
    this.params = params;
  }
}
