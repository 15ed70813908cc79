/*
 * Compound settings row that inflates the setting_view layout into itself and keeps the name,
 * description and icon views it contains. The constructors that receive XML attributes also fill
 * those views from the SettingView styleable attributes. The constructor taking only a context
 * inflates the same layout but sets no text or icon. setSettingDescription replaces the
 * description text afterwards.
 */
package com.dranofen.mp3converter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranofen.mp3converter.R;

public class SettingView extends RelativeLayout {
    private TextView settingName;
    private TextView settingDescription;
    private ImageView settingIcon;

    /**
     * Used when the row is built in code; the views start empty.
     */
    public SettingView(Context context) {
        super(context);
        init();
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init() {
        inflate(getContext(), R.layout.setting_view, this);
        settingName = (TextView) findViewById(R.id.setting_name);
        settingDescription = (TextView) findViewById(R.id.setting_description);
        settingIcon = (ImageView) findViewById(R.id.setting_icon);
    }

    /**
     * Every constructor has inflated the layout by now, so the description view is present.
     */
    public void setSettingDescription(String msg) {
        settingDescription.setText(msg);
    }

    /**
     * Attributes are resolved against the current theme with no default style attribute or style
     * resource, so only values in the XML tag or the theme apply.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.setting_view, this);
        settingName = (TextView) findViewById(R.id.setting_name);
        settingDescription = (TextView) findViewById(R.id.setting_description);
        settingIcon = (ImageView) findViewById(R.id.setting_icon);
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.SettingView,
                0, 0
        );

        try {
            // Indices in R.styleable.SettingView: title, description, icon
            String title = styledAttributes.getString(0);
            String description = styledAttributes.getString(1);
            Drawable icon = styledAttributes.getDrawable(2);

            settingName.setText(title);
            settingDescription.setText(description);
            settingIcon.setImageDrawable(icon);
        } finally {
            // Recycled in finally so the TypedArray is released even if setting a value throws; it
            // must not be read afterwards.
            styledAttributes.recycle();
        }
    }
}
