package jsonrpc;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

public abstract class BaseResultParser<Data> implements JsonDeserializer<Data> {
   private static final String DEFAULT_LOCALE = "rus";

   /**
    * Returns null, not an empty list, when the node is null or isJsonNull() holds. A node where isJsonObject() holds
    * becomes a one-element list. Any other shape throws.
    */
   public <Item> List<Item> parseArray(JsonDeserializationContext mapper, JsonElement jsonNode, Class<Item> itemClass) {
      List<Item> list = new ArrayList<>();
      if (jsonNode == null || jsonNode.isJsonNull()) {
         return null;
      } else if (jsonNode.isJsonArray()) {
         for (JsonElement item : jsonNode.getAsJsonArray()) {
            list.add(mapper.deserialize(item, itemClass));
         }
      } else if (jsonNode.isJsonObject()) {
         list.add(mapper.deserialize(jsonNode, itemClass));
      } else {
         throw new IllegalStateException("Can't parse element to list of " + itemClass.toString());
      }
      return list;
   }

   /**
    * The parse helpers below fall back to false, 0 or null when the node is null or isJsonPrimitive() is false,
    * so an absent value and a zero cannot be told apart.
    */
   public boolean parseBoolean(JsonElement jsonNode) {
      return jsonNode != null && jsonNode.isJsonPrimitive() && jsonNode.getAsBoolean();
   }

   public double parseDouble(JsonElement jsonNode) {
      return jsonNode != null && jsonNode.isJsonPrimitive()?jsonNode.getAsDouble():0.0D;
   }

   public float parseFloat(JsonElement jsonNode) {
      return jsonNode != null && jsonNode.isJsonPrimitive()?jsonNode.getAsFloat():0.0F;
   }

   public int parseInt(JsonElement jsonNode) {
      return jsonNode != null && jsonNode.isJsonPrimitive()?jsonNode.getAsInt():0;
   }

   /**
    * When isJsonObject() holds, only the child under localeKey is parsed, and a null child gives null.
    * Otherwise the node itself is parsed.
    */
   public <Item> List<Item> parseLocalizedArray(JsonDeserializationContext mapper, JsonElement jsonNode, Class<Item> itemClass, String localeKey) {
      if (jsonNode != null && jsonNode.isJsonObject()) {
         return this.parseArray(mapper, jsonNode.getAsJsonObject().get(localeKey), itemClass);
      } else {
         return this.parseArray(mapper, jsonNode, itemClass);
      }
   }

   /**
    * Uses the fixed key "rus".
    */
   public String parseLocalizedString(JsonElement jsonNode) {
      return this.parseLocalizedString(jsonNode, "rus");
   }

   public long parseLong(JsonElement jsonNode) {
      return jsonNode != null && jsonNode.isJsonPrimitive()?jsonNode.getAsLong():0L;
   }

   public String parseString(JsonElement jsonNode) {
      return jsonNode != null && jsonNode.isJsonPrimitive()?jsonNode.getAsString():null;
   }

   /**
    * Same lookup as parseLocalizedArray, but yields null instead of throwing on an unexpected
    * shape.
    */
   public String parseLocalizedString(JsonElement node, String key) {
      if (node != null && node.isJsonObject()) {
         JsonElement nested = node.getAsJsonObject().get(key);
         return nested != null && nested.isJsonPrimitive()?nested.getAsString():null;
      } else {
         return node != null && node.isJsonPrimitive()?node.getAsString():null;
      }
   }
}
