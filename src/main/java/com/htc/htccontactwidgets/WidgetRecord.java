/*
 * Per-widget holder for a list of entries and a private lock object created with it.
 */
package com.htc.htccontactwidgets;

import java.util.ArrayList;

/**
 * Hold Contact Data Entries
 * 
 */
public class WidgetRecord
{
    int widgetId;

    ArrayList entries;

    Object lock = null;

    public WidgetRecord(int widgetId)
    {
        this.widgetId = widgetId;
        entries = new ArrayList();
        lock = new Object();
    }

}
