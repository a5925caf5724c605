// Stand-in for com.google.android.material.tabs.TabLayout: a row of text tabs that keeps the
// selected position; a tap on a tab selects it.
package com.google.android.material.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {

    public final List<Tab> tabs = new ArrayList<>();
    public int selectedPosition = -1;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Tab newTab() {
        return new Tab(new TextView(getContext()));
    }

    public void addTab(Tab tab) {
        tabs.add(tab);
        addView(tab.view);
        if (selectedPosition == -1) {
            tab.select();
        }
    }

    public int getSelectedTabPosition() {
        return selectedPosition;
    }

    public class Tab {
        public final TextView view;

        public Tab(TextView view) {
            this.view = view;
            view.setPadding(24, 12, 24, 12);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select();
                }
            });
        }

        public Tab setText(CharSequence text) {
            view.setText(text);
            return this;
        }

        /**
         * Only the position and the views' selected state change here; there are no
         * OnTabSelectedListeners, whereas a real Tab.select() notifies them.
         */
        public void select() {
            selectedPosition = tabs.indexOf(this);
            for (Tab tab : tabs) {
                tab.view.setSelected(tab == this);
            }
        }
    }
}
