/*
 * Checks that an ad arriving after the latest-news list is built is added as one extra row at
 * position 7. Eight news items go into a LatestNewsAdapter with an AdView, which is wrapped in a
 * NoticeWrapperAdapter and a CombinedAdapter as the list shows them. Applying ad settings to the
 * AdView must raise the count from 8 to 9 and give row 7 the featured ad type.
 */
package app.news4;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adapter.CombinedAdapter;
import adconfig.AdSettings;
import by.dalviria.ad.view.AdView;
import news.fragment.NewsItem2;
import news.fragment.NewsItemType;
import news.fragment.NoticeWrapperAdapter;

@RunWith(RobolectricTestRunner.class)
public class LatestNewsAdapterTest {

    /** An ad that comes after the list is shown takes row 7 there, and the last news keeps its row. */
    @Test
    public void adLoadedAfterTheListIsShownTakesRowSeven() {
        Context context = RuntimeEnvironment.getApplication();
        List<NewsItem2> items = new ArrayList<>();
        for (int id = 1; id <= 8; id++) {
            // With ids 1 to 8, the ad at row 7 comes before the eighth news.
            items.add(new NewsItem2(id, 1, 0, "News " + id, null, null, null));
        }
        AdView adView = new AdView(context);
        // The two lambdas do nothing: the first answers false for every id, and the second ignores
        // the item.
        LatestNewsAdapter news = new LatestNewsAdapter(context, adView, items, id -> false, item -> { });
        // As the list fragment wraps the news adapter before it shows it.
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = new CombinedAdapter<>(
                new NoticeWrapperAdapter<>(context, news, null, -1), null, null, Collections.emptyList());
        assertEquals(8, rows.getItemCount());

        // The counts are read through the outer CombinedAdapter, so the change made on the AdView
        // must pass through both wrappers.
        adView.applySettings(new AdSettings("slot", "android_latest", "FEATURED", 100, 50, 1f, Collections.emptyMap()));
        assertEquals(9, rows.getItemCount());
        assertEquals(NewsItemType.FEATURED_AD_NEWS.ordinal(), rows.getItemViewType(7));
    }
}
