/*
 * Opens the theme-set success page through a full Robolectric lifecycle and checks that a tap on
 * its close icon leaves the activity finishing.
 */
package com.obraren.callshow.activity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeSetSucccessActivityTest {

    @Test
    public void closeFinishesThePage() {
        ThemeSetSucccessActivity activity = Robolectric.buildActivity(ThemeSetSucccessActivity.class).setup().get();

        // The click goes through the view's own listener, so the check fails if the close icon
        // loses its handler.
        activity.findViewById(com.obraren.callshow.R.id.close_iv).performClick();

        assertTrue(activity.isFinishing());
    }
}
