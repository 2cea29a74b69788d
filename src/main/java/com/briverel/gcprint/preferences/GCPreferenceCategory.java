/*
 * Shows a preference category header in a custom layout with its title and optional top and bottom
 * borders read from XML attributes. Unlike the sibling row classes, it does not change the
 * holder's divider settings.
 */
package com.briverel.gcprint.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import com.briverel.gcprint.R;

public class GCPreferenceCategory extends PreferenceCategory {

    /**
     * Both flags stay false when the category is built with the context-only constructor, which
     * reads no attributes.
     */
    private Boolean hasTopBorder = false;
    private Boolean hasBottomBorder = false;

    public GCPreferenceCategory(Context context) {
        super(context);
        setLayoutResource(R.layout.preference_category_gc);
    }

    public GCPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_category_gc);
        initAttributes(context, attrs);
    }

    public GCPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.preference_category_gc);
        initAttributes(context, attrs);
    }

    public GCPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.preference_category_gc);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // The default style arguments are 0, so only the XML element, its style and the theme can
        // set the flags.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Preference, 0, 0);

        try {
            // Indexes of the top and bottom border attributes in R.styleable.Preference
            hasTopBorder = a.getBoolean(23, false);
            hasBottomBorder = a.getBoolean(22, false);
        } finally {
            // Recycled in finally so the TypedArray returns to its pool even when a read throws.
            a.recycle();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The cast assumes this id is a TextView in the category layout; a missing id gives null,
        // and the next call throws.
        TextView titleView = (TextView) holder.findViewById(R.id.preference_category_textview);
        titleView.setText(getTitle());

        // Show the optional top and bottom borders
        holder.findViewById(R.id.preference_category_topborder).setVisibility(hasTopBorder ? View.VISIBLE : View.GONE);
        holder.findViewById(R.id.preference_category_bottomborder).setVisibility(hasBottomBorder ? View.VISIBLE : View.GONE);
    }
}
