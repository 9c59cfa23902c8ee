// Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media.player), a media player that no
// registry serves; only the members the agent's player hooks call.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    void seekTo(long msec);

    long getCurrentPosition();
}
