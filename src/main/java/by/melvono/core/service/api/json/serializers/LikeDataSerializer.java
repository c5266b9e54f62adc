/*
 * Writes LikeData as a flat JSON object holding login, names and social account details.
 */
package by.melvono.core.service.api.json.serializers;

import android.net.Uri;

import by.melvono.core.data.comments.LikeData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class LikeDataSerializer implements JsonSerializer<LikeData> {
    @Override
    public JsonElement serialize(final LikeData src, final Type typeOfSrc, final JsonSerializationContext context) {

        final JsonObject object = new JsonObject();
        // Only login, first name and second name pass through Uri.encode, which percent-encodes
        // characters such as spaces, so "a b" becomes "a%20b". social, socialType and userEmail
        // are sent unencoded.
        object.addProperty("login", Uri.encode(src.getLogin()));
        object.addProperty("firstName", Uri.encode(src.getFirstName()));
        object.addProperty("secondName", Uri.encode(src.getSecondName()));
        object.addProperty("social", src.getSocial());
        object.addProperty("socialType", src.getSocialType());
        object.addProperty("userEmail", src.getUserEmail());

        return object;
    }
}
