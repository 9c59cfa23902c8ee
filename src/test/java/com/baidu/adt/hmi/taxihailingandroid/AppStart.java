package com.baidu.adt.hmi.taxihailingandroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.baidu.xray.agent.harvest.DataUploader;
import com.baidu.adt.hmi.taxihailingandroid.network.NetManager;
import com.baidu.adt.hmi.taxihailingandroid.rideservice.RideService;
import com.baidu.xray.collector.CollectorServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: launches the manifest's launcher in Robolectric, follows each screen it
 * opens, writes a PNG of each into target/screens/ and prints the texts on it.
 * Run it with the command the README gives.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    static CollectorServer collector;

    /** The performance agent's collector stand-in on 127.0.0.1; the app's settings point at it. */
    @BeforeClass
    public static void startCollector() throws Exception {
        collector = CollectorServer.startForApp();
    }

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The ride-service stand-in on 127.0.0.1; both of the app's service URLs point at it.
        String rideService = RideService.start();
        rideService = rideService.substring(0, rideService.length() - 1);
        NetManager.setBaseUrl(rideService, rideService);
        // Robolectric's device has no free memory or storage, which the agent needs to store events.
        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        memory.availMem = memory.totalMem = 1L << 31;
        Shadows.shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        int n = 0;
        Dialog shot = null;
        while (intent != null && n < 10) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            ShadowLooper.idleMainLooper();
            screen(activity, ++n);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shot && dialog.isShowing()) {
                shot = dialog;
                screen(dialog.getWindow().getDecorView(),
                        String.format("%02d-%s-dialog", n, activity.getClass().getSimpleName()), activity,
                        activity.getWindow().getDecorView());
                View accept = dialog.findViewById(R.id.tv_ok);
                if (accept != null) {
                    // The user reads the agreement for its 3 s countdown and accepts it.
                    Thread.sleep(3100);
                    ShadowLooper.idleMainLooper();
                    accept.performClick();
                }
            }
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        DataUploader.getInstance().run();
        System.out.println("collector received " + collector.data.size() + " data uploads: " + collector.data);
    }

    /** Writes the activity's window to target/screens/NN-Name.png and prints its texts. */
    static void screen(Activity activity, int n) throws Exception {
        View root = activity.getWindow().getDecorView();
        screen(root, String.format("%02d-%s", n, activity.getClass().getSimpleName()), activity, root);
    }

    /**
     * Writes a window's view, drawn centred over the dimmed window under it (or over nothing when
     * it is that window), to target/screens/NAME.png and prints its texts.
     */
    static void screen(View root, String name, Activity activity, View under) throws Exception {
        int w = under.getWidth() > 0 ? under.getWidth() : 480, h = under.getHeight() > 0 ? under.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        if (under != root) {
            under.draw(canvas);
            canvas.drawColor(0x66000000);
            canvas.translate((w - root.getWidth()) / 2f, (h - root.getHeight()) / 2f);
        }
        root.draw(canvas);
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        System.out.println("screen " + file + ": " + activity.getClass().getName() + " " + texts);
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
