package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.comments.CommentItem;

import java.lang.reflect.Type;

import deserialization.BaseDeserializer;

import wb.j_2;
import wb.l_2;
import wb.o_2;

public class CommentItemDeserializer extends BaseDeserializer<CommentItem> {
    @Override
    public CommentItem deserialize(l_2 json, Type typeOfT, j_2 context) {
        if (json.m()) {
            o_2 jsonObject = json.f();

            return new CommentItem(
                    parseInt(jsonObject.v("id")),
                    parseString(jsonObject.v("text")),
                    parseString(jsonObject.v("author")),
                    parseLong(jsonObject.v("date")),
                    parseInt(jsonObject.v("voteYes")),
                    parseInt(jsonObject.v("voteNo")),
                    parseInt(jsonObject.v("priority"))
            );
        }

        return null;
    }
}
