/*
 * Serializes GetArticleParams as the base object with ver, plus id, res, removeTags, rawTags,
 * removeImages and timestamp.
 */
package by.melvono.core.service.api.json.serializers;

import by.melvono.core.data.article.GetArticleParams;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public class GetArticleParamsSerializer extends NewsBaseSerializer<GetArticleParams> {


    @Override
    public JsonElement serialize(final GetArticleParams data, final Type typeOfSrc, final JsonSerializationContext context) {
        // super.serialize must run first because it creates the object every field is added to.
        // Each value is copied from its getter with no conversion, so its JSON type follows the
        // getter's return type.
        final JsonObject object = super.serialize(data, typeOfSrc, context).getAsJsonObject();

        object.addProperty("id", data.getId());
        object.addProperty("res", data.getRes());
        object.addProperty("removeTags", data.getRemoveTags());
        object.addProperty("rawTags", data.getRawTags());
        object.addProperty("removeImages", data.getRemoveImages());
        object.addProperty("timestamp", data.getTimestamp());
        return object;
    }
}
