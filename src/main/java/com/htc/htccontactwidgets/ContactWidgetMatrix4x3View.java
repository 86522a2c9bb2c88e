/*
 * A ContactWidgetMatrixView that spans 4 by 3 cells and inflates the 4x3 matrix layout.
 */
package com.htc.htccontactwidgets;

public class ContactWidgetMatrix4x3View extends ContactWidgetMatrixView{
    @Override
    public int getSpanX() {
        return 4;
    }

    @Override
    public int getSpanY() {
        return 3;
    }
    
    @Override
    public int getLayoutResource() {
        return R.layout.contact_widget_4x3matrix;
    }
}
