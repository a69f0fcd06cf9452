/*
 * Holds named int constants for screen and notification layouts and has no behaviour. Each is a
 * static final literal, so javac copies the number into every class that reads it, and a changed
 * value reaches callers only once they are recompiled. The values rise in the same order as the
 * names.
 */
package app.res.presentation;

public final class LayoutIds {
    public static final int btnlayout = 2131427361;
    public static final int disclaimerlayout = 2131427381;
    public static final int formulaactivity = 2131427388;
    public static final int main = 2131427410;
    public static final int notification_action = 2131427417;
    public static final int notification_action_tombstone = 2131427418;
    public static final int notification_media_action = 2131427419;
    public static final int notification_media_cancel_action = 2131427420;
    public static final int notification_template_big_media = 2131427421;
    public static final int notification_template_big_media_custom = 2131427422;
    public static final int notification_template_big_media_narrow = 2131427423;
    public static final int notification_template_big_media_narrow_custom = 2131427424;
    public static final int notification_template_custom_big = 2131427425;
    public static final int notification_template_icon_group = 2131427426;
    public static final int notification_template_lines_media = 2131427427;
    public static final int notification_template_media = 2131427428;
    public static final int notification_template_media_custom = 2131427429;
    public static final int notification_template_part_chronometer = 2131427430;
    public static final int notification_template_part_time = 2131427431;
    /**
     * Only this class has presentationactivity; CompatLayoutIds has fullpresentationactivity in
     * its place, and every other name here has the same value in both classes.
     */
    public static final int presentationactivity = 2131427451;
    public static final int settingslayout = 2131427462;
    public static final int tutoriallayout = 2131427474;
    public static final int whatsnewlayout = 2131427478;
}
