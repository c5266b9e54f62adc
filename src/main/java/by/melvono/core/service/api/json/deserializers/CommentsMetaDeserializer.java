package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.comments.CommentsMeta;

import java.lang.reflect.Type;

import deserialization.BaseDeserializer;

import wb.j_2;
import wb.l_2;
import wb.o_2;

public class CommentsMetaDeserializer extends BaseDeserializer<CommentsMeta> {
    @Override
    public CommentsMeta deserialize(l_2 json, Type typeOfT, j_2 context) {
        if (json.m()) {
            o_2 jsonObject = json.f();

            return new CommentsMeta(
                    parseInt(jsonObject.v("count"))
            );
        }

        return null;
    }
}
