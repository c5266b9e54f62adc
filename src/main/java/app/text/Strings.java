/*
 * Null-safe equality: two nulls are equal and one null is not. obj2 must be an instance of obj1's
 * class before equals is consulted.
 */
package app.text;

public class Strings {
   public static boolean areEqual(Object obj1, Object obj2) {
      if (obj1 == null) {
         return obj2 == null;
      } else if (obj2 == null) {
         return false;
      } else if (!obj1.getClass().isPrimitive() && !obj1.getClass().isAssignableFrom(obj2.getClass())) {
         return false;
      } else {
         return obj1.equals(obj2);
      }
   }
}
