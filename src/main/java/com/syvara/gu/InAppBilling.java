/*
 * Binds to Play's billing service when constructed and keeps its interface in a volatile field
 * that the connection callbacks set and clear. getProducts asks that interface for the details of
 * productSKUs and stores each answer by its productId, and close unbinds. Purchases come in
 * through the static piap, which adds a bought id to purchasedSKUs only when productSKUs lists it.
 * Both lists are static, so every instance shares them.
 */
package com.syvara.gu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Google Play in-app billing (API 3): the products' details, and the products bought.
 */
public class InAppBilling implements ServiceConnection {
    /**
     * Copied into each details query, so a change made after a query is built does not reach that
     * query.
     */
    public static List<String> productSKUs = new ArrayList<>();
    /**
     * Filled only by piap, so it holds only ids that productSKUs listed when the purchase came in.
     */
    public static final Set<String> purchasedSKUs = new HashSet<>();

    // Play's details of each SKU, by SKU.
    public final Map<String, JSONObject> products = new ConcurrentHashMap<>();
    // null while the billing service is not connected.
    public volatile IInAppBillingService service;

    private final Context context;
    /**
     * True only after bindService reported a match, so close unbinds at most once.
     */
    private boolean bound;

    public InAppBilling(Context context) {
        this.context = context;
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // bindService returns false when nothing answers this intent; service then stays null, and
        // getProducts returns without asking.
        bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = IInAppBillingService.Stub.asInterface(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    public void getProducts() {
        // Read once into a local, so a disconnect between the null check and the call cannot clear
        // it mid-use.
        IInAppBillingService s = service;
        if (s == null)
            return;
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(productSKUs));
        try {
            Bundle details = s.getSkuDetails(3, context.getPackageName(), "inapp", query);
            // On any nonzero code, products keeps whatever it already held.
            if (details.getInt("RESPONSE_CODE") != 0)
                return;
            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                JSONObject product = new JSONObject(json);
                // Keyed by the productId in Play's answer, so a repeated id replaces the earlier
                // details.
                products.put(product.getString("productId"), product);
            }
        } catch (Exception e) {
            // A remote, JSON or missing-list failure is only logged; entries stored before the
            // failure stay.
            Log.d("glsupport", "can't get products: " + e);
        }
    }

    public void close() {
        if (bound)
            context.unbindService(this);
        bound = false;
        service = null;
    }

    // Records a purchase that Play returned, when it is of one of productSKUs.
    public static void piap(String purchaseData, String dataSignature) {
        try {
            // Malformed JSON or a missing productId throws here and is only logged.
            String productId = new JSONObject(purchaseData).getString("productId");
            if (productSKUs.contains(productId))
                purchasedSKUs.add(productId);
        } catch (Exception e) {
            Log.d("glsupport", "can't read purchase: " + e);
        }
    }
}
