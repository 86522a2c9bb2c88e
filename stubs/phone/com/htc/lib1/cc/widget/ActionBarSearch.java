package com.htc.lib1.cc.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Stand-in for the phone's action bar search box: a text field and a clear icon that empties it.
 */
public class ActionBarSearch extends LinearLayout {
    private final AutoCompleteTextView textView;
    private final ImageView clearIcon;

    public ActionBarSearch(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        textView = new AutoCompleteTextView(context);
        textView.setSingleLine(true);
        // A fixed id, so that the window saves and restores the typed text.
        textView.setId(android.R.id.input);
        clearIcon = new ImageView(context);
        clearIcon.setImageResource(android.R.drawable.ic_input_delete);
        clearIcon.setVisibility(INVISIBLE);
        clearIcon.setOnClickListener(v -> textView.setText(""));
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(clearIcon);
    }

    public AutoCompleteTextView getAutoCompleteTextView() {
        return textView;
    }

    public void setClearIconVisibility(int visibility) {
        clearIcon.setVisibility(visibility);
    }
}
