/*
 * Reads its settings from system properties, builds the launch intent, optionally grants
 * permissions up front, then starts up to hops activities in turn, each from the explicit intent
 * the previous one fired. The final activity's window is drawn to a bitmap, each showing dialog is
 * painted over it behind a dim layer, and the visible texts of all of them follow the start and
 * click log in the output.
 */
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
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Not a test: starts the app's server stand-in, then the app's LAUNCHER activity under Robolectric,
 * follows startActivity() hops (splash -> main), then writes target/launcher/screen.png and screen.txt.
 * Run: mvn -q test -Dtest=AppLauncher [-Dlauncher.filter=true|false] [-Dlauncher.activity=FQCN]
 *      [-Dlauncher.extras=k=v,...] [-Dlauncher.click=id,...] [-Dlauncher.grant=true|false]
 *      [-Dlauncher.hops=5] [-Dlauncher.idleMs=3000]
 * click: taps the views with those id names, in order, on the first screen (shown dialogs first);
 * grant: the user grants the app's permissions when asked (default true); hops: screens followed.
 * Extras: true/false give a boolean, whole numbers an int, anything else (or a value in '') a String.
 * (the name does not end in Test, so a plain `mvn test` skips it)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    /**
     * JUnit applies this rule around launch; launch reads the server's base URL for the log and
     * may set its filter.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // An empty launcher.activity means the manifest's launcher activity; otherwise the named
        // class is started with a plain MAIN intent.
        String forced = System.getProperty("launcher.activity", "");
        Intent intent = forced.isEmpty()
                ? ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName())
                : new Intent(Intent.ACTION_MAIN).setClassName(ctx, forced);
        // getLaunchIntentForPackage returns null when no activity matches, which ends the run
        // here.
        if (intent == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        putExtras(intent, System.getProperty("launcher.extras", ""));
        // Each pause lets the app run this long, after every start and after every click.
        long idleMs = Long.getLong("launcher.idleMs", 3000);
        String filter = System.getProperty("launcher.filter", "");
        // The filter is changed only when the property is given; otherwise the server keeps its
        // own setting.
        if (!filter.isEmpty()) server.getServer().setFilter(Boolean.parseBoolean(filter));

        if (Boolean.parseBoolean(System.getProperty("launcher.grant", "true"))) {
            // Grants every permission the manifest requests, so the app's permission checks see
            // them as granted.
            String[] wanted = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(wanted);
        }
        // Robolectric's MediaPlayer plays only sources it is told about: every source is a 1 s clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // An empty property splits into one empty name, which the click loop skips.
        String[] clicks = System.getProperty("launcher.click", "").split(",");
        int hops = Integer.getInteger("launcher.hops", 5);

        Activity activity = null;
        StringBuilder log = new StringBuilder("server ").append(server.getServer().getBaseUrl()).append('\n');
        // Stops after hops screens or once an activity starts nothing the loop can follow;
        // activity keeps the last one started.
        for (int hop = 0; hop < hops && intent != null; hop++) {
            ComponentName cn = intent.getComponent();
            log.append("start ").append(cn.getClassName()).append('\n');
            // The component's class is loaded by name and must extend Activity, or asSubclass
            // throws ClassCastException.
            Class<? extends Activity> cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, post-create, resume and visible.
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle(idleMs);
            // Clicks apply only on the first screen; later hops get an empty array.
            for (String name : hop == 0 ? clicks : new String[0]) {
                if (name.isEmpty()) continue;
                View v = findById(activity, name.trim());
                // A name is logged even when its view is missing or hidden, marked (not shown),
                // and the run continues.
                log.append("click ").append(name.trim()).append(v == null ? " (not shown)" : "").append('\n');
                if (v != null) {
                    v.performClick();
                    idle(idleMs);
                }
            }
            // Robolectric records started activities instead of launching them, so the loop takes
            // the next recorded one and starts it itself.
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {   // implicit intent: resolve in our package
                intent = null;
            }
        }

        View root = activity.getWindow().getDecorView();
        Bitmap screen = Screens.draw(root);
        // The log so far opens the text output, followed by the final activity's class and whether
        // it is finishing.
        StringBuilder texts = new StringBuilder(log).append("activity ").append(activity.getClass().getName())
                .append(activity.isFinishing() ? " (finishing)" : "").append('\n');
        Screens.dumpTexts(root, texts);
        Canvas canvas = new Canvas(screen);
        // Each showing dialog adds its own dim layer, so several open dialogs stack the dimming;
        // dismissed ones in Robolectric's list are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            View dv = d.getWindow().getDecorView();
            canvas.drawColor(Color.argb(0x99, 0, 0, 0));              // the dim behind a dialog
            int[] loc = new int[2];
            // The dialog is drawn at its on-screen location, and save and restore keep that offset
            // from carrying over to the next dialog.
            dv.getLocationOnScreen(loc);
            canvas.save();
            canvas.translate(loc[0], loc[1]);
            dv.draw(canvas);
            canvas.restore();
            texts.append("dialog ").append(d.getClass().getName()).append('\n');
            Screens.dumpTexts(dv, texts);
        }

        // launcher.dir overrides the output folder; the mkdirs result is not checked, so an
        // existing folder is reused.
        File dir = new File(System.getProperty("launcher.dir", "target/launcher"));
        dir.mkdirs();
        try (java.io.FileOutputStream fos = new java.io.FileOutputStream(new File(dir, "screen.png"))) {
            // The quality argument is ignored for PNG, which is lossless.
            screen.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        Files.write(new File(dir, "screen.txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("=== screen " + new File(dir, "screen.png").getAbsolutePath());
        System.out.print(texts);
    }

    private static void idle(long ms) throws InterruptedException {
        // Advances the main looper's clock 50 ms at a time and also sleeps 50 ms of wall time, so
        // work on other threads can finish and post back; e.g. 3000 ms gives 60 rounds.
        for (long t = 0; t < ms; t += 50) {     // real time too, so the server's answers arrive
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static View findById(Activity activity, String name) {
        // getIdentifier gives 0 for a name not declared as an id, so unknown names are treated
        // like hidden views.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) return null;
        // Open dialogs are searched before the activity, so a visible view in a dialog wins over
        // one with the same id underneath; isShown also needs every ancestor visible.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.isShowing() ? d.getWindow().getDecorView().findViewById(id) : null;
            if (v != null && v.isShown()) return v;
        }
        View v = activity.getWindow().getDecorView().findViewById(id);
        return v != null && v.isShown() ? v : null;
    }

    private static void putExtras(Intent intent, String extras) {
        // Pairs are split on commas, so a value cannot contain one; pairs without '=' are skipped.
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String key = pair.substring(0, eq).trim();
            // The split is at the first '=', so the value may contain further '=' signs.
            String value = pair.substring(eq + 1).trim();
            if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else if (value.matches("-?\\d{1,9}")) {
                intent.putExtra(key, Integer.parseInt(value));
            } else {
                // Strips one pair of enclosing single quotes, so '42' or 'true' becomes the String
                // without the quotes.
                intent.putExtra(key, value.replaceAll("^'(.*)'$", "$1"));
            }
        }
    }
}
