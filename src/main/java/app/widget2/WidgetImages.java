/*
 * Loads a remote image into an app widget. load runs an AsyncTask that shows the progress view and
 * hides the image before the download, then fetches the bitmap through Picasso in the background.
 * Afterwards it puts the bitmap in the RemoteViews and swaps the visibility back, or hides both
 * views when no bitmap came back. Each visibility change is pushed to the widget at once through
 * AppWidgetManager.updateAppWidget, so the one RemoteViews object carries every change made so
 * far.
 */
package app.widget2;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;

public class WidgetImages {

    public static void updateWidget(Context context, RemoteViews updateView, int appWidgetId) {
        WidgetImages.pushWidgetUpdate(context, updateView, appWidgetId);
    }

    public static Bitmap loadBitmap(String iconUrl) {
        return fetchBitmap(iconUrl);
    }

    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews, int appWidgetId) {
        AppWidgetManager gm = AppWidgetManager.getInstance(context);
        gm.updateAppWidget(appWidgetId, remoteViews);
    }

    public static Bitmap fetchBitmap(String iconUrl) {
        try {
            // Picasso's get() loads synchronously, so this must run off the main thread, as
            // doInBackground does; any failure gives null.
            return Picasso.get().load(iconUrl).get();
        } catch (Throwable ex) {
            Log.e("WidgetImageUtils","error in loading image");
            return null;
        }
    }

    public static void load(
            final Context context,
            final RemoteViews updateView,
            final int imageViewId,
            final int progressViewId,
            final String uri,
            final int appWidgetId)
    {
        Log.i("WidgetImageUtils", "uri:" + uri + " appWidgetId:" + appWidgetId);
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            public void onPreExecute() {
                setImageVisible(false);
            }

            public void setImageVisible(boolean value) {
                // true shows the image and hides the progress view; false does the reverse.
                updateView.setViewVisibility(progressViewId, value ? View.INVISIBLE : View.VISIBLE);
                updateView.setViewVisibility(imageViewId, value ? View.VISIBLE : View.INVISIBLE);
                updateWidget(context, updateView, appWidgetId);
             }
            @Override
            public Bitmap doInBackground(Void... voids) {
                try {
                    Log.i("WidgetImageUtils","# doInBackground bitmap: "+uri);
                    // A null result, whether from a failed fetch or a thrown error, leads
                    // onPostExecute to hide both views.
                    return loadBitmap(uri);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    updateView.setImageViewBitmap(imageViewId, bitmap);
                    setImageVisible(true);
                } else {
                    // These changes are recorded in updateView and pushed to the widget right
                    // away.
                    updateView.setViewVisibility(progressViewId, View.GONE);
                    updateView.setViewVisibility(imageViewId, View.GONE);
                    updateWidget(context, updateView, appWidgetId);
                }
            }
        }.execute();
    }

}
