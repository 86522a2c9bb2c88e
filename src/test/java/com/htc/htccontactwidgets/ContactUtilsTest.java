/*
 * Covers the static helpers in ContactUtils: resolving a default action's data row, launching it,
 * permission lists, screen and locale checks, and how ContactQueryThread fills cache entries.
 * Every test starts with the test provider set up and permissions granted, and the configuration
 * qualifiers decide the screen and locale answers.
 */
package com.htc.htccontactwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.HomeScreen;

/** The shared rules: default actions, permissions, device checks and the contact cache. */
@RunWith(RobolectricTestRunner.class)
public class ContactUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ContentResolver resolver;

    @Before
    public void start() {
        new HomeScreen().start(true);
        resolver = app.getContentResolver();
    }

    @Test
    public void defaultActionResolvesItsDataRow() {
        // A default action is a scheme prefix followed by a data row uri. The tel row resolves to
        // its number and to its phone type as the string "3".
        ContactInfo call = ContactUtils.resolveContactInfo("tel:content://com.android.contacts/data/102", resolver);
        assertEquals("+1 555 0102", call.phoneNumber);
        assertEquals("3", call.label);
        assertEquals("+1 555 0103", ContactUtils.resolveContactInfo("sms:content://com.android.contacts/data/103", resolver).phoneNumber);
        // A mailto row fills address and leaves phoneNumber null.
        ContactInfo mail = ContactUtils.resolveContactInfo("mailto:content://com.android.contacts/data/104", resolver);
        assertEquals("dan.evans@example.com", mail.address);
        assertNull(mail.phoneNumber);
        // A uri without a scheme prefix, and a data row that does not exist, both give null.
        assertNull(ContactUtils.resolveContactInfo("content://com.android.contacts/contacts/5", resolver));
        assertNull(ContactUtils.resolveContactInfo("tel:content://com.android.contacts/data/999", resolver));
    }

    @Test
    public void defaultActionWithoutItsPartsStartsNothing() {
        // With the third argument null, neither an activity nor a call is started, even though a
        // number and a name are given.
        ContactUtils.launchDefaultAction(app, 1, "PhoneMobile|tel:content://com.android.contacts/data/101",
                null, "+1 555 0101", "Anna Lee", false, 2);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(HomeScreen.calls().isEmpty());
    }

    @Test
    public void missingPermissionsAreTheOnesNotGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        // The result lists exactly the permissions not granted, and is empty once all are granted.
        assertEquals(new ArrayList<>(Arrays.asList(Manifest.permission.CALL_PHONE)), ContactUtils.getMissingPermissions(app));
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        assertTrue(ContactUtils.getMissingPermissions(app).isEmpty());
        // With nothing missing, the request call reports false, meaning no request was made.
        assertFalse(ContactUtils.requestMissingPermissions(app, 1, true));
    }

    @Test
    public void carrierIdsAreTheOnesNotTheMakers() {
        assertTrue(ContactUtils.isCarrierCid("VODAP001"));
        assertFalse(ContactUtils.isCarrierCid("HTC__001"));
        assertFalse(ContactUtils.isCarrierCid(""));
    }

    @Test
    public void smallScreenCapsAndNoTablet() {
        // The default test configuration counts as a small screen with an all-caps locale and is
        // not a tablet.
        assertTrue(ContactUtils.isSmallScreen(app));
        assertTrue(ContactUtils.isAllCapsLocale(app));
        assertFalse(ContactUtils.isTabletDevice(app));
    }

    @Test
    @Config(qualifiers = "ja-sw600dp-w800dp-h1280dp-xhdpi")
    public void largeScreenWithoutCapsInJapanese() {
        assertFalse(ContactUtils.isSmallScreen(app));
        assertFalse(ContactUtils.isAllCapsLocale(app));
        assertTrue(ContactUtils.isTabletDevice(app));
    }

    @Test
    public void cachedContactsCarryTheirMailFilterAndCroppedPhoto() {
        ContactQueryThread.widgetDataList.clear();
        // The group name is saved for widget 7 first, because queryContacts reads it to decide
        // which contacts to load.
        ContactUtils.saveGroupName(app, 7, "Favorite_8656150684447252476_6727701920173350445");
        // The entries are read right after this call, so the query has filled the cache by the
        // time it returns.
        ContactQueryThread.queryContacts(7, app, true, true, true, -1);
        ContactEntry anna = (ContactEntry) ContactQueryThread.getContactList(app, 7).get(0);
        ContactEntry finn = (ContactEntry) ContactQueryThread.getContactList(app, 7).get(5);
        assertEquals(" _fromEmail in ('anna.lee@example.com')", anna.emailFilter);
        // actionType is the part of the default action before '|', and label holds that number's
        // phone type, 2 here.
        assertEquals("PhoneMobile", anna.actionType);
        assertEquals(2, anna.label);
        // Photos are stored at 96 pixels wide, whatever size the provider returns.
        assertEquals(96, anna.photo.getWidth());
        assertTrue(anna.hasPhoto);
        // A contact with no mail address gets an empty filter, and one with no default action
        // keeps null and has no photo.
        assertEquals("", finn.emailFilter);
        assertNull(finn.defaultAction);
        assertFalse(finn.hasPhoto);
    }
}
