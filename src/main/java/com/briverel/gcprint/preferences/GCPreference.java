/*
 * Shows a plain preference in a custom row layout with its title and optional top and bottom
 * borders. The border flags are read from XML attributes at construction and applied on every
 * bind, with the list dividers turned off.
 */
package com.briverel.gcprint.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.briverel.gcprint.R;

public class GCPreference extends Preference {

    /**
     * Both flags stay false when the preference is built with the context-only constructor, which
     * reads no attributes.
     */
    private Boolean hasTopBorder = false;
    private Boolean hasBottomBorder = false;

    public GCPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.preference_gc);
    }

    public GCPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_gc);
        initAttributes(context, attrs);
    }

    public GCPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.preference_gc);
        initAttributes(context, attrs);
    }

    public GCPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.preference_gc);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Because the default style arguments are 0, a defStyleAttr or defStyleRes given to a
        // constructor plays no part in these flags.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Preference, 0, 0);

        try {
            // Indexes of the top and bottom border attributes in R.styleable.Preference
            hasTopBorder = a.getBoolean(23, false);
            // A missing attribute reads as false, which leaves that border hidden.
            hasBottomBorder = a.getBoolean(22, false);
        } finally {
            a.recycle();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // Runs first so the base binding is done before the custom title and borders are applied
        // to the row.
        super.onBindViewHolder(holder);

        // Disable the preference divider
        holder.setDividerAllowedAbove(false);
        holder.setDividerAllowedBelow(false);

        // Display the title in the custom layout
        TextView titleView = (TextView) holder.findViewById(R.id.preference_textview);
        titleView.setText(getTitle());

        // Show the optional top and bottom borders
        holder.findViewById(R.id.preference_topborder).setVisibility(hasTopBorder ? View.VISIBLE : View.GONE);
        // GONE rather than INVISIBLE, so a hidden border takes up no space in the row.
        holder.findViewById(R.id.preference_bottomborder).setVisibility(hasBottomBorder ? View.VISIBLE : View.GONE);
    }
}
