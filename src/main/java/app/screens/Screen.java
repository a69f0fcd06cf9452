/*
 * Screen kinds; ScreenFactory.create builds fragments for twelve of these fourteen and returns
 * null for RateUs and Test.
 */
package app.screens;

public enum Screen {
    Dashboard,
    WhatsNew,
    About,
    BuyPro,
    Settings,
    RateUs,
    CommonOptionFragment,
    Presentation,
    Geometry,
    Solution,
    Formulas,
    Search,
    Favorite,
    Test
}
