package by.melvono.core.service.api.json.deserializers;

import android.util.Log;

import by.melvono.core.data.MainNewsRpcResponse;
import by.melvono.core.data.news.NewsItem;
import by.melvono.core.data.top5.TopItem;
import by.melvono.core.jsonrpc.JsonRPCListResult;
import by.dalviria.shared.json.JsonRPCResponse;

import java.lang.reflect.Type;

import deserialization.BaseDeserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;

public class MainNewsRpcDeserializer extends BaseDeserializer<MainNewsRpcResponse> {
    @Override
    public MainNewsRpcResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (!json.isJsonArray()) {
            return null;
        }

        // Batched response: the news list comes first, the top items second.
        JsonArray jsonArray = json.getAsJsonArray();

        JsonRPCResponse<JsonRPCListResult<NewsItem>> mostReadResponse = null;
        JsonRPCResponse<JsonRPCListResult<TopItem>> topResponse = null;

        try {
            mostReadResponse = (JsonRPCResponse) context.deserialize(jsonArray.get(0),
                    new com.google.gson.reflect.TypeToken<JsonRPCResponse<JsonRPCListResult<NewsItem>>>() {
                    }.getType());
        } catch (com.google.gson.JsonParseException e) {
            Log.d("Optimization", "parse exception", e);
        }

        try {
            topResponse = (JsonRPCResponse) context.deserialize(jsonArray.get(1),
                    new com.google.gson.reflect.TypeToken<JsonRPCResponse<JsonRPCListResult<TopItem>>>() {
                    }.getType());
        } catch (com.google.gson.JsonParseException e) {
            Log.d("Optimization", "parse exception", e);
        }

        return new MainNewsRpcResponse(mostReadResponse, topResponse);
    }
}
