package by.melvono.core.jsonrpc;

import java.util.List;

import xb.c_2;

public class JsonRPCListResult<Item> {
    public static final String ITEMS = "items";
    @c_2(ITEMS)
    private List<Item> mItems;

    public JsonRPCListResult() {
    }

    public List<Item> getItems() {
        return mItems;
    }

    public JsonRPCListResult(List<Item> items) {
        mItems = items;
    }


}
