package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.article.RelativeNews;

import java.lang.reflect.Type;

import deserialization.BaseDeserializer;

import wb.j_2;
import wb.l_2;
import wb.o_2;

public class RelativeNewsDeserializer extends BaseDeserializer<RelativeNews> {
    @Override
    public RelativeNews deserialize(l_2 json, Type typeOfT, j_2 context) {
        if (json.m()) {
            o_2 jsonObject = json.f();

            return new RelativeNews(
                    parseInt(jsonObject.v("id")),
                    parseLocalizedString(jsonObject.v("title"), "rus"),
                    parseLocalizedString(jsonObject.v("title"), "bel")
            );
        }

        return null;
    }
}
