/*
 * Lets the user set up a new weather widget in steps. A progress dialog shows while regions are
 * fetched in the background. Their cities are flattened and filtered to those with a nonzero
 * weather id, and then a city picker and a refresh-interval dialog follow. The chosen city's
 * weather id is saved in the widget's preferences and a periodic update job is scheduled.
 * selectedCity and cityPicker carry state between the dialog callbacks, so addWidget must run only
 * after both have been set.
 */
package by.dalviria.android.widgettut.weather;

import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import common.AppContextProvider;

import by.melvono.core.data.city.City;
import by.melvono.core.data.city.Region;
import by.dalviria.android.R;
import by.dalviria.android.app.BaseApplication;

import app.tracking.AnalyticsEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.logging.ErrorReporter;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import org.reactivestreams.Publisher;

import app.widget3.WidgetJobs;

import io.reactivex.schedulers.Schedulers;

import executors.AppExecutors;

import app.text.CollectionUtils;
import app.text.Log2;

import app.widget2.BaseWidgetActivity;
import app.widget2.CityPickerDialog;
import app.widget2.RefreshIntervalDialog;

import widgetdata.WidgetInfo;
import widgetdata.WidgetPreferences;

import java.util.List;

public class WeatherAppWidgetConfigure extends BaseWidgetActivity {
    /**
     * Set by onCitySelected before the interval dialog opens; addWidget reads its name for
     * tracking and its weather id for the preferences.
     */
    public City selectedCity;
    /**
     * Holds the refresh-interval dialog, not a city picker; addWidget reads its selection's hours
     * as the job period.
     */
    public RefreshIntervalDialog cityPicker;
    /**
     * Kept so that both onDestroy and a cancelled progress dialog can stop the city load.
     */
    private Disposable citiesSubscription;

    @Override
    public void onWidgetConfigured() {
        // Renders only this widget; updateWidgets reads the city id from WidgetPreferences, so it
        // relies on the id saved in addWidget.
        WeatherAppWidgetProvider.updateWidgets(getApplicationContext(), AppWidgetManager.getInstance(getApplicationContext())
            , new int[]{appWidgetId});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setMessage(getString(R.string.widget_progress_dialog_text_city));
        // Returning true consumes the first press of the search key, so the dialog's default
        // handling of it is skipped; other keys and repeats fall through.
        dialog.setOnKeyListener((dialogInterface, i, keyEvent) -> isSearchKeyPress(dialogInterface, i, keyEvent));
        // Since the dialog is cancelable, backing out of it disposes the load and closes the
        // activity.
        dialog.setOnCancelListener(dialogInterface -> onDialogCancelled(dialogInterface));
        dialog.show();

        // Each region's cities are flattened into one stream, cities with weather id 0 are
        // dropped, and the rest are gathered into a single list. The work runs on the background
        // executor, and both callbacks run on the main thread, where dismissing the dialog and
        // showing UI is allowed.
        citiesSubscription = BaseApplication.getInstance().getApi()
            .getRegions()
            .flatMapPublisher(Flowable::fromIterable)
            .flatMap(region -> citiesOf(region))
            .filter(WeatherAppWidgetConfigure::hasWeatherId)
            .toList()
            .subscribeOn(Schedulers.from(AppExecutors.background))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(list -> onCitiesLoaded(dialog, list),
                error -> onCitiesError(dialog, error));
    }

    @Override
    protected void onDestroy() {
        // Disposing here keeps a late result or error from touching the dialog or showing a toast
        // after the activity is gone.
        if (citiesSubscription != null) {
            citiesSubscription.dispose();
        }
        super.onDestroy();
    }

    private static boolean isSearchKeyPress(final DialogInterface dialogInterface, final int i, final KeyEvent keyEvent) {
        return keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH && keyEvent.getRepeatCount() == 0;
    }

    private void onDialogCancelled(final DialogInterface dialogInterface) {
        if (citiesSubscription != null) {
            citiesSubscription.dispose();
        }
        finish();
    }

    private static Publisher<City> citiesOf(final Region region) {
        return Flowable.fromIterable(region.getCities());
    }

    private static boolean hasWeatherId(final City city) {
        // A city whose weather id is 0 is left out of the picker.
        return city.getWeatherId() != 0;
    }

    private void onCitiesLoaded(ProgressDialog dialog, List<City> cities) {
        dialog.dismiss();
        // An empty list, for example when every city has weather id 0, ends configuration with the
        // same toast as a load error.
        if (!CollectionUtils.isEmpty(cities)) {
            new CityPickerDialog().show(WeatherAppWidgetConfigure.this, cities, city -> onCitySelected(city));
        } else {
            Toast.makeText(WeatherAppWidgetConfigure.this, R.string.error_refresh_city, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void onCitiesError(final ProgressDialog dialog, final Throwable error) {
        dialog.dismiss();
        Log2.getHelper(ErrorReporter.class).logError(error);
        Toast.makeText(WeatherAppWidgetConfigure.this, R.string.error_refresh_city, Toast.LENGTH_LONG).show();
        finish();
    }

    private void onCitySelected(final City city) {
        selectedCity = city;
        showCityDialog();
    }

    public final void showCityDialog() {
        // Cancelling this dialog closes the activity without saving anything; choosing an interval
        // saves the widget, and the widgetType argument is not used.
        cityPicker = new RefreshIntervalDialog(this) {
            @Override
            public void onCancelled(final DialogInterface dialogInterface) {
                WeatherAppWidgetConfigure.this.finish();
            }

            @Override
            public void onIntervalChosen(int widgetType) {
                addWidget();
            }
        };
        cityPicker.display();
    }

    public final void addWidget() {
        getTracker().trackEvent(AppContextProvider.empty(), new AnalyticsEvent("widget_weather", "add", selectedCity.getName()));
        // The city's weather id is written into the widget's existing WidgetInfo, which keeps its
        // other fields, before the job is scheduled with the chosen hours.
        WidgetPreferences store = new WidgetPreferences(getApplicationContext(), appWidgetId);
        WidgetInfo state = store.getInfo();
        state.setCityId(selectedCity.getWeatherId());
        store.save(state);
        WidgetJobs.schedule(this,
            appWidgetId,
            cityPicker.getSelection().getHours(),
            WeatherAppWidgetProvider.UpdateJobService.class);
        // Runs last, once the preferences are saved and the job is scheduled.
        requestStoragePermissionThenReturn();
    }
}
