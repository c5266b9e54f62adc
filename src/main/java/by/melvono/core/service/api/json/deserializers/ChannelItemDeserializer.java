package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.channels.ChannelItem;

import java.lang.reflect.Type;

import deserialization.BaseDeserializer;

import wb.j_2;
import wb.l_2;
import wb.o_2;

public class ChannelItemDeserializer extends BaseDeserializer<ChannelItem> {
    @Override
    public ChannelItem deserialize(l_2 json, Type typeOfT, j_2 context) {
        if (json == null || !json.m()) return null;

        o_2 jsonObject = json.f();

        return new ChannelItem(
                parseInt(jsonObject.v("id")),
                parseString(jsonObject.v("title")),
                parseString(jsonObject.v("imageUrl")),
                parseString(jsonObject.v("adult")),
                parseString(jsonObject.v("videoFeed"))
        );
    }
}
