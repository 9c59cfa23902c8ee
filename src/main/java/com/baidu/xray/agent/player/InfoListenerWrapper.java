/*
 * Reports each MediaPlayer info event to PlayerTracker together with the playback position, then
 * forwards the event to the app's listener.
 */
package com.baidu.xray.agent.player;

import android.media.MediaPlayer;

import com.baidu.xray.agent.stats.PlayerTracker;

public class InfoListenerWrapper
  implements MediaPlayer.OnInfoListener
{
  public MediaPlayer.OnInfoListener listener;
  public MediaPlayer player;

  public InfoListenerWrapper(MediaPlayer.OnInfoListener paramOnInfoListener, MediaPlayer paramMediaPlayer)
  {
    this.listener = paramOnInfoListener;
    this.player = paramMediaPlayer;
  }

  @Override
  public boolean onInfo(MediaPlayer paramMediaPlayer, int what, int extra)
  {
    // Only what and the position in milliseconds reach the tracker, not extra; the position comes
    // from the player stored at construction, which must be non-null.
    PlayerTracker.getInstance().onInfo(what, this.player.getCurrentPosition());
    return this.listener != null && this.listener.onInfo(paramMediaPlayer, what, extra);
  }
}
