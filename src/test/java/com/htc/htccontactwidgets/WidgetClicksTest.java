package com.htc.htccontactwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HomeScreen;

/** Job 5: each click on the widget comes back to the provider and starts its target. */
@RunWith(RobolectricTestRunner.class)
public class WidgetClicksTest {
    private final HomeScreen home = new HomeScreen();
    private int id;

    @Before
    public void placeFavorites() throws Exception {
        ContactQueryThread.widgetDataList.clear();
        home.start(true);
        id = home.placeWidget();
        home.configure(id, "Favorites");
        home.show(id);
    }

    @Test
    public void frameOpensAllContacts() {
        Intent started = home.tap(R.id.frame);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("vnd.android.cursor.dir/contact", started.getType());
    }

    @Test
    public void cellPlacesCallThroughDialerService() {
        assertEquals(null, home.tapCell(0));
        assertTrue(HomeScreen.calls().toString(), HomeScreen.calls().get(0).contains("number=+1 555 0101"));
    }
}
