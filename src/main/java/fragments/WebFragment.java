/*
 * Fragment that builds a WebView in code and loads the url argument into it. JavaScript is
 * enabled, and a plain WebViewClient keeps link navigation inside the view.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import base.BaseFragment;

/**
 * Shows the page given in the "url" argument.
 */
public class WebFragment extends BaseFragment {

    @Override
    public int getNavigationLevel() {
        return 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final WebView webView = new WebView(inflater.getContext());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The url is loaded only on first creation; with saved state or without arguments, no load
        // starts here.
        if (savedInstanceState == null && getArguments() != null) {
            ((WebView) view).loadUrl(getArguments().getString("url"));
        }
    }
}
