/*
 * Configures a news widget: onCreate loads the visible categories on the background executor and
 * shows a category dialog on the main thread. When opened from an existing widget (the boolean
 * EXTRA_APPWIDGET_OPTIONS that NewsWidgetProvider.openConfig sets), a chosen category is saved
 * directly; otherwise a refresh-interval dialog follows, and saveSelection stores category, title,
 * interval and the configured flag before handing the interval to the subclass. Subclasses supply
 * onIntervalSelected and showWidget, the latter run from onWidgetConfigured.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.widget2.BaseWidgetActivity;
import app.widget2.CategoryDialog;
import app.widget2.RefreshIntervalDialog;

import by.melvono.core.data.categories.Category;
import by.dalviria.android.app.BaseApplication;

import app.core.dispatch.TaskDispatch;

import executors.AppExecutors;

import app.text.Log2;

import app.logging.ErrorReporter;

import widgetdata.WidgetInfo;
import widgetdata.WidgetPreferences;

import java.util.List;

public abstract class WidgetCategoryActivity extends BaseWidgetActivity {
    public CategoryDialog categoryLoader;
    public RefreshIntervalDialog dialog;
    /**
     * True only when launched with the options extra set to true; a freshly placed widget gets the
     * default false.
     */
    public boolean configuring;
    private io.reactivex.disposables.Disposable categoriesSubscription;

    @Override
    public void onWidgetConfigured() {
        showWidget();
    }

    public final void showExitDialog() {
        dialog = new RefreshIntervalDialog(this) {
            @Override
            public void onCancelled(DialogInterface d) {
                // Cancelling the interval dialog closes the activity without saving anything.
                WidgetCategoryActivity.this.finish();
            }

            @Override
            public void onIntervalChosen(int which) {
                saveSelection();
            }
        };
        dialog.display();
    }

    public void onCategorySelected(Category category) {
        // override if you need
    }

    /**
     * Needs both categoryLoader and dialog set, which holds because it is only called from the
     * interval dialog's choice callback.
     */
    public final void saveSelection() {
        this.onCategorySelected(categoryLoader.getSelectedCategory());

        WidgetPreferences helper = new WidgetPreferences(this, appWidgetId);
        WidgetInfo pref = helper.getInfo();
        pref.setCategoryId(categoryLoader.getSelectedCategory().getId());
        pref.setTitle(categoryLoader.getSelectedCategory().getName(BaseApplication.getInstance().getSettings().getLanguage()));
        // The interval is stored by enum constant name, so renaming a constant changes the saved
        // key.
        pref.setSourceKey(dialog.getSelection().name());
        pref.setConfigured(true);
        helper.commit();
        // Runs after the commit, so the subclass sees the saved settings.
        onIntervalSelected(dialog.getSelection());
        requestStoragePermissionThenReturn();
    }

    public final void loadCategories(List<Category> categories) {
        categoryLoader = new CategoryDialog(this, categories) {
            @Override
            public void onCategoryChosen(Category currentCategory) {
                if (configuring) {
                    WidgetPreferences helper = new WidgetPreferences(WidgetCategoryActivity.this, WidgetCategoryActivity.this.appWidgetId);
                    WidgetInfo pref = helper.getInfo();
                    pref.setCategoryId(categoryLoader.getSelectedCategory().getId());
                    pref.setTitle(categoryLoader.getSelectedCategory().getName(BaseApplication.getInstance().getSettings().getLanguage()));
                    // In reconfigure mode only category and title change; interval and configured
                    // flag keep their stored values.
                    helper.save(pref);
                    WidgetCategoryActivity.this.requestStoragePermissionThenReturn();
                } else {
                    showExitDialog();
                }
            }
        };
        categoryLoader.display();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        configuring = intent.getBooleanExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, false);

        // Categories arrive on the main thread, where the dialog is built; on error they are only
        // logged and no dialog appears.
        categoriesSubscription = BaseApplication.getInstance().getApi().getVisibleCategories(TaskDispatch.createDispatchTask(System.currentTimeMillis()))
                .subscribeOn(io.reactivex.schedulers.Schedulers.from(AppExecutors.background))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(categories -> loadCategories(categories), e -> logError(e));
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a late result from building a dialog on a destroyed activity.
        if (categoriesSubscription != null) {
            categoriesSubscription.dispose();
        }
        super.onDestroy();
    }

    public abstract void onIntervalSelected(RefreshIntervalDialog.RefreshInterval interval);

    public abstract void showWidget();

    public static void logError(Throwable e) {
        Log2.getHelper(ErrorReporter.class).logError(e);
    }
}
