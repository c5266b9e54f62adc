/*
 * Binds one news item into a row that the constructor inflates from a layout, caching its child
 * views so bindNews can be called again to reuse the row. Binding chooses the title by language,
 * colours it from the theme, sizes and loads a lead image on tablets only, and sets the date, the
 * label and the video, photo and infographic badges.
 */
package app.news5;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.melvono.core.data.Language;
import by.melvono.core.utils.HtmlCompat;
import by.melvono.core.utils.Utils;
import by.dalviria.android.R;

import app.display.DisplayUtils;

import news.fragment.NewsItem2;

import com.squareup.picasso.Picasso;

import device.TabletUtils;

public class MainNewsView extends RelativeLayout {
    public final ImageView imageView;
    public final TextView labelView;
    public final View photoView;
    public final TextView timeView;
    public final TextView titleView;
    public final View videoView;
    public final View infographicView;

    public MainNewsView(Context context) {
        super(context);
        inflate(context, R.layout.list_item_breaking_news, this);
        this.imageView = (ImageView) findViewById(R.id.imageView1);
        this.titleView = (TextView) findViewById(R.id.title);
        this.timeView = (TextView) findViewById(R.id.time);
        this.labelView = (TextView) findViewById(R.id.label);
        this.videoView = findViewById(R.id.video);
        this.photoView = findViewById(R.id.photo);
        this.infographicView = findViewById(R.id.infographic);
    }

    public void bindNews(NewsItem2 newsItem, Language language, boolean featuredView) {
        String titleText;
        // The localized title is used only for non-Russian languages and only when it is
        // non-empty; otherwise the base title is shown.
        if (language != Language.RUSSIAN && !TextUtils.isEmpty(newsItem.getLocalizedTitle())) {
            titleText = newsItem.getLocalizedTitle();
        } else {
            titleText = newsItem.getTitle();
        }
        this.titleView.setText(HtmlCompat.fromHtml(titleText));
        TypedValue themedColor = new TypedValue();
        // Featured rows take the secondary text colour and other rows the primary, both resolved
        // through the current theme.
        getContext().getTheme().resolveAttribute(featuredView ? R.attr.tutSecondaryTextColor : R.attr.tutPrimaryTextColor, themedColor, true);
        this.titleView.setTextColor(themedColor.data);
        if (TabletUtils.isTablet()) {
            try {
                ViewGroup.LayoutParams imageLayoutParams = this.imageView.getLayoutParams();
                if (getContext().getResources().getConfiguration().orientation == 1) {
                    // Orientation 1 is portrait, where the screen width sets the image height;
                    // with 1200 px width and 16 px padding, (1200 − 32) × 2 / 3 = 778 px after
                    // integer division.
                    imageLayoutParams.height = ((DisplayUtils.getDisplayMetrics(getContext()).widthPixels - (((int) getContext().getResources().getDimension(R.dimen.tut_padding_title)) * 2)) * 2) / 3;
                } else {
                    // In landscape the same two-thirds formula uses the screen height instead of
                    // the width.
                    imageLayoutParams.height = ((DisplayUtils.getDisplayMetrics(getContext()).heightPixels - (((int) getContext().getResources().getDimension(R.dimen.tut_padding_title)) * 2)) * 2) / 3;
                }
                this.imageView.setLayoutParams(imageLayoutParams);
                // This call runs before the URL check, so it happens on every tablet bind, even
                // when the item has no image URL.
                Picasso.get().load((android.net.Uri) null).into(this.imageView);
                if (!TextUtils.isEmpty(newsItem.getImageUrl())) {
                    Picasso.get().load(newsItem.getImageUrl()).into(this.imageView);
                }
                this.imageView.setVisibility(View.VISIBLE);
            } catch (IllegalStateException ignored) {
                try {
                    Picasso.get().load(newsItem.getImageUrl()).into(this.imageView);
                } catch (IllegalStateException ignored2) {
                }
            }
        } else {
            this.imageView.setVisibility(View.GONE);
        }
        this.timeView.setText(Utils.getNewsDate(newsItem.getDate(), getContext().getResources()));
        if (!TextUtils.isEmpty(newsItem.getLabel())) {
            this.labelView.setText(newsItem.getLabel());
        } else {
            // The empty string is needed because the row is reused, and the previous item's label
            // would otherwise remain.
            this.labelView.setText("");
        }
        this.videoView.setVisibility(newsItem.hasVideo() ? View.VISIBLE : View.GONE);
        this.photoView.setVisibility(newsItem.hasPhoto() ? View.VISIBLE : View.GONE);
        this.infographicView.setVisibility(newsItem.hasInfographic() ? View.VISIBLE : View.GONE);
    }
}
