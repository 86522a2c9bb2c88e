/*
 * Checks what the grid draws for each kind of group. Each cell shows a contact's name, the icon of
 * that contact's default action and the contact's photo. It also covers the order of frequent
 * contacts, the 30-cell cap, the add and voicemail placeholders, and the messages shown for a
 * widget with no group, an empty frequent group or missing permissions. Cells are read back from
 * the views HomeScreen holds, and the data comes from the provider that start returns. One test
 * edits that provider's database directly.
 */
package com.htc.htccontactwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.ImageView;

import com.htc.htccontactwidgets.activity.ContactConfigurationActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.ContactsProvider;
import standin.HomeScreen;

/** The grid's cells and the widget's messages. */
@RunWith(RobolectricTestRunner.class)
public class WidgetGridTest {
    private final HomeScreen home = new HomeScreen();
    /**
     * Kept so one test can reach the provider's database.
     */
    private ContactsProvider provider;

    @Before
    public void start() {
        ContactQueryThread.widgetDataList.clear();
        provider = home.start(true);
    }

    @After
    public void noCarrier() {
        ContactUtils.carrierId = "";
    }

    /**
     * Each cell becomes name:icon so a whole grid compares as one string; a cell without an action
     * icon appears as - in the expected strings.
     */
    private List<String> cells() {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < home.cells.size(); i++) {
            cells.add(home.cellName(i) + ":" + home.cellIcon(i));
        }
        return cells;
    }

    private int photo(int cell) {
        // Reads the resource id ImageView stores when an image is set by resource; it is 0 when
        // the image came another way, such as a bitmap.
        return ReflectionHelpers.getField(home.cells.get(cell).findViewById(R.id.favorites_photo), "mResource");
    }

    @Test
    public void eachCellShowsItsContactAndTheIconOfItsDefaultAction() throws Exception {
        home.place("Favorites");
        assertEquals("[Anna Lee:icon_indicator_call_mobile, Ben Carter:icon_indicator_call_work,"
                + " Chloe Davis:icon_indicator_sms_dark, Dan Evans:icon_indicator_mail_dark,"
                + " Emma Fox:icon_indicator_contact, Finn Green:-]", cells().toString());
        // Cells 0 and 1 have photos and cell 2 has none, so only cell 2 shows the default picture.
        assertEquals(0, photo(0));
        assertEquals(0, photo(1));
        assertEquals(R.drawable.icon_people_photo, photo(2));
        home.place("Family");
        assertEquals("[Anna Lee:icon_indicator_call_mobile, Grace Hill:icon_indicator_call_home,"
                + " Henry Irwin:icon_indicator_pager, Isla Jones:icon_indicator_assistant,"
                + " Jack King:icon_indicator_car, Kate Lewis:icon_indicator_radio]", cells().toString());
        // place saves the number of contacts drawn: 6 for the Family widget, the second one placed
        // here, with id 2.
        assertEquals(6, ContactUtils.getContactCount(home.app, 2));
    }

    @Test
    public void frequentContactsComeMostContactedFirst() throws Exception {
        home.place("Frequent Contacts");
        // Highest times_contacted comes first, the order the provider gives Frequent Contacts;
        // only contacts contacted at least once belong to that group.
        assertEquals("[Anna Lee:icon_indicator_call_mobile, Chloe Davis:icon_indicator_sms_dark,"
                + " Grace Hill:icon_indicator_call_home, Ben Carter:icon_indicator_call_work,"
                + " Emma Fox:icon_indicator_contact]", cells().toString());
        assertEquals(0, photo(0));
    }

    @Test
    public void aGroupShowsAtMostThirtyContacts() throws Exception {
        home.place("Neighbours");
        // The grid is expected to stop at 30 cells, however many members the group has.
        assertEquals(30, home.cells.size());
    }

    @Test
    public void emptyGroupShowsTheAddCellAfterVoicemailWhereTheCarrierSaysSo() throws Exception {
        home.place("Book club");
        // An empty group draws only the add cell; once the carrier id is set, a voicemail cell
        // comes before it.
        assertEquals("[Add contacts:icon_indicator_add]", cells().toString());
        ContactUtils.carrierId = "VODAP001";
        home.place("Book club");
        assertEquals("[Voicemail:-, Add contacts:icon_indicator_add]", cells().toString());
    }

    @Test
    public void widgetWithoutGroupShowsTheMissingGroupMessage() throws Exception {
        int id = home.placeWidget();
        // The configuration screen starts a picker for a result; returning RESULT_OK with no data
        // leaves the widget without a group.
        ContactConfigurationActivity config = home.startConfiguration(id, false);
        shadowOf(config).receiveResult(shadowOf(config).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        home.show(id);
        assertEquals(0, home.cells.size());
        assertEquals("THIS WIDGET HAS NO GROUP. TAP TO CHOOSE ONE.", home.text(R.id.empty_panel_text));
        // The loading text must be empty once the message is drawn.
        assertEquals("", home.text(R.id.loadingText));
    }

    @Test
    public void emptyFrequentGroupShowsItsOwnMessage() throws Exception {
        // The provider's private helper is read by reflection to remove every member of Frequent
        // Contacts, so the group still exists but is empty.
        SQLiteOpenHelper data = ReflectionHelpers.getField(provider, "helper");
        data.getWritableDatabase().execSQL("DELETE FROM memberships WHERE group_id ="
                + " (SELECT _id FROM groups WHERE title = ?)", new Object[] { "Frequent Contacts" });
        home.place("Frequent Contacts");
        assertEquals(0, home.cells.size());
        assertEquals("NO FREQUENT CONTACTS YET.", home.text(R.id.empty_panel_text));
    }

    @Test
    public void missingPermissionsShowTheLandingPage() throws Exception {
        int id = home.place("Family");
        // Denying READ_CONTACTS after placing and then redrawing replaces the grid with the
        // landing page.
        shadowOf(home.app).denyPermissions(Manifest.permission.READ_CONTACTS);
        home.show(id);
        assertEquals(0, home.cells.size());
        assertTrue(home.text(R.id.landing_layout).startsWith("Allow access to your contacts"));
        assertEquals("", home.text(R.id.loadingText));
    }

    @Test
    public void placingWithoutPermissionsShowsTheLandingPage() {
        shadowOf(home.app).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        // No widget was placed before this one in the test, so its view is read as widget 1.
        home.placeWidget();
        home.widget = shadowOf(home.manager).getViewFor(1);
        assertTrue(home.text(R.id.landing_layout).startsWith("Allow access to your contacts"));
    }
}
