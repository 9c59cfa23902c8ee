// Stand-in for ijkplayer's AbstractMediaPlayer, the base of its players; plain position state.
package tv.danmaku.ijk.media.player;

public abstract class AbstractMediaPlayer implements IMediaPlayer {
    protected long position;

    @Override
    public void seekTo(long msec) {
        position = msec;
    }

    @Override
    public long getCurrentPosition() {
        return position;
    }
}
