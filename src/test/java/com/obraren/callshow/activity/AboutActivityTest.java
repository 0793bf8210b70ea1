/*
 * Checks the About screen. Its version row shows the expected text, and the privacy-policy and
 * service-list rows each start their own activity.
 */
package com.obraren.callshow.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.obraren.callshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionAndOpensTheAgreements() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = activity.findViewById(R.id.item_app_version).findViewById(R.id.tv_setting_content);
        assertEquals("1.0.5.1", version.getText().toString());

        activity.findViewById(R.id.item_privacy_policy).performClick();
        // getNextStartedActivity takes the oldest started intent off the queue, so the next check
        // sees only the intent that the second click started.
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.item_service_list).performClick();
        assertEquals(ServiceListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
