/*
 * Drawable id constants for the shapes package: every name and value of DrawableIds, plus category
 * entries, a run of m-prefixed names and a few others. Values rise in declaration order, from
 * 2131165276 to 2131165456.
 */
package app.res.shapes;

/**
 * Because the fields are static final int literals, Java compiles their values into the classes
 * that use them, so a changed value reaches those classes only when they are recompiled.
 */
public final class ShapeDrawableIds {
    /**
     * all_categories and angle_category3 (2131165276, 2131165279) are the two smallest values in
     * any of the drawable classes, below background2 at 2131165285.
     */
    public static final int all_categories = 2131165276;
    public static final int angle_category3 = 2131165279;
    public static final int background2 = 2131165285;
    public static final int backgroundwhite = 2131165287;
    public static final int choices = 2131165298;
    public static final int choicesflat = 2131165299;
    /**
     * circle_new (2131165300) has no counterpart in DrawableIds or ChoiceDrawableIds.
     */
    public static final int circle_new = 2131165300;
    public static final int custom_btn_orange = 2131165305;
    public static final int custom_btn_orange2 = 2131165306;
    /**
     * fields_category2 (2131165324) and line_category (2131165372) are, with all_categories and
     * angle_category3, the category entries; all four exist only in this class.
     */
    public static final int fields_category2 = 2131165324;
    public static final int flatbutton = 2131165326;
    public static final int header = 2131165331;
    public static final int header2 = 2131165332;
    public static final int headerflat = 2131165333;
    public static final int headergreen = 2131165334;
    public static final int headeryellow = 2131165335;
    public static final int ic_divider = 2131165338;
    public static final int inputok = 2131165355;
    /**
     * The keyboard_ entries, 2131165357 to 2131165370, are identical to those in DrawableIds and
     * ChoiceDrawableIds, and 2131165358 has no name in any of them.
     */
    public static final int keyboard_back = 2131165357;
    public static final int keyboard_backspace = 2131165359;
    public static final int keyboard_divider = 2131165360;
    public static final int keyboard_down = 2131165361;
    public static final int keyboard_forward = 2131165362;
    public static final int keyboard_fraction = 2131165363;
    public static final int keyboard_hide = 2131165364;
    public static final int keyboard_one_by_x = 2131165365;
    public static final int keyboard_sqrt = 2131165366;
    public static final int keyboard_sqrt3 = 2131165367;
    public static final int keyboard_up = 2131165368;
    public static final int keyboard_x_2 = 2131165369;
    public static final int keyboard_x_3 = 2131165370;
    public static final int line_category = 2131165372;
    public static final int list_selector_background = 2131165373;
    public static final int listbackalternative = 2131165374;
    public static final int listbackyellow = 2131165375;
    /**
     * The m-prefixed run holds forty names over the 42 values from 2131165378 to 2131165419;
     * 2131165415 and 2131165416 are skipped, so the count of names is not the span of values.
     */
    public static final int mbeczka = 2131165378;
    public static final int mczworoscian = 2131165379;
    public static final int mdeltoid = 2131165380;
    public static final int mdwunastokat = 2131165381;
    public static final int melipsa = 2131165382;
    public static final int mgraniastoslupczwor = 2131165383;
    public static final int mgraniastosluptroj = 2131165384;
    public static final int mgraniastosluptrojrozny = 2131165385;
    public static final int mhexagonalprism = 2131165386;
    public static final int mhexagonpyramid = 2131165387;
    public static final int mklinsferyczny = 2131165388;
    public static final int mkula = 2131165389;
    public static final int mkwadrat = 2131165390;
    public static final int mokrag = 2131165391;
    public static final int mosmiokat = 2131165392;
    public static final int mpentagonalprism = 2131165393;
    public static final int mpieciokat = 2131165394;
    public static final int mpierscien = 2131165395;
    public static final int mprostokat = 2131165396;
    public static final int mprostopadloscian = 2131165397;
    public static final int mromb = 2131165398;
    public static final int mrownolegl = 2131165399;
    public static final int mrura = 2131165400;
    public static final int msquarepyramid = 2131165401;
    public static final int mstozek = 2131165402;
    public static final int mstozeksciety = 2131165403;
    public static final int mszescian = 2131165404;
    public static final int mszesciokat = 2131165405;
    public static final int mtales = 2131165406;
    public static final int mtrapez = 2131165407;
    public static final int mtrapezprosto = 2131165408;
    public static final int mtrapezrowno = 2131165409;
    public static final int mtriangle = 2131165410;
    /**
     * mtriangle6090 (2131165411) and triangle_60_90 (2131165456) are distinct constants with
     * different values; one cannot replace the other.
     */
    public static final int mtriangle6090 = 2131165411;
    public static final int mtriangleeq = 2131165412;
    public static final int mtriangleisosceles = 2131165413;
    public static final int mtriangleright = 2131165414;
    public static final int mtrygonometria = 2131165417;
    public static final int mwalec = 2131165418;
    public static final int mwarstwakulista = 2131165419;
    /**
     * shapeback, testing and triangle_60_90 follow the m-prefixed run and hold the largest values
     * in this class.
     */
    public static final int shapeback = 2131165449;
    public static final int testing = 2131165452;
    public static final int triangle_60_90 = 2131165456;
}
