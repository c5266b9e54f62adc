/*
 * Exposes the AdItem and CustomTextView attribute arrays; these are R's arrays, not copies.
 */
package resources;

import by.dalviria.android.R;

public final class Styleable {
    public static final int[] AdItem = R.styleable.AdItem;
    public static final int[] CustomTextView = R.styleable.CustomTextView;
}
