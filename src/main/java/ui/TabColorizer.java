/*
 * Gives every tab indicator the theme's accent colour, resolved once in the constructor.
 */
package ui;

import android.content.Context;
import android.util.TypedValue;

import by.dalviria.android.R;
import by.dalviria.shared.widget.tabs.SlidingTabLayout;

public class TabColorizer implements SlidingTabLayout.TabColorizer {

    private final int indicatorColor;

    public TabColorizer(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        // With resolveRefs true a reference is followed, so data holds the final colour.
        indicatorColor = value.data;
    }

    @Override
    public int getIndicatorColor(int position) {
        return indicatorColor;
    }
}
