/*
 * Forwards video-size changes to the app's listener with their width and height unchanged and
 * reports nothing to PlayerTracker; with a null listener the callbacks are ignored.
 */
package com.baidu.xray.agent.player;

import android.media.MediaPlayer;

public class VideoSizeChangedListenerWrapper
  implements MediaPlayer.OnVideoSizeChangedListener
{
  public MediaPlayer.OnVideoSizeChangedListener listener;

  public VideoSizeChangedListenerWrapper(MediaPlayer.OnVideoSizeChangedListener paramOnVideoSizeChangedListener)
  {
    this.listener = paramOnVideoSizeChangedListener;
  }

  @Override
  public void onVideoSizeChanged(MediaPlayer paramMediaPlayer, int width, int height) {
    if (this.listener != null) {
      this.listener.onVideoSizeChanged(paramMediaPlayer, width, height);
    }
  }
}
