/*
 * Fetches one tile from the overlay's provider and hands it to the overlay only when it is 256 by
 * 256. A null tile or one of the wrong size is logged and dropped. The loading key d is then
 * removed from the overlay's collection.
 */
package com.baidu.mapapi.map;

import android.util.Log;

public class y implements Runnable {
    public final TileOverlay e;
    public final int a;
    public final int b;
    public final int c;
    public final String d;

    public y(TileOverlay overlay, int tilex, int tiley, int zoom, String loadingKey) {
        this.e = overlay;
        this.a = tilex;
        this.b = tiley;
        this.c = zoom;
        this.d = loadingKey;
    }

    @Override
    public void run() {
        // The cast throws if the overlay's provider is not a FileTileProvider.
        Tile tile = ((FileTileProvider) TileOverlay.a(this.e)).getTile(a, b, c);
        if (tile != null) {
            if (tile.width != 256 || tile.height != 256) {
                Log.e(TileOverlay.c(), "FileTile pic must be 256 * 256");
            } else {
                // The key joins x, y and zoom with underscores, so tile 3, 5 at zoom 12 is stored
                // as "3_5_12".
                String tileKey = this.a + "_" + this.b + "_" + this.c;
                TileOverlay.a(this.e, tileKey, tile);
            }
        } else {
            Log.e(TileOverlay.c(), "FileTile pic is null");
        }
        // This removal runs whether or not a tile was stored. An exception thrown by getTile would
        // skip it.
        TileOverlay.b(this.e).remove(this.d);
    }
}
