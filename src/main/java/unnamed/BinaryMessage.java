/*
 * Builds a binary packet from a key, channel, token, network type, timestamp and text body. The
 * constructor checks the token and setBody checks the body. encode writes the three strings and
 * the network type through StringCodec.writeString, then a 4-byte timestamp in seconds, a 2-byte
 * body length and the body bytes. It returns an empty array if any step throws.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

public final class BinaryMessage {
  public Context appContext;
  
  public String body;
  
  public String channel;
  
  public String key;
  
  public String token;
  
  /**
   * Rejects a null or empty token, or one longer than 256 chars, with CoreException. It stores the
   * application context rather than the context passed in.
   */
  public BinaryMessage(Context context, String key, String channel, String token) throws CoreException {
    if (TextUtils.isEmpty(token) || token.length() > 256)
      throw new CoreException("无效的参数 - IllegalArgumentException"); 
    this.appContext = context.getApplicationContext();
    this.key = key;
    this.channel = channel;
    this.token = token;
  }
  
  /**
   * The 65536 limit counts chars; encode separately checks the byte length that
   * StringCodec.toBytes produces.
   */
  public final void setBody(String body) throws CoreException {
    if (TextUtils.isEmpty(body) || body.length() > 65536)
      throw new CoreException("无效的参数 - IllegalArgumentException"); 
    this.body = body;
  }
  
  public final byte[] encode() {
    byte[] result = new byte[0];
    ByteArrayOutputStream byteArrayOutputStream = null;
    try {
      byteArrayOutputStream = new ByteArrayOutputStream();
      StringCodec.writeString(byteArrayOutputStream, this.key);
      StringCodec.writeString(byteArrayOutputStream, this.channel);
      StringCodec.writeString(byteArrayOutputStream, this.token);
      StringCodec.writeString(byteArrayOutputStream, String.valueOf(DeviceUtil.getNetworkType(this.appContext)));
      int seconds = 0;
      try {
        seconds = (int)(System.currentTimeMillis() / 1000L);
      } catch (Throwable throwable) {}
      // timestamp in seconds, big-endian
      byte b1 = (byte)(seconds >> 24 & 0xFF);
      byte b2 = (byte)(seconds >> 16 & 0xFF);
      byte b3 = (byte)(seconds >> 8 & 0xFF);
      byte b4 = (byte)(seconds & 0xFF);
      byteArrayOutputStream.write(new byte[] { b1, b2, b3, b4 });
      // two-byte body length
      byte[] lengthBytes;
      if (TextUtils.isEmpty(this.body)) {
        lengthBytes = new byte[] { 0, 0 };
      } else {
        byte[] bodyBytes = StringCodec.toBytes(this.body);
        if (bodyBytes == null) {
          lengthBytes = new byte[] { 0, 0 };
        } else {
          int length = bodyBytes.length;
          if (length > 0xFFFF)
            throw new IllegalArgumentException("body length exceeds 65535 bytes");
          // High byte first: a 300-byte body gives {1, 44}, since 300 / 256 = 1 and 300 % 256 =
          // 44.
          lengthBytes = new byte[] { (byte)(length / 256), (byte)(length % 256) };
        } 
      } 
      byteArrayOutputStream.write(lengthBytes);
      byteArrayOutputStream.write(StringCodec.toBytes(this.body));
      result = byteArrayOutputStream.toByteArray();
    } catch (Throwable throwable) {
      // The error is reported, and result keeps its empty initial value.
      ErrorReporter.report(throwable, "se", "tds");
    } finally {
      if (byteArrayOutputStream != null) {
        try {
          byteArrayOutputStream.close();
        } catch (Throwable throwable) {
          throwable.printStackTrace();
        } 
      }
    } 
    return result;
  }
}
