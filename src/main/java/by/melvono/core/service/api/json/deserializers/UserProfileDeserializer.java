/*
 * Converts a JSON object into a UserProfile from seven string fields, and gives null for null or
 * non-object input.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.authweb.UserProfile;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import jsonrpc.BaseResultParser;

public class UserProfileDeserializer extends BaseResultParser<UserProfile> {

    @Override
    public UserProfile deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        if (json != null && json.isJsonObject()) {
            final JsonObject jsonObject = json.getAsJsonObject();
            // Every field is read as a string. The locals follow the UserProfile constructor
            // order: login, first name, second name, user ID, social, social type and email.
            final String login = parseString(jsonObject.get("userLogin"));
            final String firstName = parseString(jsonObject.get("firstName"));
            final String secondName = parseString(jsonObject.get("secondName"));
            // The user id is read with parseString rather than parseInt, so it stays text in the
            // profile.
            final String userID = parseString(jsonObject.get("userID"));
            final String social = parseString(jsonObject.get("social"));
            final String socialType = parseString(jsonObject.get("socialType"));
            final String userEmail = parseString(jsonObject.get("userEmail"));
            return new UserProfile(login, firstName, secondName, userID, social, socialType, userEmail);
        }
        return null;
    }


}
