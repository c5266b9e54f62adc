package app.widget2;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.tracking.GoogleAnalyticsTracker;
import app.tracking.ScreenEventTracker;

import by.dalviria.android.R;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Base class for widget configure activities.
 */
public class BaseWidgetActivity extends AppCompatActivity {
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public AppWidgetProviderInfo providerInfo;
    public ScreenEventTracker tracker;

    public ScreenEventTracker getTracker() {
        return tracker;
    }


    /**
     * Called when widget configure successfully.
     * <p>
     * Executed before setting result.
     */
    public void onWidgetConfigured() {

    }

    /**
     * The hook runs before the result is set. The result carries appWidgetId so that the host keeps
     * the configured widget.
     */
    private void returnWidgetResult() {
        onWidgetConfigured();
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(Activity.RESULT_OK, resultValue);
        finish();
    }

    /**
     * If the permission is already granted, the runnable runs at once. Otherwise the rationale is
     * shown at most once per pass, and then the request goes out with code 14. A grant then
     * arrives through onRequestPermissionsResult, not through this runnable.
     */
    public final void withStoragePermission(boolean rationaleCalled, final Runnable runnable) {
        if (!hasStoragePermission(this)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && !rationaleCalled)
            {
                final BaseWidgetActivity activity = this;
                new AlertDialog.Builder(this)
                        .setMessage(R.string.explanation_write_external_storage_widget)
                        .setPositiveButton(android.R.string.ok, (dialog,  which) -> activity.onRationaleConfirmed(runnable, dialog, which))
                        .show();
            } else {
                // 14 is the storage permission request code
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        14);
            }
        } else {
            runnable.run();
        }
    }

    private void onRationaleConfirmed(Runnable runnable, DialogInterface dialog, int which) {
        dialog.dismiss();
        // Passing true skips the rationale, so the second pass goes straight to the permission
        // request.
        withStoragePermission(true, runnable);
    }

    /**
     * Android 13 and later never grant the storage permission to an app that targets them, and widget images need
     * none there, so it counts as held.
     */
    public static boolean hasStoragePermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestStoragePermissionThenReturn() {
        requestStoragePermissionThenReturn(false);
    }

    public void requestStoragePermissionThenReturn(boolean rationaleCalled) {
        final BaseWidgetActivity activity = this;
        withStoragePermission(rationaleCalled, () -> activity.returnWidgetResult());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tracker = new GoogleAnalyticsTracker(this, getString(R.string.ga_trackingId));

        Log.i("AppWidgetConfigure", " getIntent():"+getIntent().toString());
        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Reset before reading extras, so a missing extra or bundle leaves the invalid id.
        appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        if (extras != null) {
            appWidgetId = extras.getInt(
                        AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // If they gave us an intent without the widget id, just bail.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Log.e("AppWidgetConfigure", "You must specify extra appWidgetId");
            // Finishing without setResult leaves the default cancelled result.
            finish();
            return;
        }

        AppWidgetManager m = AppWidgetManager.getInstance(this);
        // The provider info stays null when no provider is found for this id, which is checked
        // below.
        providerInfo = m.getAppWidgetInfo(appWidgetId);

        // If there is no provider info for this widget, just bail.
        if (providerInfo == null) {
            Log.e("AppWidgetConfigure", "Widget mInfo == null");
            finish();
            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A result for code 14 restarts the check with rationaleCalled false, unless the permission
        // is denied and may not be asked again, which finishes with the cancelled result. A grant
        // always ends in returnWidgetResult, whatever runnable was first passed.
        if (requestCode == 14) {
            if (hasStoragePermission(this) || ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
                requestStoragePermissionThenReturn();
            else
                finish();
        }
    }

}
