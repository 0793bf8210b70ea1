/*
 * Robolectric tests of TestSettingActivity's override form. With a valid version code, btn_sure
 * stores the device id, the trimmed channel, the version code and the environment switch, so
 * DeviceInfoUtil, ChannelUtil and EnvUtil report them. With an empty version code it shows a toast
 * and the channel stays as it was.
 */
package com.obraren.callshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.obraren.callshow.R;
import com.obraren.callshow.base.util.ChannelUtil;
import com.obraren.callshow.base.util.DeviceInfoUtil;
import com.obraren.callshow.util.EnvUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestSettingActivityTest {

    @Test
    public void savedOverridesAreWhatTheAppThenReports() {
        TestSettingActivity activity = Robolectric.buildActivity(TestSettingActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_device_id)).setText("device-7");
        ((EditText) activity.findViewById(R.id.edt_channel_id)).setText(" 1090099 ");
        ((EditText) activity.findViewById(R.id.edt_version_code)).setText("1050");
        // Clicking the environment row before saving flips the test-environment flag that
        // EnvUtil.isTestEnv() reads.
        activity.findViewById(R.id.item_switch_environment).performClick();
        activity.findViewById(R.id.btn_sure).performClick();

        assertEquals("device-7", DeviceInfoUtil.getDeviceId(activity));
        // The spaces typed around 1090099 are trimmed on save.
        assertEquals("1090099", ChannelUtil.getChannel());
        assertEquals(1050, DeviceInfoUtil.getVersionCode(activity));
        assertTrue(EnvUtil.isTestEnv());
    }

    @Test
    public void aVersionThatIsNoNumberSavesNothing() {
        TestSettingActivity activity = Robolectric.buildActivity(TestSettingActivity.class).setup().get();
        // The channel before the save, compared with the channel after the rejected save.
        String channel = ChannelUtil.getChannel();
        ((EditText) activity.findViewById(R.id.edt_channel_id)).setText("1090099");
        ((EditText) activity.findViewById(R.id.edt_version_code)).setText("");
        // An empty version code fails the integer check, so the channel typed above is not saved
        // either.
        activity.findViewById(R.id.btn_sure).performClick();

        assertEquals("版本号须为整数", ShadowToast.getTextOfLatestToast());
        assertEquals(channel, ChannelUtil.getChannel());
    }
}
