package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.data.DataItem;
import by.melvono.core.service.api.json.deserilizers.AbstractNewsItemDeserializer;

import java.lang.reflect.Type;

import wb.j_2;
import wb.l_2;
import wb.o_2;

public class DataItemDeserializer extends AbstractNewsItemDeserializer<DataItem> {

    @Override
    public DataItem deserialize(l_2 json, Type typeOfT, j_2 context) {
        if (json.m()) {
            o_2 jsonObject = json.f();

            return new DataItem(
                    parseInt(jsonObject.v("id")),
                    parseLong(jsonObject.v("pubDate")),
                    parseBoolean(jsonObject.v("isVideo")),
                    parseBoolean(jsonObject.v("isPhoto")),
                    parseBoolean(jsonObject.v("isInfographic")),
                    parseInt(jsonObject.v("is_advert")),
                    parseInt(jsonObject.v("is_geo")),
                    parseLocalizedString(jsonObject.v("title"), "rus"),
                    parseLocalizedString(jsonObject.v("title"), "bel"),
                    parseString(jsonObject.v("frontImageUrlSize1")),
                    parseString(jsonObject.v("frontImageUrlSize2")),
                    getLabel(context, jsonObject),
                    parseInt(jsonObject.v("views"))
            );
        }

        return null;
    }
}
