package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.news.LastNews;
import by.melvono.core.service.api.json.deserilizers.AbstractNewsItemDeserializer;

import java.lang.reflect.Type;

import wb.j_2;
import wb.l_2;
import wb.o_2;

public class LastNewsDeserializer extends AbstractNewsItemDeserializer<LastNews> {

    @Override
    public LastNews deserialize(l_2 json, Type typeOfT, j_2 context) {
        if (json.m()) {
            o_2 jsonObject = json.f();

            return new LastNews(
                    parseLocalizedString(jsonObject.v("title"), "rus"),
                    parseLocalizedString(jsonObject.v("title"), "bel"),
                    parseString(jsonObject.v("frontImageUrlSize1")),
                    parseString(jsonObject.v("frontImageUrlSize2")),
                    parseInt(jsonObject.v("id")),
                    parseBoolean(jsonObject.v("isPhoto")),
                    parseLong(jsonObject.v("pubDate")),
                    parseBoolean(jsonObject.v("isVideo")),
                    parseInt(jsonObject.v("region")),
                    parseBoolean(jsonObject.v("isInfographic")),
                    parseInt(jsonObject.v("categoryId")),
                    false,
                    0,
                    parseInt(jsonObject.v("is_advert")),
                    parseInt(jsonObject.v("is_geo")),
                    parseInt(jsonObject.v("is_image")),
                    getLabel(context, jsonObject),
                    parseInt(jsonObject.v("views")),
                    parseArray(context, jsonObject.v("audio_file"), String.class)
            );
        }

        return null;
    }
}
