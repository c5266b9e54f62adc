/*
 * Parses HTML into a Spanned text and picks the Html.fromHtml overload that matches the running
 * API level.
 */
package by.melvono.core.utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HtmlCompat {

  public static Spanned fromHtml(String html) {
    // A null input returns null without parsing. The three-argument overload below has no such
    // check.
    if (html == null) {
      return null;
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      // From Android N onward, FROM_HTML_MODE_LEGACY is passed to keep the behaviour of the older
      // overload used below N.
      return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    } else {
      return Html.fromHtml(html);
    }
  }

  public static Spanned fromHtml(String source, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler);
    } else {
      return Html.fromHtml(source, imageGetter, tagHandler);
    }
  }
}
