/*
 * Wraps an AdView as a content widget: load sends the ad unit id and a targeting list to the ads
 * URL from LocalServerConfig, and destroy detaches the listener and the child views.
 */
package widget;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import admanager.AdSize;
import adlisteners.AdListener;
import ads.AdRequest;
import by.dalviria.ad.view.AdView;
import by.melvono.core.server.http.rest.LocalServerConfig;

/**
 * A banner of the ad unit, requested from the ad server with the given targeting.
 */
public class AdWidget implements ContentWidget {

	private final AdSize adSize;
	private final String unitPath;
	private AdView adView;

	public AdWidget(AdSize adSize, String unitPath, Context context) {
		this.adSize = adSize;
		this.unitPath = unitPath;
		this.adView = new AdView(context);
	}

	@Override
	public View getView() {
		return adView;
	}

	@Override
	public void load(Map<String, String> params, AdListener listener) {
		// Targeting always starts with page set to the unit path, then the params in the map's
		// iteration order; a params entry named page is added as a second pair, not merged.
		List<Pair<String, String>> targeting = new ArrayList<>();
		targeting.add(new Pair<>("page", unitPath));
		for (Map.Entry<String, String> param : params.entrySet()) {
			targeting.add(new Pair<>(param.getKey(), param.getValue()));
		}
		// The listener is set before load so it receives the result of this request.
		adView.setAdListener(listener);
		adView.load(new AdRequest(new LocalServerConfig(adView.getContext()).getAdsUrl()), adSize.adUnitId, targeting);
	}

	@Override
	public void destroy() {
		adView.setAdListener(null);
		adView.removeAllViews();
	}

	/**
	 * Only visibility changes here; the loaded ad and the listener stay attached.
	 */
	public void pause() {
		adView.setVisibility(View.INVISIBLE);
	}

	public void resume() {
		adView.setVisibility(View.VISIBLE);
	}
}
