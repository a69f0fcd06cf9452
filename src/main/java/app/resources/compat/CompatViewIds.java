/*
 * Lists view names with fixed int values for the compat package and has no logic. Each name and
 * number matches ViewIds one for one across all 46 fields, so a value changed in only one class
 * makes the two disagree. Because they are constant literals, they are copied into calling classes
 * at compile time.
 */
package app.resources.compat;

public final class CompatViewIds {
    /**
     * Values strictly increase down the list, but not by one each step: action0 is 2131230759 and
     * action_container is 2131230767, eight apart.
     */
    public static final int action0 = 2131230759;
    public static final int action_container = 2131230767;
    public static final int action_divider = 2131230769;
    public static final int action_image = 2131230770;
    public static final int action_text = 2131230777;
    public static final int actions = 2131230778;
    public static final int async = 2131230792;
    public static final int blocking = 2131230796;
    public static final int bottom = 2131230797;
    public static final int cancel_action = 2131230805;
    public static final int chronometer = 2131230813;
    public static final int end = 2131230847;
    public static final int end_padder = 2131230849;
    public static final int forever = 2131230868;
    public static final int icon = 2131230885;
    public static final int icon_group = 2131230887;
    public static final int info = 2131230895;
    public static final int italic = 2131230897;
    public static final int left = 2131230905;
    public static final int line1 = 2131230906;
    public static final int line3 = 2131230907;
    /**
     * Not the same number as CompatLayoutIds.main, which is 2131427410, so the class prefix must
     * be kept when reading it.
     */
    public static final int main = 2131230911;
    public static final int mainLayout = 2131230912;
    public static final int media_actions = 2131230919;
    public static final int none = 2131230940;
    public static final int normal = 2131230941;
    public static final int notification_background = 2131230942;
    public static final int notification_main_column = 2131230943;
    public static final int notification_main_column_container = 2131230944;
    public static final int right = 2131230972;
    public static final int right_icon = 2131230973;
    public static final int right_side = 2131230974;
    public static final int root = 2131230975;
    public static final int rootLayout = 2131230976;
    public static final int scrollView1 = 2131230986;
    public static final int start = 2131231030;
    public static final int status_bar_latest_event_content = 2131231033;
    /**
     * The three tag_ constants take consecutive values from 2131231045 to 2131231047.
     */
    public static final int tag_transition_group = 2131231045;
    public static final int tag_unhandled_key_event_manager = 2131231046;
    public static final int tag_unhandled_key_listeners = 2131231047;
    public static final int text = 2131231049;
    public static final int text2 = 2131231050;
    public static final int time = 2131231058;
    public static final int title = 2131231059;
    public static final int top = 2131231063;
    public static final int viewFlipper = 2131231080;
}
