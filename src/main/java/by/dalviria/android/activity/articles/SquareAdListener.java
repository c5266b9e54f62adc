/*
 * Square ad callback: when an ad loads it marks the activity's ads as ready and runs the
 * activity's pending actions, and it ignores clicks.
 */
package by.dalviria.android.activity.articles;

import android.view.View;

import adlisteners.AdListener;

public class SquareAdListener extends AdListener {

	public final ArticlesActivity activity;

	public SquareAdListener(ArticlesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdClicked(View view) {

	}

	@Override
	public void onAdLoaded(View view) {
		ArticlesActivity.setAdLoaded(activity, true);
		ArticlesActivity.getAdRunnable(activity).run();

	}
}
