/*
 * Supplies the purchase list as a Single, taken from the application's stored value or from
 * purchaseProvider, and turns a view's scroll changes into an Observable.
 */
package data.comments;

import android.view.View;

import app.logging.ErrorReporter;

import app.text.Log2;

import by.dalviria.android.app.BaseApplication;

import app.purchase.PurchaseProvider;

import model.PurchaseInfo;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Single;

public class CommentLoader {

    public static Single<List<PurchaseInfo>> loadComments(PurchaseProvider purchaseProvider, boolean shouldLoadPurchases) {
        if (shouldLoadPurchases) {
            // The first stored value is used when it is not empty; an empty list makes
            // checkNotEmpty throw, and onErrorResumeNext switches to loadPurchases, which fails
            // after 5 seconds, logs any error and stores a result back. ensureFirst reads index 0,
            // so an empty result ends the Single with an error.
            return BaseApplication.getInstance().observeHiddenCategories().firstElement()
                    .doOnSuccess(CommentLoader::checkNotEmpty)
                    .onErrorResumeNext(purchaseProvider.loadPurchases()
                            .timeout(5L, TimeUnit.SECONDS)
                            .doOnError(CommentLoader::logError)
                            .doOnSuccess(CommentLoader::storeComments)
                            .toMaybe())
                    .doOnSuccess(CommentLoader::ensureFirst)
                    .toSingle();
        } else {
            // Without purchases the Single emits an empty list at once.
            return Single.just(Collections.emptyList());
        }
    }

    public static Observable<Integer> scrollEvents(View view) {
        Preconditions.checkNotNull(view, "view == null");
        return new ScrollObservable(view);
    }

    public static void checkNotEmpty(List<PurchaseInfo> p) { if (p.isEmpty()) {throw new RuntimeException("no data");}}

    public static void logError(Throwable e) { Log2.getHelper(ErrorReporter.class).logError(e);}

    public static void storeComments(List<PurchaseInfo> purchases) { BaseApplication.getInstance().setHiddenCategories(purchases); }

    public static void ensureFirst(List<PurchaseInfo> purchases) { final PurchaseInfo firstPurchaseInfo = purchases.get(0); }


}
