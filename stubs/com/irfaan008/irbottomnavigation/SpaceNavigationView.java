// Stand-in for the bottom-navigation library's view, which no registry here serves: a row of
// labelled tab buttons with a centre button in the middle, reporting taps to the listener.
package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SpaceNavigationView extends LinearLayout {

    private final ArrayList<SpaceItem> items = new ArrayList<>();
    private SpaceOnClickListener listener;
    private int selected = 0;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Nothing saves the selected tab (the app shows Home again when the view is made), so there
     * is nothing to restore: every view starts on the first tab.
     */
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
    }

    /** Adds a tab; the centre button stays in the middle of the row. */
    public void addSpaceItem(SpaceItem item) {
        items.add(item);
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            if (i == (items.size() + 1) / 2) {
                addCentreButton();
            }
            addTab(i);
        }
        if (items.size() == 1) {
            addCentreButton();
        }
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    private void addTab(final int index) {
        final SpaceItem item = items.get(index);
        final TextView tab = new TextView(getContext());
        tab.setText(item.label);
        tab.setGravity(Gravity.CENTER);
        tab.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0);
        tab.setTag(index);
        tab.setTextColor(index == selected ? Color.BLACK : Color.GRAY);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (index == selected) {
                    listener.onItemReselected(index, item.label);
                } else {
                    selected = index;
                    showSelected();
                    listener.onItemClick(index, item.label);
                }
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    /** The selected tab's label is black, the others grey. */
    private void showSelected() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() != null) {
                ((TextView) child).setTextColor(child.getTag().equals(selected) ? Color.BLACK : Color.GRAY);
            }
        }
    }

    private void addCentreButton() {
        Button centre = new Button(getContext());
        centre.setText("Music");
        centre.setAllCaps(false);
        centre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCentreButtonClick();
                }
            }
        });
        addView(centre, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }
}
