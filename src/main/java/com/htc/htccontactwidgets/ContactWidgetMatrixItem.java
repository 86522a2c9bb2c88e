/*
 * Widget item for the matrix view. It supplies a preview icon, the add_widget_matrix label, a
 * fixed name and empty properties, and creates a new ContactWidgetMatrixView on each
 * createWidgetView call.
 */
package com.htc.htccontactwidgets;

import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.WidgetViewInterface;

public class ContactWidgetMatrixItem implements WidgetItemInterface {

    public WidgetViewInterface createWidgetView() {
        return new ContactWidgetMatrixView();
    }

    public int getIconResource() {
        return R.drawable.preview_screen_people_matrix;
    }

    public String getName() {
        return "htccontactwidgets.ContactWidgetMatrixItem";
    }

    public int getTextResource() {
        return R.string.add_widget_matrix;
    }

    public WidgetItemProperties getExtraProperties() {
        return new WidgetItemProperties();
    }
}
