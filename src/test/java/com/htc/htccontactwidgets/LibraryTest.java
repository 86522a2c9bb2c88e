/*
 * Calls each helper library the widget relies on through its public method, under Robolectric.
 * Each test sets up its own input, such as contacts data, system settings or an overridden system
 * property. It then reads the outcome back from a return value, a Parcel round trip, an activity
 * started on the application, or a call that HomeScreen records.
 */
package com.htc.htccontactwidgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.Settings;

import com.android.htccontacts.indicator.IndicatorResult;
import com.android.htccontacts.util.TimeUtils;
import com.htc.htccontactwidgets.util.DialUtils;
import com.htc.htccontactwidgets.util.DialerHelper;
import com.htc.htccontactwidgets.util.SystemPropertyUtil;
import com.htc.photo.thumbnail.ThumbnailLoader;
import com.htc.service.dialer.ContactData;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.HomeScreen;

/** The library calls in the tree, each through its public method. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Robolectric's application for the running test; its content resolver reaches both the
     * contacts data and the system settings used below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void thumbnailIsLoadedForAContactWithAPhotoOnly() {
        // start(true) must run first so the resolver has contacts data to read; the assertions
        // expect contact 2 to have a photo, and contact 3 and the id 0 to give null.
        new HomeScreen().start(true);
        assertNotNull(ThumbnailLoader.loadThumbnail(app.getContentResolver(), 2));
        assertNull(ThumbnailLoader.loadThumbnail(app.getContentResolver(), 3));
        assertNull(ThumbnailLoader.loadThumbnail(app.getContentResolver(), 0));
    }

    @Test
    public void contactDataSurvivesAParcel() {
        ContactData data = new ContactData();
        data.contactId = 7;
        data.kind = 2;
        data.displayName = "Grace Hill";
        data.lookupKey = "lookup7";
        data.phoneNumbers = new String[] { "+1 555 0107", "+1 555 0199" };
        data.phoneTypes = new int[] { 1, 2 };
        data.emailAddresses = new String[] { "grace@example.com" };
        // Two records go into one parcel back to back, the second written after phoneTypes was set
        // to null, so the test checks that fields are read in the order they were written and that
        // a null array does not shift the fields after it.
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        data.phoneTypes = null;
        data.writeToParcel(parcel, 0);
        // Without rewinding, createFromParcel would start reading at the end of what was just
        // written.
        parcel.setDataPosition(0);
        ContactData copy = (ContactData) ContactData.CREATOR.createFromParcel(parcel);
        assertEquals(7, copy.contactId);
        assertEquals("Grace Hill", copy.displayName);
        assertArrayEquals(new String[] { "+1 555 0107", "+1 555 0199" }, copy.phoneNumbers);
        assertArrayEquals(new int[] { 1, 2 }, copy.phoneTypes);
        assertArrayEquals(new String[] { "grace@example.com" }, copy.emailAddresses);
        // Reading continues where the first record ended, so this passes only if the first read
        // consumed exactly what the first writeToParcel wrote.
        ContactData second = (ContactData) ContactData.CREATOR.createFromParcel(parcel);
        assertNull(second.phoneTypes);
        assertArrayEquals(new String[] { "grace@example.com" }, second.emailAddresses);
    }

    @Test
    public void relativeDateUsesTheSystemFormats() {
        // The long format is expected for the true flag and the short one for false.
        Settings.System.putString(app.getContentResolver(), "date_format", "yyyy-MM-dd");
        Settings.System.putString(app.getContentResolver(), "date_format_short", "MM/dd");
        Calendar now = Calendar.getInstance();
        // Noon is chosen so that adding or subtracting whole days stays well inside each day.
        now.set(2026, Calendar.DECEMBER, 16, 12, 0);
        Calendar then = (Calendar) now.clone();
        then.add(Calendar.DAY_OF_MONTH, -3);
        long n = now.getTimeInMillis();
        // The test expects a formatted date, not a relative word, both three days back and one day
        // ahead (24 * 3600 * 1000 = 86,400,000 ms after now).
        assertEquals("2026-12-13", TimeUtils.getRelativeDateStringUsingSystemFormat(app, then.getTimeInMillis(), true, n));
        assertEquals("12/13", TimeUtils.getRelativeDateStringUsingSystemFormat(app, then.getTimeInMillis(), false, n));
        assertEquals("2026-12-17", TimeUtils.getRelativeDateStringUsingSystemFormat(app, n + 24 * 3600 * 1000L, true, n));
    }

    @Test
    public void indicatorResultCountsPerType() {
        Bundle bundle = new Bundle();
        // The result writes into the Bundle it is given; the identity check at the end shows
        // getBundle hands back that same object.
        IndicatorResult result = new IndicatorResult(bundle);
        result.addResult("sms", 3);
        result.addResult("call", 4);
        result.addPublishResult("latest", "hello");
        // 3 + 4 = 7: the total sums the per-type counts and leaves out the published string, and a
        // type never added, such as mail, reads 0.
        assertEquals(7, result.getTotalCount());
        assertEquals(3, result.getCount("sms"));
        assertEquals(0, result.getCount("mail"));
        // clearResult empties the counts and the published values alike.
        result.clearResult();
        assertEquals(0, result.getTotalCount());
        assertNull(result.getPublishResult("latest"));
        assertTrue(result.getBundle() == bundle);
    }

    @Test
    public void systemPropertyIsRead() {
        // The second argument is the default; it goes unused here because the property has been
        // set.
        ShadowSystemProperties.override("ro.cid", "VODAP001");
        assertEquals("VODAP001", SystemPropertyUtil.getProperty("ro.cid", "none"));
    }

    @Test
    public void dialerHelperCallsDirectlyUnlessSpecialSkuAndEditsBeforeCalling() {
        // With the SKU property unset, contacts count as enabled; overriding it to 28 makes
        // isSpecialSku true and turns contacts off.
        assertTrue(DialerHelper.isContactsEnabled(app));
        ShadowSystemProperties.override("ro.system.sku_id", "28");
        assertTrue(DialerHelper.isSpecialSku());
        assertFalse(DialerHelper.isContactsEnabled(app));
        // A dial intent, not a call, is expected, carrying the number and edit_mode=true; the
        // empty number must start nothing, which shows as null because the first intent was
        // already taken off the queue.
        DialerHelper.editNumberBeforeCall(app, "+1 555 0101");
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+1 555 0101", dial.getData().getSchemeSpecificPart());
        assertTrue(dial.getBooleanExtra("edit_mode", false));
        DialerHelper.editNumberBeforeCall(app, "");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void dialUtilsHandsTheCallToTheDialerService() {
        // callDirectly starts no activity; HomeScreen is expected to record the call as text
        // containing number= and the extra, and get(0) assumes no earlier call was recorded in
        // this test.
        assertTrue(DialUtils.callDirectly(new Intent(Intent.ACTION_CALL).putExtra("number", "+1 555 0101")));
        assertTrue(HomeScreen.calls().get(0).contains("number=+1 555 0101"));
    }
}
