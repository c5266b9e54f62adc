/*
 * Wraps a list of categories for a dialog list. The categories are copied into an Object list,
 * getItem returns each category's name in the language from the settings so rows show names, and
 * getCategory and getItemId read the Category itself; categoryCount keeps the number of categories
 * passed in.
 */
package app.widget2;

import android.content.Context;
import android.widget.ArrayAdapter;

import by.melvono.core.data.categories.Category;
import by.dalviria.android.app.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that lists categories by their names in the language
 * chosen in the settings.
 */
public class CategoryAdapter extends ArrayAdapter<Object> {

    // Number of categories
    public final int categoryCount;

    // Create the CategoryAdapter from a List of categories
    public static CategoryAdapter create(Context context,
                                         List<Category> objects){
        // Copying into a List<Object> lets the categories reach the ArrayAdapter<Object>
        // constructor.
        List<Object> objects2 = new ArrayList<>();
        objects2.addAll(objects);
        return new CategoryAdapter(context, objects2, objects.size());
    }

    public CategoryAdapter(Context context, List<Object> objects, int categoryCount) {
        super(context, android.R.layout.select_dialog_item, objects);
        this.categoryCount = categoryCount;
    }

    public Category getCategory(int row) {
        return (Category) super.getItem(row);
    }

    @Override
    public long getItemId(int position) {
        return ((Category) super.getItem(position)).getId();
    }

    @Override
    public Object getItem(int position) {
        // The default row view takes its text from getItem, so this override makes rows show names
        // rather than the Category's toString.
        return ((Category) super.getItem(position)).getName(BaseApplication.getInstance().getSettings().getLanguage());
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 categories, positions 0 and 4 report type 1 and the rest type 0; getViewTypeCount
        // returning 2 covers both.
        if (position == 0 || position == categoryCount + 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
