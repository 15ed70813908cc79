// Replacement for it.neokree:MaterialTabs, which is not served: a strip of icon tabs side by side.
// The selected tab is drawn lighter and its icon opaque; a tap selects the tab and tells its
// listener, while setSelectedNavigationItem only marks the tab.
package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MaterialTabHost extends LinearLayout {
    private final List<MaterialTab> tabs = new ArrayList<>();
    private int selected = -1;

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public MaterialTab newTab() {
        return new MaterialTab(getContext());
    }

    public void addTab(final MaterialTab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tab.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked(tab);
            }
        });
        setSelectedNavigationItem(selected < 0 ? 0 : selected);
    }

    public void setSelectedNavigationItem(int position) {
        selected = position;
        for (MaterialTab tab : tabs) {
            boolean isSelected = tab.position == position;
            tab.view.setSelected(isSelected);
            tab.view.setBackgroundColor(isSelected ? Color.argb(64, 255, 255, 255) : Color.TRANSPARENT);
            tab.view.setImageAlpha(isSelected ? 255 : 128);
        }
    }

    private void onTabClicked(MaterialTab tab) {
        if (tab.position == selected) {
            if (tab.listener != null) tab.listener.onTabReselected(tab);
            return;
        }
        if (selected >= 0 && selected < tabs.size()) {
            MaterialTab old = tabs.get(selected);
            if (old.listener != null) old.listener.onTabUnselected(old);
        }
        setSelectedNavigationItem(tab.position);
        if (tab.listener != null) tab.listener.onTabSelected(tab);
    }
}
