package by.melvono.core.service.api.json.deserializers;

import android.util.Log;

import by.melvono.core.data.MainNewsRpcResponse;
import by.melvono.core.data.news.NewsItem;
import by.melvono.core.data.top5.TopItem;
import by.melvono.core.jsonrpc.JsonRPCListResult;
import by.dalviria.shared.json.JsonRPCResponse;

import java.lang.reflect.Type;

import deserialization.BaseDeserializer;

import wb.i_2;
import wb.j_2;
import wb.l_2;

public class MainNewsRpcDeserializer extends BaseDeserializer<MainNewsRpcResponse> {
    @Override
    public MainNewsRpcResponse deserialize(l_2 json, Type typeOfT, j_2 context) {
        if (!json.k()) {
            return null;
        }

        // Batched response: the news list comes first, the top items second.
        i_2 jsonArray = json.e();

        JsonRPCResponse<JsonRPCListResult<NewsItem>> mostReadResponse = null;
        JsonRPCResponse<JsonRPCListResult<TopItem>> topResponse = null;

        try {
            mostReadResponse = (JsonRPCResponse) context.a(jsonArray.t(0),
                    new com.google.gson.reflect.TypeToken<JsonRPCResponse<JsonRPCListResult<NewsItem>>>() {
                    }.getType());
        } catch (com.google.gson.JsonParseException e) {
            Log.d("Optimization", "parse exception", e);
        }

        try {
            topResponse = (JsonRPCResponse) context.a(jsonArray.t(1),
                    new com.google.gson.reflect.TypeToken<JsonRPCResponse<JsonRPCListResult<TopItem>>>() {
                    }.getType());
        } catch (com.google.gson.JsonParseException e) {
            Log.d("Optimization", "parse exception", e);
        }

        return new MainNewsRpcResponse(mostReadResponse, topResponse);
    }
}
