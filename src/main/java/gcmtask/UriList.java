/*
 * Wraps a list of URIs in one object, keeping the reference passed to the constructor.
 */
package gcmtask;

import android.net.Uri;

import java.util.List;

public class UriList {
   public final List<Uri> uris;

   public UriList(List<Uri> uris) {
      this.uris = uris;
   }
}
