/*
 * Passes MediaPlayer buffering-progress callbacks on to the app's listener unchanged and reports
 * nothing itself; when the listener is null, callbacks are dropped.
 */
package com.baidu.xray.agent.player;

import android.media.MediaPlayer;

public class BufferingUpdateListenerWrapper
  implements MediaPlayer.OnBufferingUpdateListener
{
  public MediaPlayer.OnBufferingUpdateListener listener;

  public BufferingUpdateListenerWrapper(MediaPlayer.OnBufferingUpdateListener paramOnBufferingUpdateListener) {
    this.listener = paramOnBufferingUpdateListener;
  }

  @Override
  public void onBufferingUpdate(MediaPlayer paramMediaPlayer, int percent) {
    if (this.listener != null) {
      this.listener.onBufferingUpdate(paramMediaPlayer, percent);
    }
  }
}
