package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import widgets.BaseWidgetActivity;
import widgets.CategoryPicker;
import widgets.SourceDialog;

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
    public CategoryPicker categoryLoader;
    public SourceDialog dialog;
    public boolean configuring;

    @Override
    public void onReady() {
        showWidget();
    }

    public final void showExitDialog() {
        dialog = new SourceDialog(this) {
            @Override
            public void onDialogCancelled(DialogInterface d) {
                WidgetCategoryActivity.this.finish();
            }

            @Override
            public void onSourceChosen(int which) {
                saveSelection();
            }
        };
        dialog.display();
    }

    public void onCategorySelected(Category category) {
        // override if you need
    }

    public final void saveSelection() {
        this.onCategorySelected(categoryLoader.getSelectedCategory());

        WidgetPreferences helper = new WidgetPreferences(this, appWidgetId);
        WidgetInfo pref = helper.getInfo();
        pref.setCategoryId(categoryLoader.getSelectedCategory().getId());
        pref.setTitle(categoryLoader.getSelectedCategory().getName(BaseApplication.getInstance().getLanguageSettings().getLanguage()));
        pref.setSourceKey(dialog.getSelection().getKey());
        pref.setConfigured(true);
        helper.commit();
        applySource(dialog.getSelection());
        finishConfiguration();
    }

    public final void loadCategories(List<Category> categories) {
        categoryLoader = new CategoryPicker(this, categories) {
            @Override
            public void onCategoryChosen(Category currentCategory) {
                if (configuring) {
                    WidgetPreferences helper = new WidgetPreferences(WidgetCategoryActivity.this, WidgetCategoryActivity.this.appWidgetId);
                    WidgetInfo pref = helper.getInfo();
                    pref.setCategoryId(categoryLoader.getSelectedCategory().getId());
                    pref.setTitle(categoryLoader.getSelectedCategory().getName(BaseApplication.getInstance().getLanguageSettings().getLanguage()));
                    helper.save(pref);
                    WidgetCategoryActivity.this.finishConfiguration();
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

        BaseApplication.getInstance().getCategoryRepository().getVisibleCategories(TaskDispatch.createDispatchTask(System.currentTimeMillis()))
                .subscribeOn(io.reactivex.schedulers.Schedulers.from(AppExecutors.background))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(categories -> loadCategories(categories), e -> logError(e));
    }

    public abstract void applySource(SourceDialog.Source source);

    public abstract void showWidget();

    public static void logError(Throwable e) {
        Log2.getHelper(ErrorReporter.class).logError(e);
    }
}
