/*
 * Request wrapper for the purchases.getAvailablePurchases call, sending a newly constructed
 * BaseParams.
 */
package rpc;

import by.melvono.core.data.BaseParams;

import jsonrpc.StatisticsRequestWrapper;

public class AvailablePurchasesParams extends StatisticsRequestWrapper<BaseParams> {

    public AvailablePurchasesParams() {
        super("purchases.getAvailablePurchases", new BaseParams());
    }
}
