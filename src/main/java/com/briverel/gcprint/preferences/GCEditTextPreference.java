/*
 * Shows an edit-text preference in a custom row layout: the title, the current text as the
 * summary, and optional top and bottom borders switched on from XML attributes. Every constructor
 * sets the layout, and the ones taking an AttributeSet also read the border flags once.
 * onBindViewHolder applies the flags each time the row is bound and turns the list dividers off.
 */
package com.briverel.gcprint.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceViewHolder;

import com.briverel.gcprint.R;

public class GCEditTextPreference extends EditTextPreference {

    /**
     * Both flags stay false when the preference is built with the context-only constructor, since
     * no attributes are read there.
     */
    private Boolean hasTopBorder = false;
    private Boolean hasBottomBorder = false;

    public GCEditTextPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.preference_edittext_gc);
    }

    public GCEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_edittext_gc);
        initAttributes(context, attrs);
    }

    public GCEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.preference_edittext_gc);
        initAttributes(context, attrs);
    }

    public GCEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.preference_edittext_gc);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Passing 0 for the default style arguments means the constructors' defStyleAttr and
        // defStyleRes play no part in reading the flags.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Preference, 0, 0);

        try {
            // Indexes of the top and bottom border attributes in R.styleable.Preference
            hasTopBorder = a.getBoolean(23, false);
            hasBottomBorder = a.getBoolean(22, false);
        } finally {
            // Recycled in finally so the TypedArray goes back to its pool even if a read throws;
            // it must not be touched afterwards.
            a.recycle();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Disable the preference divider
        holder.setDividerAllowedAbove(false);
        holder.setDividerAllowedBelow(false);

        // Display the title in the custom layout
        TextView titleView = (TextView) holder.findViewById(R.id.preference_edittext_title);
        // If the layout lacks this id, findViewById returns null and this call throws.
        titleView.setText(getTitle());

        // Set the summary view to contain whatever is in the GCEditTextPreference text property
        TextView summaryView = (TextView) holder.findViewById(R.id.preference_edittext_summary);
        // getText() can be null before any value is stored; TextView shows a null text as empty.
        summaryView.setText(getText());

        // Show the optional top and bottom borders
        holder.findViewById(R.id.preference_edittext_topborder).setVisibility(hasTopBorder ? View.VISIBLE : View.GONE);
        holder.findViewById(R.id.preference_edittext_bottomborder).setVisibility(hasBottomBorder ? View.VISIBLE : View.GONE);
    }
}
