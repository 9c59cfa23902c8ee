/*
 * Reports every MediaPlayer error's what and extra codes to PlayerTracker, then lets the app's
 * listener decide whether the error was handled.
 */
package com.baidu.xray.agent.player;

import android.media.MediaPlayer;

import com.baidu.xray.agent.stats.PlayerTracker;

public class ErrorListenerWrapper
  implements MediaPlayer.OnErrorListener
{
  public MediaPlayer.OnErrorListener listener;

  public ErrorListenerWrapper(MediaPlayer.OnErrorListener paramOnErrorListener)
  {
    this.listener = paramOnErrorListener;
  }

  @Override
  public boolean onError(MediaPlayer paramMediaPlayer, int what, int extra) {
    PlayerTracker.getInstance().onError(what, extra);
    // With no listener this returns false, which by MediaPlayer's contract makes the player call
    // its completion listener next.
    return this.listener != null && this.listener.onError(paramMediaPlayer, what, extra);
  }
}
