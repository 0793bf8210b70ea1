/*
 * Builds the state this screen reads: fake contacts, contact permissions and a theme saved for one
 * number. Then it checks each row's text, a rebind while a picker is open, and where the row
 * button leads.
 */
package com.obraren.callshow.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obraren.callshow.FakeContacts;
import com.obraren.callshow.R;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.util.ThemeManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 我的主题 (J46): each contact with its call show; 修改 / 设置 go to the main screen's theme tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactModifyActivityTest {

    /**
     * Reads the text of a row's TextView by id. An id that is not a TextView throws a
     * ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEachContactsCallShowAndModifyGoesToTheThemes() {
        // The provider answers rows in this order, so Amy is row 0 and Bob is row 1.
        FakeContacts.install(new String[]{"1", "Amy", "13800000001"}, new String[]{"2", "Bob", "13800000002"});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ThemeData show = new ThemeData();
        show.setId("10001");
        show.setTitle("夏日海浪");
        show.setPhoneNumber("13800000001");
        // This theme is saved with Amy's number, so its title is what her row shows. Bob's number
        // has no theme.
        show.setTheme(true);
        ThemeManager.saveTheme(show);

        ContactModifyActivity activity = Robolectric.buildActivity(ContactModifyActivity.class).setup().get();
        // Runs the list's posted loading before any rows are read.
        shadowOf(getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rcy_contact);
        View amy = list.getChildAt(0);
        View bob = list.getChildAt(1);

        assertEquals("夏日海浪", text(amy, R.id.tv_state));
        assertEquals("修改", text(amy, R.id.btn_modify));
        assertEquals("未设置来电秀", text(bob, R.id.tv_state));
        assertEquals("设置", text(bob, R.id.btn_modify));

        // A contact picker opened meanwhile lists in its own mode; this list keeps its rows and its page.
        DarkContactSelectActivity picker = Robolectric.buildActivity(DarkContactSelectActivity.class).setup().get();
        // Rebinding every row after the picker exists shows whether the picker's mode leaks into
        // this list's rows.
        list.getAdapter().notifyDataSetChanged();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        bob = list.getChildAt(1);
        assertEquals("设置", text(bob, R.id.btn_modify));

        bob.findViewById(R.id.btn_modify).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is asked for with the extra tab set to 7. A missing extra would read as
        // -1.
        assertEquals(7, main.getIntExtra("tab", -1));
        assertTrue(activity.isFinishing());
        // Only the list finishes; the picker opened earlier stays open.
        assertFalse(picker.isFinishing());
    }
}
