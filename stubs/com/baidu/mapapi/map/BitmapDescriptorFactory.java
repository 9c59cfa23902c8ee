// Stand-in for the map SDK's BitmapDescriptorFactory: marker images from the app's assets, or a
// plain placeholder when the asset is missing.
package com.baidu.mapapi.map;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class BitmapDescriptorFactory {

    private static final int PLACEHOLDER_SIZE = 48;
    private static final int PLACEHOLDER_COLOR = 0xFF3385FF;

    public static BitmapDescriptor fromAsset(String name) {
        Bitmap bitmap = null;
        try (InputStream in = application().getAssets().open(name)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // missing asset or no application yet: the placeholder below
        }
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(PLACEHOLDER_COLOR);
        }
        return new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromAssetWithDpi(String name) {
        return fromAsset(name);
    }

    /** The running application; the factory's callers pass no Context. */
    private static Application application() throws Exception {
        return (Application) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
    }
}
