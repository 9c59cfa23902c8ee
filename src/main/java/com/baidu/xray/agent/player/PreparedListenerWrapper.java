/*
 * Once the player is prepared, reports the stored player's video width, height, duration in
 * milliseconds and looping flag to PlayerTracker, then forwards the callback to the app's
 * listener.
 */
package com.baidu.xray.agent.player;

import android.media.MediaPlayer;

import com.baidu.xray.agent.stats.PlayerTracker;

public class PreparedListenerWrapper
  implements MediaPlayer.OnPreparedListener
{
  public MediaPlayer.OnPreparedListener listener;
  public MediaPlayer player;

  public PreparedListenerWrapper(MediaPlayer.OnPreparedListener paramOnPreparedListener, MediaPlayer paramMediaPlayer)
  {
    this.listener = paramOnPreparedListener;
    this.player = paramMediaPlayer;
  }

  @Override
  public void onPrepared(MediaPlayer paramMediaPlayer) {
    // Values come from the player stored at construction, not the callback argument; the 0 and
    // 0.0F arguments are always passed as they stand.
    PlayerTracker.getInstance().onPrepared(this.player.getVideoWidth(), this.player.getVideoHeight(), this.player.getDuration(), 0, 0.0F, this.player.isLooping());
    if (this.listener != null) {
      this.listener.onPrepared(paramMediaPlayer);
    }
  }
}
