/*
 * Tracks whether the unlimited in-app product is owned, using the Play billing service through
 * IInAppBillingService. The constructor starts a QueryTask that fetches that product's details and
 * the user's owned purchases. The details are stored in mProductMap on the main thread, while the
 * owned-SKU lists are assigned from the background thread. isProductOwned scans those lists and
 * caches the ownership flag and purchase token. consumeUnlimitedProduct uses that token to consume
 * the purchase and clears the cache. Until the query completes, getProduct returns null and
 * ownership is false unless setUnlimitedProductOwned was called.
 */
package org.valbero.audiocues.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.valbero.audiocues.model.InAppProduct;

public class InAppPurchaseHelper {

    /**
     * This billing API version is passed on every call to the service.
     */
    private static final int API_VERSION = 3;
    private static final String PURCHASE_TYPE = "inapp";
    public static final String UNLIMITED_PRODUCT_KEY = "unlimited";

    private final Context mContext;
    private final IInAppBillingService mBillingService;
    private final String mPackageName;
    /**
     * The map is filled only by QueryTask.onPostExecute and is keyed by product id.
     */
    private final Map<String, InAppProduct> mProductMap = new HashMap<>();
    /**
     * mOwnedSkus and mOwnedSkuData are parallel lists from getPurchases: index i of mOwnedSkuData
     * holds the JSON purchase record for mOwnedSkus.get(i).
     */
    private ArrayList<String> mOwnedSkus;
    private ArrayList<String> mOwnedSkuData;
    private String mUnlimitedPurchaseToken;
    private boolean mUnlimitedProductOwned;

    /**
     * Helper for fetching product data and testing if user has bought unlimited upgrade
     *
     * @param context      context
     * @param billingService IInAppBillingService
     * @param packageName  package name
     */
    public InAppPurchaseHelper(final Context context, final IInAppBillingService billingService,
                               final String packageName) {
        mContext = context;
        mBillingService = billingService;
        mPackageName = packageName;
        // get product details for unlimited product
        new QueryTask().execute(UNLIMITED_PRODUCT_KEY);
    }

    /**
     * This static check accepts null, so a helper that has not been created yet reads as not
     * owning anything.
     */
    public static boolean unlimitedFeaturesOwned(final InAppPurchaseHelper purchaseHelper) {
        return purchaseHelper != null && purchaseHelper.isProductOwned(UNLIMITED_PRODUCT_KEY);
    }


    public InAppProduct getProduct(final String key) {
        if (mProductMap != null && mProductMap.containsKey(key))
            return mProductMap.get(key);
        return null;
    }

    /**
     * Check if given product is already owned by user
     *
     * @param productKey the product key
     * @return true if already owned
     */
    public boolean isProductOwned(final String productKey) {
        // A cached true answers true for every productKey, not only for the unlimited one.
        if (mUnlimitedProductOwned) return true;
        if (mOwnedSkus == null) return false;
        for (int i = 0; i < mOwnedSkus.size(); i++) {
            // Matching is by substring, so any owned SKU whose id contains productKey counts as
            // that product.
            if (mOwnedSkus.get(i).contains(productKey)) {
                // store purchase token
                String purchaseData = mOwnedSkuData.get(i);
                Gson gson = new GsonBuilder().create();
                HashMap purchaseInfo = gson.fromJson(purchaseData, HashMap.class);
                // The token comes from the purchase JSON's purchaseToken field and is stored even
                // when productKey is not the unlimited key.
                mUnlimitedPurchaseToken = (String) purchaseInfo.get("purchaseToken");
                if (productKey.equals(UNLIMITED_PRODUCT_KEY)) {
                    mUnlimitedProductOwned = true;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Sets ownership directly and keeps the given string as the token that consumeUnlimitedProduct
     * will later send.
     */
    public void setUnlimitedProductOwned(String response) {
        mUnlimitedProductOwned = true;
        mUnlimitedPurchaseToken = response;
    }

    /**
     * Consume the unlimited product so that it can be bought again
     */
    public void consumeUnlimitedProduct() {
        // Without a stored token there is nothing to consume, so the call does nothing.
        if (!TextUtils.isEmpty(mUnlimitedPurchaseToken)) {
            new ConsumeUnlimitedTask().execute();
        }
    }

    /**
     * Task for querying play store for product details and user's current active purchases
     */
    private class QueryTask extends AsyncTask<String, Void, InAppProduct> {

        @Override
        protected InAppProduct doInBackground(final String... strings) {
            ArrayList<String> additionalSkuList = new ArrayList<>();
            Collections.addAll(additionalSkuList, strings);
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", additionalSkuList);
            Bundle skus;
            try {
                skus = mBillingService.getSkuDetails(API_VERSION, mPackageName, PURCHASE_TYPE, querySkus);
                // A null continuation token asks for the first page of owned purchases.
                Bundle ownedItems = mBillingService.getPurchases(API_VERSION, mPackageName, PURCHASE_TYPE, null);
                mOwnedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                mOwnedSkuData = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                // Only RESPONSE_CODE 0 builds a product; any other code falls through to return
                // null, though the owned lists above are already stored.
                int response = skus.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ArrayList<String> responseList = skus.getStringArrayList("DETAILS_LIST");
                    if (responseList == null) throw new AssertionError();
                    // Only the first details entry is parsed, which fits the single key the
                    // constructor requests.
                    JSONObject object = new JSONObject(responseList.get(0));
                    InAppProduct product = new InAppProduct();
                    product.setProductId(object.getString("productId"));
                    product.setPrice(object.getString("price"));
                    product.setTitle(object.getString("title"));
                    product.setDescription(object.getString("description"));
                    return product;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(final InAppProduct inAppProduct) {
            super.onPostExecute(inAppProduct);
            if (inAppProduct != null) {
                mProductMap.put(inAppProduct.getProductId(), inAppProduct);
            }
        }
    }

    private class ConsumeUnlimitedTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                int response = mBillingService.consumePurchase(API_VERSION, mPackageName, mUnlimitedPurchaseToken);
                // Consumption counts as successful only when the service answers 0.
                return response == 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean response) {
            super.onPostExecute(response);
            // A successful consume clears the cached token and flag before telling the user.
            if (response) {
                mUnlimitedPurchaseToken = null;
                mUnlimitedProductOwned = false;
                UIHelper.displayUserMessage(mContext, "Unlimited product cancelled");
            } else {
                // This branch runs only when response is false, so the message always reads
                // Consume response = false.
                UIHelper.displayUserMessage(mContext, "Consume response = " + response);
            }
        }
    }
}
