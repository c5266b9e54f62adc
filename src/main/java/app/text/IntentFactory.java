/*
 * Builds Intents for the store page, plain viewing, web links and a feedback email.
 */
package app.text;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.resources2.StringIds;

public class IntentFactory {
   public static Intent marketIntent(String packageName) {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("market://details?id=" + packageName));
      // CLEAR_TASK only works together with NEW_TASK; the pair lets a non-activity Context start
      // the store page in a fresh task.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      return intent;
   }

   public static Intent viewIntent(Uri uri) {
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      // NEW_TASK allows callers to start the Intent from a non-activity Context.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      return intent;
   }

   public static Intent webIntent(String urlStr) {
      Uri uri = Uri.parse(urlStr);
      if (TextUtils.isEmpty(uri.getScheme())) {
         uri = Uri.parse(urlStr.startsWith("//") ? "http:" + urlStr : "http://" + urlStr);
      }

      return viewIntent(uri);
   }

   public static Intent feedbackIntent(Context context, String appName, String deviceInfo) {
      // The subject string has its __app_name__ and __device_info__ placeholders replaced before
      // the addressee, subject and body are joined into one mailto URI.
      Uri uri = Uri.parse("mailto:" + context.getString(StringIds.rating_comment_email_addressee) + "?subject=" + context.getString(StringIds.rating_comment_email_subject).replace("__app_name__", appName).replace("__device_info__", deviceInfo) + "&body=" + context.getString(StringIds.rating_comment_email_message));
      // The chooser, titled with the send_email string, lets the user pick an email app for
      // SENDTO.
      return Intent.createChooser(new Intent(Intent.ACTION_SENDTO, uri), context.getString(StringIds.send_email));
   }
}
