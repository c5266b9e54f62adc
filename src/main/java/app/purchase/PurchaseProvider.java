/*
 * Source of purchases as a Single, with a teardown call for its owner.
 */
package app.purchase;

import java.util.List;

import io.reactivex.Single;

import model.PurchaseInfo;

public interface PurchaseProvider {

    Single<List<PurchaseInfo>> loadPurchases();

    void onDestroy();
}
