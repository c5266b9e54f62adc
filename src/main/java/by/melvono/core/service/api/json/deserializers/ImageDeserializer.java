package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.article.Image;

import java.lang.reflect.Type;

import deserialization.BaseDeserializer;

import wb.j_2;
import wb.l_2;
import wb.o_2;

public class ImageDeserializer extends BaseDeserializer<Image> {
    @Override
    public Image deserialize(l_2 json, Type typeOfT, j_2 context) {
        if (json.m()) {
            o_2 jsonObject = json.f();

            return new Image(
                    parseString(jsonObject.v("url")),
                    parseString(jsonObject.v("orig_url")),
                    parseString(jsonObject.v("title")),
                    parseString(jsonObject.v("video"))
            );
        }

        return null;
    }
}
