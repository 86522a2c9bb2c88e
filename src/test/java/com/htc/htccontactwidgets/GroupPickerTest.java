/*
 * Drives the group picker ContactSetting: its list of groups with member counts, the search that
 * filters and highlights, rotation and recreation, the confirmation for a large group, the add
 * menu, and the static highlight rule. The groups load asynchronously, so each test first waits
 * for the list. Item clicks are followed by idling the main looper, because their work is posted.
 */
package com.htc.htccontactwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.HomeScreen;

/** The group picker. */
@RunWith(RobolectricTestRunner.class)
public class GroupPickerTest {
    private ActivityController<ContactSetting> controller;
    private ContactSetting setting;
    private ListView list;

    @Before
    public void openPicker() {
        new HomeScreen().start(true);
        controller = Robolectric.buildActivity(ContactSetting.class, new Intent()).setup();
        setting = controller.get();
        list = setting.findViewById(R.id.grouplist);
        // The adapter is filled after a background load, so rows are read only once it has
        // arrived.
        HomeScreen.waitForList(list);
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private void tap(int position) {
        // The click gets a freshly bound row view, and the looper is idled so that posted handlers
        // and dialogs run.
        list.performItemClick(row(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsEachGroupWithItsMemberCount() {
        ListAdapter adapter = list.getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.append(HomeScreen.rowText(row(i))).append(';');
        }
        // Rows keep the provider's order, and each shows its title with the member count in
        // brackets, an empty group included.
        assertEquals("Favorites (6);Family (6);Work (3);Frequent Contacts (5);Book club (0);Neighbours (35);",
                rows.toString());
    }

    @Test
    public void searchFiltersAndHighlightsTheMatch() {
        // Menu item 0 opens the search field, and typing filters the list asynchronously.
        shadowOf(setting).clickMenuItem(0);
        setting.autoCompleteView.setText("fam");
        HomeScreen.idleUntil(() -> list.getAdapter().getCount() == 1, "the search result");
        TextView title = (TextView) ((ViewGroup) ((ViewGroup) row(0)).getChildAt(0)).getChildAt(0);
        Spanned text = (Spanned) title.getText();
        assertEquals("Family (6)", text.toString());
        BackgroundColorSpan span = text.getSpans(0, text.length(), BackgroundColorSpan.class)[0];
        assertEquals(0, text.getSpanStart(span));
        assertEquals(3, text.getSpanEnd(span));
        // The match "fam" is covered from 0 to 3 with the theme colour at index 1 of
        // ThemeStyleable, which is this value under the test theme.
        assertEquals(0xFFFFC107, span.getBackgroundColor());
    }

    @Test
    public void tabletSearchFiltersTheList() {
        // The tablet characteristic shows the search field without the menu, so text can be typed
        // straight away.
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        controller = Robolectric.buildActivity(ContactSetting.class, new Intent()).setup();
        setting = controller.get();
        list = setting.findViewById(R.id.grouplist);
        HomeScreen.waitForList(list);
        setting.autoCompleteView.setText("wor");
        HomeScreen.idleUntil(() -> list.getAdapter().getCount() == 1, "the search result");
        assertEquals("Work (3)", HomeScreen.rowText(row(0)));
        // Recreation keeps the typed query, and the list is filtered again from it.
        setting = controller.recreate().get();
        assertEquals("wor", setting.autoCompleteView.getText().toString());
        HomeScreen.idleUntil(() -> ((ListView) setting.findViewById(R.id.grouplist)).getCount() == 1, "the kept search");
    }

    @Test
    public void rotationKeepsTheList() {
        Configuration landscape = new Configuration(setting.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        list = setting.findViewById(R.id.grouplist);
        // A configuration change keeps all six rows, and taps still map to the right group.
        assertEquals(6, list.getAdapter().getCount());
        tap(2);
        assertEquals("Work", shadowOf(setting).getResultIntent().getStringExtra("group_name"));
    }

    @Test
    public void pickReturnsTheGroupAndItsCount() {
        tap(1);
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        assertEquals("Family", shadowOf(setting).getResultIntent().getStringExtra("group_name"));
        // A direct pick returns the group name and its member count as a long extra.
        assertEquals(6L, shadowOf(setting).getResultIntent().getLongExtra("contact_count", 0));
    }

    @Test
    public void largeGroupAsksFirst() {
        // Row 5 is the 35-member group, large enough that the picker asks before finishing.
        tap(5);
        assertTrue(!setting.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Select group", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        assertEquals("Neighbours", shadowOf(setting).getResultIntent().getStringExtra("group_name"));
        // After confirmation the count is read as an int extra, matching what this path stores.
        assertEquals(35, shadowOf(setting).getResultIntent().getIntExtra("contact_count", 0));
    }

    @Test
    public void largeGroupCancelCancelsThePicker() {
        // Declining the confirmation cancels and finishes the whole picker, not just the dialog.
        tap(5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setting.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(setting).getResultCode());
    }

    @Test
    public void addMenuOpensTheGroupEditor() {
        // Menu item 1 opens the group editor with ACTION_INSERT to create a group.
        shadowOf(setting).clickMenuItem(1);
        Intent editor = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, editor.getAction());
        assertEquals("com.htc.contacts.group.GroupEditActivity", editor.getComponent().getClassName());
    }

    @Test
    public void highlightMatchesWordStartsAndCjkAnywhere() {
        BackgroundColorSpan background = new BackgroundColorSpan(0);
        ForegroundColorSpan foreground = new ForegroundColorSpan(0);
        // The query matches at the start of a word, so "an" marks 0 to 2 in the first name, and
        // both spans cover the same range.
        Spanned anna = ContactSetting.highlight("Anna Lee", "an", background, foreground);
        assertEquals(0, anna.getSpanStart(background));
        assertEquals(2, anna.getSpanEnd(foreground));
        // A match inside a word, as in "Joan", gives null.
        assertNull(ContactSetting.highlight("Joan", "an", background, foreground));
        // In "abc bc" the only word start matching "bc" is at 4, not the 1 inside "abc".
        assertEquals(4, ContactSetting.highlight("abc bc", "bc", background, foreground).getSpanStart(background));
        // CJK text has no word breaks, so a match at any position counts, here at 1.
        assertEquals(1, ContactSetting.highlight("王小明", "小", background, foreground).getSpanStart(background));
        // An empty query gives no highlight.
        assertNull(ContactSetting.highlight("Family", "", background, foreground));
    }
}
