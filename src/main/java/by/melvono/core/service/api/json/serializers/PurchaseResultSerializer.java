/*
 * Serializes a PurchaseResult into a JSON object with two string properties: the pair's first
 * value becomes "purchaseData" and its second becomes "dataSignature".
 */
package by.melvono.core.service.api.json.serializers;

import model.PurchaseResult;

import java.lang.reflect.Type;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public class PurchaseResultSerializer implements JsonSerializer<PurchaseResult> {

  @Override
  public JsonElement serialize(PurchaseResult src, Type typeOfSrc, JsonSerializationContext context) {
    JsonObject json = new JsonObject();

    json.addProperty("purchaseData", src.getFirst());
    json.addProperty("dataSignature", src.getSecond());

    return json;
  }
}
