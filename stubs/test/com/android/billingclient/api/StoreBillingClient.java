// Stand-in for the Play Store's billing service, which is not on a Robolectric device: the billing
// client that ShadowBillingClientBuilder builds in place of the library's own. It answers unpaid: it
// connects with OK and holds no products and no purchases. Only a test's own call stocks Products and
// Purchases (built with the library's own JSON constructors); queries answer from what is held, for
// the ids asked. A purchase's outcome comes back through the app's onPurchasesUpdated, which a test
// calls as the store would.
package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class StoreBillingClient extends BillingClient {
    // What the store holds; tests stock and clear them.
    public static final List<SkuDetails> Products = new ArrayList<>();
    public static final List<Purchase> Purchases = new ArrayList<>();
    // The purchase tokens acknowledged so far.
    public static final List<String> Acknowledged = new ArrayList<>();

    private boolean ready;

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        // Answers at once on the calling thread; the library connects to the Play service
        // asynchronously.
        listener.onBillingSetupFinished(ok());
    }

    @Override
    public void endConnection() {
        ready = false;
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // Ignores skuType and returns every held purchase.
        return new Purchase.PurchasesResult(ok(), new ArrayList<>(Purchases));
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (SkuDetails product : Products) {
            if (product.getType().equals(params.getSkuType()) && params.getSkusList().contains(product.getSku())) {
                details.add(product);
            }
        }
        listener.onSkuDetailsResponse(ok(), details);
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Shows no purchase screen and never calls onPurchasesUpdated.
        return ok();
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Acknowledged.add(params.getPurchaseToken());
        listener.onAcknowledgePurchaseResponse(ok());
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchases.removeIf(purchase -> purchase.getPurchaseToken().equals(params.getPurchaseToken()));
        listener.onConsumeResponse(ok(), params.getPurchaseToken());
    }

    @Override
    public int getConnectionState() {
        // These throw here, whereas the library answers them.
        throw new UnsupportedOperationException();
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        throw new UnsupportedOperationException();
    }
}
