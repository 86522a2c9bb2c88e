/*
 * Widget item for the 4x3 matrix. It shares the add_widget_matrix label with
 * ContactWidgetMatrixItem, but uses its own preview icon and builds a new
 * ContactWidgetMatrix4x3View on each createWidgetView call.
 */
package com.htc.htccontactwidgets;

import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.WidgetViewInterface;

public class ContactWidgetMatrix4x3Item implements WidgetItemInterface {

    public WidgetViewInterface createWidgetView() {
        return new ContactWidgetMatrix4x3View();
    }

    public int getIconResource() {
        return R.drawable.preview_screen_people_matrix4x3;
    }

    public String getName() {
        return "htccontactwidgets.ContactWidgetMatrix4x3Item";
    }

    public int getTextResource() {
        return R.string.add_widget_matrix;
    }

    public WidgetItemProperties getExtraProperties() {
        return new WidgetItemProperties();
    }
}
