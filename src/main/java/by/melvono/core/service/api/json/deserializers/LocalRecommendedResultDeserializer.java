package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.news.RecommendedNews;
import by.melvono.core.data.recommended.LocalRecommendedResult;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import deserialization.BaseDeserializer;

import wb.j_2;
import wb.l_2;
import wb.o_2;

public class LocalRecommendedResultDeserializer extends BaseDeserializer<LocalRecommendedResult> {
    @Override
    public LocalRecommendedResult deserialize(l_2 json, Type typeOfT, j_2 context) {
        if (json.m()) {
            o_2 jsonObject = json.f();

            return new LocalRecommendedResult(
                    parseArray(context, jsonObject.v("items"), RecommendedNews.class),
                    jsonObject.w("view_plan") ? (Map) context.a(jsonObject.v("view_plan"), new TypeToken<Map<String, List<Integer>>>() {
                    }.getType()) : new HashMap<>()
            );
        }

        return null;
    }
}
