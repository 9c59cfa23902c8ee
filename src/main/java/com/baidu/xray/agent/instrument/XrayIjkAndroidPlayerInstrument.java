/*
 * Forwards media player lifecycle calls to the shared PlayerTracker so that playback start,
 * pauses, seeks, stops and releases are recorded. Each hook receives the player as thiz and
 * catches and logs any exception, so the player's own call is never interrupted. Every
 * setDataSource variant records a description of the source and then applies the same fixed
 * configuration. reset and stop end the tracked session, while release ends it and then calls the
 * tracker's release.
 */
package com.baidu.xray.agent.instrument;

import android.content.Context;
import android.net.Uri;

import com.baidu.xray.agent.util.Logger;
import com.baidu.xray.agent.stats.PlayerTracker;

import java.io.FileDescriptor;
import java.util.Map;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class XrayIjkAndroidPlayerInstrument {
    public static void pause(Object thiz) {
        try {
            if (thiz != null) {
                // Position is read only from AndroidMediaPlayer instances; other players are
                // ignored. Milliseconds become fractional seconds: 2500 ms becomes 2.5.
                if (thiz instanceof AndroidMediaPlayer) {
                    AndroidMediaPlayer androidMediaPlayer = (AndroidMediaPlayer) thiz;
                    long curPos = androidMediaPlayer.getCurrentPosition();
                    PlayerTracker.getInstance().onPause(curPos / 1000f);
                }
            }

        } catch (Exception e) {
            Logger.error("pause error!", e);
        }
    }

    public static void release(Object thiz) {
        try {
            // end runs before release, so the session is closed before the tracker is released.
            PlayerTracker.getInstance().end();
            PlayerTracker.getInstance().release();
        } catch (Exception e) {
            Logger.error("release error!", e);
        }
    }

    public static void reset(Object thiz) {
        try {
            PlayerTracker.getInstance().end();
        } catch (Exception e) {
            Logger.error("reset error!", e);
        }
    }

    public static void seekTo(Object thiz, long msec) {
        try {
            if (thiz != null) {
                if (thiz instanceof AndroidMediaPlayer) {
                    AndroidMediaPlayer androidMediaPlayer = (AndroidMediaPlayer) thiz;
                    long curPos = androidMediaPlayer.getCurrentPosition();
                    // Unlike pause, this uses integer division, so both positions are truncated to
                    // whole seconds. A position of 2500 ms and a target of 61999 ms become 2 and
                    // 61.
                    PlayerTracker.getInstance().onSeek(curPos / 1000, msec / 1000);
                }
            }
        } catch (Exception e) {
            Logger.error("seekTo error!", e);
        }
    }

    public static void setDataSource(Object thiz, Context context, Uri uri) {
        try {
            // A null source still records a placeholder string, so the tracker has a source value
            // before configure runs.
            if (uri != null) {
                PlayerTracker.getInstance().setDataSource(uri.toString());
            } else {
                PlayerTracker.getInstance().setDataSource("Uri == null error!");
            }
            PlayerTracker.getInstance().configure("", "hw", "sys", 3);
        } catch (Exception e) {
            Logger.error("setDataSource error!", e);
        }
    }

    public static void setDataSource(Object thiz, Context context, Uri uri, Map<String, String> headers) {
        try {
            if (uri != null) {
                PlayerTracker.getInstance().setDataSource(uri.toString());
            } else {
                PlayerTracker.getInstance().setDataSource("Uri == null error!");
            }
            PlayerTracker.getInstance().configure("", "hw", "sys", 3);
        } catch (Exception e) {
            Logger.error("setDataSource error!", e);
        }
    }

    public static void setDataSource(Object thiz, FileDescriptor fd) {
        try {
            if (fd != null) {
                PlayerTracker.getInstance().setDataSource(fd.toString());
            } else {
                PlayerTracker.getInstance().setDataSource("FileDescriptor == null error!");
            }
            PlayerTracker.getInstance().configure("", "hw", "sys", 3);
        } catch (Exception e) {
            Logger.error("setDataSource error!", e);
        }
    }

    public static void setDataSource(Object thiz, String path) {
        try {
            if (path != null) {
                PlayerTracker.getInstance().setDataSource(path);
            } else {
                PlayerTracker.getInstance().setDataSource("path == null error!");
            }
            PlayerTracker.getInstance().configure("", "hw", "sys", 3);
        } catch (Exception e) {
            Logger.error("setDataSource error!", e);
        }
    }

    public static void setDataSource(Object thiz, IMediaDataSource iMediaDataSource) {
        try {
            if (iMediaDataSource != null) {
                // Prefixed so that this kind of source can be told apart from URI and path
                // strings.
                PlayerTracker.getInstance().setDataSource("IMediaDataSource:" + iMediaDataSource.toString());
            } else {
                PlayerTracker.getInstance().setDataSource("IMediaDataSource == null error!");
            }
            PlayerTracker.getInstance().configure("", "hw", "sys", 3);
        } catch (Exception e) {
            Logger.error("setDataSource error!", e);
        }
    }


    /**
     * start is forwarded on every call; thiz is not inspected.
     */
    public static void start(Object thiz) {
        try {
            PlayerTracker.getInstance().start();
        } catch (Exception e) {
            Logger.error("start error!", e);
        }
    }

    public static void stop(Object thiz) {
        try {
            PlayerTracker.getInstance().end();
        } catch (Exception e) {
            Logger.error("stop error!", e);
        }
    }
}
