// Stand-in for ijkplayer's IjkMediaPlayer (a native FFmpeg player): plain state of an opened
// video with no decoding; the values the agent's hooks read.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer extends AbstractMediaPlayer {
    public int videoWidth;
    public int videoHeight;
    public long duration;
    public int videoDecoder;
    public float tcpSpeed;
    public boolean looping;

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public long getDuration() {
        return duration;
    }

    public int getVideoDecoder() {
        return videoDecoder;
    }

    public float getTcpSpeed() {
        return tcpSpeed;
    }

    public boolean isLooping() {
        return looping;
    }
}
