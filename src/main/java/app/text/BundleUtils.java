/*
 * Null-aware Bundle equality. Two nulls are equal; otherwise the sizes must match, and each key of
 * a must map to a value that Strings.areEqual accepts against b's value for the same key.
 */
package app.text;

import android.os.Bundle;

public final class BundleUtils {
   public static boolean areBundlesEqual(Bundle a, Bundle b) {
      if (a == null) {
         return b == null;
      } else if (b == null) {
         return false;
      } else if (a.size() != b.size()) {
         return false;
      } else {
         for (String key : a.keySet()) {
            if (!Strings.areEqual(a.get(key), b.get(key))) {
               return false;
            }
         }

         return true;
      }
   }
}
