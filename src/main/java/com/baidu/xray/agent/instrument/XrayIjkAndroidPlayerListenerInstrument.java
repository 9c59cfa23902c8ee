/*
 * Static hooks for android.media.MediaPlayer listener callbacks that forward completion, error,
 * info and preparation events to the shared PlayerTracker singleton. Each forwarding hook wraps
 * its tracker call in a try/catch, so an exception is logged instead of being thrown back into the
 * player's callback.
 */
package com.baidu.xray.agent.instrument;

import android.media.MediaPlayer;
import android.media.TimedText;

import com.baidu.xray.agent.stats.PlayerTracker;
import com.baidu.xray.agent.util.Logger;

public class XrayIjkAndroidPlayerListenerInstrument {
    public static void onCompletion(MediaPlayer mp){
        try {
            PlayerTracker.getInstance().end();
        } catch (Exception e) {
            Logger.error("onCompletion error!", e);
        }
    };

    public static void onError(MediaPlayer mp, int what, int extra){
        try {
            PlayerTracker.getInstance().onError(what, extra);
        } catch (Exception e) {
            Logger.error("onError error!", e);
        }
    }

    public static void onInfo(MediaPlayer mp, int what, int extra){
        try {
            // The extra code is not forwarded; the tracker receives the info code with the
            // player's current position instead.
            PlayerTracker.getInstance().onInfo(what, mp.getCurrentPosition());
        } catch (Exception e) {
            Logger.error("onInfo error!", e);
        }
    }

    public static void onPrepared(MediaPlayer mp){
        try {
            // Decoder and speed are passed as literal 0 and 0.0F, whereas the ijk message path in
            // handleMessage reads getVideoDecoder() and getTcpSpeed() from the player.
            PlayerTracker.getInstance().onPrepared(mp.getVideoWidth(), mp.getVideoHeight(),
                    mp.getDuration(), 0, 0.0F, mp.isLooping());
        } catch (Exception e) {
            Logger.error("onPrepared error!", e);
        }
    };

    public static void onSeekComplete(MediaPlayer mp) {};

    public static void onBufferingUpdate(MediaPlayer mp, int percent) {};

    public static void onVideoSizeChanged(MediaPlayer mp, int width, int height){};

    public static void onTimedText(MediaPlayer mp, TimedText text){};
}
