package unnamed;

import android.content.res.Configuration;

/**
 * Helpers for setting values on {@link Configuration} fields.
 */
public abstract class ConfigurationUtils {

  /**
   * Stores the value in colorMode as given, without checking its bits.
   */
  public static void setColorMode(Configuration configuration, int value) {
    configuration.colorMode = value;
  }
}
