/*
 * Exposes ad size dimension resource ids as constants of this class, so other code can use them
 * without referring to R.
 */
package resources;

import by.dalviria.android.R;

public final class DimensionResources {
    /**
     * These are resource ids, not sizes: resolve them through Resources, for example
     * getDimensionPixelSize, before use.
     */
    public static final int default_ad_width = R.dimen.default_ad_width;
    public static final int default_ad_height = R.dimen.default_ad_height;
    public static final int default_full_ad_width = R.dimen.default_full_ad_width;
    public static final int default_full_ad_height = R.dimen.default_full_ad_height;
    public static final int default_list_ad_width = R.dimen.default_list_ad_width;
    public static final int default_list_ad_height = R.dimen.default_list_ad_height;
    public static final int default_medium_ad_width = R.dimen.default_medium_ad_width;
    public static final int default_medium_ad_height = R.dimen.default_medium_ad_height;
}
