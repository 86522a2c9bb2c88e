package com.htc.lib1.cc.widget;

import android.app.ActionBar;
import android.view.Window;

/**
 * Stand-in for the phone's action bar extension: the activity's ActionBar shows one of the window's
 * two containers as its custom view, the main one or the search one; switchContainer swaps them.
 */
public class ActionBarExt {
    private final ActionBar actionBar;
    private final ActionBarContainer customContainer;
    private final ActionBarContainer searchContainer;
    private boolean searchShown = false;

    public ActionBarExt(Window window, ActionBar actionBar) {
        this.actionBar = actionBar;
        // One pair of containers per window: a later ActionBarExt on the same window, as after a
        // configuration change, finds the views already added.
        ActionBarContainer[] containers = (ActionBarContainer[]) window.getDecorView().getTag();
        if (containers == null) {
            containers = new ActionBarContainer[] {
                    new ActionBarContainer(window.getContext()), new ActionBarContainer(window.getContext()) };
            window.getDecorView().setTag(containers);
        }
        customContainer = containers[0];
        searchContainer = containers[1];
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        show(customContainer);
    }

    private void show(ActionBarContainer container) {
        actionBar.setCustomView(container, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
    }

    public ActionBarContainer getCustomContainer() {
        return customContainer;
    }

    public ActionBarContainer getSearchContainer() {
        return searchContainer;
    }

    public void switchContainer() {
        searchShown = !searchShown;
        show(searchShown ? searchContainer : customContainer);
    }
}
