/*
 * Forwards seek-completion callbacks to the app's listener unchanged, without reporting to
 * PlayerTracker; with a null listener each callback does nothing.
 */
package com.baidu.xray.agent.player;

import android.media.MediaPlayer;

public class SeekCompleteListenerWrapper
  implements MediaPlayer.OnSeekCompleteListener
{
  public MediaPlayer.OnSeekCompleteListener listener;

  public SeekCompleteListenerWrapper(MediaPlayer.OnSeekCompleteListener paramOnSeekCompleteListener)
  {
    this.listener = paramOnSeekCompleteListener;
  }

  @Override
  public void onSeekComplete(MediaPlayer paramMediaPlayer) {
    if (this.listener != null) {
      this.listener.onSeekComplete(paramMediaPlayer);
    }
  }
}
