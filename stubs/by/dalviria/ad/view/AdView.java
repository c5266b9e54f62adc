// Stand-in for the in-app ad SDK's AdView (not served here): shows a grey "Ad" placeholder of the ad's size and tells the listener it loaded;
// like the SDK it asks the ad server through the app's own loader (RequestUrlBuilder, HttpFetcher, PostParserImpl with AdResponseValidator,
// AdConfigBuilder) and keeps the validated ad in loadedAd, where the SDK would render it.
package by.dalviria.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adconfig.AdSettings;
import adlisteners.AdListener;
import ads.AdRequest;
import api.RequestParams;
import app.ads.config.AdConfigBuilder;
import config.RequestConfig;
import model.AdResponse;
import network.HttpFetcher;
import network.LoadCallback;
import network.RequestUrlBuilder;
import parser.PostParserImpl;

public class AdView extends FrameLayout {
    private AdSize adSize = AdSize.FEATURED;
    private AdListener adListener;
    private UrlsLoader urlsLoader;
    public model.AdSettings loadedAd;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setUrlsLoader(UrlsLoader urlsLoader) {
        this.urlsLoader = urlsLoader;
    }

    public void load(AdRequest request, String adUnitId, List<Pair<String, String>> params) {
        Map<String, String> extras = new HashMap<>();
        for (Pair<String, String> param : params) {
            extras.put(param.first, param.second);
        }
        applySettings(new AdSettings(adUnitId, extras.get("page"), adSize.name(), adSize.width, adSize.height, 1f, extras));
        new HttpFetcher().execute(new RequestUrlBuilder().encode(new RequestParams(request.adsUrl, adUnitId, adSize.name().toLowerCase(), params)),
                new RequestConfig(), new PostParserImpl(), new LoadCallback() {
                    @Override
                    public void onSuccess(AdResponse response) {
                        loadedAd = new AdConfigBuilder(getContext()).withScreenWidthSize(response.getContent());
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }

    public void applySettings(AdSettings settings) {
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setPadding(0, 48, 0, 48);
        removeAllViews();
        addView(placeholder, new LayoutParams(settings.getWidth(), settings.getHeight()));
        if (adListener != null) {
            adListener.onAdLoaded(this);
        }
    }

    public enum AdSize {
        FEATURED(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final int width;
        final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public interface UrlsLoader {
        boolean loadUrl(String url);
    }
}
