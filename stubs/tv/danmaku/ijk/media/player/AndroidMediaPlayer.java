// Stand-in for ijkplayer's AndroidMediaPlayer (its player over the system MediaPlayer); plain
// position state, no playback.
package tv.danmaku.ijk.media.player;

public class AndroidMediaPlayer extends AbstractMediaPlayer {
}
