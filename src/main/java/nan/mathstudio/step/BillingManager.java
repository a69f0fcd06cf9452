/*
 * Wraps a BillingHelper in one shared manager that reports owned products and purchase outcomes
 * through two callback interfaces. initialize creates the helper, waits for its asynchronous
 * setup, then queries the inventory and maps owned product ids to SolverType values for the
 * InventoryCallback. purchase reuses the helper, or creates and sets it up first, then launches
 * the purchase flow, whose result arrives in purchaseFinishedListener and goes to the
 * PurchaseCallback. The helper and both listeners live in fields that the asynchronous callbacks
 * read when they fire, not when they are registered. The hosting activity must forward
 * onActivityResult to handleActivityResult so the helper can complete a flow.
 */
package nan.mathstudio.step;

import android.app.Activity;
import android.content.Intent;

import app.billing.BillingHelper;
import app.billing.BillingResult;
import app.billing.ProductCatalog;
import app.billing.Purchase;
import app.entitlement.SolverType;

import java.util.ArrayList;
import java.util.List;

public class BillingManager {

    /**
     * Null until initialize or purchase creates it, and null again after disposeHelper. Every
     * asynchronous callback checks it first, so a result that arrives after disposal becomes an
     * initialization error rather than a null dereference.
     */
    private BillingHelper billingHelper;
    /**
     * Overwritten on every purchase call and read only when a callback fires, so a result from an
     * earlier pending purchase reaches the newest listener.
     */
    private PurchaseCallback purchaseListener;
    private InventoryCallback inventoryListener;
    private static BillingManager instance;

    /**
     * Shared by both branches of purchase. When a listener is set, it delivers one PurchaseResult
     * per finished flow, checking in order: helper disposed, cancellation, failure, then SKU
     * lookup.
     */
    private BillingHelper.PurchaseFinishedListener purchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase info) {
            if (billingHelper == null) {
                if (purchaseListener != null) {
                    purchaseListener.onPurchaseFinished(new PurchaseResult(null, false, "Error during in-app billing initialization"));
                }
                return;
            }

            // user cancelled
            if (result.getResponse() == -1005) {
                // A failure with a null message marks a cancellation, so PurchaseActivity shows no
                // toast for it.
                if (purchaseListener != null) {
                    purchaseListener.onPurchaseFinished(new PurchaseResult(null, false, null));
                }

                return;
            }

            if (!result.isSuccess()) {
                if (purchaseListener != null) {
                    // The helper's own message is appended, so the user sees the store's reason
                    // after the fixed prefix.
                    purchaseListener.onPurchaseFinished(new PurchaseResult(null, false, "Error purchasing: " + result.getMessage()));
                }

                return;
            }

            if (purchaseListener != null) {
                // The store only returns a SKU, which is mapped back to a SolverType. An unknown
                // SKU is reported as a failure even though the store succeeded.
                SolverType product = findProductBySku(info.getSku());
                if (product == null) {
                    purchaseListener.onPurchaseFinished(new PurchaseResult(product, false, "Error: No such product!"));
                } else {
                    purchaseListener.onPurchaseFinished(new PurchaseResult(product, true, "Thank you!"));
                }
            }
        }
    };

    /**
     * Releases the helper but keeps the singleton, so the next initialize or purchase builds a new
     * helper. A repeated call does nothing, because disposeHelper checks for null.
     */
    public static void disposeInstance() throws BillingHelper.BillingException {
        if (instance != null)
            instance.disposeHelper();
    }

    /**
     * Also clears the singleton, so the next getInstance returns a fresh manager with no helper
     * and no listeners.
     */
    public static void destroyInstance() throws BillingHelper.BillingException {
        if (instance != null) {
            instance.disposeHelper();
            instance = null;
        }
    }

    /**
     * A new listener is built for each query. It reads billingHelper and inventoryListener when
     * the query finishes.
     */
    private BillingHelper.QueryInventoryFinishedListener createInventoryListener() {
        BillingHelper.QueryInventoryFinishedListener QueryInventoryFinishedListener = new BillingHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(final BillingResult result, final ProductCatalog inventory) {
                if (billingHelper == null) {
                    if (inventoryListener != null) {
                        inventoryListener.onInventoryReceived(new InventoryResult(null, false, "Error during in-app billing initialization"));
                    }
                    return;
                }

                if (!result.isSuccess()) {
                    if (inventoryListener != null) {
                        // A failed query reports the same message as a failed setup, so callers
                        // cannot tell the two apart.
                        inventoryListener.onInventoryReceived(new InventoryResult(null, false, "Error during in-app billing initialization"));
                    }
                    return;
                }

                // If nothing is owned, this stays empty and is still reported as a success.
                List<SolverType> products = new ArrayList<>();
                // the All product covers every other one
                if (inventory.hasPurchase(SolverType.All.getProductId())) {
                    // Once All is owned, the list holds only All and no individual product is
                    // checked.
                    products.add(SolverType.All);
                    if (inventoryListener != null) {
                        inventoryListener.onInventoryReceived(new InventoryResult(products, true, null));
                    }
                    return;
                }

                // The order of these checks fixes the list order. For example, owning Equations
                // and Ads yields [Ads, Equations].
                if (inventory.hasPurchase(SolverType.GeometrySolver.getProductId())) {
                    products.add(SolverType.GeometrySolver);
                }
                if (inventory.hasPurchase(SolverType.Ads.getProductId())) {
                    products.add(SolverType.Ads);
                }
                if (inventory.hasPurchase(SolverType.QuadraticFunction.getProductId())) {
                    products.add(SolverType.QuadraticFunction);
                }
                if (inventory.hasPurchase(SolverType.LinearFunction.getProductId())) {
                    products.add(SolverType.LinearFunction);
                }
                if (inventory.hasPurchase(SolverType.Equations.getProductId())) {
                    products.add(SolverType.Equations);
                }
                if (inventory.hasPurchase(SolverType.AnalyticGeometry.getProductId())) {
                    products.add(SolverType.AnalyticGeometry);
                }

                if (inventoryListener != null) {
                    inventoryListener.onInventoryReceived(new InventoryResult(products, true, null));
                }
            }
        };
        return QueryInventoryFinishedListener;
    }

    /**
     * Reports whether the singleton exists, not whether its helper is set up; after
     * disposeInstance this is still true.
     */
    public static boolean hasInstance() {
        return instance != null;
    }

    private BillingManager() {
    }

    /**
     * The field is nulled after dispose so that pending callbacks see the disposed state. If
     * dispose throws, the field keeps the old helper.
     */
    private void disposeHelper() throws BillingHelper.BillingException {
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }

    /**
     * Creates the manager on first use and returns the same object on every later call until
     * destroyInstance clears it.
     */
    public static BillingManager getInstance(Activity ctx) {
        if (instance == null)
            instance = new BillingManager();
        return instance;
    }

    /**
     * Returns at once while a helper exists. A second call therefore keeps the earlier inventory
     * listener and starts no new query.
     */
    public void initialize(final Activity ctx, InventoryCallback resultListener) throws BillingHelper.BillingException {
        if (billingHelper != null) { // already initialized
            return;
        }
        this.inventoryListener = resultListener;
        String base64EncodedPublicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER";
        billingHelper = new BillingHelper(ctx, base64EncodedPublicKey);
        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(final BillingResult result) throws BillingHelper.BillingException {

                // The helper was disposed while setup was still running.
                if (billingHelper == null) {
                    if (inventoryListener != null) {
                        inventoryListener.onInventoryReceived(new InventoryResult(null, false, "Error during in-app billing initialization"));
                    }
                    return;
                }

                if (!result.isSuccess()) {
                    if (inventoryListener != null) {
                        inventoryListener.onInventoryReceived(new InventoryResult(null, false, "Error during in-app billing initialization"));
                    }

                    return;
                }

                // The inventory is queried only after a successful setup, and its result goes to
                // inventoryListener.
                billingHelper.queryInventoryAsync(createInventoryListener());
            }
        });

    }

    /**
     * Stores the listener before anything else, so setup failures on the lazy path also reach it.
     */
    public void purchase(final Activity ctx, final SolverType product, final PurchaseCallback purchaseResultListener) throws BillingHelper.BillingException {
        this.purchaseListener = purchaseResultListener;
        // No helper yet, so the purchase must wait for asynchronous setup before it can launch.
        if (billingHelper == null) {
            String base64EncodedPublicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER";
            billingHelper = new BillingHelper(ctx, base64EncodedPublicKey);
            BillingHelper.SetupFinishedListener startListener = new BillingHelper.SetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingResult result) throws BillingHelper.BillingException {

                    if (billingHelper == null) {
                        if (purchaseListener != null) {
                            purchaseListener.onPurchaseFinished(new PurchaseResult(null, false, "Error during in-app billing initialization"));
                        }
                        return;
                    }

                    if (!result.isSuccess()) {
                        if (purchaseListener != null) {
                            purchaseListener.onPurchaseFinished(new PurchaseResult(null, false, "Error during in-app billing initialization"));
                        }
                        return;
                    }

                    // for developer
                    String payload = product.getProductId() + product.ordinal();
                    // The payload joins the product id with the enum ordinal; a product with id p
                    // and ordinal 3 gives "p3".
                    billingHelper.launchPurchaseFlow(ctx, product.getProductId(), 666, purchaseFinishedListener, payload);
                }

            };
            // The flow starts only from the setup callback, and only when setup succeeds;
            // otherwise the listener gets an initialization error.
            billingHelper.startSetup(startListener);
        } else {
            // for developer
            String payload = product.getProductId() + product.ordinal();
            // The helper already exists, so the flow launches at once without waiting for any
            // setup.
            billingHelper.launchPurchaseFlow(ctx, product.getProductId(), 666, purchaseFinishedListener, payload);
        }
    }

    /**
     * Linear scan in declaration order, returning the first constant whose product id equals the
     * SKU, or null when none match.
     */
    private SolverType findProductBySku(String sku) {
        for (SolverType product : SolverType.values())
            if (product.getProductId().equals(sku)) {
                return product;
            }
        return null;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false when there is no helper, so PurchaseActivity falls back to the default
        // activity-result handling.
        if (billingHelper != null) {
            return billingHelper.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    /**
     * Called once per purchase attempt. A success carries the bought product; a failure with a
     * null message means the user cancelled.
     */
    public interface PurchaseCallback {
        void onPurchaseFinished(PurchaseResult result);
    }

    /**
     * Called once per inventory query. On failure the products list is null and the message
     * explains the error.
     */
    public interface InventoryCallback {
        void onInventoryReceived(InventoryResult result);
    }
}
