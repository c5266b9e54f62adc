/*
 * Gson-mapped result that holds a list of items under the items key; getItems returns that list
 * itself, or null if none was set.
 */
package by.melvono.core.jsonrpc;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class JsonRPCListResult<Item> {
    public static final String ITEMS = "items";
    @SerializedName(ITEMS)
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
