/*
 * Places a Favorites widget and checks where each tappable part of it leads. A tap goes back to
 * the provider, which starts an activity or service, and the test reads the Intent it started.
 * Between taps the test changes the saved group name, the contact count, the carrier id, the
 * permissions and a system property, which drives the provider into its other branches. Target
 * activities are also started directly to check what they do. Static state is reset around each
 * test: the query thread's cached widget data before it, the carrier id after it.
 */
package com.htc.htccontactwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.htc.htccontactwidgets.activity.AddIceContactWarningDialog;
import com.htc.htccontactwidgets.activity.ContactDefaultActionActivity;
import com.htc.htccontactwidgets.activity.ContactLaunchFreqGroupActivity;
import com.htc.htccontactwidgets.activity.ContactSelectGroupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.HomeScreen;

/** Each click on the widget comes back to the provider and starts its target. */
@RunWith(RobolectricTestRunner.class)
public class WidgetClicksTest {
    /**
     * One home screen per test; its application, widget manager and tap helpers are used
     * throughout.
     */
    private final HomeScreen home = new HomeScreen();
    /**
     * The widget id from place in the setup, used to change that widget's saved settings.
     */
    private int id;

    @Before
    public void placeFavorites() throws Exception {
        // The cache is static, so without clearing it, data cached by an earlier test could be
        // drawn for this widget.
        ContactQueryThread.widgetDataList.clear();
        home.start(true);
        id = home.place("Favorites");
    }

    @After
    public void noCarrier() {
        // carrierId is static and some tests set it, so it is put back after every test.
        ContactUtils.carrierId = "";
    }

    private static String component(Intent intent) {
        // Class name of an explicit intent; an intent without a component makes this throw, which
        // surfaces as a test error rather than a failed assert.
        return intent.getComponent().getClassName();
    }

    @Test
    public void frameOpensAllContacts() {
        // The frame opens the list of all contacts: a VIEW intent typed as the contacts directory.
        Intent started = home.tap(R.id.frame);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("vnd.android.cursor.dir/contact", started.getType());
    }

    @Test
    public void titleOpensTheGroupOrTheGroupSelector() {
        Intent summary = home.tap(R.id.view_groupl_people_view);
        assertEquals(Intent.ACTION_VIEW, summary.getAction());
        // With a group saved, the title opens that group's summary, addressed by the group's saved
        // name.
        assertEquals("content://com.android.contacts/groups_name_summary/"
                + "Favorite_8656150684447252476_6727701920173350445", summary.getDataString());
        // Clearing the saved name sends the title to the group selector instead, with the widget
        // id as an extra so the selector knows which widget to change.
        ContactUtils.saveGroupName(home.app, id, null);
        Intent selector = home.tap(R.id.view_groupl_people_view);
        assertEquals(ContactSelectGroupActivity.class.getName(), component(selector));
        assertEquals(id, selector.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void groupSelectorGivesTheWidgetThePickedGroup() {
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The selector, started with the widget id, at once starts a picker for a result; that
        // picker's intent is then used to start ContactSetting, where a group is picked.
        ContactSelectGroupActivity selector = Robolectric.buildActivity(ContactSelectGroupActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(selector).getNextStartedActivityForResult();
        ContactSetting setting = Robolectric.buildActivity(ContactSetting.class, picker.intent).setup().get();
        HomeScreen.pickGroup(setting, "Work");
        // The picker's result code and intent are handed back to the selector by hand, because
        // Robolectric does not carry results between activities by itself.
        shadowOf(selector).receiveResult(picker.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        // The widget is redrawn asynchronously, so the test waits for the new title before
        // checking the selector's result and the saved name.
        HomeScreen.idleUntil(() -> "Work".equals(((TextView) shadowOf(home.manager).getViewFor(id)
                .findViewById(R.id.groupname_tag)).getText().toString()), "the new group's title");
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        assertEquals("Work", ContactUtils.getGroupName(home.app, id));
    }

    @Test
    public void frequentGroupScreenAndEmergencyWarningAreShown() {
        // The frequent group screen forwards to the smart-group setting and finishes itself
        // straight away.
        ContactLaunchFreqGroupActivity frequent = Robolectric.setupActivity(ContactLaunchFreqGroupActivity.class);
        assertEquals("com.htc.contacts.CONFIG_SMART_GROUP", shadowOf(frequent).getNextStartedActivity().getAction());
        assertTrue(frequent.isFinishing());
        AddIceContactWarningDialog warning = Robolectric.setupActivity(AddIceContactWarningDialog.class);
        // The message names the limit of 5; the positive button must finish the activity once the
        // main looper has been idled.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The emergency contacts group holds at most 5 contacts.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(warning.isFinishing());
    }

    @Test
    public void addOpensThePickerThatSuitsTheGroup() {
        // The target depends on the saved group: the favorites picker for the default Favorites
        // group, the candidate picker with the group name for any other group, and the frequent
        // group screen for Frequent Contacts.
        Intent favorite = home.tap(R.id.add_people_view);
        assertEquals("com.htc.contacts.ACTION_PICK_FAVORITE_CANDIDATE", favorite.getAction());
        ContactUtils.saveGroupName(home.app, id, "Family");
        Intent candidate = home.tap(R.id.add_people_view);
        assertEquals("com.htc.contacts.ACTION_GROUP_CANDIDATE", candidate.getAction());
        assertEquals("Family", candidate.getStringExtra("group_name"));
        ContactUtils.saveGroupName(home.app, id, "Frequent Contacts");
        assertEquals(ContactLaunchFreqGroupActivity.class.getName(), component(home.tap(R.id.add_people_view)));
    }

    @Test
    public void addToAFullEmergencyGroupWarnsOnSpecialSku() {
        // With the property at 27, an emergency group counted at 5 contacts shows the warning,
        // while at 4 the candidate picker opens, so the warning starts at 5.
        ShadowSystemProperties.override("ro.system.sku_id", "27");
        ContactUtils.saveGroupName(home.app, id, "Emergency contacts");
        ContactUtils.saveContactCount(home.app, id, 5);
        assertEquals(AddIceContactWarningDialog.class.getName(), component(home.tap(R.id.add_people_view)));
        ContactUtils.saveContactCount(home.app, id, 4);
        assertEquals("com.htc.contacts.ACTION_GROUP_CANDIDATE", home.tap(R.id.add_people_view).getAction());
    }

    @Test
    public void cellsStartTheirDefaultActions() {
        // Cell 0's default action is a call, which goes to the dialer service instead of an
        // activity, so no intent is started; exactly one call is recorded, with the number
        // URL-encoded in the tel URI and numberType=2.
        assertNull(home.tapCell(0));
        assertEquals(1, HomeScreen.calls().size());
        assertTrue(HomeScreen.calls().get(0), HomeScreen.calls().get(0).startsWith("call tel:%2B1%20555%200101"));
        assertTrue(HomeScreen.calls().get(0), HomeScreen.calls().get(0).contains("numberType=2"));
        // SMS and mail open SENDTO with the address taken from the contact's data row, the card
        // opens VIEW of the contact URI, and a contact with no default action opens the chooser
        // with its id and the widget's group.
        Intent sms = home.tapCell(2);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:+1 555 0103", sms.getData().toString());
        Intent mail = home.tapCell(3);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:dan.evans@example.com", mail.getDataString());
        Intent card = home.tapCell(4);
        assertEquals(Intent.ACTION_VIEW, card.getAction());
        assertEquals("content://com.android.contacts/contacts/5", card.getDataString());
        Intent chooser = home.tapCell(5);
        assertEquals(ContactDefaultActionActivity.class.getName(), component(chooser));
        assertEquals(6L, chooser.getLongExtra("PeopleID", 0));
        assertEquals("Favorite_8656150684447252476_6727701920173350445", chooser.getStringExtra("PeopleGroup"));
    }

    @Test
    public void nameOpensTheContactCard() {
        // Tapping the name in cell 1 opens contact 2's card, even though that cell's default
        // action is a call.
        Intent card = home.tapName(1);
        assertEquals(Intent.ACTION_VIEW, card.getAction());
        assertEquals("content://com.android.contacts/contacts/2", card.getDataString());
    }

    @Test
    public void placeholderCellsAndTheEmptyPanelStartTheAddFlowOrVoicemail() throws Exception {
        // With the carrier id set and the cache for this widget cleared, the redrawn empty group
        // puts a voicemail cell at 0 and the add cell at 1.
        ContactUtils.carrierId = "VODAP001";
        ContactUtils.saveGroupName(home.app, id, "Book club");
        ContactQueryThread.clearWidgetData(id);
        home.show(id);
        assertEquals("com.htc.contacts.VoiceMailActivity", component(home.tapCell(0)));
        Intent add = home.tapCell(1);
        assertEquals("com.htc.contacts.ACTION_GROUP_CANDIDATE", add.getAction());
        assertEquals("Book club", add.getStringExtra("group_name"));
        // The empty panel starts the add flow while a group is named, and the group selector once
        // the name is cleared.
        assertEquals("com.htc.contacts.ACTION_GROUP_CANDIDATE", home.tap(R.id.empty_panel).getAction());
        ContactUtils.saveGroupName(home.app, id, null);
        assertEquals(ContactSelectGroupActivity.class.getName(), component(home.tap(R.id.empty_panel)));
    }

    @Test
    public void landingPageOpensTheAppSettings() throws Exception {
        // Without READ_CONTACTS the widget shows the landing page, which opens this app's settings
        // page, and the frame no longer starts anything.
        shadowOf(home.app).denyPermissions(Manifest.permission.READ_CONTACTS);
        home.show(id);
        Intent settings = home.tap(R.id.landing_layout);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertNull(home.tap(R.id.frame));
    }
}
