package by.melvono.core.data.popular;

import by.melvono.core.data.BaseParams;

import xb.c_2;

public class PopularNewsRequest extends BaseParams {

    @c_2("geotarget")
    private final int mGeoTarget;

    @c_2("count")
    private final int mCount;

    public PopularNewsRequest(int geoTarget, int count) {
        mGeoTarget = geoTarget;
        mCount = count;
    }
}
