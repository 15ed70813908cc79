// Replacement for it.neokree:MaterialTabs, which is not served: one icon tab of a MaterialTabHost.
package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class MaterialTab {
    final ImageView view;
    MaterialTabListener listener;
    int position;

    MaterialTab(Context context) {
        view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    public MaterialTab setIcon(Drawable icon) {
        view.setImageDrawable(icon);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        this.listener = listener;
        return this;
    }

    public int getPosition() {
        return position;
    }
}
