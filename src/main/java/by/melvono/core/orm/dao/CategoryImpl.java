/*
 * Merges a freshly loaded category list into the stored one while keeping each category's
 * visibility settings. update calls the supplied loader and runs the merge inside a transaction.
 * It then deletes stored categories that are missing from the new list and returns the new list
 * sorted.
 */
package by.melvono.core.orm.dao;

import by.melvono.core.cache.CallableManager;
import by.melvono.core.cache.dao.NewsBaseDaoImpl;
import by.melvono.core.data.categories.Category;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import app.text.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryImpl extends NewsBaseDaoImpl<Category, Integer> {


    public CategoryImpl(ConnectionSource connectionSource) {
        super(connectionSource, Category.class);
    }

    /**
     * A null result from the loader leaves the table untouched and returns an empty list. listOld
     * is read before the transaction starts.
     */
    public List<Category> update(CallableManager<List<Category>> callableManager) {
        final List<Category> listNew = callableManager.call();
        final List<Category> listOld = queryForAll();
        if (listNew != null) {
            return callInTransaction(() -> {
                int position = 0;
                for (Category item : listNew) {
                    boolean isVisible = true;
                    boolean isVisibleNotification = true;
                    if (listOld != null)
                        for (Category oldItem : listOld) {
                            if (oldItem.getId() == item.getId()) {
                                // A category already stored keeps its flags, except that ids -3
                                // and 50 are always made visible. A new category starts visible
                                // with notifications on.
                                isVisible = oldItem.isVisible() || oldItem.getId() == -3 || oldItem.getId() == 50;
                                isVisibleNotification = oldItem.isNotificationsVisible();
                            }
                        }
                    // Positions follow the order of the new list, starting at 0.
                    item.setPositionDB(position++);
                    item.setIsVisible(isVisible);
                    item.setIsNotificationsVisible(isVisibleNotification);
                    createOrUpdate(item);
                }
                // remove categories that are no longer in the new list
                DeleteBuilder<Category, Integer> deleteBuilder = deleteBuilder();
                deleteBuilder.where().notIn("id", CollectionUtils.map(listNew, Category::getId));
                deleteBuilder.delete();
                // Sorts by Category's natural order after the positions have been saved, so the
                // returned order can differ from the saved positions.
                Collections.sort(listNew);
                return listNew;
            });
        } else
            return new ArrayList<>();
    }
}
