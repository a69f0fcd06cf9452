/*
 * Keeps SKU details keyed by product id and purchases keyed by token in two maps. It answers
 * whether a product was bought by scanning every stored purchase for a matching product id.
 */
package app.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductCatalog {
    Map<String, SkuDetails> skus = new HashMap<>();
    Map<String, Purchase> purchases = new HashMap<>();

    ProductCatalog() {}

    /**
     * Does a linear pass over all purchases and returns their tokens, or an empty list when none
     * match.
     */
    List<String> findPurchaseIds(String sku) {
        List<String> ret = new ArrayList<>();
        for (Purchase p : purchases.values()) {
            if (p.getProductId().equals(sku)) {
                ret.add(p.getToken());
            }
        }
        return ret;
    }

    public boolean hasPurchase(String sku) {
        return !findPurchaseIds(sku).isEmpty();
    }

    void addSku(SkuDetails s) {
        // A later SKU with the same product id replaces the earlier entry, as does a purchase with
        // a repeated token.
        skus.put(s.getProductId(), s);
    }

    void addPurchase(Purchase p) {
        purchases.put(p.getToken(), p);
    }
}
