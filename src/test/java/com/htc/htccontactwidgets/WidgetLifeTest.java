/*
 * Checks how the provider handles the broadcasts of a widget's life. A permissions-count broadcast
 * for this package redraws the widget after five seconds by starting the group check service. An
 * update redraws the widgets it names, a deletion drops the widget's saved preferences and cached
 * data, and disabling stops the shared query thread. A restore passes backed-up options, and the
 * group check then keeps the restored group only if it still exists. Robolectric only records
 * started services, so the tests run the group check by hand.
 */
package com.htc.htccontactwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.HomeScreen;

/** Permissions granted later, and the widget's life. */
@RunWith(RobolectricTestRunner.class)
public class WidgetLifeTest {
    /**
     * Each test starts with one Work widget whose id is kept here.
     */
    private final HomeScreen home = new HomeScreen();
    private int id;

    @Before
    public void placeWork() throws Exception {
        // The cache is static, so entries from earlier tests are cleared first.
        ContactQueryThread.widgetDataList.clear();
        home.start(true);
        id = home.place("Work");
    }

    private void toProvider(Intent intent) {
        // The explicit component sends the intent straight to the provider; idling the main looper
        // then delivers it and runs whatever onReceive posts.
        home.app.sendBroadcast(intent.setComponent(new ComponentName(home.app, ContactWidgetGridProvider.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the group check the app started, as the platform runs an IntentService. */
    private Intent runGroupCheck() {
        // Takes the next started service off the queue, checks that it is the group check, runs
        // its handleIntent on this thread, then reads the widget's view again because the service
        // redraws it.
        Intent check = shadowOf(home.app).getNextStartedService();
        assertEquals(ContactGroupExistCheckingIntentService.class.getName(), check.getComponent().getClassName());
        Robolectric.buildIntentService(ContactGroupExistCheckingIntentService.class, check).create().handleIntent();
        home.widget = shadowOf(home.manager).getViewFor(id);
        return check;
    }

    @Test
    public void grantedPermissionsRedrawTheWidgetAfterFiveSeconds() throws Exception {
        shadowOf(home.app).denyPermissions(Manifest.permission.READ_CONTACTS);
        toProvider(new Intent("com.htc.htccontactwidgets.launchallcontacts").putExtra("AppWidgetId", id));
        shadowOf(home.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // A count broadcast naming another package must be ignored; only the one for this package
        // schedules the redraw.
        Intent count = new Intent("android.intent.action.GET_PERMISSIONS_COUNT")
                .putExtra("android.intent.extra.PACKAGE_NAME", "com.android.other");
        home.app.sendBroadcast(count);
        home.app.sendBroadcast(count.putExtra("android.intent.extra.PACKAGE_NAME", home.app.getPackageName()));
        // At 4 seconds nothing has started; after the fifth the group check runs for this widget,
        // and only once, since no second service follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(home.app).peekNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(id, runGroupCheck().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertNull(shadowOf(home.app).peekNextStartedService());
        // Once permission is granted, the redrawn widget shows its group title, no landing page,
        // and the 3 Work contacts.
        home.show(id);
        assertEquals("Work", home.text(R.id.groupname_tag));
        assertEquals("", home.text(R.id.landing_layout));
        assertEquals(3, home.cells.size());
    }

    @Test
    public void permissionsStillMissingKeepTheLandingPage() throws Exception {
        // With CALL_PHONE still denied, the count broadcast starts no group check even after the
        // full five seconds, and the landing page stays.
        shadowOf(home.app).denyPermissions(Manifest.permission.CALL_PHONE);
        home.app.sendBroadcast(new Intent("android.intent.action.GET_PERMISSIONS_COUNT")
                .putExtra("android.intent.extra.PACKAGE_NAME", home.app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(home.app).peekNextStartedService());
        home.show(id);
        assertTrue(home.text(R.id.landing_layout).startsWith("Allow access"));
    }

    @Test
    public void updateRedrawsEveryWidget() {
        // Only the saved name changes, so the title shows Family only if the update broadcast for
        // this id redraws from the saved name.
        ContactUtils.saveGroupName(home.app, id, "Family");
        toProvider(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
        home.widget = shadowOf(home.manager).getViewFor(id);
        assertEquals("Family", home.text(R.id.groupname_tag));
    }

    @Test
    public void deletedWidgetLosesItsPreferencesAndCache() {
        // Setup cached data for this widget; deletion must drop it along with the saved group name
        // and contact count, which then read as null and 0.
        assertTrue(ContactQueryThread.hasWidgetData(id));
        toProvider(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertNull(ContactUtils.getGroupName(home.app, id));
        assertEquals(0, ContactUtils.getContactCount(home.app, id));
        assertNull(ContactQueryThread.getWidgetData(id));
    }

    @Test
    public void lastWidgetGoneStopsTheQueryThread() {
        // The query thread is one shared instance: after the last widget is disabled it is marked
        // stopped, and getInstance builds a new one.
        ContactQueryThread thread = ContactQueryThread.getInstance();
        toProvider(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(thread.stopped);
        assertFalse(thread == ContactQueryThread.getInstance());
    }

    /** A restore hands the widget its backed-up group under key; the group check then runs. */
    private void restore(String key, String group) {
        // The backed-up group goes into a bundle under appWidgetBackup inside the options that the
        // options-changed broadcast carries.
        Bundle backup = new Bundle();
        backup.putString(key, group);
        Bundle options = new Bundle();
        options.putBundle("appWidgetBackup", backup);
        toProvider(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        runGroupCheck();
    }

    @Test
    public void restoreKeepsAGroupThatStillExistsElseFallsBackToFavorites() {
        // Both the groupname_ and group_name keys are read; an existing group is kept, while a
        // group that no longer exists, or none at all on a new widget, falls back to the Favorites
        // group's saved name.
        restore("groupname_", "Family");
        assertEquals("Family", ContactUtils.getGroupName(home.app, id));
        assertEquals("Family", home.text(R.id.groupname_tag));
        restore("group_name", "Gone");
        assertEquals("Favorite_8656150684447252476_6727701920173350445", ContactUtils.getGroupName(home.app, id));
        assertEquals("Favorites", home.text(R.id.groupname_tag));
        id = home.placeWidget();
        restore("group_name", null);
        assertEquals("Favorite_8656150684447252476_6727701920173350445", ContactUtils.getGroupName(home.app, id));
    }
}
