/*
 * Gives Robolectric tests two looks at a screen. draw renders a view tree into a bitmap, which
 * savePng writes to disk and nonBackgroundFraction checks for drawn content. dumpTexts writes one
 * line for each shown, non-empty text view with its on-screen bounds.
 */
package com.obraren.callshow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Test helpers: PNG of a view tree (needs @GraphicsMode(NATIVE)) and a dump of visible texts. */
public final class Screens {
    private Screens() {}

    /**
     * Robolectric decodes no video frames and paints a texture view as a white sheet: texture views
     * are left out of the picture (a phone shows the video's frames there).
     */
    public static Bitmap draw(View root) {
        // The root must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        List<View> hidden = new ArrayList<>();
        hideTextures(root, hidden);
        root.draw(new Canvas(bmp));
        // Only texture views that were visible were hidden, so setting them back to visible
        // restores the tree as it was.
        for (View v : hidden) {
            v.setVisibility(View.VISIBLE);
        }
        return bmp;
    }

    private static void hideTextures(View v, List<View> hidden) {
        // Texture views that are already invisible or gone are not recorded, so draw never turns
        // them visible afterwards.
        if (v instanceof TextureView && v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.INVISIBLE);
            hidden.add(v);
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) hideTextures(g.getChildAt(i), hidden);
        }
    }

    public static File savePng(Bitmap bmp, String name) throws IOException {
        // The folder comes from the system property screenshot.dir, or target/screenshots when it
        // is unset. A file of the same name is overwritten.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File out = new File(dir, name);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }

    /** Fraction of sampled pixels that differ from the most common colour (0 = blank). */
    public static double nonBackgroundFraction(Bitmap bmp) {
        Map<Integer, Integer> counts = new HashMap<>();
        int total = 0;
        // Every second pixel is sampled in each direction, so a 100 by 60 bitmap gives 50 × 30 =
        // 1500 samples.
        for (int y = 0; y < bmp.getHeight(); y += 2) {
            for (int x = 0; x < bmp.getWidth(); x += 2) {
                counts.merge(bmp.getPixel(x, y), 1, Integer::sum);
                total++;
            }
        }
        int max = counts.values().stream().max(Integer::compare).orElse(0);
        // The most common sampled colour counts as background, whatever colour it is. With 1500
        // samples of which 1200 share a colour, the result is 300/1500 = 0.2. A bitmap with no
        // samples gives 0.
        return total == 0 ? 0 : (total - max) / (double) total;
    }

    public static void dumpTexts(View v, StringBuilder out) {
        // A view that is not shown ends the walk for its whole subtree, because the return comes
        // before the recursion.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            Rect r = new Rect();
            if (t != null && t.length() > 0 && v.getGlobalVisibleRect(r)) {
                String id = v.getId() == View.NO_ID ? "-" : safeName(v);
                out.append(String.format("%-28s %-22s %s%n", v.getClass().getSimpleName() + "#" + id,
                        "[" + r.left + "," + r.top + "][" + r.right + "," + r.bottom + "]", t));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dumpTexts(g.getChildAt(i), out);
        }
    }

    private static String safeName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            // Ids with no resource entry name make the lookup throw and are printed in hex
            // instead.
            return Integer.toHexString(v.getId());
        }
    }
}
