package jsonrpc;

import java.util.ArrayList;
import java.util.List;

import wb.j_2;
import wb.k_2;
import wb.l_2;

public abstract class BaseResultParser<Data> implements k_2<Data> {
   private static final String DEFAULT_LOCALE = "rus";

   /**
    * Returns null, not an empty list, when the node is null or l() holds. A node where m() holds
    * becomes a one-element list. Any other shape throws.
    */
   public <Item> List<Item> parseArray(j_2 mapper, l_2 jsonNode, Class<Item> itemClass) {
      List<Item> list = new ArrayList<>();
      if (jsonNode == null || jsonNode.l()) {
         return null;
      } else if (jsonNode.k()) {
         for (l_2 item : jsonNode.e()) {
            list.add(mapper.a(item, itemClass));
         }
      } else if (jsonNode.m()) {
         list.add(mapper.a(jsonNode, itemClass));
      } else {
         throw new IllegalStateException("Can't parse element to list of " + itemClass.toString());
      }
      return list;
   }

   /**
    * The parse helpers below fall back to false, 0 or null when the node is null or n() is false,
    * so an absent value and a zero cannot be told apart.
    */
   public boolean parseBoolean(l_2 jsonNode) {
      return jsonNode != null && jsonNode.n() && jsonNode.a();
   }

   public double parseDouble(l_2 jsonNode) {
      return jsonNode != null && jsonNode.n()?jsonNode.b():0.0D;
   }

   public float parseFloat(l_2 jsonNode) {
      return jsonNode != null && jsonNode.n()?jsonNode.c():0.0F;
   }

   public int parseInt(l_2 jsonNode) {
      return jsonNode != null && jsonNode.n()?jsonNode.d():0;
   }

   /**
    * When m() holds, only the child under localeKey is parsed, and a null child gives null.
    * Otherwise the node itself is parsed.
    */
   public <Item> List<Item> parseLocalizedArray(j_2 mapper, l_2 jsonNode, Class<Item> itemClass, String localeKey) {
      if (jsonNode != null && jsonNode.m()) {
         return this.parseArray(mapper, jsonNode.f().v(localeKey), itemClass);
      } else {
         return this.parseArray(mapper, jsonNode, itemClass);
      }
   }

   /**
    * Uses the fixed key "rus".
    */
   public String parseLocalizedString(l_2 jsonNode) {
      return this.parseLocalizedString(jsonNode, "rus");
   }

   public long parseLong(l_2 jsonNode) {
      return jsonNode != null && jsonNode.n()?jsonNode.h():0L;
   }

   public String parseString(l_2 jsonNode) {
      return jsonNode != null && jsonNode.n()?jsonNode.j():null;
   }

   /**
    * Same lookup as parseLocalizedArray, but yields null instead of throwing on an unexpected
    * shape.
    */
   public String parseLocalizedString(l_2 node, String key) {
      if (node != null && node.m()) {
         l_2 nested = node.f().v(key);
         return nested != null && nested.n()?nested.j():null;
      } else {
         return node != null && node.n()?node.j():null;
      }
   }
}
