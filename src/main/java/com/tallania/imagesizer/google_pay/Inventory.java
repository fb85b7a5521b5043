/*
 * Owned purchases keyed by sku, filled by IabHelper's inventory query; a repeated sku replaces the
 * earlier Purchase.
 */
package com.tallania.imagesizer.google_pay;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by sku.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
