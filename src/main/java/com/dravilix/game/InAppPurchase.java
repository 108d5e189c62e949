/*
 * Connects the game to Google Play Billing and reports each result to native code through Game,
 * keyed by the session handle the caller supplied. connect loads the owned purchases into
 * currentPurchases, which restore, consume, isAdsRemoved and getPurchasedSkus then read.
 * listInAppPurchases fills skuDetailsMap, and purchaseInAppProduct can only buy products found
 * there, so a listing must finish first. Only one purchase runs at a time: purchaseCallback holds
 * its session until onPurchasesUpdated reports it. Every report is sent through
 * activity.executeCallback, and reports are dropped once onDestroy has cleared the activity.
 */
package com.dravilix.game;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InAppPurchase implements PurchasesUpdatedListener
{
    /**
     * isAdsRemoved compares this against the first SKU of each owned purchase, ignoring case.
     */
    private static final String REMOVE_ADS_SKU = "???";
    
    /**
     * These match the Play Billing response codes OK (0) and USER_CANCELED (1).
     */
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    
    private static final String TAG = "InAppPurchase";
    
    private final BillingClient billingClient;
    private BaseActivity activity;
    
    /**
     * Filled by listInAppPurchases and keyed by SKU; entries are added or replaced but never
     * removed.
     */
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Replaced only when a query returns a non-empty list, so an empty or failed query keeps the
     * previous snapshot.
     */
    private final List<Purchase> currentPurchases = new ArrayList<>();
    /**
     * Session of the purchase in flight; 0 means none, which is the only state in which a new
     * purchase may start.
     */
    private long purchaseCallback;
    
    /**
     * When set, purchaseInAppProduct reports success at once without contacting billing.
     */
    private boolean testSuccess = false;
    
    public InAppPurchase(BaseActivity activity)
    {
        this.activity = activity;
        
        // setListener(this) routes every purchase result to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity)
            .enablePendingPurchases()
            .setListener(this)
            .build();
    }
    
    public void connect()
    {
        // Returns early when already connected, so repeated calls never start a second connection.
        if (billingClient.isReady())
        {
            return;
        }
        
        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingServiceDisconnected()
            {
            
            }
            
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                // If setup fails nothing is loaded, so isAdsRemoved keeps reporting false.
                if (billingResult.getResponseCode() == BILLING_RESPONSE_RESULT_OK)
                {
                    loadPurchases();
                }
            }
        });
    }
    
    private void loadPurchases()
    {
        // The query is synchronous, so currentPurchases is up to date when this method returns.
        Purchase.PurchasesResult purchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchases != null && purchases.getResponseCode() == BILLING_RESPONSE_RESULT_OK)
        {
            List<Purchase> purchaseList = purchases.getPurchasesList();
            if (purchaseList != null && !purchaseList.isEmpty())
            {
                currentPurchases.clear();
                currentPurchases.addAll(purchaseList);
            }
        }
    }
    
    public void onDestroy()
    {
        billingClient.endConnection();
        // With the activity cleared, the report helpers drop any results that arrive later from
        // asynchronous callbacks.
        activity = null;
    }
    
    private void purchaseInAppProductFailed(long session, boolean cancelled)
    {
        // Reads the field once, so the null check and the use see the same value even if onDestroy
        // runs in between.
        BaseActivity activity = this.activity;
        if (activity != null)
        {
            activity.executeCallback(() -> Game.purchaseInAppProductFailed(session, cancelled ? 1 : 0));
        }
    }
    
    private void purchaseInAppProductSuccess(long session, String productId)
    {
        BaseActivity activity = this.activity;
        if (activity != null)
        {
            activity.executeCallback(() -> Game.purchaseInAppProductSuccess(session, productId));
        }
    }
    
    public void purchaseInAppProduct(String productId, long session)
    {
        try
        {
            // A second request while one is pending throws, and the catch below reports failure to
            // the new session only; the pending session is left alone.
            if (purchaseCallback != 0)
            {
                throw new Exception("In app purchase is already in progress.");
            }
            
            if (testSuccess)
            {
                purchaseInAppProductSuccess(session, productId);
                return;
            }
            
            // Without SKU details from an earlier listing the flow cannot be launched, so the
            // request fails at once.
            SkuDetails skuDetails = skuDetailsMap.get(productId);
            if (skuDetails == null)
            {
                purchaseInAppProductFailed(session, true);
                return;
            }
            
            BillingFlowParams flowParams = BillingFlowParams
                .newBuilder()
                .setSkuDetails(skuDetails)
                .build();
            
            // Set before the launch so onPurchasesUpdated, which arrives later, finds this
            // session.
            purchaseCallback = session;
            BillingResult result = billingClient.launchBillingFlow(this.activity, flowParams);
            if (result == null || result.getResponseCode() != BILLING_RESPONSE_RESULT_OK)
            {
                purchaseInAppProductFailed(session, true);
            }
        }
        catch (Exception e)
        {
            purchaseInAppProductFailed(session, true);
        }
    }
    
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        int responseCode = billingResult.getResponseCode();
        // The session is read and cleared before any report, so a new purchase can start from
        // inside a report.
        long purchaseCallback = this.purchaseCallback;
        this.purchaseCallback = 0;
        if (responseCode == BILLING_RESPONSE_RESULT_OK && purchases != null)
        {
            for (Purchase purchase : purchases)
            {
                // Each purchase that is not PURCHASED, such as a pending one, sends its own
                // failure; one pending and one purchased item in the list send a failure and a
                // success, both with the same session.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                {
                    purchaseInAppProductFailed(purchaseCallback, true);
                    continue;
                }
                // Acknowledgement is asynchronous and its result is only logged, so the success
                // report never waits for it or depends on it.
                acknowledge(purchase);
                // Only the first SKU of the purchase is reported.
                purchaseInAppProductSuccess(purchaseCallback, purchase.getSkus().get(0));
            }
        }
        else if (responseCode == BILLING_RESPONSE_RESULT_USER_CANCELED)
        {
            // Handle an error caused by a user cancelling the purchase flow.
            purchaseInAppProductFailed(purchaseCallback, false);
        }
        else
        {
            // Handle any other error codes.
            purchaseInAppProductFailed(purchaseCallback, true);
        }
    }
    
    private void acknowledge(Purchase purchase)
    {
        // Purchases that are already acknowledged are skipped, so handling the same purchase again
        // sends no second request.
        if (!purchase.isAcknowledged())
        {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                Log.d(TAG, "Purchase " + purchase + " acknowledged with result " + billingResult);
            });
        }
    }
    
    public void listInAppPurchases(String[] productIds, long session)
    {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
            .setSkusList(Arrays.asList(productIds))
            .setType(BillingClient.SkuType.INAPP)
            .build();
        this.billingClient.querySkuDetailsAsync(params, (result, skuDetailsList) -> {
            if (result.getResponseCode() != BILLING_RESPONSE_RESULT_OK || skuDetailsList == null)
            {
                listInAppPurchasesFailure(session);
                return;
            }
            // Merges into the map, keeping details from earlier listings for SKUs not returned
            // this time.
            for (SkuDetails skuDetails : skuDetailsList)
            {
                skuDetailsMap.put(skuDetails.getSku(), skuDetails);
            }
            List<Item> products = new ArrayList<>();
            // Walks the requested ids in their own order, so products follow the request order
            // rather than the store's.
            for (String productId : productIds)
            {
                SkuDetails details = skuDetailsMap.get(productId);
                if (details != null)
                {
                    products.add(new Item(details.getTitle(), details.getSku(), details.getPrice()));
                }
            }
            // The result is all or nothing: if 3 ids are requested and 2 are found, this is a
            // failure, although the map now holds the 2. A duplicated id that is found counts
            // twice, so ["a","a"] with "a" known gives 2 products for 2 ids and succeeds.
            if (products.size() != productIds.length)
            {
                listInAppPurchasesFailure(session);
            }
            else
            {
                listInAppPurchasesSuccess(session, products);
            }
        });
    }
    
    private void listInAppPurchasesFailure(long session)
    {
        BaseActivity activity = this.activity;
        if (activity != null)
        {
            activity.executeCallback(() -> Game.listInAppPurchasesFailed(session));
        }
    }
    
    private void listInAppPurchasesSuccess(long session, List<Item> products)
    {
        BaseActivity activity = this.activity;
        if (activity != null)
        {
            activity.executeCallback(() -> {
                // Product i fills indices 3i, 3i+1 and 3i+2, so with two products the array has
                // length 6 and the second price is at index 5.
                String[] result = new String[products.size() * 3];
                for (int i = 0; i < products.size(); i++)
                {
                    Item product = products.get(i);
                    int index = i * 3;
                    result[index] = product.productId;
                    result[index + 1] = product.name;
                    result[index + 2] = product.price;
                }
                Game.listInAppPurchasesSuccess(session, result);
            });
        }
    }
    
    public void restorePurchases(long session)
    {
        // Reloads first, but an empty query result leaves the older snapshot in place.
        loadPurchases();
        List<String> productIdentifiers = new ArrayList<>();
        for (Purchase purchase : currentPurchases)
        {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            {
                productIdentifiers.add(purchase.getSkus().get(0));
            }
        }
        // Always reports success, even with an empty array; this method has no failure path.
        restoreInAppPurchasesSuccess(session, productIdentifiers.toArray(new String[0]));
    }
    
    private void restoreInAppPurchasesSuccess(long session, String[] productIdentifiers)
    {
        BaseActivity activity = this.activity;
        if (activity != null)
        {
            activity.executeCallback(() -> Game.restoreInAppPurchasesSuccess(session, productIdentifiers));
        }
    }
    
    public void consumePurchase(String productId)
    {
        // Looks up the token in a freshly reloaded list; only the first purchase whose first SKU
        // matches, ignoring case, is consumed.
        loadPurchases();
        String token = null;
        for (Purchase purchase : currentPurchases)
        {
            if (purchase.getSkus().get(0).equalsIgnoreCase(productId))
            {
                token = purchase.getPurchaseToken();
                break;
            }
        }
        // If no owned purchase matches, nothing is consumed and nothing is reported.
        if (token == null)
        {
            return;
        }
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(token).build();
        // The result is only logged; currentPurchases still holds the purchase until the next
        // successful load.
        billingClient.consumeAsync(params, (result, purchaseToken) -> Log.d(TAG, "Purchase " + purchaseToken + " consumed with result " + result.getDebugMessage()));
    }
    
    @Deprecated
    public void enableTesting()
    {
        // Once set, the flag stays on for the life of this object.
        this.testSuccess = true;
    }
    
    public boolean isAdsRemoved()
    {
        // Reads the snapshot without reloading, so it returns false until connect has loaded
        // purchases.
        for (Purchase purchase : currentPurchases)
        {
            if (purchase.getSkus().get(0).equalsIgnoreCase(REMOVE_ADS_SKU) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            {
                return true;
            }
        }
        return false;
    }
    
    public List<String> getPurchasedSkus()
    {
        // Includes every SKU of every cached purchase whatever its state, unlike restorePurchases,
        // which keeps only PURCHASED ones and their first SKU.
        List<String> skus = new ArrayList<>();
        for (Purchase purchase : currentPurchases)
        {
            skus.addAll(purchase.getSkus());
        }
        return skus;
    }
    
    /**
     * Holds one listed product between the query callback and the flattening in
     * listInAppPurchasesSuccess.
     */
    static class Item
    {
        String name;
        String productId;
        String price;
        
        public Item(String name, String productId, String price)
        {
            this.name = name;
            this.productId = productId;
            this.price = price;
        }
    }
}
