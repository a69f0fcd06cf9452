/*
 * Builds the purchase screen: a header, an "all in one" tile between separators, then a grid of
 * tiles for the individual products. Each tile is tagged with its SolverType, and its enabled
 * state comes from the current entitlements. Tapping a tile calls startPurchase, which gives the
 * shared BillingManager a callback that shows the outcome. On success the callback unlocks the
 * product through EditionGate and refreshes the tiles. onActivityResult offers results to the
 * manager first so a purchase flow can finish, and onDestroy releases the manager's helper. The
 * grid's column count depends on orientation and is recomputed on configuration changes.
 */
package nan.mathstudio.step;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.billing.BillingHelper;
import app.entitlement.AppPreferences;
import app.entitlement.SolverType;
import app.i18n.Translator;
import app.tutorial.HeaderActivity;
import app.widget.ScrollableGrid;
import app.widget.TileView;

import java.util.ArrayList;
import java.util.List;

import main.common.mathlab.pro.R;

import static app.core.PaintFactory.scaleToPixels;
import static app.core.PaintFactory.scaleToUnits;

public class PurchaseActivity extends HeaderActivity {

    /**
     * Set in onCreate. onActivityResult still checks it for null before forwarding.
     */
    private BillingManager billing = null;
    // billing button
    private List<TileView> purchaseButtons;
    /**
     * Kept as a field so onConfigurationChanged can change its column count after creation.
     */
    private ScrollableGrid grid;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the manager consumes the result, the superclass never sees it. Otherwise, including
        // when billing is null, the default handling runs.
        if (billing == null || !billing.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Columns scale with the aspect ratio and the fraction is truncated. For example,
            // 1920×1080 gives 1.78 × 3 = 5.33, so 5 columns.
            int ncols = (int) ((float) displayMetrics.widthPixels / (float) displayMetrics.heightPixels * 3);
            grid.setColumnCount(ncols);
        } else {
            // Portrait always uses 3 columns, whatever the screen size.
            grid.setColumnCount(3);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_activity);
        // Only the shared instance is fetched here; if no helper exists yet, the first purchase
        // creates one.
        billing = BillingManager.getInstance(this);
        // Collects every tile so a successful purchase can refresh all of them. Each tile's tag is
        // its SolverType, and the refresh loops cast the tag back.
        purchaseButtons = new ArrayList<>();

        LinearLayout mainLayout = ((LinearLayout) findViewById(R.id.mainLayout));
        LinearLayout rootLayout = ((LinearLayout) findViewById(R.id.rootLayout));

        this.showSpacer = false;
        addTitleHeader(Translator.translate("Zakupy"), rootLayout, rootLayout);

        // This object is shared by the title text, the All tile and the small title. Reassigning
        // the variable later does not change these views.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        TextView allInOne = new TextView(getApplicationContext());
        allInOne.setTextColor(Color.rgb(232, 78, 15));
        allInOne.setGravity(Gravity.CENTER_HORIZONTAL);
        allInOne.setTypeface(null, Typeface.BOLD);
        allInOne.setLayoutParams(params);
        allInOne.setTextSize(scaleToUnits(19));
        allInOne.setPadding(0, scaleToPixels(10), 0, scaleToPixels(3));
        allInOne.setText(Translator.translate("Wszystko w jednym"));
        mainLayout.addView(allInOne);

        View view = new View(getApplicationContext());
        view.setPadding(scaleToPixels(10), scaleToPixels(100), scaleToPixels(10), scaleToPixels(100));
        // The same LayoutParams object is reused for the second separator: a scaled 1-pixel line
        // with side margins.
        LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                scaleToPixels(1));
        separatorParams.setMargins(scaleToPixels(10), 0, scaleToPixels(10), 0);
        view.setLayoutParams(separatorParams);
        view.setBackgroundColor(Color.rgb(232, 78, 15));
        mainLayout.addView(view);

        final TileView allButton = new TileView(getApplicationContext(), true);
        // The All tile can be tapped only while All is not yet enabled.
        allButton.setEnabled(!AppPreferences.getProvider().isSolverEnabled(SolverType.All));
        allButton.setTextAndColor(Translator.translate(""), Color.rgb(232, 78, 15));
        allButton.setMinimumHeight(84);
        allButton.setImageAndSelectedImage(getProductImage(SolverType.All));
        allButton.setLayoutParams(params);
        allButton.setPadding(scaleToPixels(3), scaleToPixels(10), scaleToPixels(3), scaleToPixels(15));
        // The tag carries the product, and the success callback reads it back to refresh the tile
        // image.
        allButton.setTag(SolverType.All);
        purchaseButtons.add(allButton);

        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A BillingException here is only printed, so the user gets no message when a
                    // purchase cannot start.
                    startPurchase(SolverType.All, v);
                } catch (BillingHelper.BillingException e) {
                    e.printStackTrace();
                }
            }
        });

        mainLayout.addView(allButton);

        TextView smallTitle = new TextView(getApplicationContext());
        smallTitle.setTextColor(Color.rgb(115, 123, 207));
        smallTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        smallTitle.setTypeface(null, Typeface.BOLD);
        smallTitle.setLayoutParams(params);
        smallTitle.setTextSize(scaleToUnits(16));
        smallTitle.setPadding(0, scaleToPixels(15), 0, scaleToPixels(3));
        smallTitle.setText(Translator.translate("Pozostałe dostępne opcje:"));
        mainLayout.addView(smallTitle);

        View view2 = new View(getApplicationContext());
        view2.setPadding(scaleToPixels(10), scaleToPixels(100), scaleToPixels(10), scaleToPixels(100));
        view2.setLayoutParams(separatorParams);
        view2.setBackgroundColor(Color.BLUE);
        mainLayout.addView(view2);

        // A new object with weight 1 lets the grid take the remaining height; views added earlier
        // keep the previous params.
        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        grid = new ScrollableGrid(getApplicationContext());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int ncols = (int) ((float) displayMetrics.widthPixels / (float) displayMetrics.heightPixels * 3);
            grid.setColumnCount(ncols);
        } else {
            grid.setColumnCount(3);
        }

        grid.setVerticalPadding(scaleToPixels(15));
        grid.setPadding(scaleToPixels(7), scaleToPixels(5), scaleToPixels(3), scaleToPixels(5));
        grid.setLayoutParams(params);

        mainLayout.addView(grid);

        // usun reklamy
        final TileView purchaseButton = new TileView(getApplicationContext(), false);
        purchaseButtons.add(purchaseButton);

        purchaseButton.setTextAndColor(Translator.translate("Brak reklam"), Color.rgb(115, 123, 207));
        purchaseButton.setMinimumHeight(84);
        purchaseButton.setImageAndSelectedImage(getProductImage(SolverType.Ads));
        purchaseButton.setTag(SolverType.Ads);
        // Unlike the other tiles, the Ads tile's enabled state follows isPremium() rather than
        // isSolverEnabled.
        purchaseButton.setEnabled(AppPreferences.getProvider().isPremium());

        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startPurchase(SolverType.Ads, v);
                } catch (BillingHelper.BillingException e) {
                    e.printStackTrace();
                }
            }
        });
        grid.addView(purchaseButton);

        // DLC buttony
        final TileView geometryButton = new TileView(getApplicationContext(), false);
        purchaseButtons.add(geometryButton);

        geometryButton.setTextAndColor(Translator.translate("Geometria") + " PRO", Color.rgb(232, 78, 15));
        geometryButton.setMinimumHeight(84);
        geometryButton.setImageAndSelectedImage(getProductImage(SolverType.GeometrySolver));
        geometryButton.setTag(SolverType.GeometrySolver);
        // Each individual product tile is disabled once its solver is enabled, so a tile that is
        // already unlocked takes no taps.
        geometryButton.setEnabled(!AppPreferences.getProvider().isSolverEnabled(SolverType.GeometrySolver));

        geometryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startPurchase(SolverType.GeometrySolver, v);
                } catch (BillingHelper.BillingException e) {
                    e.printStackTrace();
                }
            }
        });
        grid.addView(geometryButton);

        final TileView functionButton = new TileView(getApplicationContext(), false);
        purchaseButtons.add(functionButton);

        functionButton.setTextAndColor(Translator.translate("Funkcja kwadratowa") + " PRO", Color.rgb(137, 42, 129));
        functionButton.setMinimumHeight(84);
        functionButton.setImageAndSelectedImage(getProductImage(SolverType.QuadraticFunction));
        functionButton.setTag(SolverType.QuadraticFunction);
        functionButton.setEnabled(!AppPreferences.getProvider().isSolverEnabled(SolverType.QuadraticFunction));

        functionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startPurchase(SolverType.QuadraticFunction, v);
                } catch (BillingHelper.BillingException e) {
                    e.printStackTrace();
                }
            }
        });
        grid.addView(functionButton);

        final TileView uklad = new TileView(getApplicationContext(), false);
        purchaseButtons.add(uklad);

        uklad.setTextAndColor(Translator.translate("Układ równań") + " PRO", Color.rgb(181, 30, 30));
        uklad.setEnabled(!AppPreferences.getProvider().isSolverEnabled(SolverType.Equations));
        uklad.setTag(SolverType.Equations);
        uklad.setMinimumHeight(84);
        uklad.setImageAndSelectedImage(getProductImage(SolverType.Equations));

        uklad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startPurchase(SolverType.Equations, v);
                } catch (BillingHelper.BillingException e) {
                    e.printStackTrace();
                }
            }
        });
        grid.addView(uklad);

        // Funkcja liniowa
        final TileView linear = new TileView(getApplicationContext(), false);
        purchaseButtons.add(linear);

        linear.setTextAndColor(Translator.translate("Funkcja liniowa") + " PRO", Color.rgb(0, 111, 87));
        linear.setMinimumHeight(84);
        linear.setImageAndSelectedImage(getProductImage(SolverType.LinearFunction));
        linear.setEnabled(!AppPreferences.getProvider().isSolverEnabled(SolverType.LinearFunction));
        linear.setTag(SolverType.LinearFunction);
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startPurchase(SolverType.LinearFunction, v);
                } catch (BillingHelper.BillingException e) {
                    e.printStackTrace();
                }
            }
        });
        grid.addView(linear);

        // Wektory
        final TileView vector = new TileView(getApplicationContext(), false);
        purchaseButtons.add(vector);

        vector.setTextAndColor(Translator.translate("Wektory") + " PRO", Color.rgb(0, 160, 219));
        vector.setMinimumHeight(84);
        vector.setImageAndSelectedImage(getProductImage(SolverType.AnalyticGeometry));
        vector.setEnabled(!AppPreferences.getProvider().isSolverEnabled(SolverType.AnalyticGeometry));
        vector.setTag(SolverType.AnalyticGeometry);
        vector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startPurchase(SolverType.AnalyticGeometry, v);
                } catch (BillingHelper.BillingException e) {
                    e.printStackTrace();
                }
            }
        });
        grid.addView(vector);
    }

    @Override
    protected void onDestroy() {
        // Releases only the helper and keeps the singleton, so a later purchase on a new screen
        // sets up a fresh helper.
        if (billing != null) {
            try {
                BillingManager.disposeInstance();
            } catch (BillingHelper.BillingException e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    /**
     * Builds a new callback per tap. Because the manager keeps only the latest callback, a newer
     * tap takes over the result of any pending purchase.
     */
    private void startPurchase(final SolverType product, final View view) throws BillingHelper.BillingException {
        BillingManager.PurchaseCallback purchaseListener = new BillingManager.PurchaseCallback() {
            @Override
            public void onPurchaseFinished(PurchaseResult result) {
                // The null check is a guard only; BillingManager always passes a result object.
                if (result == null) {
                    return;
                }

                if (result.getSuccess()) {
                    // view is the tapped tile. It is disabled at once so the same product is not
                    // bought twice.
                    view.setEnabled(false);

                    Toast.makeText(getApplicationContext(),
                            Translator.translate("Dziękujemy za zakup nowych funkcjonalności. Wymagany jest restart aplikacji!"),
                            Toast.LENGTH_LONG).show();

                    // Success results from BillingManager always carry a non-null product, so this
                    // switch does not receive null.
                    switch (result.getProduct()) {
                        // All covers every product, so every tile is disabled, not only the tapped
                        // one.
                        case All:
                            EditionGate.enableModule(result.getProduct());
                            EditionGate.warmUp();
                            for (TileView purchaseButton : purchaseButtons) {
                                purchaseButton.setEnabled(false);
                                purchaseButton.setImageAndSelectedImage(getProductImage((SolverType) purchaseButton.getTag()));
                            }
                            break;
                        // Removing ads leaves the other tiles enabled. Only the All and Ads
                        // branches call warmUp after enabling the module.
                        case Ads:
                            EditionGate.enableModule(result.getProduct());
                            EditionGate.warmUp();
                            for (TileView purchaseButton : purchaseButtons) {
                                purchaseButton.setImageAndSelectedImage(getProductImage((SolverType) purchaseButton.getTag()));
                            }
                            break;
                        // Individual solvers are enabled without warmUp, and the other tiles stay
                        // as they are.
                        default:
                            EditionGate.enableModule(result.getProduct());
                            for (TileView purchaseButton : purchaseButtons) {
                                purchaseButton.setImageAndSelectedImage(getProductImage((SolverType) purchaseButton.getTag()));
                            }
                            break;
                    }
                } else if (result.getMessage() != null) {
                    Toast.makeText(getApplicationContext(),
                            result.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        };
        // Results arrive asynchronously through the callback above, after the store flow returns
        // via onActivityResult.
        billing.purchase(this, product, purchaseListener);
    }

    /**
     * Image for a product tile; -1 means no image.
     */
    private int getProductImage(SolverType product) {
        switch (product) {
            case All:               return R.drawable.product_all;
            case Ads:               return R.drawable.product_ads;
            case GeometrySolver:    return R.drawable.product_geometrysolver;
            case QuadraticFunction: return R.drawable.product_quadraticfunction;
            case Equations:         return R.drawable.product_equations;
            case LinearFunction:    return R.drawable.product_linearfunction;
            case AnalyticGeometry:  return R.drawable.product_analyticgeometry;
        }
        // Reached only for a SolverType constant not listed in the switch.
        return -1;
    }
}
