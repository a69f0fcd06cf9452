/*
 * Turns a screen kind, or a navigation menu id, into the screen to show. create builds a new
 * fragment on every call from the enum value and then hands it the ScreenData as its callbacks, so
 * the caller gets an instance already wired to its data. screenForNavItem only picks the enum
 * value and builds nothing.
 */
package app.screens;

import app.screens.about.AboutFragment;
import app.screens.dashboard.DashboardFragment;
import app.screens.favorite.FavoriteFragment;
import app.formulas.FormulasFragment;
import app.geometry.list.GeometryFragment;
import app.screens.options.CommonOptionFragment;
import app.parameters.PresentationFragment;
import purchase.PurchaseFragment;
import search.SearchFragment;
import app.settings.SettingsFragment;
import app.solution.ui.SolutionFragment;
import app.whatsnew.WhatsNewFragment;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.ScreenData;
import nan.ApplicationBase.Screen;
import nan.mathstudio.step.EditionGate;

public class ScreenFactory {
    /**
     * Here Screen means the imported nan.ApplicationBase.Screen, which shadows the same-package
     * enum; that is why the parameter type is written out in full. A null screen throws
     * NullPointerException at the switch, and RateUs and Test match no case.
     */
    public static Screen create(app.screens.Screen screen, ScreenData screenData) {
        Screen instance = null;
        switch (screen){
            case Dashboard:
                instance = new DashboardFragment();
                break;
            case WhatsNew:
                instance = new WhatsNewFragment();
                break;
            case CommonOptionFragment:
                instance = new CommonOptionFragment();
                break;
            case Geometry:
                instance = new GeometryFragment();
                break;
            case Settings:
                instance = new SettingsFragment();
                break;
            case About:
                instance = new AboutFragment();
                break;
            case BuyPro:
                instance = new PurchaseFragment();
                break;
            case Presentation:
                instance = new PresentationFragment();
                break;
            case Solution:
                instance = new SolutionFragment();
                break;
            case Formulas:
                instance = new FormulasFragment();
                break;
            case Search:
                instance = new SearchFragment();
                break;
            case Favorite:
                instance = new FavoriteFragment();
                break;
        }
        // The null check lets unhandled kinds return null instead of failing here, so callers
        // receive null for RateUs and Test.
        if(instance != null)
            instance.setCallbacks(screenData);
        return instance;
    }

    /**
     * Compares the id with each menu item in turn. nav_overview resolves to whatever
     * EditionGate.productType holds, and an id that matches none of the seven returns null.
     */
    public static app.screens.Screen screenForNavItem(int id) {
        if (id == R.id.nav_overview) return EditionGate.productType;
        if (id == R.id.nav_basket) return app.screens.Screen.BuyPro;
        if (id == R.id.nav_new) return app.screens.Screen.WhatsNew;
        if (id == R.id.nav_contact) return app.screens.Screen.About;
        if (id == R.id.nav_settings) return app.screens.Screen.Settings;
        if (id == R.id.nav_rate) return app.screens.Screen.RateUs;
        if (id == R.id.nav_favourite) return app.screens.Screen.Favorite;
        return null;
    }
}
