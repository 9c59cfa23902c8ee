/*
 * Records an ijkplayer playback session by forwarding lifecycle calls (start, pause, stop, reset,
 * release, seek, data-source setup) and native player messages to the PlayerTracker singleton. One
 * static Timer, shared by all calls, samples the player's TCP speed once a minute after start.
 * Stop, reset, release, playback completion and pausing an IjkMediaPlayer each cancel the timer
 * and set it to null. handleMessage dispatches on the MEDIA_ codes below. Every entry point
 * catches Exception and logs it, so tracking errors do not reach the caller.
 */
package com.baidu.xray.agent.instrument;

import android.os.Message;

import com.baidu.xray.agent.stats.PlayerTracker;
import com.baidu.xray.agent.util.Logger;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class XrayIjkplayerInstrument {

    /**
     * Codes matched against Message.what in handleMessage; only PREPARED, PLAYBACK_COMPLETE, INFO
     * and ERROR lead to tracker calls.
     */
    public static final int MEDIA_NOP = 0;
    public static final int MEDIA_PREPARED = 1;
    public static final int MEDIA_PLAYBACK_COMPLETE = 2;
    public static final int MEDIA_BUFFERING_UPDATE = 3;
    public static final int MEDIA_SEEK_COMPLETE = 4;
    public static final int MEDIA_SET_VIDEO_SIZE = 5;
    public static final int MEDIA_TIMED_TEXT = 99;
    public static final int MEDIA_ERROR = 100;
    public static final int MEDIA_INFO = 200;
    /**
     * Static, so one polling timer serves every instrumented player in the process; null means no
     * polling is running.
     */
    public static Timer timer;

    public static void start(final Object object) {
        try {
            PlayerTracker.getInstance().start();
            // Any earlier timer is cancelled first so that only one polling task runs at a time.
            if (timer != null){
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            Logger.error("start timer error!", e);
        }
        try {
            // Delay 0 and period 60 * 1000 ms: the first speed sample is taken immediately on the
            // timer's thread, then every 60 seconds until cancelled.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Checked on every tick; for a player that is not an IjkMediaPlayer the
                        // task runs but reports nothing.
                        if (object != null && object instanceof IjkMediaPlayer) {
                            IjkMediaPlayer mediaPlayer = (IjkMediaPlayer) object;
                            float tcpSpeed = mediaPlayer.getTcpSpeed();
                            // Only positive speeds are sent, and the int cast truncates, e.g.
                            // 1234.9 becomes 1234.
                            if (tcpSpeed > 0) {
                                PlayerTracker.getInstance().sendNetworkSpeed((int)tcpSpeed);
                            }
                        }
                    } catch (Exception e) {
                        Logger.error("start keepPlaying and networkSpeed error!", e);
                    }
                }
            }, 0, 60 * 1000);
        } catch (Exception e) {
            Logger.error("monitor in timer error!", e);
        }
    }

    /**
     * Ends the tracked session, then stops polling; the object argument is not read.
     */
    public static void stop(Object object) {
        try {
            PlayerTracker.getInstance().end();
            if (timer != null){
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            Logger.error("stop timer error!", e);
        }
    }

    public static void pause(Object object) {
        try {
            // Unless the object is an IjkMediaPlayer, nothing is recorded and the timer keeps
            // running.
            if (object != null && object instanceof IjkMediaPlayer) {
                IjkMediaPlayer mediaPlayer = (IjkMediaPlayer) object;
                // Milliseconds become fractional seconds, e.g. 12500 ms is reported as 12.5.
                PlayerTracker.getInstance().onPause(((float)mediaPlayer.getCurrentPosition() / 1000));
                if (timer != null){
                    timer.cancel();
                    timer = null;
                }
            }
        } catch (Exception e) {
            Logger.error("pause timer error!", e);
        }
    }

    public static void release(Object object) {
        try {
            // The tracker's end() is called before its release(), then polling stops.
            PlayerTracker.getInstance().end();
            PlayerTracker.getInstance().release();
            if (timer != null){
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            Logger.error("release timer error!", e);
        }
    }

    public static void reset(Object object) {
        try {
            PlayerTracker.getInstance().end();
            if (timer != null){
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            Logger.error("reset timer error!", e);
        }
    }

    /**
     * Both branches perform the seek, so playback moves whether or not the seek is recorded.
     */
    public static void invokeSeekTo(IMediaPlayer object, long timeMsec) {
        Logger.info("seekTo 注入成功！");
        if (object != null) {
            try {
                if (object instanceof IjkMediaPlayer) {
                    IjkMediaPlayer mediaPlayer = (IjkMediaPlayer) object;
                    // The position is read before seeking, so from is the old position; integer
                    // division gives whole seconds, e.g. 65900 ms to 120500 ms is reported as 65
                    // to 120.
                    long from = mediaPlayer.getCurrentPosition() / 1000;
                    long to = timeMsec / 1000;
                    PlayerTracker.getInstance().onSeek(from, to);
                    mediaPlayer.seekTo(timeMsec);
                }  else {
                    object.seekTo(timeMsec);
                }
            } catch (Exception e) {
                Logger.error("invokeSeekTo error!", e);
            }
        }    }

    /**
     * Same recording and seek as the IMediaPlayer overload, for callers whose argument is declared
     * as AbstractMediaPlayer.
     */
    public static void invokeSeekTo(AbstractMediaPlayer object, long timeMsec) {
        Logger.info("seekTo 注入成功！！");
        if (object != null) {
            try {
                if (object instanceof IjkMediaPlayer) {
                    IjkMediaPlayer mediaPlayer = (IjkMediaPlayer) object;
                    long from = mediaPlayer.getCurrentPosition() / 1000;
                    long to = timeMsec / 1000;
                    PlayerTracker.getInstance().onSeek(from, to);
                    mediaPlayer.seekTo(timeMsec);
                }  else {
                    object.seekTo(timeMsec);
                }
            } catch (Exception e) {
                Logger.error("invokeSeekTo error!", e);
            }
        }
    }

    public static void setDataSource(Object object, String path) {
        try {
            PlayerTracker.getInstance().setDataSource(path);
            // All three setDataSource overloads follow the source with this same configure call
            // with fixed arguments.
            PlayerTracker.getInstance().configure("", "hw", "ijk", 2);
        } catch (Exception e) {
            Logger.error("XrayIjkplayerInstrument setDataSource error!", e);
        }
    }

    public static void setDataSource(Object object, IMediaDataSource path) {
        try {
            // A null source still records a placeholder string, so configure runs in both cases.
            if (path != null) {
                PlayerTracker.getInstance().setDataSource("IMediaDataSource:" + path.toString());
            } else {
                PlayerTracker.getInstance().setDataSource("IMediaDataSource == null error!");
            }
            PlayerTracker.getInstance().configure("", "hw", "ijk", 2);
        } catch (Exception e) {
            Logger.error("XrayIjkplayerInstrument setDataSource3 error!", e);
        }
    }

    public static void setDataSource(Object object, final FileDescriptor fd) {
        try {
            // The descriptor is identified only by its toString() text.
            if (fd != null) {
                PlayerTracker.getInstance().setDataSource(fd.toString());
            } else {
                PlayerTracker.getInstance().setDataSource("FileDescriptor == null error!");
            }
            PlayerTracker.getInstance().configure("", "hw", "ijk", 2);
        } catch (Exception e) {
            Logger.error("XrayIjkplayerInstrument setDataSource2 error!", e);
        }
    }

    public static void handleMessage(Message msg, Object weakThiz) {
        try {
            IjkMediaPlayer player = null;
            // Anything other than a WeakReference, or a reference whose player has been collected,
            // leaves player null and the message is ignored.
            if (weakThiz != null && weakThiz instanceof WeakReference) {
                player = (IjkMediaPlayer) ((WeakReference) weakThiz).get();
            }
            if (msg == null || player == null) {
                return;
            }
            switch (msg.what) {
                case MEDIA_NOP:
                case MEDIA_TIMED_TEXT:
                case MEDIA_BUFFERING_UPDATE:
                case MEDIA_SEEK_COMPLETE:
                case MEDIA_SET_VIDEO_SIZE:
                    break;
                case MEDIA_PREPARED:
                    // Here decoder and TCP speed come from the player at preparation time.
                    PlayerTracker.getInstance().onPrepared(player.getVideoWidth(), player.getVideoHeight(),
                                player.getDuration(), player.getVideoDecoder(), player.getTcpSpeed(),
                            player.isLooping());
                    break;
                case MEDIA_PLAYBACK_COMPLETE:
                    PlayerTracker.getInstance().end();
                    // The inner try keeps a timer failure from being logged as a handleMessage
                    // error after end() has already run.
                    try {
                        if (timer != null){
                            timer.cancel();
                            timer = null;
                        }
                    } catch (Exception e) {
                        Logger.error("MEDIA_PLAYBACK_COMPLETE error!", e);
                    }
                    break;
                case MEDIA_INFO:
                    // Only arg1 is forwarded, together with the current position; arg2 is not
                    // used.
                    PlayerTracker.getInstance().onInfo(msg.arg1, player.getCurrentPosition());
                    break;
                case MEDIA_ERROR:
                    // The whole Message is handed over, so the tracker reads the error fields
                    // itself.
                    PlayerTracker.getInstance().onPlayerMessageError(msg);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.error("handleMessage error!", e);
        }
    }

}
