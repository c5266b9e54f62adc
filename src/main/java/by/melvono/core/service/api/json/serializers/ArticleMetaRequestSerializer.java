/*
 * Serializes an ArticleMetaRequest as the base object from NewsBaseSerializer, which holds the API
 * version under ver, plus the newsId field.
 */
package by.melvono.core.service.api.json.serializers;

import by.melvono.core.data.article.ArticleMetaRequest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public class ArticleMetaRequestSerializer extends NewsBaseSerializer<ArticleMetaRequest> {

    @Override
    public JsonElement serialize(final ArticleMetaRequest data, final Type typeOfSrc, final JsonSerializationContext context) {
        // The base serializer returns a JsonObject, so getAsJsonObject succeeds and newsId is
        // added beside ver.
        final JsonObject jsonBase = super.serialize(data, typeOfSrc, context).getAsJsonObject();
        jsonBase.addProperty("newsId", data.getNewsId());
        return jsonBase;
    }
}
