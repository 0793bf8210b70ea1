/*
 * Checks two shared behaviours outside any screen: an IconData.Data stored through AppPreferences
 * comes back as the same type with its nested tab and redirect fields, and storing null removes
 * it; a SettingItemSwitchView showing its switch flips its state before its click listener runs.
 */
package com.obraren.callshow.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.ContextThemeWrapper;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.obraren.callshow.R;
import com.obraren.callshow.base.util.AppPreferences;
import com.obraren.callshow.bean.IconData;
import com.obraren.callshow.view.SettingItemSwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules other screens rest on: the cached tab list survives the preference round trip (Main reads
 * it back at the next start), and a settings row flips its switch before its listener runs
 * (SettingActivity reads the new state in the listener).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedRulesTest {

    @Test
    public void cachedTabListRoundTripsAndNullRemovesIt() {
        // Gives the blankj utilities the application before any preference is written or read.
        Utils.init(RuntimeEnvironment.getApplication());
        IconData.Data data = new Gson().fromJson("{\"tabList\":[{\"tabName\":\"首页\",\"redirectType\":3,"
                + "\"redirectDto\":{\"redirectType\":1,\"redirectUrl\":[\"http://x/a\"]}}]}", IconData.Data.class);
        AppPreferences.putObject("tabIconData", data);

        // The cast only succeeds if getObject restores the stored class rather than a generic
        // structure.
        IconData.IconInfo tab = ((IconData.Data) AppPreferences.getObject("tabIconData")).getTabList().get(0);
        assertEquals("首页", tab.getTabName());
        // The JSON's redirectUrl array comes back through getRedirectUrls, so the nested redirect
        // object survives the round trip too.
        assertEquals("http://x/a", tab.getRedirectDto().getRedirectUrls()[0]);

        AppPreferences.putObject("tabIconData", null);
        assertNull(AppPreferences.getObject("tabIconData"));
    }

    @Test
    public void rowTogglesSwitchBeforeItsListener() {
        // The switch is turned on through the showSwitch attribute, and the app theme is wrapped
        // around the application context for building the view.
        SettingItemSwitchView row = new SettingItemSwitchView(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme),
                Robolectric.buildAttributeSet().addAttribute(R.attr.showSwitch, "true").build());
        List<Boolean> seen = new ArrayList<>();
        row.setOnClickListener(v -> seen.add(row.isChecked()));

        row.performClick();
        row.performClick();

        // The row starts unchecked: the first click flips it to true and the listener sees true,
        // the second flips it back and the listener sees false.
        assertEquals(List.of(true, false), seen);
    }
}
