/*
 * Stands in for a MediaPlayer by forwarding its overridden calls to the wrapped player while
 * reporting playback steps to the shared PlayerTracker singleton. It reports the data source and a
 * configuration when a path or Uri is set, plus start, the pause position, seeks, and the end of a
 * session on stop, reset or release. Listener setters wrap the app's listener in this package's
 * wrapper classes before registering it on the wrapped player, so the tracker also sees prepare,
 * info, error and completion callbacks. Each tracker call comes just before the matching player
 * call, so positions are read before the player changes them.
 */
package com.baidu.xray.agent.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.baidu.xray.agent.stats.PlayerTracker;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

public class MediaPlayerWrapper extends MediaPlayer
{
  /**
   * Every overridden method except getAudioSessionId, getCurrentPosition and isPlaying uses this
   * without a null check, so it must be non-null once construction is over.
   */
  public MediaPlayer player;

  public MediaPlayerWrapper(MediaPlayer paramMediaPlayer)
  {
    this.player = paramMediaPlayer;
  }

  @Override
  @TargetApi(16)
  public void addTimedTextSource(Context paramContext, Uri paramUri, String mimeType) throws IOException {
    this.player.addTimedTextSource(paramContext, paramUri, mimeType);
  }

  @Override
  @TargetApi(16)
  public void addTimedTextSource(FileDescriptor paramFileDescriptor, long offset, long length, String mime) {
    this.player.addTimedTextSource(paramFileDescriptor, offset, length, mime);
  }

  @Override
  @TargetApi(16)
  public void addTimedTextSource(FileDescriptor paramFileDescriptor, String mimeType) {
    this.player.addTimedTextSource(paramFileDescriptor, mimeType);
  }

  @Override
  @TargetApi(16)
  public void addTimedTextSource(String path, String mimeType) throws IOException {
    this.player.addTimedTextSource(path, mimeType);
  }

  @Override
  public void attachAuxEffect(int effectId) {
    this.player.attachAuxEffect(effectId);
  }

  @Override
  @TargetApi(16)
  public void deselectTrack(int index) {
    this.player.deselectTrack(index);
  }

  @Override
  public int getAudioSessionId() {
    return this.player == null ? super.getAudioSessionId() : this.player.getAudioSessionId();
  }

  @Override
  public int getCurrentPosition() {
    // MediaPlayer's own constructor asks for the position, isPlaying and the audio session
    // before the wrapped player is set.
    return this.player == null ? super.getCurrentPosition() : this.player.getCurrentPosition();
  }

  @Override
  public int getDuration() {
    return this.player.getDuration();
  }

  @Override
  @TargetApi(21)
  public int getSelectedTrack(int trackType) {
    return this.player.getSelectedTrack(trackType);
  }

  @Override
  @TargetApi(16)
  public MediaPlayer.TrackInfo[] getTrackInfo() {
    return this.player.getTrackInfo();
  }

  @Override
  public int getVideoHeight() {
    return this.player.getVideoHeight();
  }

  @Override
  public int getVideoWidth() {
    return this.player.getVideoWidth();
  }

  @Override
  public boolean isLooping() {
    return this.player.isLooping();
  }

  @Override
  public boolean isPlaying() {
    return this.player == null ? super.isPlaying() : this.player.isPlaying();
  }

  @Override
  public void pause() {
    // The position is converted to seconds as a float before the player pauses, e.g. 12345 ms
    // becomes 12.345.
    PlayerTracker.getInstance().onPause(this.player.getCurrentPosition() / 1000.0F);
    this.player.pause();
  }

  @Override
  public void prepare()
    throws IOException
  {
    this.player.prepare();
  }

  @Override
  public void prepareAsync() {
    this.player.prepareAsync();
  }

  @Override
  public void release() {
    // The tracker's session is ended and the tracker released before the wrapped player is
    // released; reset and stop only end the session.
    PlayerTracker.getInstance().end();
    PlayerTracker.getInstance().release();
    this.player.release();
  }

  @Override
  public void reset() {
    PlayerTracker.getInstance().end();
    this.player.reset();
  }

  @Override
  public void seekTo(int msec) {
    // Integer division truncates both ends to whole seconds, so a seek from 12900 ms to 60500 ms
    // is reported as 12 to 60. The current position is read before the seek changes it.
    long fromSeconds = this.player.getCurrentPosition() / 1000;
    long toSeconds = msec / 1000;
    PlayerTracker.getInstance().onSeek(fromSeconds, toSeconds);
    this.player.seekTo(msec);
  }

  @Override
  @TargetApi(16)
  public void selectTrack(int index) {
    this.player.selectTrack(index);
  }

  @Override
  @TargetApi(21)
  public void setAudioAttributes(AudioAttributes paramAudioAttributes) {
    this.player.setAudioAttributes(paramAudioAttributes);
  }

  @Override
  public void setAudioSessionId(int sessionId) {
    this.player.setAudioSessionId(sessionId);
  }

  @Override
  public void setAudioStreamType(int streamType) {
    this.player.setAudioStreamType(streamType);
  }

  @Override
  public void setAuxEffectSendLevel(float level) {
    this.player.setAuxEffectSendLevel(level);
  }

  @Override
  public void setDataSource(Context paramContext, Uri paramUri) throws IOException {
    String str = "";
    if (paramUri != null) {
      str = paramUri.getPath();
    }
    PlayerTracker.getInstance().setDataSource(str);
    // The last configure argument is 0 here and 2 in the Uri-with-map and path overloads.
    PlayerTracker.getInstance().configure("", "hw", "sys", 0);
    this.player.setDataSource(paramContext, paramUri);
  }

  @Override
  public void setDataSource(Context paramContext, Uri paramUri, Map<String, String> paramMap) throws IOException {
    String str = "";
    if (paramUri != null) {
      str = paramUri.getPath();
    }
    PlayerTracker.getInstance().setDataSource(str);
    PlayerTracker.getInstance().configure("", "hw", "sys", 2);
    this.player.setDataSource(paramContext, paramUri, paramMap);
  }

  @Override
  public void setDataSource(FileDescriptor paramFileDescriptor) throws IOException {
    // The file-descriptor overloads pass straight through, so the tracker gets no data source or
    // configuration for them.
    this.player.setDataSource(paramFileDescriptor);
  }

  @Override
  public void setDataSource(FileDescriptor paramFileDescriptor, long offset, long length) throws IOException {
    this.player.setDataSource(paramFileDescriptor, offset, length);
  }

  @Override
  public void setDataSource(String path) throws IOException {
    // The path is given to the tracker as passed, with no parsing.
    PlayerTracker.getInstance().setDataSource(path);
    PlayerTracker.getInstance().configure("", "hw", "sys", 2);
    this.player.setDataSource(path);
  }

  @Override
  public void setDisplay(SurfaceHolder paramSurfaceHolder) {
    this.player.setDisplay(paramSurfaceHolder);
  }

  @Override
  public void setLooping(boolean looping) {
    this.player.setLooping(looping);
  }

  @Override
  @TargetApi(16)
  public void setNextMediaPlayer(MediaPlayer paramMediaPlayer) {
    this.player.setNextMediaPlayer(paramMediaPlayer);
  }

  @Override
  public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener paramOnBufferingUpdateListener) {
    // Listeners are registered on the wrapped player, so they receive that player, not this
    // wrapper, as their MediaPlayer argument.
    this.player.setOnBufferingUpdateListener(new BufferingUpdateListenerWrapper(paramOnBufferingUpdateListener));
  }

  @Override
  public void setOnCompletionListener(MediaPlayer.OnCompletionListener paramOnCompletionListener) {
    // A wrapper is registered even for a null listener, so completion still ends the tracker's
    // session.
    this.player.setOnCompletionListener(new CompletionListenerWrapper(paramOnCompletionListener));
  }

  @Override
  public void setOnErrorListener(MediaPlayer.OnErrorListener paramOnErrorListener) {
    this.player.setOnErrorListener(new ErrorListenerWrapper(paramOnErrorListener));
  }

  @Override
  public void setOnInfoListener(MediaPlayer.OnInfoListener paramOnInfoListener) {
    // The wrapped player is handed to the info and prepared wrappers so they can read its
    // position, size, duration and looping flag.
    this.player.setOnInfoListener(new InfoListenerWrapper(paramOnInfoListener, this.player));
  }

  @Override
  public void setOnPreparedListener(MediaPlayer.OnPreparedListener paramOnPreparedListener) {
    this.player.setOnPreparedListener(new PreparedListenerWrapper(paramOnPreparedListener, this.player));
  }

  @Override
  public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener paramOnSeekCompleteListener) {
    this.player.setOnSeekCompleteListener(new SeekCompleteListenerWrapper(paramOnSeekCompleteListener));
  }

  @Override
  @TargetApi(16)
  public void setOnTimedTextListener(MediaPlayer.OnTimedTextListener paramOnTimedTextListener) {
    // Timed-text listeners are registered without a wrapper, so the tracker sees none of their
    // callbacks.
    this.player.setOnTimedTextListener(paramOnTimedTextListener);
  }

  @Override
  public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener paramOnVideoSizeChangedListener) {
    this.player.setOnVideoSizeChangedListener(new VideoSizeChangedListenerWrapper(paramOnVideoSizeChangedListener));
  }

  @Override
  public void setScreenOnWhilePlaying(boolean screenOn) {
    this.player.setScreenOnWhilePlaying(screenOn);
  }

  @Override
  public void setSurface(Surface paramSurface) {
    this.player.setSurface(paramSurface);
  }

  @Override
  @TargetApi(16)
  public void setVideoScalingMode(int mode) {
    this.player.setVideoScalingMode(mode);
  }

  @Override
  public void setVolume(float leftVolume, float rightVolume) {
    this.player.setVolume(leftVolume, rightVolume);
  }

  @Override
  public void setWakeMode(Context paramContext, int mode) {
    this.player.setWakeMode(paramContext, mode);
  }

  @Override
  public void start() {
    // The tracker is told of the start before playback begins; resuming after a pause goes through
    // the same call.
    PlayerTracker.getInstance().start();
    this.player.start();
  }

  @Override
  public void stop() {
    PlayerTracker.getInstance().end();
    this.player.stop();
  }
}
