/*
 * Holds the request parameters for popular news, which Gson serializes under the geotarget and
 * count keys; both values are fixed at construction.
 */
package by.melvono.core.data.popular;

import by.melvono.core.data.BaseParams;

import com.google.gson.annotations.SerializedName;

public class PopularNewsRequest extends BaseParams {

    @SerializedName("geotarget")
    private final int mGeoTarget;

    @SerializedName("count")
    private final int mCount;

    public PopularNewsRequest(int geoTarget, int count) {
        mGeoTarget = geoTarget;
        mCount = count;
    }
}
