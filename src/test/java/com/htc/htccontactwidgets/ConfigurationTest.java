/*
 * Drives the widget's placement flow through the HomeScreen test helper: the configuration
 * activity, the permission request it makes before the group picker, the result it returns to the
 * launcher, and the warning shown when permissions are refused for good. Each test starts with an
 * empty static contact cache and the whole flow runs on the main looper, so results can be read
 * right after each step.
 */
package com.htc.htccontactwidgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.htc.htccontactwidgets.activity.ContactConfigurationActivity;
import com.htc.htccontactwidgets.activity.checkPermissionWarningDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.HomeScreen;

/** Placing a widget, its permissions and its group. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    /**
     * The order matters, because assertArrayEquals checks that the activity requests exactly these
     * two permissions, in this order.
     */
    private static final String[] PERMISSIONS = { Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE };
    private final HomeScreen home = new HomeScreen();

    @Before
    public void clearCache() {
        // widgetDataList is static and outlives a single test, so entries cached by an earlier
        // test would otherwise leak into this one.
        ContactQueryThread.widgetDataList.clear();
    }

    @Test
    public void pickedGroupIsSavedAndDrawn() throws Exception {
        // With true the permissions are in place; compare start(false) below, where the
        // configuration asks for them first.
        home.start(true);
        int id = home.placeWidget();
        ContactConfigurationActivity config = home.configure(id, "Family");
        // The launcher keeps a placed widget only on RESULT_OK with the same widget id echoed
        // back, so both are checked.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals("Family", ContactUtils.getGroupName(home.app, id));
        home.show(id);
        // The title is fixed and the tag shows the saved group; the first cell and the count of
        // six come from the Family members in the test data.
        assertEquals("People", home.text(R.id.title_widgetname));
        assertEquals("Family", home.text(R.id.groupname_tag));
        assertEquals("Anna Lee", home.cellName(0));
        assertEquals(6, home.cells.size());
    }

    @Test
    public void backFromThePickerCancels() {
        home.start(true);
        // With false the configuration stops at the group picker, while EditWidgetTest passes true
        // for an already placed widget and gets the options screen instead.
        ContactConfigurationActivity config = home.startConfiguration(home.placeWidget(), false);
        ShadowActivity.IntentForResult picker = shadowOf(config).getNextStartedActivityForResult();
        // Cancelling the picker must reach the launcher as a cancelled configuration, and the
        // activity must finish.
        shadowOf(config).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
        assertTrue(config.isFinishing());
    }

    @Test
    public void missingPermissionsAreRequestedBeforeThePicker() {
        home.start(false);
        ContactConfigurationActivity config = home.startConfiguration(home.placeWidget(), false);
        // Permissions are requested before anything else, and the picker is not started yet, as
        // the null on the next started activity shows.
        assertArrayEquals(PERMISSIONS, shadowOf(config).getLastRequestedPermission().requestedPermissions);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(config).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(config).getNextStartedActivityForResult());

        shadowOf(home.app).grantPermissions(PERMISSIONS);
        // Request code 1 is the one the activity uses for its permission request; with both
        // results granted it goes on to open ContactSetting.
        config.onRequestPermissionsResult(1, PERMISSIONS,
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        assertEquals(ContactSetting.class.getName(),
                shadowOf(config).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void refusedPermissionsCancelAndRefusedForGoodWarns() {
        home.start(false);
        int[] refused = { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED };
        // A refusal with the rationale still allowed means the user can be asked again, so the
        // activity only cancels and starts nothing.
        shadowOf(home.app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], true);
        ContactConfigurationActivity config = home.startConfiguration(home.placeWidget(), false);
        // Clearing removes the permission request's own activity, so the next check sees only what
        // follows the refusal.
        shadowOf(config).clearNextStartedActivities();
        config.onRequestPermissionsResult(1, PERMISSIONS, refused);
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
        assertNull(shadowOf(config).getNextStartedActivity());

        // With no rationale the refusal is final, so the activity opens the warning dialog
        // activity and still cancels the placement.
        shadowOf(home.app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], false);
        config = home.startConfiguration(home.placeWidget(), false);
        shadowOf(config).clearNextStartedActivities();
        config.onRequestPermissionsResult(1, PERMISSIONS, refused);
        assertEquals(checkPermissionWarningDialog.class.getName(),
                shadowOf(config).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
    }

    @Test
    public void warningSettingsOpensTheAppDetails() {
        checkPermissionWarningDialog warning = Robolectric.setupActivity(checkPermissionWarningDialog.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Contacts widget needs permissions"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click handling is posted, so the main looper must run before the started intent and
        // the finishing state can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(home.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent must carry this app's package in its data, so that it opens this
        // app's details page.
        assertEquals("package:com.htc.htccontactwidgets", settings.getDataString());
        assertTrue(warning.isFinishing());
    }

    @Test
    public void warningCloseEndsIt() {
        checkPermissionWarningDialog warning = Robolectric.setupActivity(checkPermissionWarningDialog.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button only finishes the warning, which the null started activity confirms.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(warning.isFinishing());
        assertNull(shadowOf(home.app).getNextStartedActivity());
    }
}
