/*
 * Serializes a UserProfile into a new JSON object that maps profile getters to the server's field
 * names.
 */
package by.melvono.core.service.api.json.serializers;

import by.melvono.core.data.authweb.UserProfile;

import java.lang.reflect.Type;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public class UserProfileSerializer implements JsonSerializer<UserProfile> {

  @Override
  public JsonElement serialize(UserProfile src, Type typeOfSrc, JsonSerializationContext context) {
    // No parent serializer is involved, so only the seven properties below appear in the output.
    JsonObject json = new JsonObject();

    json.addProperty("userLogin", src.getLogin());
    json.addProperty("firstName", src.getFirstName());
    // The last name is written under the key "secondName".
    json.addProperty("secondName", src.getLastName());
    json.addProperty("userID", src.getUserId());
    json.addProperty("social", src.getSocial());
    json.addProperty("socialType", src.getSocialType());
    json.addProperty("userEmail", src.getUserEmail());

    return json;
  }
}
