/*
 * Builds one article page fragment per news item for the article pager and tracks views per
 * article. Each page receives its item's id, category, title, date, the controller tag and the
 * language as arguments. getArticleIdAt lets the pager's owner read article ids by position.
 */
package app.article;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import by.dalviria.android.app.BaseApplication;

import app.text.Strings;

import java.util.List;

import app.news.article.ArticleFragment;

import news.fragment.NewsItem2;

import app.tracking.AnalyticsEvent;

import args.BundleBuilder;
import args.FragmentArgs;

import app.pager.ItemPagerAdapter;

public class ArticlePageAdapter extends ItemPagerAdapter<ArticleFragment, NewsItem2> {

    /**
     * Id of the last article passed on to tracking; starts at 0.
     */
    public int lastArticleId;
    public String language;
    public String title;
    public final String articleControllerTag;

    public ArticlePageAdapter(FragmentManager fragmentManager, String language, String title, String articleControllerTag, List<NewsItem2> items, int initialPage) {
        super(fragmentManager);
        this.language = language;
        this.title = title;
        this.articleControllerTag = articleControllerTag;
        addItems(items);
        notifyDataSetChanged();
    }

    @Override
    public ArticleFragment createPage(int pageNumber, NewsItem2 item) {
        // The localized title is used only when the app language is not "ru" and the item's
        // localized title is non-empty; otherwise the plain title is used.
        return FragmentArgs.withArguments(new ArticleFragment(), new BundleBuilder()
                .putInt("id", item.getId())
                .putInt("catId", item.getCategoryId())
                .putString("title", !Strings.areEqual("ru", BaseApplication.getInstance().getSettings().getLanguage())
                        && !TextUtils.isEmpty(item.getLocalizedTitle())
                        ? item.getLocalizedTitle()
                        : item.getTitle())
                .putLong("date", item.getDate())
                .putString("article_controller_tag", articleControllerTag)
                .putString("language", language)
                .build());
    }

    public int getArticleIdAt(int pageIndex) {
        return itemAt(pageIndex).getId();
    }

    @Override
    public AnalyticsEvent getItemTag(int position) {
        return new AnalyticsEvent("news", "view", title);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager recreate all its pages after
        // notifyDataSetChanged instead of keeping the old ones.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return title;
    }

    @Override
    public void trackPosition(Activity activity, int position) {
        // Tracking is skipped when this position's article id equals the last tracked one, so
        // repeated calls for the same article count once until another article is tracked.
        if (lastArticleId == itemAt(position).getId()) {
            Log.d("ArticlePageAdapter", "track oldnews:" + itemAt(position).getId());
        } else {
            lastArticleId = itemAt(position).getId();
            super.trackPosition(activity, position);
        }
    }
}
