/*
 * Supplies one child fragment per category for the news ViewPager and uses each category's name in
 * the current language as the page title. Special category ids map to dedicated fragments, and
 * every other id gets a CategoryNewsFragment with the id in its arguments. Saved pager state is
 * tagged with a key built from the category ids and is restored only when the current list gives
 * the same key.
 */
package app.news;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.feed.ExclusiveFeed;
import app.logging.ErrorReporter;

import app.news4.LatestNewsFragment;
import app.news5.MainNewsFragment;
import app.newsfeed.FeedFragment;
import app.pager.TrackablePagerAdapter;
import app.text.Log2;
import app.text.Strings;
import args.BundleBuilder;
import args.FragmentArgs;
import by.melvono.core.data.categories.Category;
import by.dalviria.android.app.BaseApplication;

import java.util.List;

public class NewsPagerAdapter extends TrackablePagerAdapter {
    /**
     * Category id that is shown by MainNewsFragment.
     */
    private static final int CATEGORY_ALL = 50;

    /**
     * Negative ids mark special pages; NewsFragment compares against LATEST_NEWS_CATEGORY to
     * choose its menu item.
     */
    static final int LATEST_NEWS_CATEGORY = -3;
    static final int EXCLUSIVE_CATEGORY = -4;

    public final List<Category> categories;

    public NewsPagerAdapter(FragmentManager fm, List<Category> categories) {
        super(fm);
        this.categories = categories;
        refreshPages();
    }

    // Identifies the category set, so saved pager state is restored only for the same set.
    public final String categoryKey() {

        // Each id is followed by a comma, so ids [50, -3, 7] give the key "50,-3,7,".
        StringBuilder sb = new StringBuilder();
        for (Category category : categories) {
            sb.append(category.getId()).append(',');
        }

        return sb.toString();
    }

    @Override
    public String getItemTag(int position) {
        // Positions past the end of the list get the bare "News:" tag instead of failing.
        return (categories.size() > position ? "News: " + categories.get(position).getName(BaseApplication.getInstance().getSettings().getLanguage()) : "News:");
    }

    public final void refreshPages() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName(BaseApplication.getInstance().getSettings().getLanguage());
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);


            // A missing or different key, for example after categories were added or reordered,
            // skips the restore. Errors from the superclass restore are logged and not rethrown.
            if (Strings.areEqual(bundle.getString("key"), categoryKey()))
                try {
                    super.restoreState(state, loader);
                } catch (Throwable ex) {
                    Log2.getHelper(ErrorReporter.class).logError(ex);
                }
        }
    }

    @Override
    public Parcelable saveState() {

        // The key is added only when the superclass state is a Bundle, which is also the only form
        // the restore method accepts.
        Parcelable s = super.saveState();
        if (s instanceof Bundle)
            ((Bundle) s).putString("key", categoryKey());
        return s;
    }

    @Override
    public Fragment getItem(int position) {

        int categoryId = categories.get(position).getId();
        if (CATEGORY_ALL == categoryId) {
            return new MainNewsFragment();
        }

        if (LATEST_NEWS_CATEGORY == categoryId) {
            // When My News is not yet configured, both notice settings are rewritten each time the
            // latest-news page is created.
            if (!BaseApplication.getInstance().getSettings().isMyNewsConfigured()) {
                BaseApplication.getInstance()
                        .getSharedPreferences("app.BaseApplication__Config", 0)
                        .edit()
                        .putInt("notice_edit_my_news_times", 19)
                        .apply();
                BaseApplication.getInstance()
                        .getSharedPreferences("app.BaseApplication__Config", 0)
                        .edit()
                        .putInt("notice_edit_my_news_frequency", 1)
                        .apply();
            }
            return new LatestNewsFragment();
        }

        if (EXCLUSIVE_CATEGORY == categoryId)
            return new ExclusiveFeed();

        if (99011 == categoryId)
            return new FeedFragment();

        // The category id is passed to the fragment under the "catID" argument.
        return FragmentArgs.withArguments(new app.news3.NewsFragment(), new BundleBuilder().putInt("catID", categoryId).build());
    }

    public Category getCategory(int position) {
        // Negative positions give null; a position at or past the list size throws
        // IndexOutOfBoundsException from List.get.
        if (position >= 0)
            return categories.get(position);
        return null;
    }
}
