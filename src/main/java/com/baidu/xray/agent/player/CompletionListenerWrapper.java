/*
 * Ends the current PlayerTracker session when playback completes, then forwards the callback to
 * the app's listener if one was given.
 */
package com.baidu.xray.agent.player;

import android.media.MediaPlayer;

import com.baidu.xray.agent.stats.PlayerTracker;

public class CompletionListenerWrapper
  implements MediaPlayer.OnCompletionListener
{
  public MediaPlayer.OnCompletionListener listener;

  public CompletionListenerWrapper(MediaPlayer.OnCompletionListener paramOnCompletionListener)
  {
    this.listener = paramOnCompletionListener;
  }

  @Override
  public void onCompletion(MediaPlayer paramMediaPlayer) {
    // The session ends before the app's listener runs, so tracking stops even when that listener
    // is null or throws.
    PlayerTracker.getInstance().end();
    if (this.listener != null) {
      this.listener.onCompletion(paramMediaPlayer);
    }
  }
}
