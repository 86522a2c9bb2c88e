/*
 * Gives the grid a PeopleWidgetRemoteViewsFactory built from the application context and the
 * binding intent, which holds the widget id and the cache extras.
 */
package com.htc.htccontactwidgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class PeopleWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new PeopleWidgetRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
