/*
 * Opens the default-action chooser for contact 6 of the Family group and checks the whole round
 * trip. The chooser first asks the contacts app to pick an action, then parses the returned action
 * string and launches it, or passes the cancel back. The request captured in setup is the one
 * every test answers.
 */
package com.htc.htccontactwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.htc.htccontactwidgets.activity.ContactDefaultActionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.HomeScreen;

/** The default-action chooser asks the contacts app, then launches the chosen action. */
@RunWith(RobolectricTestRunner.class)
public class DefaultActionChooserTest {
    private ContactDefaultActionActivity chooser;
    private ShadowActivity.IntentForResult asked;

    @Before
    public void openChooser() {
        new HomeScreen().start(true);
        // PeopleID and PeopleGroup name the contact and the group the chooser works for.
        Intent intent = new Intent().putExtra("PeopleID", 6L).putExtra("PeopleGroup", "Family");
        chooser = Robolectric.buildActivity(ContactDefaultActionActivity.class, intent).setup().get();
        // setup runs onCreate, which sends the request to the contacts app at once, so it is
        // already there to capture.
        asked = shadowOf(chooser).getNextStartedActivityForResult();
    }

    @Test
    public void asksTheContactsAppThenLaunchesTheChosenAction() {
        assertEquals("com.htc.contacts.ContactGlanceSelectDefaultActionActivity", asked.intent.getComponent().getClassName());
        // The contact's own uri is the data, and the group title travels as an extra.
        assertEquals("content://com.android.contacts/contacts/6", asked.intent.getDataString());
        assertEquals("Family", asked.intent.getStringExtra("default_action_for_group"));
        // The answer has three '|' parts: type, intent action and data uri. The data row is
        // resolved to its number, which turns into an sms: uri.
        shadowOf(chooser).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("defaultActionInfo",
                "SMS|android.intent.action.SENDTO|sms:content://com.android.contacts/data/103"));
        Intent sms = shadowOf(chooser.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:+1 555 0103", sms.getData().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void chosenCallAndCardAreLaunched() {
        shadowOf(chooser).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("defaultActionInfo",
                "PhoneWork|android.intent.action.CALL|tel:content://com.android.contacts/data/102"));
        // The call goes through the call path that HomeScreen records, not through a started
        // activity, and it carries the resolved number with phone type 3.
        assertTrue(HomeScreen.calls().get(0), HomeScreen.calls().get(0).contains("number=+1 555 0102, numberType=3"));
        // A plain contact uri is opened as is, with the same uri as its data.
        ContactUtils.launchDefaultActionUri(chooser, "content://com.android.contacts/contacts/6");
        assertEquals("content://com.android.contacts/contacts/6",
                shadowOf(chooser.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void cancelIsPassedBack() {
        shadowOf(chooser).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void okWithoutAChoiceClosesAsCancelled() {
        // RESULT_OK without an intent carries no choice, so the chooser reports a cancel.
        shadowOf(chooser).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
        assertTrue(chooser.isFinishing());
    }
}
