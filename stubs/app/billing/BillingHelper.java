// Stand-in for the in-app billing helper of the store, which is not part of this project: it
// answers as a device without purchases would. Setup succeeds, the inventory is empty, and a
// purchase flow fails because no store is reachable.
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class BillingHelper {

    /** The store's answer when its billing service cannot be reached. */
    static final int BILLING_UNAVAILABLE = 3;

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result) throws BillingException;
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, ProductCatalog inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public static class BillingException extends Exception {
    }

    public BillingHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(SetupFinishedListener listener) throws BillingException {
        listener.onSetupFinished(new BillingResult(0, "Setup successful."));
    }

    /** Reports an inventory with no products and no purchases. */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refresh successful."), new ProductCatalog());
    }

    /** No store is reachable, so the flow ends at once without a purchase. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener,
                                   String payload) throws BillingException {
        listener.onPurchaseFinished(new BillingResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."), null);
    }

    /** No flow is ever pending, so no result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() throws BillingException {
    }
}
