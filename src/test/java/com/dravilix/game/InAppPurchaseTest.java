package com.dravilix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StoreBillingClient;
import com.android.billingclient.api.SkuDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest
{
    @Before
    public void clearEngineAndStore()
    {
        // All four lists are static and shared by every test.
        ShadowGame.Calls.clear();
        StoreBillingClient.Products.clear();
        StoreBillingClient.Purchases.clear();
        StoreBillingClient.Acknowledged.clear();
    }

    private static SkuDetails product(String id, String title, String price) throws Exception
    {
        return new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"inapp\",\"title\":\"" + title + "\",\"price\":\"" + price + "\"}");
    }

    // State 0 is purchased, 4 pending.
    private static Purchase purchase(String id, int state) throws Exception
    {
        // Each purchase gets the token "token-" plus its id and starts unacknowledged.
        return new Purchase("{\"productId\":\"" + id + "\",\"purchaseToken\":\"token-" + id + "\",\"purchaseState\":" + state + ",\"acknowledged\":false}", "signature");
    }

    private static List<Purchase> purchased(String id, int state) throws Exception
    {
        return Collections.singletonList(purchase(id, state));
    }

    private static BillingResult result(int code)
    {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    // Starts the game, which creates the purchases part and connects it to the store.
    private static InAppPurchase start()
    {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Drops the calls made while starting, so only the test's own calls are compared.
        ShadowGame.Calls.clear();
        return activity._InAppPurchase;
    }

    @Test
    public void listAnswersTheAskedProductsInOrderAndFailsWhenTheStoreLacksOne() throws Exception
    {
        StoreBillingClient.Products.add(product("gems", "Gems", "$0.99"));
        StoreBillingClient.Products.add(product("coins", "Coins", "$1.99"));
        InAppPurchase purchases = start();
        // The store holds gems before coins, yet the answer follows the asked order as a flat list
        // of id, title and price per product.
        purchases.listInAppPurchases(new String[] { "coins", "gems" }, 1);
        // "hints" is not in the store, so the whole request 2 fails rather than answering gems
        // alone.
        purchases.listInAppPurchases(new String[] { "gems", "hints" }, 2);
        assertEquals(Arrays.asList("listInAppPurchasesSuccess(1, [coins, Coins, $1.99, gems, Gems, $0.99])", "listInAppPurchasesFailed(2)"), ShadowGame.Calls);
    }

    @Test
    public void purchaseSucceedsOnlyWhenAListedProductIsPurchased() throws Exception
    {
        StoreBillingClient.Products.add(product("gems", "Gems", "$0.99"));
        InAppPurchase purchases = start();
        purchases.listInAppPurchases(new String[] { "gems" }, 1);
        purchases.purchaseInAppProduct("gems", 2);
        // Purchase 2 has not been answered yet, so 3 fails at once with code 1.
        purchases.purchaseInAppProduct("gems", 3);
        // A purchased state (0) completes request 2 and acknowledges its token.
        purchases.onPurchasesUpdated(result(BillingResponseCode.OK), purchased("gems", 0));
        purchases.purchaseInAppProduct("gems", 4);
        // A user cancel is reported with code 0.
        purchases.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        purchases.purchaseInAppProduct("gems", 5);
        purchases.onPurchasesUpdated(result(BillingResponseCode.ITEM_UNAVAILABLE), null);
        purchases.purchaseInAppProduct("gems", 6);
        // An OK answer with a pending purchase (state 4) still fails 6 with code 1 and is not
        // acknowledged.
        purchases.onPurchasesUpdated(result(BillingResponseCode.OK), purchased("gems", 4));
        // "hints" was never listed, so 7 fails at once without any store answer.
        purchases.purchaseInAppProduct("hints", 7);
        // 3 fails while 2 is in progress; a cancel is told with code 0, other failures with 1.
        assertEquals(Arrays.asList("listInAppPurchasesSuccess(1, [gems, Gems, $0.99])", "purchaseInAppProductFailed(3, 1)",
            "purchaseInAppProductSuccess(2, gems)", "purchaseInAppProductFailed(4, 0)", "purchaseInAppProductFailed(5, 1)",
            "purchaseInAppProductFailed(6, 1)", "purchaseInAppProductFailed(7, 1)"), ShadowGame.Calls);
        // Only the one purchased answer was acknowledged; the pending one was not.
        assertEquals(Arrays.asList("token-gems"), StoreBillingClient.Acknowledged);
    }

    @Test
    public void restoreAnswersOwnedPurchasesAndOnlyAPurchasedRemoveAdsProductRemovesAds() throws Exception
    {
        // The constant is read by reflection, so the test follows whatever id the class uses.
        String removeAds = ReflectionHelpers.getStaticField(InAppPurchase.class, "REMOVE_ADS_SKU");
        StoreBillingClient.Purchases.add(purchase("gems", 0));
        // A pending remove-ads purchase neither removes ads nor appears in restore 1.
        StoreBillingClient.Purchases.add(purchase(removeAds, 4));
        InAppPurchase purchases = start();
        assertFalse(purchases.isAdsRemoved());
        purchases.restorePurchases(1);

        // Replaces the pending purchase with a purchased one, so restore 2 lists both ids and ads
        // are removed.
        StoreBillingClient.Purchases.set(1, purchase(removeAds, 0));
        purchases.restorePurchases(2);
        assertTrue(purchases.isAdsRemoved());
        assertEquals(Arrays.asList("restoreInAppPurchasesSuccess(1, [gems])", "restoreInAppPurchasesSuccess(2, [gems, " + removeAds + "])"), ShadowGame.Calls);
    }

    @Test
    public void aConsumedProductIsGoneFromTheNextRestore() throws Exception
    {
        StoreBillingClient.Purchases.add(purchase("gems", 0));
        StoreBillingClient.Purchases.add(purchase("coins", 0));
        InAppPurchase purchases = start();
        // The upper-case id still consumes the held "gems" purchase, so the test requires the
        // lookup to ignore case.
        purchases.consumePurchase("GEMS");
        purchases.restorePurchases(1);
        assertEquals(Arrays.asList("restoreInAppPurchasesSuccess(1, [coins])"), ShadowGame.Calls);
    }
}
