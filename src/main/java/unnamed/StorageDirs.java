/*
 * Builds paths for .tts and .ptt files under a base directory chosen by permissions and by which
 * storage is available.
 */
package unnamed;

import android.os.Environment;

import com.solrerel.voice.EvdenexIMApp;

import java.io.File;

public abstract class StorageDirs {
  public static String getBaseDirPath(String name) {
    if (name == null)
      name = ""; 
    // With both storage permissions, the base is the sampleapp folder under the external storage
    // root. Otherwise it is the app-specific external files directory, or the internal files
    // directory when that is null. A null name yields a path ending in a slash.
    if (BluetoothUtil.hasPermission("android.permission.READ_EXTERNAL_STORAGE") && 
      BluetoothUtil.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE"))
      return Environment.getExternalStorageDirectory().getPath() + "/sampleapp/" + name; 
    File file = EvdenexIMApp.getInstance().getExternalFilesDir(null);
    return (file != null) ? (file
      .getAbsolutePath() + "/" + name) : (EvdenexIMApp.getInstance()
      .getFilesDir().getAbsolutePath() + "/" + name);
  }
  
  public static File getTtsFile(String name) {
    return new File(getTtsPath(name));
  }
  
  /**
   * Creates the tts directory if it is missing, but not the file itself; the name abc gives
   * .../tts/abc.tts.
   */
  public static String getTtsPath(String name) {
    File file = new File(getBaseDirPath("tts"));
    if (!file.exists())
      file.mkdirs(); 
    return file.getPath() + "/" + name + ".tts";
  }
  
  public static String getPttPath(String name) {
    File file = new File(getBaseDirPath("voice"));
    if (!file.exists())
      file.mkdirs(); 
    return file.getPath() + "/" + name + ".ptt";
  }
}
