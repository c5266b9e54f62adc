package app.news.article;

import android.view.View;

import adlisteners.AdListener;

/**
 * Puts the loaded top banner of an article page into its slot and shows it.
 */
public class TopAdListener extends AdListener {

	private final ArticleFragment fragment;

	public TopAdListener(ArticleFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAdLoaded(View view) {
		if (fragment.topAdView != null && fragment.adView != null) {
			fragment.topAdView.addAdView(fragment.adView.getView());
			fragment.topAdView.setVisibility(View.VISIBLE);
		}
	}
}
