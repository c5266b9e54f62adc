/*
 * Shows cities in a single-choice dialog, keeps the tapped city in selectedCity, and hands it to
 * the callback when the positive button is pressed. Cancelling, or a BadTokenException on show,
 * finishes the activity. selectedCity is set before the dialog shows, so confirming without a tap
 * passes the preselected city.
 */
package app.widget2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import by.melvono.core.data.city.City;
import by.dalviria.android.R;

import java.util.List;

import androidx.core.util.Consumer;

public class CityPickerDialog {

    public City selectedCity;

    private void onCityClicked(CityAdapter adapter, DialogInterface dialog, int row) {
        // The adapter's getItem returns the City at that row, so the cast holds.
        selectedCity = (City) adapter.getItem(row);
    }

    public static void onCityDialogCancelled(Activity activity, DialogInterface dialog) {
        activity.finish();
    }

    private void onCityConfirmed(Consumer<City> callback, DialogInterface dialog, int id) {
        dialog.dismiss();
        callback.accept(selectedCity);
    }

    public void show(Activity activity, List<City> cities, Consumer<City> callback) {
        TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.dialogTheme, typedValue, true);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, typedValue.resourceId));
        builder.setTitle(activity.getString(R.string.widget_weather_adapter_title));

        CityAdapter adapter = new CityAdapter(activity, cities);
        int selectedItem = 0;

        // Preselect the last city with weather id 26850, else the first one
        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i).getWeatherId() == 26850) {
                selectedItem = i;
            }
        }
        // cities must not be empty: with none, cities.get(0) throws before any dialog is built.
        selectedCity = cities.get(selectedItem);

        builder.setSingleChoiceItems(adapter, selectedItem,
                (dialog, row) -> onCityClicked(adapter, dialog, row));
        builder.setOnCancelListener(dialog -> onCityDialogCancelled(activity, dialog));
        builder.setPositiveButton(R.string.widget_auto_refresh_button,
                (dialog, id) -> onCityConfirmed(callback, dialog, id));
        try {
            // show throws BadTokenException when the activity's window can no longer host a
            // dialog; catching it finishes the activity instead of crashing.
            builder.create().show();

        } catch (WindowManager.BadTokenException e) {
            Log.e("UtilsLocation", e.getMessage());
            activity.finish();
        }
    }
}
