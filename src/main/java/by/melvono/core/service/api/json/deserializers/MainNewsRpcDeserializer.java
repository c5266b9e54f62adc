/*
 * Splits a batched JSON-RPC reply, a JSON array of two responses, into a MainNewsRpcResponse
 * carrying a NewsItem list response and a TopItem list response. Each element is deserialized
 * through the Gson context with its own TypeToken, so the generic JsonRPCListResult contents are
 * resolved by Gson's handling of NewsItem and TopItem. Input that is not an array gives null.
 */
package by.melvono.core.service.api.json.deserializers;

import android.util.Log;

import by.melvono.core.data.MainNewsRpcResponse;
import by.melvono.core.data.news.NewsItem;
import by.melvono.core.data.top5.TopItem;
import by.melvono.core.jsonrpc.JsonRPCListResult;
import by.dalviria.shared.json.JsonRpcResponse;

import java.lang.reflect.Type;

import jsonrpc.BaseResultParser;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;

public class MainNewsRpcDeserializer extends BaseResultParser<MainNewsRpcResponse> {
    @Override
    public MainNewsRpcResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (!json.isJsonArray()) {
            return null;
        }

        // Batched response: the news list comes first, the top items second.
        JsonArray jsonArray = json.getAsJsonArray();

        JsonRpcResponse<JsonRPCListResult<NewsItem>> mostReadResponse = null;
        JsonRpcResponse<JsonRPCListResult<TopItem>> topResponse = null;

        // Each half sits in its own try block. A JsonParseException in one response is logged and
        // leaves only that field null, while the other response is still parsed and returned.
        try {
            mostReadResponse = (JsonRpcResponse) context.deserialize(jsonArray.get(0),
                    new com.google.gson.reflect.TypeToken<JsonRpcResponse<JsonRPCListResult<NewsItem>>>() {
                    }.getType());
        } catch (com.google.gson.JsonParseException e) {
            Log.d("Optimization", "parse exception", e);
        }

        try {
            topResponse = (JsonRpcResponse) context.deserialize(jsonArray.get(1),
                    new com.google.gson.reflect.TypeToken<JsonRpcResponse<JsonRPCListResult<TopItem>>>() {
                    }.getType());
        } catch (com.google.gson.JsonParseException e) {
            Log.d("Optimization", "parse exception", e);
        }

        // Either argument can be null here, so users of MainNewsRpcResponse have to check each
        // response on its own.
        return new MainNewsRpcResponse(mostReadResponse, topResponse);
    }
}
