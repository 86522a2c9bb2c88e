package com.htc.lib1.cc.widget;

import android.app.ActionBar;
import android.view.Window;

/**
 * Stand-in for the phone's action bar extension: the activity's ActionBar shows one of two
 * containers as its custom view, the main one or the search one; switchContainer swaps them.
 */
public class ActionBarExt {
    private final ActionBar actionBar;
    private final ActionBarContainer customContainer;
    private final ActionBarContainer searchContainer;
    private boolean searchShown = false;

    public ActionBarExt(Window window, ActionBar actionBar) {
        this.actionBar = actionBar;
        customContainer = new ActionBarContainer(window.getContext());
        searchContainer = new ActionBarContainer(window.getContext());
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
