// Stand-in for ijkplayer's IMediaDataSource, a source of media bytes; the hooks only name it.
package tv.danmaku.ijk.media.player.misc;

public interface IMediaDataSource {
}
