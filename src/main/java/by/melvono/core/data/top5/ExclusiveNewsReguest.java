/*
 * Holds request parameters that Gson sends under the geotarget and limit keys; both values are
 * final and only the constructor sets them.
 */
package by.melvono.core.data.top5;

import by.melvono.core.data.BaseParams;

import com.google.gson.annotations.SerializedName;

public class ExclusiveNewsReguest extends BaseParams {

    @SerializedName("geotarget")
    private final int mGeoTarget;

    @SerializedName("limit")
    private final int mLimit;

    public ExclusiveNewsReguest(int geoTarget, int limit) {
        mGeoTarget = geoTarget;
        mLimit = limit;
    }
}
