/*
 * Creates a SoundPool and an empty sound map at construction and records the music stream volume
 * at that moment.
 */
package com.solrerel.voice.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class PlaySoundPool {

  public Context context;
  public int volume;
  public SoundPool soundPool;
  public HashMap soundMap;

  public PlaySoundPool(Context context) {
    this.context = context;

    initSoundPool();
  }

  /**
   * Allows up to 100 simultaneous streams on the music stream. The volume is read only here.
   */
  public void initSoundPool() {
    // soundPool对象
    soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 100);
    // 初始化soundPool 播放的音频ID
    soundMap = new HashMap();

    // 获取音量
    AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    volume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
  }


}
