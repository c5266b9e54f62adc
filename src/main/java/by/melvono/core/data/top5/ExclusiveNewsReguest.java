package by.melvono.core.data.top5;

import by.melvono.core.data.BaseParams;

import xb.c_2;

public class ExclusiveNewsReguest extends BaseParams {

    @c_2("geotarget")
    private final int mGeoTarget;

    @c_2("limit")
    private final int mLimit;

    public ExclusiveNewsReguest(int geoTarget, int limit) {
        mGeoTarget = geoTarget;
        mLimit = limit;
    }
}
