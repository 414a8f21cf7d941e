/*
 * Wraps a base Context and keeps one NotificationManagerCompat in a static field. The manager is
 * created from whichever context first asks for it, so every later caller shares it.
 */
package com.solrerel.voice.util;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;

public class NotificationUtils extends ContextWrapper {

  public static NotificationManagerCompat manager;
  public static final ArrayList<Integer> notifications = new ArrayList();


  /**
   * 构造方法。 App 的中转上下文（ contextWrapper ）， getBaseContext( ) 返回实际的上下文
   *
   * @param base 实际的上下文，即 Activity & Application
   */
  public NotificationUtils(Context base) {
    super(base);
  }


  /**
   * Cancels the notification with this id through the shared manager.
   */
  public static void cancelNotification(Context context, int id) {
    NotificationManagerCompat m = getManager(context);
    if (m != null) {
      m.cancel(id);
    }
  }


  /**
   * Once the manager exists, the context passed here is ignored.
   */
  public static NotificationManagerCompat getManager(Context context) {
    if (manager == null) {
      manager = NotificationManagerCompat.from(context);
    }
    return manager;
  }


}
