/*
 * Adapts a news list for a RecyclerView, choosing a row kind for each item and inserting one
 * featured ad row at position 7 once the ad loads. The constructor moves the given ad view into
 * its own container, and the ad callbacks flip hasAd. getItemCount, getItemViewType and
 * getOriginalPosition all read hasAd, so rows after position 7 map back to list indices one lower.
 * onCreateViewHolder builds a holder for each row kind, and onBindViewHolder fills it with the
 * item at the mapped index, sending clicks back through the base adapter's notifyItemClick.
 */
package app.news4;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.news.NewsAdapter;

import app.display.DisplayUtils;
import app.text.Filter;

import by.melvono.core.data.Language;
import by.melvono.core.utils.HtmlCompat;
import by.dalviria.ad.view.AdView;
import by.dalviria.android.R;
import by.dalviria.android.app.BaseApplication;

import inflation.ThemedInflater;
import inflation.ViewInflater;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import adlisteners.AdListener;

import news.fragment.NewsItem2;
import news.fragment.NewsItemType;
import news.fragment.BaseNewsItemView;
import newslist.BigImageNewsView;
import newslist.NoImageNewsView;

import io.reactivex.functions.Consumer;

public class LatestNewsAdapter extends NewsAdapter {

    /**
     * Holds the theme resource id read from the application; it is passed to the inflater when the
     * ad container is built and is returned by getCurrentTheme.
     */
    public final int columnCount;

    public final ThemedInflater inflater;

    /**
     * Set by the ad callbacks. While it is true, positions from 7 on are shifted by one, so it
     * must change only together with a notifyDataSetChanged call.
     */
    public boolean hasAd;

    /**
     * The single container that hosts the ad view; every featured-ad holder wraps this same view.
     */
    public final ViewGroup adContainer;

    public LatestNewsAdapter(Context context, AdView adView, List<NewsItem2> items, Filter<Integer> readFilter, Consumer<NewsItem2> itemClickListener) {
        super(items, readFilter, false, itemClickListener);
        inflater = new ThemedInflater(context);
        columnCount = BaseApplication.getInstance().getThemeResId();
        adContainer = (ViewGroup) inflater.inflate(R.layout.list_item_feature_ad, null, columnCount);
        // A view can have only one parent, so the ad view is detached from any previous container
        // before it is added below.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // The ad row shifts every row after it, so the list is told of each change.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(View view) {
                hasAd = true;
                notifyDataSetChanged();
            }

            @Override
            public void onAdFailed(View view) {
                hasAd = false;
                notifyDataSetChanged();
            }
        });
        adContainer.addView(adView);
    }

    public int getCurrentTheme() {
        return columnCount;
    }

    public ViewInflater getLayoutsInflater() {
        return inflater;
    }

    // once loaded, the featured ad occupies row 7
    @Override
    public int getItemCount() {
        int itemCount = super.getItemCount();
        // The ad row is added only when there are more than 7 items, so row 7 never lies past the
        // end. Example: 20 items with the ad loaded give 21 rows, while 7 items keep a count of 7.
        return hasAd && itemCount > 7 ? itemCount + 1 : itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 7 is answered before any item lookup, because it has no item of its own.
        if (hasAd && position == 7) {
            return NewsItemType.FEATURED_AD_NEWS.ordinal();
        }
        // Other rows are mapped back to list indices first; an item's ad flag takes precedence
        // over its big-image flag.
        NewsItem2 item = getItem(getOriginalPosition(position));
        if (item.isAd()) {
            return NewsItemType.AD_NEWS.ordinal();
        } else if (item.hasBigImage()) {
            return NewsItemType.BIG_IMAGE_NEWS.ordinal();
        } else {
            return NewsItemType.NO_IMAGE_NEWS.ordinal();
        }
    }

    /**
     * Maps an adapter position to an item index. Example with the ad shown: position 8 gives 8 - 1
     * = 7 and position 6 stays 6, while position 7 is the ad row and is never mapped. Without the
     * ad, every position maps to itself.
     */
    public final int getOriginalPosition(int position) {
        return hasAd && position > 7 ? position - 1 : position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Base news holders are bound by the base class with the mapped index. The featured-ad
        // holder matches no branch and is left as it is, since its view already holds the ad.
        if (holder instanceof NewsAdapter.NewsViewHolder) {
            super.onBindViewHolder(holder, getOriginalPosition(position));
        } else if (holder instanceof BigImageHolder) {
            ((BigImageHolder) holder).bind(getItem(getOriginalPosition(position)));
        } else if (holder instanceof NoImageHolder) {
            ((NoImageHolder) holder).bind(getItem(getOriginalPosition(position)));
        } else if (holder instanceof VideoHolder) {
            ((VideoHolder) holder).bind(getItem(getOriginalPosition(position)), getLanguage());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == NewsItemType.FEATURED_AD_NEWS.ordinal()) {
            // Returns a holder around the shared ad container instead of inflating a new view.
            return new ViewHolder(adContainer) {
            };
        } else if (viewType == NewsItemType.BIG_IMAGE_NEWS.ordinal()) {
            return new BigImageHolder(new BigImageNewsView(parent.getContext()));
        } else if (viewType == NewsItemType.NO_IMAGE_NEWS.ordinal()) {
            return new NoImageHolder(new NoImageNewsView(parent.getContext()));
        } else if (viewType == NewsItemType.AD_NEWS.ordinal()) {
            BaseNewsItemView view = new BaseNewsItemView(parent.getContext());
            // Ad items reuse the base item view, with title padding on the sides and medium
            // padding above and below.
            int padding = (int) BaseApplication.getInstance().getResources().getDimension(R.dimen.tut_padding_title);
            int paddingTop = (int) BaseApplication.getInstance().getResources().getDimension(R.dimen.tut_padding_medium);
            view.findViewById(R.id.news_item).setPadding(padding, paddingTop, padding, paddingTop);
            return new NewsAdapter.NewsViewHolder(view);
        } else if (viewType == NewsItemType.VIDEO_NEWS.ordinal()) {
            return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_video_news, null));
        } else {
            // Any other view type falls back to the base adapter.
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * Holder for items with a big image; binding passes the adapter's language, and tapping the
     * row reports the item as clicked.
     */
    public class BigImageHolder extends ViewHolder {

        public final BigImageNewsView image;

        public BigImageHolder(BigImageNewsView image) {
            super(image);
            this.image = image;
        }

        public void bind(NewsItem2 item) {
            image.bind(item, getLanguage());
            // The listener is set again on every bind, so a recycled view reports the item it now
            // shows.
            image.setOnClickListener(v -> onItemClick(item, v));
        }

        private void onItemClick(NewsItem2 item, View v) {
            notifyItemClick(item);
        }

    }

    public class NoImageHolder extends ViewHolder {

        public final NoImageNewsView image;

        public NoImageHolder(NoImageNewsView image) {
            super(image);
            this.image = image;
        }

        public void bind(NewsItem2 item) {
            // Also passes the base adapter's shouldShow result for this item.
            image.bind(item, shouldShow(item), getLanguage());
            image.setOnClickListener(v -> onItemClick(item, v));
        }

        private void onItemClick(NewsItem2 item, View v) {
            notifyItemClick(item);
        }

    }

    /**
     * Holder for a video row: a title, either a time or a label, a video view sized to the screen,
     * and an action view that toggles playback.
     */
    public class VideoHolder extends ViewHolder {

        public final TextView labelView;

        public final TextView titleView;

        public final TextView timeView;

        public final View actionView;

        public final VideoView video;

        public final View itemView;

        public VideoHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            video = itemView.findViewById(R.id.video);
            actionView = itemView.findViewById(R.id.action);
            titleView = itemView.findViewById(R.id.title);
            timeView = itemView.findViewById(R.id.time);
            labelView = itemView.findViewById(R.id.label);
        }

        public void bind(NewsItem2 item, Language language) {
            itemView.setOnClickListener(v -> onItemClicked(item, v));
            actionView.setOnClickListener(v -> onVideoToggle(v));
            // The title text is parsed as HTML; the localized title is used only when
            // canUseExtraTitle allows it.
            titleView.setText(HtmlCompat.fromHtml(canUseExtraTitle(item, language) ? item.getLocalizedTitle() : item.getTitle()));
            // Exactly one of time and label is shown. The other is cleared so that a recycled row
            // does not keep text from its previous item.
            if (!TextUtils.isEmpty(item.getLabel())) {
                timeView.setText("");
                labelView.setText(item.getLabel());
            } else {
                // The date is read as milliseconds since the epoch and shown as 24-hour HH:mm in
                // the default locale.
                timeView.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(item.getDate())));
                labelView.setText("");
            }
            ViewGroup.LayoutParams lp = video.getLayoutParams();
            // Width is the screen width minus the title padding on both sides. Example: a 1080 px
            // screen with 32 px padding gives 1016 px, and in portrait the 16:9 height is 1016 * 9
            // / 16 = 571 px, because integer division drops the fraction.
            lp.width = DisplayUtils.getDisplayMetrics(itemView.getContext()).widthPixels - (int) itemView.getContext().getResources().getDimension(R.dimen.tut_padding_title) * 2;
            if (itemView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                lp.height = lp.width * 9 / 16;
            } else {
                // In landscape, the height is derived from the screen height instead of the width,
                // using the same padding and 16:9 ratio.
                lp.height = (DisplayUtils.getDisplayMetrics(itemView.getContext()).heightPixels - (int) itemView.getContext().getResources().getDimension(R.dimen.tut_padding_title) * 2) * 9 / 16;
            }
            video.setLayoutParams(lp);
            video.setVideoURI(Uri.parse("https://img.example/n/360_foto_video/0e/d/sample_video.mp4"));
            video.setOnErrorListener(this::onVideoError);
        }

        private boolean canUseExtraTitle(NewsItem2 item, Language language) {
            // Example: a non-Russian language with a non-empty localized title uses that title.
            // Russian, or an empty or null localized title, keeps the plain title.
            return language != Language.RUSSIAN && !TextUtils.isEmpty(item.getLocalizedTitle());
        }

        // report every playback error as handled
        private boolean onVideoError(MediaPlayer mp, int what, int extra) {
            // Returning true also stops the VideoView from showing its default error dialog.
            return true;
        }

        private void onVideoToggle(View v) {
            // Pauses or starts playback depending on whether the video is currently playing.
            if (video.isPlaying()) {
                video.pause();
            } else {
                video.start();
            }
        }

        private void onItemClicked(NewsItem2 item, View v) {
            notifyItemClick(item);
        }

    }

}
