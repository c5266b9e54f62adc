/*
 * Drives a BaseMenuFragmentActivity hosting NewsFragment against a local NewsServer, polling the
 * main looper until the ad views reach the expected state: a visible placeholder with no purchase,
 * a loaded ad whose settings come from the server, and hidden ads when the billing query returns a
 * subscription.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.news.NewsFragment;
import by.dalviria.ad.view.AdView;
import by.dalviria.android.activity.BaseMenuFragmentActivity;
import by.dalviria.android.app.BaseApplication;
import newsserver.AppServer;
import newsserver.NewsServer;

/**
 * The subscription check runs on BillingManager: with nothing bought the ad placeholders show; a purchase, which
 * only the test's billing client can answer, hides them.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFreeSubscriptionTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own server.
     */
    private final NewsServer server = new NewsServer();

    @Before
    public void startServer() throws Exception {
        // The app is pointed at the server before any activity is built, so its requests reach it.
        server.start();
        AppServer.pointAppAt(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void nothingBoughtShowsTheAdPlaceholder() throws Exception {
        NewsFragment tabs = openTabs();
        // hasText needs a TextView whose whole text is Ad, not one that merely contains it.
        await(() -> tabs.bottomAd != null && tabs.bottomAd.getVisibility() == View.VISIBLE && hasText(tabs.bottomAd, "Ad"));
        // Also confirms the presenter is the BillingManager whose check decides the ads.
        assertTrue(tabs.getBaseActivity() instanceof BaseMenuFragmentActivity);
        assertTrue(((BaseMenuFragmentActivity) tabs.getBaseActivity()).getPresenter() instanceof BillingManager);
    }

    @Test
    public void anAdSlotFetchesItsAdThroughTheAppsLoader() throws Exception {
        NewsFragment tabs = openTabs();
        await(() -> tabs.adView != null && ((AdView) tabs.adView.getView()).loadedAd != null);
        model.AdSettings ad = ((AdView) tabs.adView.getView()).loadedAd;
        // The extras must equal the server's markup exactly.
        assertEquals("<div class=\"ad\" data-frame=\"YOUR_AD_PLACEMENT_ID_320x50\">featured ad on /YOUR_NETWORK_CODE/example_app_320x50</div>",
                ad.getExtras());
        // Two-thirds of the screen width in pixels with integer division; a width of 1000 gives
        // 666.
        assertEquals(tabs.getResources().getDisplayMetrics().widthPixels * 2 / 3, ad.getHeight());
        assertEquals(8000, ad.getTimeoutMillis());
    }

    @Test
    @Config(shadows = PaidBillingClient.class)
    public void aSubscriptionHidesTheAds() throws Exception {
        NewsFragment tabs = openTabs();
        // With the subscription the bottom ad is gone and exactly one category is reported hidden.
        await(() -> tabs.bottomAd != null && tabs.bottomAd.getVisibility() == View.GONE);
        assertEquals(1, BaseApplication.getInstance().observeHiddenCategories().blockingFirst().size());
    }

    /** Test code alone answers the store's query with a subscription. */
    @Implements(className = "com.android.billingclient.api.BillingClientImpl")
    public static class PaidBillingClient {
        @Implementation
        protected void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) throws Exception {
            // Answers synchronously with response code OK and one purchase built from JSON with an
            // empty signature; no store is contacted.
            listener.onQueryPurchasesResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                    Collections.singletonList(new Purchase("{\"productId\":\"no_ads_month\",\"purchaseState\":0,"
                            + "\"purchaseToken\":\"token\",\"packageName\":\"by.dalviria.android\"}", "")));
        }
    }

    private static NewsFragment openTabs() throws Exception {
        Bundle arguments = new Bundle();
        arguments.putInt("category_index", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseMenuFragmentActivity.class)
                .putExtra("selected_item.key", "favorites").putExtra("fragment", NewsFragment.class).putExtra("arguments", arguments);
        BaseMenuFragmentActivity activity = Robolectric.buildActivity(BaseMenuFragmentActivity.class, intent).setup().get();
        // The fragment may be attached after setup returns, hence the wait.
        await(() -> activity.getCurrentFragment() instanceof NewsFragment);
        return (NewsFragment) activity.getCurrentFragment();
    }

    /**
     * Searches depth-first and stops at the first match; visibility is not checked.
     */
    static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for up to 10 s, idling the main looper each round so posted tasks and
        // callbacks run.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more, so one that turns true at the deadline still passes;
        // otherwise the test fails with timed out.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
