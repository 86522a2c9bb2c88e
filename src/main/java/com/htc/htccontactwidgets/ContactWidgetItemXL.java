/*
 * Widget item that supplies a preview icon, a label, a fixed name and empty extra properties, and
 * builds a new ContactWidgetViewXL each time createWidgetView is called.
 */
package com.htc.htccontactwidgets;

import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.WidgetViewInterface;

public class ContactWidgetItemXL implements WidgetItemInterface {

    public WidgetViewInterface createWidgetView() {
        return new ContactWidgetViewXL();
    }

    public int getIconResource() {
        return R.drawable.preview_screen_people_matrix_s;
    }

    public String getName() {
        return "htccontactwidgets.ContactWidgetItemXL";
    }

    public int getTextResource() {
        return R.string.add_widget_matrix_xl;
    }

    public WidgetItemProperties getExtraProperties() {
        return new WidgetItemProperties();
    }
}
