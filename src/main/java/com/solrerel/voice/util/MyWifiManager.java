/*
 * Holds the Context given at construction in a final field, nothing more.
 */
package com.solrerel.voice.util;

import android.content.Context;

public class MyWifiManager {

  public final Context context;

  public MyWifiManager(Context context) {
    this.context = context;
  }
}
