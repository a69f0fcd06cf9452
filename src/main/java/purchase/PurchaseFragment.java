/*
 * Shows the upgrade screen that sells the all-modules product and, when enabled, offers watching
 * an ad instead. onCreateView binds the views, starts the pulse animations, and calls refreshState
 * to choose between the offer layout and the already-owned layout. The upgrade button goes through
 * buy(), which either opens the store listing or starts a BillingManager purchase. On success the
 * purchase callback enables the module, refreshes the registry and shows thanks; on failure it
 * shows the returned message. setCallbacks stores the option the user tried to open, and a later
 * click reopens it. setCallbacks must run before onCreateView, because setupAdButton and the
 * analytics call read previewEntry there.
 */
package purchase;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.screens.FragmentType;
import app.screens.Screen;
import app.ads.AdsManager;
import app.analytics.AnalyticsLogger;
import app.screens.options.OptionCallbacks;
import app.screens.options.OptionRequest;
import app.billing.BillingHelper;
import app.entitlement.SolverType;
import app.i18n.Translator;
import search.index.SearchEntry;

import java.util.List;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.BaseFragment;
import nan.ApplicationBase.ScreenData;
import nan.mathstudio.step.BillingManager;
import nan.mathstudio.step.EditionGate;
import nan.mathstudio.step.PurchaseResult;
import nan.mathstudio.step.catalog.ModuleRegistryHolder;

public class PurchaseFragment extends BaseFragment {

    /**
     * Has three roles: it opens the store in free mode, starts the billing purchase otherwise, and
     * after a purchase made from a preview it reopens the previewed option.
     */
    Button upgradeButton;

    TextView applicationLabel;

    /**
     * Holds a bullet list of the group's entries, filled in onCreateView only when activeModule is
     * All.
     */
    TextView applicationTable;

    /**
     * Shared status line used for the ad-loading notice, billing errors, the thanks message and
     * the already-owned message, each with its own colour.
     */
    TextView errorLabel;

    ImageView informationImage;

    /**
     * Comes from an OptionRequest in setCallbacks; after a purchase it is reloaded and asked to
     * open previewEntry.
     */
    private OptionCallbacks previewSession;

    /**
     * The option that led to this screen, or null when the screen is opened without an
     * OptionRequest. When null, the ad offer is hidden and analytics logs the dashboard variant.
     */
    private SearchEntry previewEntry;

    private RelativeLayout watchAdLayout;

    private TextView watchAdText;

    private TextView watchAdDescription;

    private TextView watchAdOrLabel;

    private TextView getAccessLabel;

    /**
     * Set to true by setCallbacks for any non-null callbacks, even ones that are not an
     * OptionRequest. showThanks reads it to decide between a Continue button and a disabled
     * button.
     */
    private boolean hasPreview = false;

    /**
     * Set by the billing callback after a successful All purchase, so the next buy() click takes
     * the continue path instead of starting another purchase.
     */
    private boolean purchased = false;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared after the base class fills it, so this screen shows no toolbar
        // actions.
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    public PurchaseFragment() {
        // setCallbacks sets the same title again and may switch helpProvider to PreviewFragment.
        title = Translator.translate("Wersja Premium");
        this.actionProvider = Screen.BuyPro;
        this.helpProvider = FragmentType.MainFragment;
        // Without this call, the framework never calls onCreateOptionsMenu and the menu is not
        // cleared.
        setHasOptionsMenu(true);
    }

    private void openStore() {
        // Builds a market: URI for this app's package, which is handled by a store app if one is
        // installed.
        Uri marketUri = Uri.parse("market://details?id=" + EditionGate.getAppPackage());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
        try {
            // getActivity() is null once the fragment is detached, so a toast replaces the
            // navigation.
            if (getActivity() != null) {
                getActivity().startActivity(goToMarket);
            } else {
                Toast.makeText(getContext(), "Critical error. Restart your application.", Toast.LENGTH_SHORT).show();
            }
        } catch (ActivityNotFoundException e) {
            // No store app installed: fall back to the web page
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + EditionGate.getAppPackage())));
        }
    }

    /**
     * Stops both buttons' animations, logs which option asked for the ad, and shows a loading
     * notice with the cloud image in place of the feature list. It then asks AdsManager to prepare
     * the ad and dims and disables both buttons, so neither a second ad request nor a purchase can
     * start while the ad loads.
     */
    private void watchAd() {
        upgradeButton.clearAnimation();
        watchAdLayout.clearAnimation();
        if (previewEntry != null) {
            AnalyticsLogger.logEvent("purchase_fragment_show", "Add show in " + previewEntry.getText() + "-" + previewEntry.getName());
        }
        informationImage.setImageResource(R.drawable.cloud_download);
        errorLabel.setText(Translator.translate("Trwa ładowanie reklamy..."));
        errorLabel.setVisibility(View.VISIBLE);
        errorLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
        applicationTable.setVisibility(View.GONE);
        applicationLabel.setVisibility(View.GONE);
        AdsManager.prepare();
        disableButtons();
    }

    /**
     * Chooses one of three paths. If freeMode is on and nothing has been bought, it opens the
     * store. After a purchase, it closes this screen and reopens the previewed option, but only
     * when a session exists; otherwise the click does nothing. In every other case it starts a
     * billing purchase of SolverType.All.
     */
    private void buy() {
        if (EditionGate.freeMode && !purchased) {
            openStore();
        } else {
            upgradeButton.clearAnimation();
            watchAdLayout.clearAnimation();
            if (purchased) {
                if (previewSession != null) {
                    // The screen is closed before the session reloads and opens the entry, so the
                    // option opens on top of the previous screen rather than on top of this one.
                    closeScreen();
                    previewSession.reload();
                    previewSession.openOption(previewEntry);
                }
            } else {
                // Resets the offer layout, clearing any earlier error or loading state, before
                // billing shows its own flow.
                updateView(false);
                try {
                    BillingManager.getInstance(getActivity()).purchase(getActivity(), SolverType.All, new BillingManager.PurchaseCallback() {
                        @Override
                        public void onPurchaseFinished(PurchaseResult result) {
                            // A null result is ignored, and the screen stays as it was.
                            if (result == null) return;

                            if (result.getSuccess()) {
                                // Only the All product is handled; any other successful product
                                // skips straight to releasing the billing instance.
                                switch (result.getProduct()) {
                                    case All:
                                        // The order matters: the module is enabled and warmed up,
                                        // then the registry is refreshed, so that gating and entry
                                        // lists reflect the purchase before the thanks state is
                                        // shown.
                                        EditionGate.enableModule(result.getProduct());
                                        EditionGate.warmUp();
                                        ModuleRegistryHolder.refresh();
                                        showThanks();
                                        purchased = true;
                                        break;
                                }
                                try {
                                    // A successful purchase destroys the billing instance, while a
                                    // failure with a message only disposes it. A failure without a
                                    // message changes nothing.
                                    BillingManager.destroyInstance();
                                } catch (BillingHelper.BillingException e) {
                                    e.printStackTrace();
                                }
                            } else if (result.getMessage() != null) {
                                try {
                                    BillingManager.disposeInstance();
                                } catch (BillingHelper.BillingException e) {
                                    e.printStackTrace();
                                }
                                showError(result.getMessage());
                            }
                        }
                    });
                } catch (BillingHelper.BillingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * With onlyActionChange true and activeModule equal to All, it shows the owned state with a
     * dimmed, disabled button. With false, it shows the offer layout. When activeModule is not
     * All, the flag is ignored and only the label and button text are set; for example, an owned
     * purchase still shows the upgrade text.
     */
    private void updateView(boolean onlyActionChange) {
        if (EditionGate.activeModule != SolverType.All) {
            applicationLabel.setText(Translator.translate("Wersja Premium zawiera wszystkie opcje z modułów")
                    + " + " + Translator.translate("Brak reklam"));
            upgradeButton.setText(Translator.translate("Aktualizuj do Premium"));
        } else {
            applicationLabel.setText(Translator.translate("Wersja Premium zawiera wszystkie opcje z modułów:"));
            if (onlyActionChange) {
                informationImage.setImageResource(R.drawable.done_big);
                errorLabel.setVisibility(View.VISIBLE);
                errorLabel.setTextColor(getResources().getColor(R.color.colorLook));
                getAccessLabel.setVisibility(View.GONE);
                upgradeButton.setText(Translator.translate("Dziękujemy!"));
                // The 0.4 alpha matches the dimmed look used by disableButtons and showThanks.
                upgradeButton.setAlpha(0.4f);
                upgradeButton.setEnabled(false);
                errorLabel.setText(Translator.translate("Posiadasz już wszystkie opcje"));
            } else {
                informationImage.setImageResource(R.drawable.premium_big);
                applicationLabel.setVisibility(View.VISIBLE);
                applicationTable.setVisibility(View.VISIBLE);
                errorLabel.setVisibility(View.GONE);
                upgradeButton.setText(Translator.translate("Aktualizuj do Premium"));
            }
        }
    }

    private void refreshState() {
        // Queries a fresh EditionGate instance, so the layout follows the current entitlement
        // rather than the purchased field.
        if (new EditionGate().isSolverEnabled(SolverType.All)) {
            updateView(true);
        } else {
            updateView(false);
        }
    }

    /**
     * Hides every offer element and shows the done image. With a preview, the button stays enabled
     * and is relabelled Continue, and the session is reloaded now; the next click then goes down
     * buy()'s purchased path. Without a preview, the button is dimmed and disabled.
     */
    private void showThanks() {
        errorLabel.setVisibility(View.VISIBLE);
        errorLabel.setText(Translator.translate("Dziękujemy za zakup."));
        errorLabel.setTextColor(getResources().getColor(R.color.colorLook));
        applicationLabel.setVisibility(View.GONE);
        applicationTable.setVisibility(View.GONE);
        watchAdLayout.setVisibility(View.GONE);
        watchAdOrLabel.setVisibility(View.GONE);
        getAccessLabel.setVisibility(View.GONE);
        if (hasPreview) {
            upgradeButton.setText(Translator.translate("Kontynuuj"));
            if (previewSession != null) {
                previewSession.reload();
            }
        } else {
            upgradeButton.setText(Translator.translate("Dziękujemy!"));
            upgradeButton.setAlpha(0.4f);
            upgradeButton.setEnabled(false);
        }
        applicationLabel.setText(Translator.translate("Posiadasz już wszystkie opcje"));
        informationImage.setImageResource(R.drawable.done_big);
    }

    private void disableButtons() {
        watchAdLayout.setEnabled(false);
        upgradeButton.setEnabled(false);
        watchAdLayout.setAlpha(0.4f);
        upgradeButton.setAlpha(0.4f);
    }

    private void setupAdButton() {
        // The ad offer appears only when the show_ads resource is true and a preview entry exists.
        boolean showAds = getResources().getBoolean(R.bool.show_ads);
        boolean adEnabled = previewEntry != null && showAds;
        if (!adEnabled) {
            watchAdOrLabel.setVisibility(View.GONE);
            watchAdLayout.setVisibility(View.GONE);
        } else {
            // Receives this fragment along with the activity, presumably so the ads code can
            // report back to it.
            AdsManager.prepareWith(getActivity(), this);
            // Two short pulses of the ad button to draw attention
            Runnable startAfter1 = new Runnable() {
                @Override
                public void run() {
                    watchAdLayout.animate()
                            .setStartDelay(0)
                            .setDuration(400)
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .start();
                }
            };
            // The runnables are declared in reverse order of use, because each one's end action
            // must already be a declared local variable.
            Runnable startAfter2 = new Runnable() {
                @Override
                public void run() {
                    watchAdLayout.animate()
                            .setStartDelay(6000)
                            .setDuration(400)
                            .scaleX(1.1f)
                            .scaleY(1.1f)
                            .withEndAction(startAfter1)
                            .start();
                }
            };
            Runnable startAfter3 = new Runnable() {
                @Override
                public void run() {
                    watchAdLayout.animate()
                            .setStartDelay(0)
                            .setDuration(400)
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .withEndAction(startAfter2)
                            .start();
                }
            };

            // Timeline: it grows to 1.1 between 3000 and 3400 ms, shrinks by 3800 ms, waits 6000
            // ms, grows again between 9800 and 10200 ms, and ends back at 1.0 at 10600 ms.
            watchAdLayout.animate()
                    .setStartDelay(3000)
                    .setDuration(400)
                    .scaleX(1.1f)
                    .scaleY(1.1f)
                    .withEndAction(startAfter3)
                    .start();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Releases the billing singleton whenever the screen is destroyed, even if no purchase
            // was started; any BillingException is only printed.
            BillingManager.destroyInstance();
        } catch (BillingHelper.BillingException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Changes only the image and the status line; the labels and buttons stay as they were.
     */
    private void showError(String message) {
        informationImage.setImageResource(R.drawable.error);
        errorLabel.setVisibility(View.VISIBLE);
        errorLabel.setText(message);
        errorLabel.setTextColor(getResources().getColor(R.color.colorError));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the layout's root layout parameters are not applied from
        // the container.
        View view = inflater.inflate(R.layout.purchase_fragment, null);
        upgradeButton = (Button) view.findViewById(R.id.upgrade_button);
        applicationLabel = (TextView) view.findViewById(R.id.application_label);
        applicationTable = (TextView) view.findViewById(R.id.application_table);
        informationImage = (ImageView) view.findViewById(R.id.image_information);
        errorLabel = (TextView) view.findViewById(R.id.error_label);
        watchAdLayout = (RelativeLayout) view.findViewById(R.id.watch_ad_layout);
        watchAdText = (TextView) view.findViewById(R.id.watch_ad_text);
        watchAdDescription = (TextView) view.findViewById(R.id.watch_ad_description);
        watchAdOrLabel = (TextView) view.findViewById(R.id.watch_ad_or_label);
        watchAdText.setText(Translator.translate("Obejrzyj reklamę"));
        watchAdDescription.setText(Translator.translate("(dostęp jednorazowy)"));
        watchAdOrLabel.setText("-- " + Translator.translate("lub") + " --");
        getAccessLabel = (TextView) view.findViewById(R.id.get_access_label);
        getAccessLabel.setText(Translator.translate("Uzyskaj dostęp"));
        // This runs after the ad views are bound, because setupAdButton hides them or animates
        // them.
        setupAdButton();
        watchAdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                watchAd();
            }
        });
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy();
            }
        });
        // Runs after all views are bound, since updateView touches most of them.
        refreshState();
        // The group is looked up by the ordinal of SolverType.All. The table is built only in the
        // All edition; otherwise applicationTable keeps its layout text.
        List<SearchEntry> list = ModuleRegistryHolder.getInstance().getGroupEntries(SolverType.All.ordinal());
        if (EditionGate.activeModule == SolverType.All) {
            String tableText = "";
            for (SearchEntry entry : list) {
                // For entries A and B the text becomes " • A\n • B\n", followed by the translated
                // closing bullet.
                tableText += " • " + entry.getName() + "\n";
            }
            tableText = tableText + " • ..." + Translator.translate("i wszystkie nowe");
            applicationTable.setText(tableText);
        }

        // Two short pulses of the upgrade button to draw attention
        Runnable startAfter1 = new Runnable() {
            @Override
            public void run() {
                upgradeButton.animate()
                        .setStartDelay(0)
                        .setDuration(400)
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .start();
            }
        };
        Runnable startAfter2 = new Runnable() {
            @Override
            public void run() {
                upgradeButton.animate()
                        .setStartDelay(6000)
                        .setDuration(400)
                        .scaleX(1.1f)
                        .scaleY(1.1f)
                        .withEndAction(startAfter1)
                        .start();
            }
        };
        Runnable startAfter3 = new Runnable() {
            @Override
            public void run() {
                upgradeButton.animate()
                        .setStartDelay(0)
                        .setDuration(400)
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .withEndAction(startAfter2)
                        .start();
            }
        };
        // Same two-pulse timeline as the ad button but starting at 2000 ms, so the upgrade button
        // pulses one second earlier (2000–2800 ms and 8800–9600 ms).
        upgradeButton.animate()
                .setStartDelay(2000)
                .setDuration(400)
                .scaleX(1.1f)
                .scaleY(1.1f)
                .withEndAction(startAfter3)
                .start();

        // Records whether the screen came from a specific option or from elsewhere, under the same
        // event name used by watchAd.
        if (previewEntry != null) {
            AnalyticsLogger.logEvent("purchase_fragment_show", "PSF " + previewEntry.getText() + "-" + previewEntry.getName());
        } else {
            AnalyticsLogger.logEvent("purchase_fragment_show", "PSF dashboard");
        }
        return view;
    }

    @Override
    public void setCallbacks(ScreenData callbacks) {
        if (callbacks != null) {
            this.helpProvider = FragmentType.PreviewFragment;
            title = Translator.translate("Wersja Premium");
            if (callbacks instanceof OptionRequest) {
                OptionRequest option = (OptionRequest) callbacks;
                previewSession = option.getCallbacks();
                previewEntry = option.getOption();
            }
            this.hasPreview = true;
        }
        super.setCallbacks(callbacks);
    }
}
