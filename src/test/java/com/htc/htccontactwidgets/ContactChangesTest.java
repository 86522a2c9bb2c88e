/*
 * Checks that broadcasts about contact and group changes make the static contact cache reload and
 * the grid redraw. Each test edits the contacts database behind the provider directly with SQL,
 * sends the broadcast the widget listens for, and then polls the cache under the widget's lock
 * until the query thread's work shows. A Family widget is placed before every test and holds six
 * contacts.
 */
package com.htc.htccontactwidgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.HomeScreen;

/** Contact and group changes reach the widget's cache and its grid. */
@RunWith(RobolectricTestRunner.class)
public class ContactChangesTest {
    private final HomeScreen home = new HomeScreen();
    private SQLiteDatabase contacts;
    private int family;

    @Before
    public void placeFamily() throws Exception {
        ContactQueryThread.widgetDataList.clear();
        // start returns an object whose private helper field is read by reflection, giving direct
        // write access to the contacts tables.
        SQLiteOpenHelper helper = ReflectionHelpers.getField(home.start(true), "helper");
        contacts = helper.getWritableDatabase();
        family = home.place("Family");
    }

    private void sql(String statement, Object... values) {
        contacts.execSQL(statement, values);
    }

    /**
     * Removing the membership row takes the contact out of the group without deleting the contact
     * itself.
     */
    private void leave(long contact, String group) {
        sql("DELETE FROM memberships WHERE contact_id = ? AND group_id ="
                + " (SELECT _id FROM groups WHERE title = ?)", contact, group);
    }

    /** The widget's cached names, read under the lock its query tasks hold. */
    private static List<String> cached(int id) {
        List<String> names = new ArrayList<>();
        // Query tasks fill and replace the entry list on another thread under this lock. Reading
        // without it could see the list halfway through a reload.
        synchronized (ContactQueryThread.getWidgetLock(id)) {
            for (Object entry : ContactQueryThread.getWidgetData(id).entries) {
                names.add(((ContactEntry) entry).displayName);
            }
        }
        return names;
    }

    private void awaitCache(int id, int size) {
        // idleUntil polls until the condition holds and names the awaited state if it never does.
        HomeScreen.idleUntil(() -> cached(id).size() == size, "a cache of " + size);
    }

    private void broadcast(Intent intent) {
        home.app.sendBroadcast(intent);
        // The receiver runs on the main looper, so it is idled before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent change(String title) {
        // The title extra names the group the change belongs to; tests add contact_id, delete or
        // old_grouptitle as each case needs.
        return new Intent("com.htc.intent.action.ACTION_FAVORITE_CHANGE").putExtra("title", title);
    }

    @Test
    public void renamedGroupIsFollowed() {
        // The first entry object is kept so the test can detect by identity that a reload has
        // replaced the entries.
        Object before = ContactQueryThread.getWidgetData(family).entries.get(0);
        sql("UPDATE groups SET title = ? WHERE title = ?", "relatives", "Family");
        // old_grouptitle lets the receiver find widgets saved under the old name and move them to
        // the new title.
        broadcast(change("relatives").putExtra("old_grouptitle", "Family"));
        assertEquals("relatives", ContactUtils.getGroupName(home.app, family));
        // The rename redraws the widget, so its current view is fetched again from the manager.
        home.widget = shadowOf(home.manager).getViewFor(family);
        // The stored name stays in lower case as broadcast, while the tag shows it with an
        // upper-case first letter.
        assertEquals("Relatives", home.text(R.id.groupname_tag));
        HomeScreen.idleUntil(() -> {
            synchronized (ContactQueryThread.getWidgetLock(family)) {
                return ContactQueryThread.getWidgetData(family).entries.get(0) != before;
            }
        }, "the renamed group's contacts");
        assertEquals(6, cached(family).size());
    }

    @Test
    public void changedContactIsReadAgain() throws Exception {
        sql("UPDATE contacts SET display_name = ? WHERE _id = ?", "Grace Hall", 7);
        // Contact 7 is the second Family member, so its new name should appear in the second cell.
        broadcast(change("Family").putExtra("contact_id", 7L));
        HomeScreen.idleUntil(() -> cached(family).contains("Grace Hall"), "the changed contact");
        home.show(family);
        assertEquals("Grace Hall", home.cellName(1));
    }

    @Test
    public void contactChangedWithoutItsGroupIsReadAgain() {
        sql("UPDATE contacts SET display_name = ? WHERE _id = ?", "Jack Kingston", 10);
        // This broadcast has no title and only an _id extra, yet the Family widget showing contact
        // 10 must still reload it.
        broadcast(new Intent("com.htc.intent.action.ACTION_FAVORITE_CHANGE").putExtra("_id", 10L));
        HomeScreen.idleUntil(() -> cached(family).contains("Jack Kingston"), "the changed contact");
    }

    @Test
    public void deletedContactLeavesTheGrid() throws Exception {
        leave(8, "Family");
        // The membership is removed first, so the reload after the delete flag leaves five names
        // in their original order.
        broadcast(change("Family").putExtra("contact_id", 8L).putExtra("delete", true));
        awaitCache(family, 5);
        assertEquals("[Anna Lee, Grace Hill, Isla Jones, Jack King, Kate Lewis]", cached(family).toString());
        home.show(family);
        assertEquals(5, home.cells.size());
    }

    @Test
    public void joinedContactEntersTheGrid() throws Exception {
        // Contact 12 joins Family in the database, and the reload appends it as the seventh and
        // last entry.
        sql("INSERT INTO memberships SELECT ?, _id FROM groups WHERE title = ?", 12, "Family");
        broadcast(change("Family").putExtra("contact_id", 12L));
        awaitCache(family, 7);
        assertEquals("Liam Moore", cached(family).get(6));
        home.show(family);
        assertEquals(7, home.cells.size());
    }

    @Test
    public void contactOfAnotherGroupIsRefreshedOnlyWhereShown() throws Exception {
        int work = home.place("Work");
        sql("UPDATE contacts SET display_name = ? WHERE _id = ?", "Anna Lea", 1);
        // The title belongs to a group other than the ones placed. Contact 1 is refreshed in
        // Family, where it is shown, while the Work cache keeps its three names.
        broadcast(change("Favorite_8656150684447252476_6727701920173350445").putExtra("contact_id", 1L));
        HomeScreen.idleUntil(() -> cached(family).contains("Anna Lea"), "the shown contact");
        assertEquals("[Ben Carter, Dan Evans, Liam Moore]", cached(work).toString());
    }

    @Test
    public void removedAccountReloadsEveryWidget() throws Exception {
        int work = home.place("Work");
        leave(9, "Family");
        leave(12, "Work");
        // Account deletion reloads every widget: Family drops to five once contact 9 leaves it,
        // and Work drops to two once contact 12 leaves it.
        broadcast(new Intent("com.htc.intent.action.ACTION_ACCOUNT_DELETION_CONTACT_UPDATE"));
        awaitCache(family, 5);
        awaitCache(work, 2);
    }

    @Test
    public void frequencyUpdateReloadsOnlyFrequentContacts() throws Exception {
        int frequent = home.place("Frequent Contacts");
        sql("UPDATE contacts SET times_contacted = ? WHERE _id = ?", 20, 5);
        leave(9, "Family");
        // Only the frequent widget reloads, so contact 5 with the highest contact count moves to
        // the front. Family keeps six entries even though contact 9 left it in the database.
        broadcast(new Intent("com.htc.intent.action.ACTION_FREQUENCY_GROUP_FREQUENCY_UPDATE"));
        HomeScreen.idleUntil(() -> cached(frequent).get(0).equals("Emma Fox"), "the new order");
        assertEquals(6, cached(family).size());
    }

    @Test
    public void syncStateReloadsEveryWidget() {
        leave(9, "Family");
        broadcast(new Intent("android.intent.action.SYNC_STATE_CHANGED"));
        awaitCache(family, 5);
    }

    @Test
    public void changesWaitForThePermissions() throws Exception {
        // Without READ_CONTACTS, neither the sync broadcast nor the delete may reach the cache.
        shadowOf(home.app).denyPermissions(Manifest.permission.READ_CONTACTS);
        leave(9, "Family");
        broadcast(new Intent("android.intent.action.SYNC_STATE_CHANGED"));
        broadcast(change("Family").putExtra("contact_id", 9L).putExtra("delete", true));
        // There is no state change to wait for here, so a fixed pause gives any wrongly started
        // query time to show.
        Thread.sleep(300);
        assertEquals(6, cached(family).size());
        // The landing layout stays visible instead of the grid while the permission is missing.
        assertEquals(View.VISIBLE, shadowOf(home.manager).getViewFor(family).findViewById(R.id.landing_layout).getVisibility());
    }
}
