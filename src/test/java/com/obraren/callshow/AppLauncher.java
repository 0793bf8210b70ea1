package com.obraren.callshow;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: starts the app's LAUNCHER activity under Robolectric, follows startActivity()
 * hops (splash -> main), then writes target/launcher/screen.png and screen.txt.
 * Run: mvn -q test -Dtest=AppLauncher [-Dlauncher.idleMs=3000] [-Dlauncher.activity=FQCN]
 * (the name does not end in Test, so a plain `mvn test` skips it)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String forced = System.getProperty("launcher.activity", "");
        Intent intent = forced.isEmpty()
                ? ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName())
                : new Intent(Intent.ACTION_MAIN).setClassName(ctx, forced);
        if (intent == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        long idleMs = Long.getLong("launcher.idleMs", 3000);

        Activity activity = null;
        StringBuilder log = new StringBuilder();
        for (int hop = 0; hop < 5 && intent != null; hop++) {
            ComponentName cn = intent.getComponent();
            log.append("start ").append(cn.getClassName()).append('\n');
            Class<? extends Activity> cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(idleMs));
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {   // implicit intent: resolve in our package
                intent = null;
            }
        }

        View root = activity.getWindow().getDecorView();
        Bitmap screen = Screens.draw(root);
        StringBuilder texts = new StringBuilder(log).append("activity ").append(activity.getClass().getName())
                .append(activity.isFinishing() ? " (finishing)" : "").append('\n');
        Screens.dumpTexts(root, texts);
        Canvas canvas = new Canvas(screen);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            View dv = d.getWindow().getDecorView();
            canvas.drawColor(Color.argb(0x99, 0, 0, 0));              // the dim behind a dialog
            int[] loc = new int[2];
            dv.getLocationOnScreen(loc);
            canvas.save();
            canvas.translate(loc[0], loc[1]);
            dv.draw(canvas);
            canvas.restore();
            texts.append("dialog ").append(d.getClass().getName()).append('\n');
            Screens.dumpTexts(dv, texts);
        }

        File dir = new File(System.getProperty("launcher.dir", "target/launcher"));
        dir.mkdirs();
        try (java.io.FileOutputStream fos = new java.io.FileOutputStream(new File(dir, "screen.png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        Files.write(new File(dir, "screen.txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("=== screen " + new File(dir, "screen.png").getAbsolutePath());
        System.out.print(texts);
    }
}
