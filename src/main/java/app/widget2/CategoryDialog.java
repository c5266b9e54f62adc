/*
 * Shows the given categories in a list dialog styled by the theme's dialogTheme attribute. Tapping
 * a row records that Category and passes it to the subclass's onCategoryChosen, while cancelling
 * finishes the owning widget activity. display returns false, after logging, if building or
 * showing the dialog throws.
 */
package app.widget2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import by.melvono.core.data.categories.Category;
import by.dalviria.android.R;

import java.util.List;

public abstract class CategoryDialog {

    public List<Category> categories;
    public BaseWidgetActivity activity;
    public Context context;
    public Category selectedCategory;

    public CategoryDialog(BaseWidgetActivity activity, List<Category> categories) {
        this.activity = activity;
        this.context = activity;
        this.categories = categories;
    }

    private void onCategoryClicked(CategoryAdapter adapter, DialogInterface dialog, int row) {
        // row is the adapter position, and getCategory reads the Category stored there, not the
        // name that getItem returns.
        selectedCategory = adapter.getCategory(row);
        onCategoryChosen(selectedCategory);
    }

    private void onDialogCancelled(DialogInterface dialog) {
        if (activity != null) activity.finish();
    }

    public abstract void onCategoryChosen(Category category);

    public boolean display() {
        try {
            TypedValue typedValue = new TypedValue();
            // The resolved resourceId wraps the context so the dialog takes the theme's dialog
            // style; true follows references to the final resource.
            context.getTheme().resolveAttribute(android.R.attr.dialogTheme, typedValue, true);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, typedValue.resourceId));
            builder.setTitle(context.getString(R.string.widget_adapter_title));
            CategoryAdapter adapter = CategoryAdapter.create(context, categories);
            builder.setAdapter(adapter,  (dialog, row) -> onCategoryClicked(adapter, dialog, row));
            builder.setOnCancelListener(dialog -> onDialogCancelled(dialog));
            AlertDialog dialog = builder.create();
            dialog.show();
            return true;
        } catch (Exception e) {
            Log.e("CategoryDialog", e.getMessage(), e);
            return false;
        }
    }

    public Category getSelectedCategory() {
        return selectedCategory;
    }
}
