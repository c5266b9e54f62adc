/*
 * Runnable that, when run, shows the activity's share grid with `limit` columns. It fills the grid
 * with each ShareTarget that either builds a share URL for this title and URL or whose app is
 * installed. The same count is passed to the adapter.
 */
package by.dalviria.android.activity.articles;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.share.ShareAdapter;

import helpers.PackageUtils;

import sharing.ShareTarget;

import app.text.CollectionUtils;

public class PlaylistGridLoader implements Runnable {
    public final ArticlesActivity activity;
    public final Integer limit;
    public final String title;
    public final String url;

    private boolean isDataAvailable(String title, String url, ShareTarget shareTarget) {
        // A target with a non-empty share URL is kept without the installed-package check;
        // otherwise it is kept only if its package is installed.
        return !TextUtils.isEmpty(shareTarget.buildShareUrl(title, url)) || PackageUtils.isInstalled(activity, shareTarget.getPackageName());
    }

    @Override
    public void run() {
        ArticlesActivity.getShareGroupRecycler(this.activity).setVisibility(View.VISIBLE);
        ArticlesActivity.getShareGroupRecycler(this.activity).setLayoutManager(new GridLayoutManager(this.activity, this.limit.intValue()));
        ArticlesActivity.getShareGroupRecycler(this.activity).setAdapter(new ShareAdapter(this.activity, this.title, this.url,
                CollectionUtils.filterArray(ShareTarget.values(), shareTarget -> isDataAvailable(title, url, shareTarget)), this.limit));
    }

    public PlaylistGridLoader(ArticlesActivity articlesActivity, Integer columns, String title, String url) {
        this.activity = articlesActivity;
        this.limit = columns;
        this.title = title;
        this.url = url;
    }
}
