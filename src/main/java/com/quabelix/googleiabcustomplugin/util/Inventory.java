/*
 * Collects the purchases and SKU details of one inventory query, each kept in a LinkedHashMap
 * keyed by SKU. A repeated SKU replaces the earlier value but keeps its first position. IabHelper
 * fills both maps and reads getOwnedSkus to pick which details to ask for. Each getter returns a
 * new list, so callers can't change the maps.
 */
package com.quabelix.googleiabcustomplugin.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The owned purchases and the SKU details that one inventory query found, in Play's order. */
public class Inventory {
    private final Map<String, Purchase> mPurchases = new LinkedHashMap<String, Purchase>();
    private final Map<String, SkuDetails> mSkuDetails = new LinkedHashMap<String, SkuDetails>();

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }

    void addSkuDetails(SkuDetails details) {
        mSkuDetails.put(details.getSku(), details);
    }

    List<String> getOwnedSkus() {
        return new ArrayList<String>(mPurchases.keySet());
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchases.values());
    }

    public List<SkuDetails> getAllSkuDetails() {
        return new ArrayList<SkuDetails>(mSkuDetails.values());
    }
}
