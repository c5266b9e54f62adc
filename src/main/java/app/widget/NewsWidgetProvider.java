/*
 * Base for the home-screen news widget providers: it builds RemoteViews, wires PendingIntent
 * clicks back to the concrete provider chosen by layout id, and handles the broadcasts those
 * clicks send. onReceive turns arrow taps into a shifted page position plus a reload, refresh taps
 * into a reload from position 0, header taps into the config screen, and item taps into a news
 * screen. A reload shows a spinner per widget id, fetches up to 10 items on the background
 * executor, stores them as NewsEntry objects in the widget's WidgetInfo and commits, then on the
 * main thread updateWidget reads them back and binds one or two items. Each step opens its own
 * WidgetPreferences for the id, so news reach updateWidget only through that commit.
 */
package app.widget;

import provider.BaseAppWidgetProvider;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import app.widget2.WidgetImages;

import by.melvono.core.service.TutByAPI;
import by.melvono.core.utils.HtmlCompat;
import by.melvono.core.utils.Utils;
import by.dalviria.android.R;
import by.dalviria.android.app.BaseApplication;
import by.dalviria.android.widgettut.news.NewsAppWidgetProvider;
import by.dalviria.android.widgettut.news.NewsAppWidgetProvider_4x2;

import app.core.dispatch.NewsRepository;

import executors.AppExecutors;

import widgetdata.NewsEntry;
import widgetdata.WidgetInfo;
import widgetdata.WidgetPreferences;

import app.widget3.WidgetJobs;

import app.text.Strings;

import news.fragment.NewsItem2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.SingleSource;
import io.reactivex.Observable;
import io.reactivex.Single;

public abstract class NewsWidgetProvider extends BaseAppWidgetProvider {
    /**
     * One row per visible item slot, each holding container, image, title, time and image-progress
     * view ids in that order; bindNewsItem indexes rows by slot, so at most two items can be
     * bound.
     */
    public static final int[][] newsViewIds = {
            {R.id.fieldNews, R.id.img1, R.id.text, R.id.time, R.id.IMG_progressBar},
            {R.id.fieldNews2, R.id.img2, R.id.text2, R.id.time2, R.id.IMG2_progressBar},
    };

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    public static Intent createIntent(Context context, int layoutId) {
        return new Intent(context, getProviderClass(layoutId));
    }

    public static Class<?> getProviderClass(int layoutId) {
        // Any layout other than appwidget_news_tut maps to the 4x2 provider class.
        return layoutId == R.layout.appwidget_news_tut ? NewsAppWidgetProvider.class : NewsAppWidgetProvider_4x2.class;
    }

    public static void setArrowClick(Context context, RemoteViews widgetViews, int id, int layoutId, boolean prev) {
        Intent intent = createIntent(context, layoutId);
        intent.setAction(prev ? "arrow_l" : "arrow_r");
        intent.putExtra("ID", id);
        intent.putExtra("res", layoutId);
        // The request code is the widget id, and the two arrows differ by action, so they get
        // separate PendingIntents; FLAG_UPDATE_CURRENT replaces extras on a matching one, and
        // FLAG_IMMUTABLE is only defined from API 23, hence the version check.
        widgetViews.setOnClickPendingIntent(prev ? R.id.left : R.id.right, PendingIntent.getBroadcast(context, id, intent, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static void setArrowClicks(Context context, RemoteViews widgetViews, int id, int layoutId) {
        setArrowClick(context, widgetViews, id, layoutId, true);
        setArrowClick(context, widgetViews, id, layoutId, false);
    }

    public static void setRefreshClick(Context context, RemoteViews widgetViews, int id, int layoutId) {
        Intent refresh = createIntent(context, layoutId);
        refresh.setAction("NewsAppWidgetProvider");
        refresh.putExtra("ID", id);
        refresh.putExtra("res", layoutId);
        refresh.putExtra("msg", "Hello Newsdesk");
        widgetViews.setOnClickPendingIntent(R.id.imageRefrashe, PendingIntent.getBroadcast(context, id, refresh, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static void setNewsClick(Context context, RemoteViews widgetViews, int newsViewId, int layoutId, int idNews, int catID) {
        Intent newsIntent = createIntent(context, layoutId);
        newsIntent.setAction("click");
        newsIntent.putExtra("ID_NEWS", idNews).putExtra("catID", catID).putExtra("res", layoutId);
        // The request code is the news id, so each shown item keeps its own PendingIntent with its
        // own extras.
        widgetViews.setOnClickPendingIntent(newsViewId, PendingIntent.getBroadcast(context, idNews, newsIntent, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static void setDialogClick(Context context, RemoteViews widgetViews, int viewId, int id, int layoutId, int categoryId) {
        Intent dialog = createIntent(context, layoutId);
        dialog.setAction("dialog");
        dialog.putExtra("ID", id);
        dialog.putExtra("res", layoutId);
        dialog.putExtra("catID", categoryId);
        widgetViews.setOnClickPendingIntent(viewId, PendingIntent.getBroadcast(context, id, dialog, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static void setProgressVisible(Context context, RemoteViews widgetViews, boolean show, int id) {
        // Spinner and refresh button swap visibility, and the given views are pushed at once
        // through updateAppWidget.
        widgetViews.setViewVisibility(R.id.imageRefrashe, show ? View.GONE : View.VISIBLE);
        widgetViews.setViewVisibility(R.id.progressBar, show ? View.VISIBLE : View.GONE);
        AppWidgetManager.getInstance(context).updateAppWidget(id, widgetViews);
    }

    public final void openConfig(final Context context, int id) {
        Intent configuration = createConfigIntent(context);
        configuration.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        configuration.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // Passed as a boolean, not an options bundle; WidgetCategoryActivity reads it to enter its
        // reconfigure mode.
        configuration.putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, true);
        context.startActivity(configuration);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Scheduled jobs for the removed ids are cancelled before base handling.
        WidgetJobs.cancel(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
    }

    public abstract Intent createConfigIntent(Context context);

    public abstract void openSplash(Context context);

    @Override
    public void onReceive(final Context context, Intent intent) {
        super.onReceive(context, intent);

        // Broadcasts without extras skip all the action handling below; only the base class sees
        // them.
        if (intent != null && intent.getExtras() != null) {
            String action = intent.getAction();
            int id = intent.getIntExtra("ID", -1);
            // Without a res extra the layout follows the concrete subclass.
            int layoutId = intent.getIntExtra("res", this instanceof NewsAppWidgetProvider
                    ? R.layout.appwidget_news_tut
                    : R.layout.appwidget_news_tut_4x2);

            boolean arrow_l = "arrow_l".equals(action);
            boolean arrow_r = "arrow_r".equals(action);

            boolean isArrowClicked = false;

            if (arrow_l || arrow_r) {
                WidgetPreferences sharedPreferences = new WidgetPreferences(context, id);
                WidgetInfo widgetInfo = sharedPreferences.getInfo();
                // Position moves by one and is clamped at 0 only from below, so left from 0 stays
                // 0; large values are wrapped later by the modulo in bindNewsItems.
                int position = widgetInfo.getPosition() + (arrow_l ? -1 : 1);
                widgetInfo.setPosition(position >= 0 ? position : 0);
                sharedPreferences.commit();
                // Arrows reuse the reload branch, and isArrowClicked turns off the reset so the
                // new position survives the reload.
                action = "NewsAppWidgetProvider";
                isArrowClicked = true;
            }


            if ("dialog".equals(action)) {
                openConfig(context, id);
            }

            // An id of -1 means the ID extra was missing, so there is no widget to reload.
            if ("NewsAppWidgetProvider".equals(action) && -1 != id) {
                try {
                    reloadWidget(context, id, layoutId, !isArrowClicked);
                } catch (NullPointerException e) {
                    // a failed reload leaves the widget as it is
                }
            }

            // A news tap calls openSplash, then, if a news id was sent, starts the splash activity
            // by class name with the news and category ids; NEW_TASK is needed because a receiver
            // context is not an activity.
            if ("click".equals(action)) {
                openSplash(context);
                int idNews = intent.getIntExtra("ID_NEWS", -1);
                int catID = intent.getIntExtra("catID", -1);

                if (idNews != -1) {
                    Intent newsIntent = new Intent();
                    newsIntent.setClassName(context, "by.dalviria.android.activity.SplashScreenActivity");

                    newsIntent.putExtra("id", idNews).putExtra("category_id", catID).putExtra("FROM_NOTY", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(newsIntent);
                }
            }

        }
    }

    public static void reloadWidget(final Context context, final int id, final int layoutId, boolean reset) {
        if (reset) {
            WidgetPreferences appWidgetHelper = new WidgetPreferences(context, id);
            WidgetInfo settings = appWidgetHelper.getInfo();
            settings.setPosition(0);
            appWidgetHelper.commit();
        }

        // Both outcomes end in updateWidget: success via onWidgetLoaded, failure by redrawing
        // whatever news were stored before.
        loadNews(context, new int[]{id}, layoutId)
                .subscribe(integer -> {
                    onWidgetLoaded(context, layoutId, integer);
                }, error -> updateWidget(context, id, layoutId));
    }

    public static Observable<Integer> loadNews(Context context, int[] ids, int layoutId) {
        // doOnNext shows the spinner on the subscribing thread before each load starts;
        // flatMapSingle runs the per-id loads on the background executor, so ids may be emitted
        // out of order.
        return Observable.fromIterable(toIntegerList(ids))
                .doOnNext(item -> {
                    showLoading(context, layoutId, item);
                })
                .flatMapSingle(item -> {
                    return loadAndPublish(context, item);
                });
    }

    public static List<Integer> toIntegerList(int[] ids) {
        List<Integer> list = new ArrayList<>();
        for (int i : ids) {
            list.add(i);
        }
        return list;
    }

    public static SingleSource<Integer> loadAndPublish(Context context, Integer item) {
        // The fetched list is dropped here and replaced by the widget id, because createNewsSource
        // has already stored it.
        return createNewsSource(context, item)
                .map(integers -> item)
                .subscribeOn(io.reactivex.schedulers.Schedulers.from(AppExecutors.background))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public static Single<List<NewsEntry>> createNewsSource(Context context, int widgetId) {
        WidgetPreferences sharedPreferences = new WidgetPreferences(context, widgetId);
        // WidgetInfo is read once, when the chain is built; setNews later changes this same
        // object, and the same WidgetPreferences then commits it.
        WidgetInfo pref = sharedPreferences.getInfo();

        // Single.just evaluates its argument immediately, so the repository is built on the
        // calling thread, not on the background executor.
        return Single.just(new NewsRepository(new TutByAPI(context)))
                .flatMap(repository -> {
                    return fetchNews(pref, repository);
                })
                .flatMapObservable(list -> {
                    return Observable.fromIterable(list);
                }).map(item -> {
                    return toNewsItem(context, pref, item);
                }).toList()
                .doOnSuccess(items -> {
                    pref.setNews(items);
                })
                .doOnSuccess(items -> {
                    closeSession(sharedPreferences, items);
                });
    }

    public static SingleSource<List<NewsItem2>> fetchNews(WidgetInfo pref, NewsRepository repository) {
        // Category id -3 selects the latest-news page instead of a category; both branches ask for
        // the first page of 10 items.
        if (pref.getCategoryId() == -3) {
            return repository.lastNewsPage(0, Collections.emptyList(), 10, true, false);
        }
        return repository.categoryNewsCached(pref.getCategoryId(), 0, 10, false, true);
    }

    public static NewsEntry toNewsItem(Context context, WidgetInfo pref, NewsItem2 newsItem) {
        // The localized title is used only when the app language is not "ru" and that title is
        // non-empty; a category id of 0 falls back to the widget's own category.
        return new NewsEntry(
                !Strings.areEqual("ru", BaseApplication.getInstance().getSettings().getLanguage()) && !TextUtils.isEmpty(newsItem.getLocalizedTitle()) ? newsItem.getLocalizedTitle() : newsItem.getTitle(),
                Utils.getNewsDate(newsItem.getDate(), context.getResources()),
                newsItem.getImageUrl(),
                newsItem.getId(),
                newsItem.getCategoryId() == 0 ? pref.getCategoryId() : newsItem.getCategoryId()
        );
    }

    public static void showLoading(Context context, int layoutId, Integer item) {
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        // Spinner on first, then the refresh click is wired into the same views.
        setProgressVisible(context, views, true, item);
        setRefreshClick(context, views, item, layoutId);
    }

    public static void closeSession(WidgetPreferences sharedPreferences, List<NewsEntry> items) {
        sharedPreferences.commit();
    }

    public static void onWidgetLoaded(Context context, int layoutId, Integer widgetId) {
        updateWidget(context, widgetId, layoutId);
    }

    public static void updateWidget(Context context, int id, int layoutId) {
        WidgetPreferences sharedPreferences = new WidgetPreferences(context, id);
        WidgetInfo widgetInfo = sharedPreferences.getInfo();
        List<NewsEntry> newsEntities = widgetInfo.getNews();

        // A null or empty list still gets a fresh layout, click wiring and a hidden spinner from
        // updateSingleWidget.
        if (newsEntities != null && newsEntities.size() != 0) {
            RemoteViews widgetViews = new RemoteViews(context.getPackageName(), layoutId);
            widgetViews.setTextViewText(R.id.title, widgetInfo.getTitle());

            // The appwidget_news_tut layout shows one item per page, any other layout two.
            bindNewsItems(context, widgetViews, newsEntities, widgetInfo.getPosition(), id, layoutId, layoutId == R.layout.appwidget_news_tut ? 1 : 2);

            updateSingleWidget(context, widgetViews, id, layoutId);
        } else {
            updateSingleWidget(context, new RemoteViews(context.getPackageName(), layoutId), id, layoutId);
        }
    }

    public static void bindNewsItem(int position, Context context, NewsEntry newsEntity, RemoteViews widgetViews, int id, int layoutId) {
        setNewsClick(context, widgetViews, newsViewIds[position][0], layoutId, newsEntity.getId(), newsEntity.getCategoryId());

        widgetViews.setTextViewText(newsViewIds[position][2], HtmlCompat.fromHtml(newsEntity.getTitle()));

        widgetViews.setTextViewText(newsViewIds[position][3], newsEntity.getTime());
        // Images are loaded only with storage permission; otherwise the image and its spinner are
        // hidden.
        boolean isGranted = app.widget2.BaseWidgetActivity.hasStoragePermission(context);
        if (isGranted) {
            WidgetImages.load(context, widgetViews, newsViewIds[position][1], newsViewIds[position][4], newsEntity.getImageUrl(), id);
        } else {
            widgetViews.setViewVisibility(newsViewIds[position][1], View.INVISIBLE);
            widgetViews.setViewVisibility(newsViewIds[position][4], View.INVISIBLE);
        }

    }

    public static void bindNewsItems(Context context, RemoteViews widgetViews, List<NewsEntry> newsEntities, int startPosition, int id, int layoutId, int newsCount) {
        if (newsEntities == null || newsEntities.size() == 0) {
            return;
        }

        for (int i = 0; i < newsCount; i++) {
            // Slots start at startPosition * newsCount and wrap. With 10 entries, 2 slots and
            // position 3, slots show entries 6 and 7; at position 5 they show 0 and 1; with 3
            // entries at position 1 they show 2 and 0.
            int position = (i + startPosition * newsCount) % newsEntities.size();
            NewsEntry newsEntity = newsEntities.get(position);
            bindNewsItem(i, context, newsEntity, widgetViews, id, layoutId);
        }
    }

    public static void updateSingleWidget(Context context, RemoteViews widgetViews, int id, int layoutId) {
        WidgetPreferences sharedPreferences = new WidgetPreferences(context, id);
        WidgetInfo widgetInfo = sharedPreferences.getInfo();

        // With no WidgetInfo the header gets no config click, but arrows and refresh are still
        // wired.
        if (widgetInfo != null) {
            setDialogClick(context, widgetViews, R.id.feild_bar, id, layoutId, widgetInfo.getCategoryId());
        }

        setArrowClicks(context, widgetViews, id, layoutId);
        setRefreshClick(context, widgetViews, id, layoutId);
        // Must come last: setProgressVisible is what pushes the views, so any click set after it
        // would not reach the widget.
        setProgressVisible(context, widgetViews, false, id);
    }
}
