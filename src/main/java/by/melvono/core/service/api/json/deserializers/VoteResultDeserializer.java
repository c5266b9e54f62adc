/*
 * Maps a JSON object to a VoteResult from its id, result, count, status and link fields, or gives
 * null for any other input.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.comments.VoteResult;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import jsonrpc.BaseResultParser;

public class VoteResultDeserializer extends BaseResultParser<VoteResult> {

    @Override
    public VoteResult deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        if(json != null && json.isJsonObject()) {
            final JsonObject jsonObject = json.getAsJsonObject();
          // id and status are read as ints, while result, count and link are read with
          // parseString. The count therefore reaches VoteResult as a String, not a number.
          return new VoteResult(
                  parseInt(jsonObject.get("id")),
                  parseString(jsonObject.get("result")),
                  parseString(jsonObject.get("count")),
                  parseInt(jsonObject.get("status")),
                  parseString(jsonObject.get("link")));
        }
        return null;
    }
}
