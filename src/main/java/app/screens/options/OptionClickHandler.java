/*
 * Handles a tap on an option row: logs it, clears any new or updated marker, and then either opens
 * the purchase screen for a pending option or opens the option directly.
 */
package app.screens.options;

import android.content.Context;

import app.screens.Screen;
import app.screens.ScreenFactory;
import app.ads.AdsManager;
import app.analytics.AnalyticsLogger;
import app.settings.AppPreferences;

import app.entitlement.SolverType;
import search.index.SearchEntry;

import nan.mathstudio.step.EditionGate;

public class OptionClickHandler {

    public static void handleClick(SearchEntry option, int position, Context context, OptionCallbacks callbacks){
        if (EditionGate.isEditionUnlocked(context)) {
            AdsManager.incrementCounter();
        }
        // Priority 0 logs no solver name. Any other priority indexes SolverType.values(), so
        // priority 2 with code 15 logs the English name of SolverType.values()[2] followed by -15,
        // and a priority outside the enum throws ArrayIndexOutOfBoundsException.
        String solverName = option.getPriority() != 0
                ? SolverType.values()[option.getPriority()].getEnglishName()
                : "";
        AnalyticsLogger.logEvent("open_option",
                solverName + "-" + option.getCode());
        if(option.hasStatus()) {
            AppPreferences.saveOption(option, context);
            option.setNew(false);
            option.setUpdated(false);
            callbacks.onItemChanged(position);
        }
        if(option.isPending()){
            OptionRequest request = new OptionRequest(option.getPriority(), option.getCode());
            request.setCallbacks(callbacks);
            request.setOption(option);
            callbacks.getNavigator().openOption(
                    ScreenFactory.create(Screen.BuyPro, request));
        }
        else {
            callbacks.openOption(option);
        }
    }
}
