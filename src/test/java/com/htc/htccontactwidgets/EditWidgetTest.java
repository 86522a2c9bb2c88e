/*
 * Exercises the edit of an already placed Family widget: configuration opens the options screen,
 * which can pick a new group through ContactSetting or open the group editor. After a pick the
 * widget reloads with the new group and the group-changed flag ends cleared. The static cache is
 * emptied before each test.
 */
package com.htc.htccontactwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.htccontactwidgets.activity.ContactConfigurationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.HomeScreen;

/** The launcher's edit of a placed widget. */
@RunWith(RobolectricTestRunner.class)
public class EditWidgetTest {
    private final HomeScreen home = new HomeScreen();
    private int id;

    @Before
    public void placeFamily() throws Exception {
        ContactQueryThread.widgetDataList.clear();
        home.start(true);
        id = home.place("Family");
    }

    private ContactSettingOptionActivity openOptions() {
        // With true the configuration treats the widget as already placed and opens the options
        // screen instead of the picker.
        ContactConfigurationActivity config = home.startConfiguration(id, true);
        Intent options = shadowOf(config).getNextStartedActivityForResult().intent;
        assertEquals("Family", options.getStringExtra("group_name"));
        // The options screen receives the saved group and its member count, six for Family.
        assertEquals(6, options.getIntExtra("member_count", 0));
        return Robolectric.buildActivity(ContactSettingOptionActivity.class, options).setup().get();
    }

    @Test
    public void selectGroupReloadsTheWidgetWithTheNewGroup() throws Exception {
        ContactSettingOptionActivity options = openOptions();
        ListView list = options.findViewById(R.id.optionlist);
        // Row 0 selects a group and starts ContactSetting with request code 1099.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowActivity.IntentForResult picker = shadowOf(options).getNextStartedActivityForResult();
        assertEquals(1099, picker.requestCode);
        ContactSetting setting = Robolectric.buildActivity(ContactSetting.class, picker.intent).setup().get();
        HomeScreen.pickGroup(setting, "Work");
        // The picker's own result code and intent are passed back unchanged, as the framework
        // would pass them.
        shadowOf(options).receiveResult(picker.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());

        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        // The redraw with the new group title comes after the background reload, so the test polls
        // for it.
        HomeScreen.idleUntil(() -> "Work".equals(((TextView) shadowOf(home.manager).getViewFor(id)
                .findViewById(R.id.groupname_tag)).getText().toString()), "the new group's title");
        assertEquals("Work", ContactUtils.getGroupName(home.app, id));
        // A completed pick leaves the group-changed flag cleared.
        assertFalse(ContactUtils.isGroupChanged(home.app, id));
        home.show(id);
        assertEquals("Ben Carter", home.cellName(0));
        // Work has three members, and the first one shown is the first in the Work test data.
        assertEquals(3, home.cells.size());
    }

    @Test
    public void editGroupOpensTheGroupEditor() {
        ContactSettingOptionActivity options = openOptions();
        ListView list = options.findViewById(R.id.optionlist);
        View edit = list.getAdapter().getView(1, null, list);
        // Row 1, edit group, is enabled for a named group with members.
        assertTrue(edit.isEnabled());
        list.performItemClick(edit, 1, 1);
        Intent editor = shadowOf(options).getNextStartedActivity();
        assertEquals("com.htc.contacts.group.GroupEditActivity", editor.getComponent().getClassName());
        assertEquals(Intent.ACTION_EDIT, editor.getAction());
        assertEquals("Family", editor.getStringExtra("GROUP_NAME"));
        // Opening the editor alone does not set the group-changed flag.
        assertFalse(ContactUtils.isGroupChanged(home.app, id));
    }

    @Test
    public void editGroupIsOffForNoGroupAnEmptyGroupOrFrequentContacts() {
        ContactSettingOptionActivity options = openOptions();
        ListView list = options.findViewById(R.id.optionlist);
        shadowOf(home.app).clearNextStartedActivities();
        for (String group : new String[] { null, "Book club", "Frequent Contacts" }) {
            // groupName is static and memberCount is a plain field, so each case is set directly:
            // no group or an empty group with 0 members, and the frequent group with 5.
            ContactSettingOptionActivity.groupName = group;
            options.memberCount = group == null || group.equals("Book club") ? 0 : 5;
            View edit = list.getAdapter().getView(1, null, list);
            assertFalse(group, edit.isEnabled());
            // Clicking a disabled row changes nothing and starts no activity.
            list.performItemClick(edit, 1, 1);
            assertFalse(group, edit.isEnabled());
            assertEquals(null, shadowOf(options).getNextStartedActivity());
        }
    }

    @Test
    public void cancelledEditReloadsTheWidget() {
        ContactConfigurationActivity config = home.startConfiguration(id, true);
        ShadowActivity.IntentForResult options = shadowOf(config).getNextStartedActivityForResult();
        // The flag is set as if the group had been edited meanwhile; a cancelled options screen
        // must clear it and finish the configuration.
        ContactUtils.saveGroupChanged(home.app, id, true);
        shadowOf(config).receiveResult(options.intent, Activity.RESULT_CANCELED, null);
        assertFalse(ContactUtils.isGroupChanged(home.app, id));
        assertTrue(config.isFinishing());
    }
}
