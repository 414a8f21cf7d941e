/*
 * Builds a block of device and app identity fields and puts it in front of a payload, as one step
 * of a ChainedProcessor chain. prependDeviceInfo calls collectDeviceInfo on each call, then copies
 * that block and the input, in that order, into a new array. collectDeviceInfo writes twelve
 * fields through StreamWriter.writeField in a fixed order and ends them with a zero byte; the
 * static version numbers feed the first field.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;

public final class DeviceInfoHeader extends ChainedProcessor {

  public Context context;

  public DeviceInfoHeader(Context context, ChainedProcessor nextProcessor) {
    super(nextProcessor);
    this.context = context;
  }

  @Override
  public final byte[] prependDeviceInfo(byte[] rawData) {
    byte[] dis = collectDeviceInfo(context);
    // The output length is the sum of both parts: a 40-byte header and a 100-byte payload give 140
    // bytes, with the payload starting at offset 40.
    byte[] buffer = new byte[dis.length + rawData.length];
    System.arraycopy(dis, 0, buffer, 0, dis.length);
    System.arraycopy(rawData, 0, buffer, dis.length, rawData.length);
    return buffer;
  }

  public static byte[] collectDeviceInfo(Context context) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // Starts empty so that any Throwable from a getter or writer returns a zero-length block
    // rather than the bytes written so far.
    byte[] result = new byte[0];
    try {
      StreamWriter.writeField(baos, "1.2." + versionMinor + "." + versionPatch);
      StreamWriter.writeField(baos, "Android");
      StreamWriter.writeField(baos, DeviceUtil.getDeviceId(context));
      StreamWriter.writeField(baos, DeviceUtil.getAndroidId(context));
      StreamWriter.writeField(baos, DeviceUtil.getMacAddress(context));
      StreamWriter.writeField(baos, Build.MANUFACTURER);
      StreamWriter.writeField(baos, Build.MODEL);
      StreamWriter.writeField(baos, Build.DEVICE);
      StreamWriter.writeField(baos, DeviceUtil.getSubscriberId(context));
      StreamWriter.writeField(baos, AppUtil.getPackageName(context));
      StreamWriter.writeField(baos, AppUtil.getAppName(context));
      StreamWriter.writeField(baos, AppUtil.getAppVersion(context));
      // terminating zero byte
      baos.write(new byte[] { 0 });
      result = baos.toByteArray();
    } catch (Throwable e) {
      ErrorReporter2.logException(e, "sm", "gh");
    } finally {
      try {
        baos.close();
      } catch (Throwable e1) {
        e1.printStackTrace();
      }
    }
    return result;
  }

  /**
   * These are static and mutable and are read on every collectDeviceInfo call, so changing them
   * alters the version field of every later header.
   */
  public static int versionMinor = 13;
  public static int versionPatch = 6;
}
