/*
 * Tests FixToolActivity's expandable list, which files PermissionItemInfo rows under two group
 * titles, and how rows move between the groups. The ids helper flattens one group's children into
 * permission ids in adapter order, and tap clicks the visible row for an id. A pause/resume on the
 * shared controller stands for the user returning from a settings screen, after which the groups
 * are read again. The last test fakes a manufacturer so that the one-key panel shows, clearing
 * utilcode's cached ROM both before and after.
 */
package com.obraren.callshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.blankj.utilcode.util.RomUtils;
import com.obraren.callshow.R;
import com.obraren.callshow.bean.PermissionItemInfo;
import com.test.rommatch.activity.PermissionGuideActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FixToolActivityTest {

    /**
     * These are the group titles exactly as the adapter's getGroup returns them. ids compares them
     * with equals, so a wrong title gives an empty list, not an error.
     */
    private static final String MISSING = "\u672a\u5f00\u542f";
    private static final String GRANTED = "\u5df2\u5f00\u542f";

    /**
     * One controller per test instance, so pause and resume act on the same activity that ids and
     * tap read.
     */
    private final ActivityController<FixToolActivity> controller = Robolectric.buildActivity(FixToolActivity.class).setup();

    @Test
    public void grantingTheOverlayMovesItToTheGrantedGroup() {
        // ids keeps adapter order, so these strings check both which rows sit in a group and their
        // order.
        assertEquals("[1, 2, 3, 32, 100, -1]", ids(MISSING).toString());
        assertEquals("[31]", ids(GRANTED).toString());
        tap(1);
        // Tapping row 1 must open the platform's overlay permission screen, which ties id 1 to the
        // overlay privilege here.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(controller.get()).getNextStartedActivity().getAction());

        // Granting the overlay does not change the list by itself; the pause/resume pair that
        // follows makes the activity check again, moving 1 into the granted group ahead of 31.
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        assertEquals("[2, 3, 32, 100, -1]", ids(MISSING).toString());
        assertEquals("[1, 31]", ids(GRANTED).toString());
    }

    @Test
    public void privilegeWithoutPlatformQueryIsGrantedByTheUsersWord() {
        // After the tap and the return, the activity asks through a dialog; pressing its positive
        // button is what files 3 under the granted title, ahead of 31.
        tap(3);
        controller.pause().resume();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the button click queued on the main looper before the groups are read.
        ShadowLooper.idleMainLooper();
        assertEquals("[3, 31]", ids(GRANTED).toString());
    }

    @Test
    public void oneKeyPanelShowsOnlyOnASupportedRomAndOpensTheGuide() {
        // With Robolectric's default build values the panel is hidden on the controller's
        // activity.
        assertEquals(View.GONE, controller.get().findViewById(R.id.view_one_key).getVisibility());
        ShadowBuild.setManufacturer("Xiaomi");
        ReflectionHelpers.setStaticField(RomUtils.class, "bean", null);   // utilcode keeps the first ROM it read
        try {
            // A new activity is built because the controller's one was set up before the
            // manufacturer changed and the ROM cache was cleared.
            FixToolActivity fixTool = Robolectric.buildActivity(FixToolActivity.class).setup().get();
            assertEquals(View.VISIBLE, fixTool.findViewById(R.id.view_one_key).getVisibility());
            // Showing the panel starts nothing; only the click on circle_out opens the guide.
            assertNull(shadowOf(fixTool).getNextStartedActivity());
            fixTool.findViewById(R.id.circle_out).performClick();
            assertEquals(PermissionGuideActivity.class.getName(), shadowOf(fixTool).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Clearing the cache again in finally keeps the faked ROM from reaching later tests in
            // the same JVM, even when an assertion failed.
            ReflectionHelpers.setStaticField(RomUtils.class, "bean", null);
        }
    }

    /**
     * Walks every group, but the title check sits in the inner loop's condition, so only the group
     * whose title equals group adds its children; with no match the list comes back empty.
     */
    private List<Integer> ids(String group) {
        ExpandableListAdapter adapter = ((ExpandableListView) controller.get().findViewById(R.id.expand_list_view)).getExpandableListAdapter();
        List<Integer> ids = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; group.equals(adapter.getGroup(g)) && c < adapter.getChildrenCount(g); c++) {
                ids.add(((PermissionItemInfo) adapter.getChild(g, c)).getPermissionId());
            }
        }
        return ids;
    }

    /** Taps the shown row of that privilege. */
    private void tap(int id) {
        ExpandableListView list = controller.get().findViewById(R.id.expand_list_view);
        // Idling lets the list lay out its rows first; without rows getChildCount is 0 and tap
        // throws.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Child views cover only the rows on screen, so the adapter position is the first
            // visible position plus the child index. Group header rows are not PermissionItemInfo
            // and are skipped.
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof PermissionItemInfo && ((PermissionItemInfo) item).getPermissionId() == id) {
                row.performClick();
                return;
            }
        }
        // Reached when no on-screen row holds the id, whether it is absent or scrolled out of
        // view.
        throw new AssertionError("no row for " + id);
    }
}
