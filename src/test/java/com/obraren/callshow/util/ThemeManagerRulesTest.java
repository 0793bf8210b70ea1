/*
 * Exercises ThemeManager's store rules for setting a theme for all calls, liking it and copying it
 * to single contacts, each test against its own LocalServer. Every test builds wallpaper themes
 * whose media URL points at that server, runs each callback-based ThemeManager call through run,
 * which blocks until the callback fires and requires true, and toggles likes through setLiked,
 * which waits until getLikedThemes shows the wanted state. isLiked counts only the all-calls row,
 * so the tests can tell liked rows apart from per-contact copies.
 */
package com.obraren.callshow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.annimon.stream.function.Consumer;
import com.obraren.callshow.LocalServer;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.bean.ContactInfo;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store rules behind setting, liking and per-contact call shows. */
@RunWith(RobolectricTestRunner.class)
public class ThemeManagerRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // The handler ignores the request, so every request sent here, including each wallpaper's
        // media URL, gets the same small JSON body.
        server = new LocalServer(request -> "{\"code\":200}".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        // setUp makes a new server before each test, so each one is closed here before the next
        // test starts.
        server.close();
    }

    @Test
    public void contactCopiesKeepTheLikedRowAndEachOther() throws Exception {
        ThemeData theme = wallpaper("r4");
        setLiked(theme, true);
        // Two contacts, so two per-contact copies of the already liked theme are expected.
        run(cb -> ThemeManager.applyContactTheme(context, theme, false, Arrays.asList(
                new ContactInfo("1", "A", "13800000001"), new ContactInfo("2", "B", "13800000002")), cb));

        ThemeData first = ThemeManager.getThemeByPhoneNumber("13800000001");
        ThemeData second = ThemeManager.getThemeByPhoneNumber("13800000002");
        // Different entity ids show that each contact got its own stored copy rather than sharing
        // one row.
        assertNotEquals(first.getEntityId(), second.getEntityId());
        // isLiked only accepts a row with no phone number, so this shows the liked row was not
        // turned into one of the contact copies.
        assertTrue(isLiked("r4"));
    }

    @Test
    public void contactRowsOfTheCurrentThemeOutliveTheNextSetForAllCalls() throws Exception {
        ThemeData theme = wallpaper("r7a");
        run(cb -> ThemeManager.applyThemeWithRingtone(context, theme, false, cb));
        run(cb -> ThemeManager.applyContactTheme(context, theme, false,
                Arrays.asList(new ContactInfo("1", "A", "13800000001")), cb));
        // Applying r7b for all calls must replace the current theme but leave contact 1's copy of
        // r7a alone.
        run(cb -> ThemeManager.applyThemeWithRingtone(context, wallpaper("r7b"), false, cb));
        assertEquals("r7b", ThemeManager.getCurrentTheme().getId());
        assertEquals("r7a", ThemeManager.getThemeByPhoneNumber("13800000001").getId());
    }

    @Test
    public void unlikingTheCurrentThemeKeepsItCurrent() throws Exception {
        ThemeManager.reapplyCurrentTheme();   // none current yet (a fresh install): nothing to do
        ThemeData theme = wallpaper("r5");
        run(cb -> ThemeManager.applyThemeWithRingtone(context, theme, false, cb));
        setLiked(theme, true);
        // The second toggle waits for the first to reach the store, so the unlike never races the
        // like.
        setLiked(theme, false);
        assertEquals("r5", ThemeManager.getCurrentTheme().getId());
    }

    @Test
    public void applyingANewThemeKeepsALikedOldOneInTheLikes() throws Exception {
        ThemeData old = wallpaper("r6a");
        run(cb -> ThemeManager.applyThemeWithRingtone(context, old, false, cb));
        setLiked(old, true);
        run(cb -> ThemeManager.applyThemeWithRingtone(context, wallpaper("r6b"), false, cb));
        assertEquals("r6b", ThemeManager.getCurrentTheme().getId());
        assertTrue(isLiked("r6a"));
    }

    /**
     * The id also serves as title and media name, for example "r4" gives a theme titled "r4" whose
     * media URL is server.url("/media/r4.png").
     */
    private ThemeData wallpaper(String id) {
        ThemeData theme = new ThemeData();
        theme.setId(id);
        theme.setTitle(id);
        theme.setType(ThemeData.TYPE_WALLPAPER);
        theme.setVideoUrl(server.url("/media/" + id + ".png"));
        return theme;
    }

    /** Taps like on the theme (the app's like job) and waits for the store to follow. */
    private static void setLiked(ThemeData theme, boolean liked) throws Exception {
        // The tests call this once to like and again to unlike, so they rely on it acting as a
        // toggle.
        ThemeManager.countLikeOrUse(theme);
        LocalServer.waitFor(() -> isLiked(theme.getId()) == liked);
    }

    private static boolean isLiked(String id) {
        for (ThemeData liked : ThemeManager.getLikedThemes()) {
            // A null phone number marks the all-calls row; per-contact copies carry a number and
            // are skipped.
            if (id.equals(liked.getId()) && liked.getPhoneNumber() == null) return true;
        }
        return false;
    }

    /**
     * Turns a callback-based ThemeManager call into a blocking step that fails the test unless the
     * callback reports true.
     */
    private static void run(Consumer<Consumer<Boolean>> job) throws Exception {
        AtomicReference<Boolean> result = new AtomicReference<>();
        // The callback may run on another thread, so the result is held in an AtomicReference.
        job.accept(result::set);
        // Null means the callback has not run yet.
        LocalServer.waitFor(() -> result.get() != null);
        assertTrue(result.get());
    }
}
